/*
 * Screen that shows the details of one alarm: its type as the title, an icon, the time, the
 * content text, and a map marker with the resolved street address. The Alarm comes from the
 * launching intent, and the map helper is set up before the layout is added. initData then fills
 * the views, attaches the map, places the marker, and starts an address lookup whose callback
 * writes back on the UI thread.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.basemapdesn.callback.AddressCallback;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Alarm;
import com.fendara.guanaibao.enums.FlagEnums;
import com.fendara.guanaibao.util.TimeFormatter;
import com.example.BaiduMap.BaiduMapHelper;

public class AlarmTypeFragAty extends BaseFragmentActivity {
	private AlarmTypeFragAty activity;
	private MyApplication app;
	private Intent intent;
	private Alarm alarm;
	private MapView mapView;
	private ImageView monitoringImage;
	private TextView timeText,contentText,addressText;

	private BaiduMapHelper mapHelper;

	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = AlarmTypeFragAty.this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		intent = getIntent();
		// initData uses this object without a null check, so the launching intent must carry an
		// "alarm" extra.
		alarm=(Alarm) intent.getSerializableExtra("alarm");
		mapHelper = new BaiduMapHelper();
		// The map helper is set up before addBottomLayout inflates the layout that holds the
		// MapView.
		mapHelper.init(getContext());
		addBottomLayout(R.layout.fragaty_alarm);
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		// alarm.type is used as a string resource id, for both the title here and the marker
		// description below.
		setCenterText(getString(alarm.type));
		mapView = (MapView) findViewById(R.id.alarm_mapView);
		monitoringImage=(ImageView)findViewById(R.id.iv_monitoring);
		timeText=(TextView)findViewById(R.id.tv_time);
		contentText=(TextView)findViewById(R.id.tv_content);
		addressText=(TextView)findViewById(R.id.tv_addr);

		monitoringImage.setImageResource(alarm.ic_img);
		timeText.setText(TimeFormatter.formatTime(String.valueOf(alarm.Ptime), FlagEnums.HOUR));
		contentText.setText(alarm.content);
		
		// Attaches the layout's MapView with a zoom level of 16.
		mapHelper.attachMap(mapView, 16.0F);
		LatLng point = new LatLng(Double.valueOf(alarm.Lat),Double.valueOf(alarm.Lon));
		// Lat and Lon are parsed with Double.valueOf, which throws NumberFormatException if either
		// one is null or not numeric.
		showAddress(Double.valueOf(alarm.Lat),Double.valueOf(alarm.Lon),addressText);
		
		MarkerDataEntity data = new MarkerDataEntity();
        data.setUser_name(alarm.BabyName);
        // The heart time is set only when Ptime is non-empty, because Long.parseLong would throw
        // on an empty string.
        if (!TextUtils.isEmpty(alarm.Ptime)) {
            data.setHeart_time(Long.parseLong(alarm.Ptime));
        }
        data.setMotionDescription(getString(alarm.type));
        data.setLat(Double.valueOf(alarm.Lat));
        data.setLng(Double.valueOf(alarm.Lon));
        data.setMore(false);
        mapHelper.addMarker(data, true, R.drawable.icon_location_person);
	}

	@Override
	public void initView() {
	}

	/**
	 * Asks the map helper to turn the coordinates into an address, which is written into the given
	 * TextView.
	 */
	public void showAddress(double lat,double lng,TextView textView)
	{
		mapHelper.getAddress(lat, lng,textView,new AddressCallback() {
			@Override
			public void onAddress(final String address, final TextView textView) {
				// The callback can run off the main thread, so the TextView is updated through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView.setText(address);
					}
				});
			}
		});
	}
}
