/*
 * Collects an email address, checks that it is not empty and is well formed, then sends a password
 * reset request for it. On success it shows a confirmation dialog naming the address, and
 * confirming that dialog closes the screen. The activity registers itself with the application
 * when initialized and removes itself on back. The click listener is attached in initView to the
 * button found in initData, so initData must run first.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.request.ResetPasswordRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.EmailUtil;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.List;

public class FindPwdFragAty extends BaseFragmentActivity implements View.OnClickListener {

	private FindPwdFragAty activity;
	private MyApplication app;
	private EditText emailEdit;
	private Button finishButton;
	
	@Override
	public void initialize(Bundle saveInstanceState) {
		setContentView(R.layout.fragaty_find_pwd);
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		emailEdit = (EditText) findViewById(R.id.find_email_et);
		finishButton = (Button) findViewById(R.id.btn_finish);
	}

	@Override
	public void initView() {
		// finishButton is only assigned in initData; if that has not run yet this call fails on
		// null.
		finishButton.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			resetPassword();
			break;

		default:
			break;
		}
	}
	private void resetPassword(){
		String username = emailEdit.getText().toString().trim();
		if (AppHelper.isEmpty(username)) {
			// Each failed check shows a toast and returns early, so no request is sent.
			ToastUtil.showToast(activity, getString(R.string.register_phone_email));
			return;
		}
		if(!EmailUtil.isEmail(username)){
			ToastUtil.showToast(activity, getString(R.string.email_format_not_right));
			return;
		}
		// Only the username field of the profile is filled in for the request.
		Userprofile userprofile = new Userprofile();
		userprofile.username = username;
		new ResetPasswordRequest(activity, userprofile, false, false, new NetCallback.NetworkCallback() {
			
				@Override
				public void onFailure(NetworkReasonEnums reasonEnum, String reason) {
					// The failure reason string is shown to the user as given.
					ToastUtil.showToast(activity, reason);
				}
			
				// The request succeeded: tell the user where the reset mail went
				@Override
				public void onSuccess(List result) {
					showConfirmDialog(FindPwdFragAty.this);
				}
			});
	}
	
	public void showConfirmDialog(Context context) {
		// The address is read again from the field rather than reused from the request, so edits
		// made while the request was running show up here.
		String account = emailEdit.getText().toString().trim();
		AlertDialog confirmDialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setTitle(context.getString(R.string.str_alert))
				.setMessage(String.format(context.getString(R.string.str_msg), account))
				.setPositiveButton(R.string.common_button_enter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				}).create();

		confirmDialog.show();
	}

}
