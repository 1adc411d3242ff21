/*
 * Shows a paged list of alarms for the device whose id arrives in the "macid" intent extra, using
 * GetAlarmListRequest for every page. The first load and pull-to-refresh send the current time as
 * the cursor and replace the list. Scrolling until the footer is the last visible row sends the
 * last loaded alarm's Ptime to fetch the next page, which is appended. The shared loadingMore flag
 * lets only one load-more request run at a time, and one callback sets the footer text for full,
 * partial and empty pages. Tapping an alarm opens a detail screen chosen by MapConfig.mapType.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrolix.ffb.basemapdesn.utils.MapConfig;
import com.calrolix.ffb.desnnetlib.net.NetRequest;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Alarm;
import com.fendara.guanaibao.request.GetAlarmListRequest;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.google.js.view.act.GoogleJsAlarmLocFragAty;
import com.fendara.guanaibao.view.NoScrollViewPager;
import com.fendara.guanaibao.view.PullToRefreshListView;
import com.fendara.guanaibao.view.adapter.AlarmAdapter;
import com.fendara.guanaibao.view.adapter.TabPagerController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 提醒页面
 */

public class InfoCenterFragAty extends BaseFragmentActivity implements
		View.OnClickListener {

	// 告警信息
	private TextView monitoringInfoView;

	// 告警设置
	private TextView systemInfoView;

	private LinearLayout tipLayout;

	// 告警提醒
	private PullToRefreshListView alarmListView;

	private NoScrollViewPager tabPager;
	private LayoutInflater inflater;

	// 告警列表
	List<Alarm> alarms = new ArrayList<Alarm>();
	// adapter
	AlarmAdapter adapter;

	private TextView footerText;
	private ProgressBar loadingProgress;

	private View footerView;

	// A load-more request is on its way; no other is sent until it answers.
	private boolean loadingMore;

	/**
	 * Device id taken from the intent in initialize and sent with every alarm-list request.
	 */
	private String macId;

	private InfoCenterFragAty activity;
	private MyApplication app;

	@Override
	public void initialize(Bundle saveInstanceState) {
		// Also adds the layout that initData searches with findViewById, so this must run before
		// initData.
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_infocenter_viewpager);
		macId = getIntent().getStringExtra("macid");
	}
	@Override
	public void onBackClicked() {
		// Counterpart of addActivity in initialize: takes this screen off the application's
		// activity list.
		app.removeActivity(activity);
	}
	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.alarm_list));
		tipLayout = (LinearLayout) findViewById(R.id.ll_tip_setting);
		monitoringInfoView = (TextView) findViewById(R.id.tv_monitoring_info);
		systemInfoView = (TextView) findViewById(R.id.tv_system_info);
		tabPager = (NoScrollViewPager) findViewById(R.id.tabpager);
		inflater = LayoutInflater.from(activity);
		View monitoringView = getLayoutInflater().inflate(R.layout.monitoring, null);
		View systemView = getLayoutInflater().inflate(R.layout.system, null);

		// Only the monitoring page is added to the pager; the system view is inflated and handed
		// to initSystemView but is never paged.
		ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.add(monitoringView);

		new TabPagerController(monitoringInfoView, systemInfoView, tipLayout,
				pageViews, tabPager, false, 0);

		initAlarmList(monitoringView);

		initSystemView(systemView);
	}

	@Override
	public void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_feedback:
			startActivityWithExtras(activity,
					FeedbackFragAty.class,null);
			break;
		default:
			break;
		}

	}

	/**
	 * 告警提醒
	 * 
	 * @param view
	 */
	private void initAlarmList(View view) {
		// 查找控件
		alarmListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_monitoring);

		// The adapter must exist before initFooter, which attaches it to the list after adding the
		// footer view.
		adapter = new AlarmAdapter(activity);

		initFooter();

		// First load: the current time in milliseconds, as a string, is the cursor, refresh is
		// true and a dialog is shown.
		loadAlarms(System.currentTimeMillis() + "", true, true);

	}

	/**
	 * 从网络请求数据
	 * 
	 * @param timestamp
	 * @param refresh
	 * @param isShowDialog
	 */
	private void loadAlarms(String timestamp, boolean refresh,
			boolean isShowDialog) {
		String mapType = MapConfig.mapType;

		new GetAlarmListRequest(activity, macId, timestamp, mapType, true,
				!isShowDialog, new NetRequest.NetworkCallback() {
					@Override
					public void onFailure(NetworkReasonEnums reasonEnum,
							String reason) {
						loadingMore = false;
						ToastUtil.showToast(activity, reason);
					}

					@Override
					public void onSuccess(List result) {
						// Cleared on both success and failure, so the next scroll to the footer
						// can request again.
						loadingMore = false;

						SimpleDateFormat format = new SimpleDateFormat(
								"yy-MM-dd HH:mm:ss");
						alarmListView.setLastUpdatedLabel(getString(R.string.pull_to_refresh_update)
								 + format.format(new Date()));

						// From here alarms holds only this response page, not the whole list, and
						// the scroll listener takes its next cursor from this page's last item.
						alarms = (List<Alarm>) result;

						// A refresh that returns rows replaces the list and jumps to the top; 10
						// serves as the page size, so 7 rows show load_full and 10 rows show
						// load_more.
						if (alarms.size() > 0 && refresh) {
							adapter.clear();
							adapter.addAlarms(alarms);
							alarmListView.setSelection(0);
							if (alarms.size() < 10) {
								footerText.setText(R.string.load_full);
							} else {
								footerText.setText(R.string.load_more);
							}
							loadingProgress.setVisibility(View.GONE);
						} else {
							// This branch covers load-more pages and empty refreshes. A page is
							// appended, and a page of fewer than 10 after existing rows marks the
							// list as full; a full page offers more again.
							if (adapter.addAlarms(alarms).size() > 0
									&& alarms.size() < 10) {
								footerText.setText(R.string.load_full);
								loadingProgress.setVisibility(View.GONE);
							} else {
								footerText.setText(R.string.load_more);
								loadingProgress.setVisibility(View.GONE);
							}
							// An empty refresh empties the list and shows the empty text. An empty
							// load-more leaves the footer to the branch above.
							if (alarms.size() == 0) {
								if (refresh) {
									adapter.clear();
									adapter.notifyDataSetChanged();
									footerText.setText(R.string.load_empty);
									loadingProgress.setVisibility(View.GONE);
								}

							}
						}
					}
				});
	}

	private void initFooter() {
		footerView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		loadingProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		alarmListView.addFooterView(footerView);
		alarmListView.setAdapter(adapter);
		alarmListView.setOnItemClickListener(itemClickListener);
		alarmListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each scroll event goes to the list's own handler first, and the footer check
				// below runs only on scroll-state changes.
				alarmListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				alarmListView.onScrollStateChanged(view, scrollState);

				// Requests run only while the latest page was non-empty; after an empty page
				// alarms is empty, so scrolling sends nothing more until a refresh fills it again.
				if (alarms.size() != 0) {
					boolean end = false;
					// Any exception while locating the footer counts as not being at the end.
					try {
						end = view.getPositionForView(footerView) == view
								.getLastVisiblePosition();
					} catch (Exception e) {
						end = false;
					}
					if (end && alarms.size() > 0 && !loadingMore) {
						loadingMore = true;
						// Not a refresh and no dialog: the result is appended, and the footer
						// shows the refreshing label with the spinner until the callback resets
						// it.
						loadAlarms(
								alarms.get(alarms.size() - 1).Ptime, false,
								false);
						footerText.setText(R.string.pull_to_refresh_refreshing_label);
						loadingProgress.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		alarmListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh starts again from the current time and shows no dialog.
				loadAlarms(System.currentTimeMillis() + "", true, false);
			}
		});

	}

	// 列表条目点击事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Position 0 and the footer row do nothing. Other rows take the alarm by the row id, not
		// the position, so the adapter's ids must be indices into its data.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 获取这个条目内容
			if (position == 0) {
			} else if (view == footerView) {// 点击了加载更多
			} else {
				Alarm alarm = (Alarm) adapter.getItem(((int) id));
				Intent intent = new Intent();
				intent.putExtra("alarm", alarm);

				// Both detail screens get the same Alarm under the "alarm" extra; the map type
				// only picks which screen opens.
				if (MapConfig.mapType.equals(MapConfig.googleMapType)) {
					startActivityWithExtras(activity,
							GoogleJsAlarmLocFragAty.class, intent);
				} else {
					startActivityWithExtras(activity,
							AlarmTypeFragAty.class, intent);

				}
			}

		}
	};

	private void initSystemView(View view) {

	}
}
