/*
 * Shows one alarm on an asset map page, with the alarm type as the title, its icon, its formatted
 * time, its text and a reverse-geocoded address. initialize reads the Alarm from the launching
 * intent's "alarm" extra and adds the bottom layout. initData then finds views in that layout and
 * fills them from the alarm, so it needs both to be set up first. The address arrives later, from
 * the geocoder callback.
 */
package com.fendara.guanaibao.google.js.view.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolix.ffb.baseacitylib.view.view.ProgressWebView;
import com.calrolix.ffb.basemapdesn.geocoder.reverse.ReverseGeocoder;
import com.calrolix.ffb.basemapdesn.listener.OnAddressListener;
import com.fendara.guanaibao.BaseFragmentAct;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Alarm;
import com.fendara.guanaibao.enums.FlagEnums;
import com.fendara.guanaibao.util.TimeFormatter;

/**
 * 告警反向定位
 */
public class GoogleJsAlarmLocFragAty extends BaseFragmentAct {

    private Intent intent;
    private Alarm alarm;
    private ProgressWebView alarmWebView;
    private ImageView monitorIcon;
    private TextView timeView;
    private TextView contentView;
    private TextView addrView;

    public void showAddress(double lat, double lng, final TextView addressView) {
        // The listener's result is posted with runOnUiThread, so the TextView is only written on
        // the UI thread.
        ReverseGeocoder.getAddress(this, lat, lng, true, new OnAddressListener() {
            @Override
            public void onAddress(final String address, String addressCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addressView.setText(address);
                    }
                });
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        intent = getIntent();
        alarm = (Alarm) intent.getSerializableExtra("alarm");
        addBottomLayout(R.layout.google_js_fragaty_alarm);
    }

    @Override
    public void initData() {
        alarmWebView = (ProgressWebView) findViewById(R.id.wv_alarm_loc);
        // The alarm position reaches the page as the query parameters la and ln.
        alarmWebView.loadUrl("file:///android_asset/mapv3.html?la="+alarm.Lat+"&ln="+alarm.Lon);

        setCenterText(getString(alarm.type));
        monitorIcon = (ImageView) findViewById(R.id.iv_monitoring);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);
        addrView = (TextView) findViewById(R.id.tv_addr);
        monitorIcon.setImageResource(alarm.ic_img);
        // Ptime is concatenated with an empty string to get the String form that formatTime takes.
        timeView.setText(TimeFormatter.formatTime(alarm.Ptime+"", FlagEnums.HOUR));
        contentView.setText(alarm.content);
        showAddress(Double.valueOf(alarm.Lat), Double.valueOf(alarm.Lon), addrView);

    }
}
