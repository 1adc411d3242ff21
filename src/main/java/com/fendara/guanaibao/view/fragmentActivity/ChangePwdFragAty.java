/*
 * Changes the password of the device tied to the BabyInfo passed as the "babyInfo" extra.
 * initialize reads that extra and initData finds the three password fields and the submit button.
 * The button's click runs submitPwd, which checks the input and sends ModifyPasswordRequest keyed
 * by the baby's Macid.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.request.ModifyPasswordRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 设备修改密码界面
 */
public class ChangePwdFragAty extends BaseFragmentActivity implements View.OnClickListener {
	private ChangePwdFragAty activity;
	private MyApplication app;
	private EditText oldPwdEt;
	private EditText newPwdEt;
	private EditText confirmPwdEt;
	private Button submitButton;
	/**
	 * Taken from the intent in initialize; submitPwd reads its Macid, so the extra must be
	 * present.
	 */
	private BabyInfo babyInfo;

	/**
	 * Checks in order that the old password is present, that the new password is present, and that
	 * the confirmation equals the new one; only the first failure is shown. Values are trimmed
	 * first, so "abc " and "abc" count as equal. Success shows a toast and leaves the screen;
	 * failure shows the server message and keeps the fields.
	 */
	private void submitPwd() {
		String oldPwd = oldPwdEt.getText().toString().trim();
		String newPwd = newPwdEt.getText().toString().trim();
		String confirmPwd = confirmPwdEt.getText().toString().trim();
		if(AppHelper.isEmpty(oldPwd)) {
			ToastUtil.showToast(activity, getString(R.string.str_input_old_pwd));
		} else if(AppHelper.isEmpty(newPwd)) {
			ToastUtil.showToast(activity, getString(R.string.str_input_new_pwd));
		} else if(!newPwd.equals(confirmPwd)) {
			ToastUtil.showToast(activity, getString(R.string.the_two_pwd_not_same));
		} else {
			// The request parameters are named macid, pwd and oldPwd, with pwd carrying the new
			// value.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("macid", babyInfo.Macid);
			params.put("pwd", newPwd);
			params.put("oldPwd", oldPwd);
			new ModifyPasswordRequest(activity, params, true, false, new NetCallback.NetworkCallback() {
				@Override
				public void onFailure(NetworkReasonEnums reasonEnums, String message) {
					ToastUtil.showToast(activity, message);
				}

				@Override
				public void onSuccess(List s) {
					ToastUtil.showToast(activity, getString(R.string.modify_success));
					onBackClicked();
				}
			});
		}
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_change_device_pwd);
		babyInfo = (BabyInfo) getIntent().getSerializableExtra("babyInfo");
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.change_pwd));
		oldPwdEt = (EditText) findViewById(R.id.et_device_old_pwd);
		newPwdEt = (EditText) findViewById(R.id.et_device_new_pwd);
		confirmPwdEt = (EditText) findViewById(R.id.et_re_device_pwd);
		submitButton = (Button) findViewById(R.id.btn_devie_pwd_submit);
	}

	@Override
	public void initView() {
		submitButton.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_devie_pwd_submit:
				submitPwd();
				break;
			default:
				break;
		}
	}
}
