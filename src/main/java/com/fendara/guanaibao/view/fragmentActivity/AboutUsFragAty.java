/*
 * Screen that shows the app version and offers a version check and a feedback page. It registers
 * itself with the application on start and unregisters when back is pressed. Views are looked up
 * in initData and given click listeners in initView, so initData must run first, after which
 * onClick routes each tap by view id.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.util.AppHelper;

public class AboutUsFragAty extends BaseFragmentActivity implements View.OnClickListener {

	private AboutUsFragAty activity;
	private MyApplication app;
	private LinearLayout checkVersionLayout,feedbackLayout;
	private TextView versionText;

	@Override
	public void initialize(Bundle savedInstanceState)
	{
		activity=this;
		app=(MyApplication) getApplication();
		app.addActivity(activity);
		// The content layout is added here, so views that initData looks up exist only after this
		// call.
		addBottomLayout(R.layout.fragaty_as_about_us);

	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.as_about_us));
		checkVersionLayout=(LinearLayout)findViewById(R.id.ll_check_version);
		feedbackLayout=(LinearLayout)findViewById(R.id.ll_feedback);
		versionText=(TextView)findViewById(R.id.version_tv);
		// Shows the version string reported by AppHelper, prefixed with "V".
		versionText.setText("V"+AppHelper.getAppVersion(activity));
	}

	@Override
	public void initView() {
		// These fields are null until initData has run.
		checkVersionLayout.setOnClickListener(activity);
		feedbackLayout.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_check_version:
			AppHelper.fetchLatestValue(activity, false);
			break;
		case R.id.ll_feedback:
			startActivityWithExtras(activity,FeedbackFragAty.class,null);
			break;
		default:
			break;
		}
	}
}
