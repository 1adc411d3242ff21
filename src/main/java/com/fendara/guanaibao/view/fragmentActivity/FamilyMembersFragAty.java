/*
 * Lists the family's babies and opens a baby's profile on tap. The list is reloaded through
 * GetBabyListRequest on every onResume, so returning from another screen shows current data. A tap
 * stores the baby's id with AppHelper.saveBabyId, then starts BabyInfoFragAty with the BabyInfo
 * extra. The title-bar button opens BabyInfoListFragAty with no extras, which puts that screen in
 * add mode.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.request.GetBabyListRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.adapter.BabyMemberAdapter;

import java.util.List;

/**
 * 家庭成员列表
 */
public class FamilyMembersFragAty extends BaseFragmentActivity implements View.OnClickListener{
	private FamilyMembersFragAty activity;
	private MyApplication app;
    private ImageButton rightButton; //右侧按钮
    private ListView listView;
	private BabyMemberAdapter adapter;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id is saved before the profile opens, so screens that read AppHelper.getBabyId,
			// such as the family number list, work on this baby.
			BabyInfo babyInfo = (BabyInfo) adapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra("babyInfo", babyInfo);
			AppHelper.saveBabyId(activity, babyInfo.Id);
			startActivityWithExtras(activity, BabyInfoFragAty.class, intent);
		}
	};

	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_familymembers);
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.familymembers));
        rightButton = showRightButton();
		listView = (ListView) findViewById(R.id.lv_babys);
		adapter = new BabyMemberAdapter(activity);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void initView() {
		rightButton.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.base_right_button:
				// With no "isModify" extra the add screen starts with a blank male default.
				startActivityWithExtras(activity, BabyInfoListFragAty.class, null);
				break;
			case R.id.ll_feedback:
				startActivityWithExtras(activity, FeedbackFragAty.class, null);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBabyList();
	}

	/**
	 * Runs on each resume; the adapter is cleared before adding, so a reload replaces the rows
	 * instead of appending to them.
	 */
	public void loadBabyList() {
		new GetBabyListRequest(activity, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reasonEnums, String message) {
				ToastUtil.showToast(activity, message);
			}

			@Override
			public void onSuccess(List babies) {
				// An empty result empties the list, e.g. after the last baby is deleted.
				adapter.clear();
				adapter.addBabies(babies);
			}
		});
	}
}
