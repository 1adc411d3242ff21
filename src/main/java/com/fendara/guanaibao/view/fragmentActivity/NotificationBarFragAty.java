/*
 * Lets the user pick how notifications alert: voice, vibration, both, or silence. The choice is
 * stored as a Configs row through ConfigsDao. If none is stored on open, a default with statu 0 is
 * created and inserted. The stored statu selects a radio button, and each change writes the
 * matching value, 1 to 4, back with the current user name.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Configs;
import com.fendara.guanaibao.dao.ConfigsDao;
import com.fendara.guanaibao.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationBarFragAty extends BaseFragmentActivity implements
		View.OnClickListener {

	private RadioGroup statusGroup;
	private RadioButton voiceRadio,// 声音
			vibrationRadio, // 震动
			voiceVibrationRadio, // 声音和震动
			silenceRadio;// 静音

	private ConfigsDao configDao;
	private Configs config;
	private List<Configs> configList;

	private NotificationBarFragAty activity;
	private MyApplication app;

	@Override
	public void initialize(Bundle saveInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_notification);

		// The config is loaded before initData, which reads config.statu, so config is never null
		// there.
		configDao = ConfigsDao.getInstance(activity);
		config = configDao.getConfigs();
		if (config == null) {
			configList = new ArrayList<Configs>();
			config = new Configs();
			config.tipType = 0;
			config.remarks = "全部";
			config.statu = 0;
			config.user = AppHelper.getUsername(activity);
			configList.add(config);
			configDao.insertAllConfigs(configList);
		}
	}
	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}
	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.str_setting));

		statusGroup = (RadioGroup) findViewById(R.id.rg);
		voiceRadio = (RadioButton) findViewById(R.id.rb_voice);
		vibrationRadio = (RadioButton) findViewById(R.id.rb_vibration);
		voiceVibrationRadio = (RadioButton) findViewById(R.id.rb_voice_vibration);
		silenceRadio = (RadioButton) findViewById(R.id.rb_silence);

		// The listener is set before the initial setChecked, so opening the screen already saves
		// once. A stored statu of 0 checks voiceRadio, and the listener then writes statu 1.
		statusGroup.setOnCheckedChangeListener(new CheckedListener());

		// Both 0 (the default) and 1 show as voice; a value outside 0 to 4 leaves no button
		// checked.
		if (config.statu == 0
				|| config.statu == 1) {
			voiceRadio.setChecked(true);
		} else if (config.statu == 2) {
			vibrationRadio.setChecked(true);
		} else if (config.statu == 3) {
			voiceVibrationRadio.setChecked(true);
		} else if (config.statu == 4) {
			silenceRadio.setChecked(true);
		}

	}

	@Override
	public void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	// 通知铃声类型的点击设置
	private class CheckedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

			// Each change builds a new one-element list around the same config object and inserts
			// it through the DAO.
			configList = new ArrayList<Configs>();

			if (voiceRadio.getId() == checkedId) {
				config.statu = 1;
			} else if (vibrationRadio.getId() == checkedId) {
				config.statu = 2;
			} else if (voiceVibrationRadio.getId() == checkedId) {
				config.statu = 3;
			} else if (silenceRadio.getId() == checkedId) {
				config.statu = 4;
			}

			// tipType, remarks and user are set again on every save, the same fields the default
			// row fills in initialize.
			config.tipType = 0;
			config.remarks = getString((R.string.str_all));
			config.user = AppHelper.getUsername(activity);
			configList.add(config);
			configDao.insertAllConfigs(configList);
		}
	}
}
