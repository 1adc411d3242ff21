/*
 * Shows the fence list screen. initialize registers the activity with the application and inflates
 * the list layout. initData then sets the title, shows the right-hand button and looks up the
 * ListView.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;

/**
 * 围栏页面
 *
 */
public class SafeAreasFragAty extends BaseFragmentActivity implements View.OnClickListener {
	private ImageButton rightButton;
	private SafeAreasFragAty self;
	private ListView safeAreaList;
	private MyApplication app;

	@Override
	public void initialize(Bundle savedInstanceState) {
		self = this;
		app = (MyApplication) getApplication();
		app.addActivity(self);
		addBottomLayout(R.layout.fragaty_safe_area);
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(self);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.fragaty_safe_area));
		rightButton = showRightButton();
		safeAreaList = (ListView)findViewById(R.id.lv_safe_area);
	}

	@Override
	public void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_feedback:
			startActivityWithExtras(self, FeedbackFragAty.class, null);
			break;
		default:
			break;
		}
	}

}
