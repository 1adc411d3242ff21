/*
 * Binds a device, given by the "macid" extra, to the account using a password the user types, and
 * on success opens that device's baby information screen. initialize reads the macid and the
 * serialized BabyInfo; initData finds the views; and initView wires the finish button, so it needs
 * initData to have run first. The finish button sends the macid and trimmed password through
 * BindMacidRequest. On success the baby's Macid is set, a broadcast with flag 2 is sent,
 * BabyInfoFragAty opens, and the stacked activities are closed.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrolix.ffb.desnnetlib.net.NetRequest;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.request.BindMacidRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 设置设备的密码
 */
public class SettingDevicePwdFragAty extends BaseFragmentActivity implements View.OnClickListener {
	private SettingDevicePwdFragAty activity;
	private MyApplication app;
	private EditText pwdEdit;
	private Button finishButton;
	private String macid;
	private BabyInfo babyInfo;

	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_setting_device_pwd);
		macid = getIntent().getStringExtra("macid");
		babyInfo = (BabyInfo) getIntent().getSerializableExtra("babyInfo");
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.setting_device_pwd));
		pwdEdit = (EditText) findViewById(R.id.et_device_pwd);
		finishButton = (Button) findViewById(R.id.btn_devie_pwd_finish);

	}

	@Override
	public void initView() {
		finishButton.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_feedback:
			startActivityWithExtras(activity, FeedbackFragAty.class, null);
			break;
		case R.id.btn_devie_pwd_finish:
			submitDevicePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求网络绑定设备
	 */
	private void submitDevicePwd() {
		// The password is trimmed, so input made only of spaces counts as empty and is rejected
		// with a toast before any request is made.
		String pwd = pwdEdit.getText().toString().trim();
		if (AppHelper.isEmpty(pwd)) {
			ToastUtil.showToast(activity, getString(R.string.str_input_pwd_alert));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("macid", macid);
		params.put("pwd", pwd);
		new BindMacidRequest(activity, params, true, false, new NetRequest.NetworkCallback() {

			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") List t) {
				Intent babyInfoIntent = new Intent("mainBabyListAction");
				// The baby passed in is given the bound macid before it is broadcast and handed
				// on.
				babyInfo.Macid = macid;
				babyInfoIntent.putExtra("babyInfo", babyInfo);
				AppHelper.sendFlagBroadcast(activity, 2, babyInfoIntent);

				// The same intent carries the updated babyInfo both to the broadcast and to the
				// next screen.
				startActivityWithExtras(activity, BabyInfoFragAty.class, babyInfoIntent);
				ToastUtil.showToast(activity, getString(R.string.bundling_success));
				// Stacked activities are finished first, and then this screen unregisters itself.
				app.finishStackedActivities();
				onBackClicked();
			}

			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String reasonText) {
				ToastUtil.showToast(activity, reasonText);
			}
		});
	}

}
