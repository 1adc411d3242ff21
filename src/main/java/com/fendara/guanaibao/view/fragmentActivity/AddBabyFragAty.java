/*
 * Screen for adding a device, where the user either types its IMEI or scans it with the barcode
 * capture screen. A successful scan comes back through onActivityResult with request code 1 and
 * fills the text field. Confirming checks that the field is not empty, then passes the IMEI as
 * "macid", together with any BabyInfo this screen received, on to the device password screen.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;
import com.zbar.lib.CaptureActivity;

public class AddBabyFragAty extends BaseFragmentActivity implements View.OnClickListener {
	private MyApplication app;
	private AddBabyFragAty activity;
	
	private Button scanButton,sureButton;
	private EditText imeiEdit;
	private BabyInfo babyInfo;
	
	@Override
	public void initialize(Bundle savedInstanceState)
	{
		activity=this;
		app=(MyApplication) getApplication();
		app.addActivity(activity);

		addBottomLayout(R.layout.fragaty_addbaby);
		// This may be null when the launching intent carries no "babyInfo" extra, and it is passed
		// on unchanged in either case.
		babyInfo=(BabyInfo)getIntent().getSerializableExtra("babyInfo");
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.add_baby));
		scanButton=(Button)findViewById(R.id.btn_scan);
		sureButton=(Button)findViewById(R.id.btn_sure);
		imeiEdit=(EditText)findViewById(R.id.et_imei);
	}

	@Override
	public void initView() {
		scanButton.setOnClickListener(activity);
		sureButton.setOnClickListener(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call for the scan button.
		switch (requestCode) {
		case 1:
		    if (resultCode == RESULT_OK) {
		      Bundle bundle = data.getExtras();
		      // The scanned text replaces whatever the user had typed.
		      imeiEdit.setText(bundle.getString("result"));
		    }
		    break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.btn_scan:
			intent.setClass(activity, CaptureActivity.class);
	        // CLEAR_TOP makes an existing capture screen in the task come to the front, with the
	        // activities above it cleared, instead of a second copy stacking up.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivityForResult(intent, 1);
			break;
		case R.id.btn_sure:
			// Trimming first means a field holding only spaces counts as empty.
			String imei=imeiEdit.getText().toString().trim();
			if(AppHelper.isEmpty(imei)){
				ToastUtil.showToast(activity, getString(R.string.str_device_number_cannot_be_empty));
				return;
			}
			
			intent.putExtra("macid", imei);
			intent.putExtra("babyInfo", babyInfo);
			// This screen is pushed onto the application's stack before the password screen
			// starts, which lets later screens reach it.
			app.pushActivity(activity);
			startActivityWithExtras(activity,SettingDevicePwdFragAty.class,intent);
			break;
		case R.id.ll_feedback:
			startActivityWithExtras(activity,FeedbackFragAty.class,null);
			break;
		default:
			break;
		}
	}
	
}
