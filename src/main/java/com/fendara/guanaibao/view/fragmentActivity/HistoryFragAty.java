/*
 * Plays back a device's recorded track on a Baidu map. The user picks a time range from a menu or
 * from two date-time pickers. queryHistory sends that range with the device id, parses the
 * returned semicolon-separated points into historyInfos and sets the seek bar's maximum to the
 * point count. The handler then steps through the list: message 11 rewinds to the first point, and
 * message 12 draws one point and, while playing, queues itself again after 500 ms. The seek bar
 * listener, the play button and the request callbacks share progress, playing and historyInfos,
 * and they act on the map only through handler messages.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.calrolix.timepicker.DateTimePicker;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.History;
import com.fendara.guanaibao.bean.HistoryInfo;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.request.HistoryTraceRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ScreenInfo;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.adapter.TimeHistoryAdapter;
import com.example.BaiduMap.BaiduMapHelper;
import com.example.BaiduMap.BaseBaiduMaps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the views that initView and the two range dialogs register.
 */
public class HistoryFragAty extends BaseFragmentActivity implements View.OnClickListener {
	private HistoryFragAty activity;
	private MyApplication app;
	private TextView tvLocationHistory;
	private ListView customTimeListView;
	private TextView rightTextView;

	private MapView mapView;
	private SeekBar playSeekBar;
	private ImageView playButton;
    private BaiduMapHelper mapHelper;

	private View popView;
	private TextView carNumView, sysTimeView, locationTimeView, carStateView, distanceView;
	private TextView cancelSelectTimeView;
	private TextView cancelCustomTimeView, confirmCustomTimeView;
	private Dialog customTimeDialog;
	DateTimePicker timePicker;
	ListView selectTimeListView;
	Dialog selectTimeDialog;

	/**
	 * Device id from the "macid" extra, used both as the query key and to look up babyInfo.
	 */
	private String macId;
	private BabyInfo babyInfo;
	/**
	 * Trace points in the order the server returned them, already converted to Baidu coordinates;
	 * cleared before every reload.
	 */
	private List<HistoryInfo> historyInfos = new ArrayList<>();
	/**
	 * The what value of the load-finished message, which must stay equal to the literal 11 tested
	 * in handleMessage.
	 */
	private int msgLoadFinished = 11;

	/**
	 * True while playback advances on its own; the seek bar listener reads it to decide whether a
	 * change redraws at once.
	 */
	private boolean playing;
	/**
	 * Index into historyInfos of the point to draw, kept equal to the seek bar position, so
	 * historyInfos.size() means playback has passed the last point.
	 */
	private int progress = 0, unusedCounter = 0;

	/**
	 * Created for the first drawn point and moved after that, so a single marker follows the
	 * trace.
	 */
	private Marker traceMarker;

	/**
	 * Bound to the thread that creates the activity, so play steps run on the UI thread and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 11:
					// Load finished: a loaded trace plays from its first point.
					if (playing && historyInfos.size() > 0) {
						// setProgress reports to seekBarListener, which sets progress to 0 as
						// well.
						playSeekBar.setProgress(0);
						sendEmptyMessage(12);
					}
					break;
				case 12:
					// One play step: the point at the seek bar position is shown; while playing the
					// bar moves on one point and the next step follows. Play at the end starts over.
					removeMessages(12);
					if (historyInfos.size() == 0) {
						break;
					}
					if (progress >= historyInfos.size()) {
						if (playing) {
							playSeekBar.setProgress(0);
							sendEmptyMessage(12);
						}
						break;
					}
					HistoryInfo point = historyInfos.get(progress);
					if (traceMarker == null) {
						MarkerDataEntity entity = new MarkerDataEntity();
						entity.setLat(point.latLng.latitude);
						entity.setLng(point.latLng.longitude);
						entity.setUser_name(babyInfo.BabyName);
						traceMarker = mapHelper.addMarker(entity, true, R.drawable.ic_baby_loc);
					} else {
						mapHelper.updateMarker(true, traceMarker, point.latLng.latitude, point.latLng.longitude, mapView.getMap());
					}
					mapHelper.moveTo(point.latLng);
					// point.time is read as epoch milliseconds.
					tvLocationHistory.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(point.time))
							+ "  " + point.speed + "km/h");
					if (playing) {
						playButton.setImageResource(android.R.drawable.ic_media_pause);
						// setProgress makes seekBarListener copy progress + 1 into progress, so
						// the test below already sees the advanced index. With 3 points, drawing
						// index 2 moves progress to 3, the test fails and playback stops with the
						// bar at its max.
						playSeekBar.setProgress(progress + 1);
						if (progress < historyInfos.size()) {
							sendEmptyMessageDelayed(12, 500);
						} else {
							playing = false;
							playButton.setImageResource(R.drawable.selector_playing_buttom_src);
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sends the range as epoch-millisecond strings with the logged-in user's id and the device id,
	 * asking for Baidu coordinates. Both callbacks reset progress, cancel queued steps and empty
	 * historyInfos.
	 */
	private void queryHistory(long from, long to) {
		History history = new History();
		history.custid = AppHelper.loadUserProfile(activity).loginid;
		history.macid = macId;
		history.mapType = "BAIDU";
		history.from = from + "";
		history.to = to + "";
		new HistoryTraceRequest(activity, history, true, false, new NetCallback.ResultListener() {

			@Override
			public void onFail(NetworkReasonEnums reason, String msg) {
				// onSuccess also calls this for an empty trace, so the no-trace text is shown as
				// the toast.
				ToastUtil.showToast(activity, msg);
				progress = 0;
				handler.sendEmptyMessage(msgLoadFinished);
				handler.removeMessages(12);
				historyInfos.clear();
			}

			@Override
			public void onSuccess(List queryList) {
				progress = 0;
				handler.removeMessages(12);
				historyInfos.clear();

				// An empty result leaves historyInfos empty, so the load-finished message does
				// nothing.
				if (queryList.size() == 0) {
					handler.sendEmptyMessage(msgLoadFinished);
				} else {
					// Only the first element is read; its text carries every point.
					String tracePoints = queryList.get(0).toString();
					if (TextUtils.isEmpty(tracePoints)) {
						playing = false;
						handler.sendEmptyMessage(msgLoadFinished);
						playButton.setImageResource(R.drawable.selector_playing_buttom_src);
						// Goes through onFail for the toast, and then onBackClicked unregisters
						// the activity from MyApplication.
						onFail(NetworkReasonEnums.NODATA, getResources().getString(R.string.no_trace));
						onBackClicked();
					} else {
						tracePoints = tracePoints.substring(0, tracePoints.length());
						if (TextUtils.isEmpty(tracePoints)) {
							handler.sendEmptyMessage(msgLoadFinished);
							playButton.setImageResource(R.drawable.selector_playing_buttom_src);
							onFail(NetworkReasonEnums.NODATA, getResources().getString(R.string.no_trace));
							onBackClicked();
						} else {
							// A text made only of ';' splits to an empty array, since split drops
							// trailing empty strings.
							String[] point_arr = tracePoints.split(";");
							if (point_arr.length < 1) {
								handler.sendEmptyMessage(msgLoadFinished);
								onFail(NetworkReasonEnums.NODATA, getResources().getString(R.string.no_trace));
							} else {
								for (int i = 0; i < point_arr.length; i++) {
									HistoryInfo historyInfo = new HistoryInfo();
									// Each entry is longitude, latitude, time, speed, direction,
									// with latitude second: "120.5,30.25,..." gives LatLng(30.25,
									// 120.5). An entry with fewer than five fields or a non-number
									// makes the index or valueOf throw.
									String[] p = point_arr[i].split(",");
									LatLng latLng = new LatLng(Double.valueOf(p[1]), Double.valueOf(p[0]));
									//转换为百度坐标
									CoordinateConverter converter = new CoordinateConverter();
									converter.from(CoordinateConverter.CoordType.GPS);
									converter.coord(latLng);
									LatLng desLatLng = converter.convert();

									long time = Long.valueOf(p[2]);
									double speed = Double.valueOf(p[3]);
									double fangXiang = Double.valueOf(p[4]);

									historyInfo.latLng = desLatLng;
									historyInfo.time = time;
									historyInfo.speed = speed;
									historyInfo.fangXiang = fangXiang;
									historyInfos.add(historyInfo);
								}
								// playing is set before the load-finished message so that message
								// starts playback. setMax(size) makes index size the past-the-end
								// position that case 12 checks for.
								playing = true;
								playSeekBar.setMax(historyInfos.size());
								handler.sendEmptyMessage(msgLoadFinished);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		// The reference serves the listeners in inner classes. Registration with MyApplication is
		// undone by onBackClicked.
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);

		addBottomLayout(R.layout.fragaty_history);
		macId = getIntent().getStringExtra("macid");
		if (AppHelper.isEmpty(macId)) {
			macId = "";
		}
	}

	@Override
	public void onBackClicked() {
		// Only unregisters from MyApplication; queryHistory also calls this after an empty trace.
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.track_playback));
		rightTextView = showRightText();
		rightTextView.setText(getString(R.string.str_callback_time));
		mapView = (MapView) findViewById(R.id.history_mapView);
		playSeekBar = (SeekBar) findViewById(R.id.seekBar_play);
		playSeekBar.setOnSeekBarChangeListener(seekBarListener);

		mapHelper = new BaiduMapHelper();
		mapHelper.init(getContext());
		mapHelper.attachMap(mapView,16f);

		popView = LayoutInflater.from(activity).inflate(R.layout.pop_history_map, null);
		carNumView = (TextView) popView.findViewById(R.id.tv_car_num_map);
		LinearLayout.LayoutParams textParam = (LinearLayout.LayoutParams) carNumView.getLayoutParams();
		sysTimeView = (TextView) popView.findViewById(R.id.tv_sys_time_map);
		locationTimeView = (TextView) popView.findViewById(R.id.tv_location_time);
		carStateView = (TextView) popView.findViewById(R.id.tv_car_state_map);
		distanceView = (TextView) popView.findViewById(R.id.tv_distance_map);
		sysTimeView.setVisibility(View.GONE);
		distanceView.setVisibility(View.GONE);
		babyInfo = BabyInfoDao.getInstance(activity).getBabyInfo(macId);
		carNumView.setText(babyInfo.BabyName);
		playButton = (ImageView) findViewById(R.id.btn_play);
		tvLocationHistory = (TextView) findViewById(R.id.tv_loaction_history);
		// Each received fix recenters the map on that location, just as a play step recenters it
		// on the trace point.
		mapHelper.setLocationListener(new BaseBaiduMaps.LocationListener() {
			@Override
			public void onLocationReceived(BDLocation location) {
				mapHelper.moveTo(new LatLng(location.getLatitude(), location.getLongitude()));
			}
		});
	}

	@Override
	public void initView() {
		// rightTextView and playButton are assigned in initData, so this must run after it.
		rightTextView.setOnClickListener(activity);
		playButton.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_feedback:
				startActivityWithExtras(activity, FeedbackFragAty.class, null);
				break;
			// Opens the range menu; showSelectTimeDialog builds a new dialog on every call.
			case R.id.base_right_text:
				showSelectTimeDialog();
				break;
			// Both dialogs inflate the same layout and so share this cancel id; whichever dialog
			// exists is dismissed.
			case R.id.tv_cancel_dialog:
				if (selectTimeDialog != null) {
					selectTimeDialog.dismiss();
				}
				if (customTimeDialog != null) {
					customTimeDialog.dismiss();
				}
				break;
			case R.id.btn_play:
				// Pausing cancels the queued step. Resuming sends a step at once, and at the end
				// case 12 rewinds to the first point.
				if (playing) {
					playing = false;
					playButton.setImageResource(R.drawable.selector_playing_buttom_src);
					handler.removeMessages(12);
				} else {
					playing = true;
					handler.sendEmptyMessage(12);
				}
				break;
			case R.id.tv_pos_dialog:
				// A slot of 0 means that picker entry was never confirmed.
				long[] customTimeRange = getCustomTimeRange();
				if(customTimeRange[0] == 0){
					ToastUtil.showToast(activity, getResources().getString(R.string.startTime_empty));
				}else if (customTimeRange[1] == 0){
					ToastUtil.showToast(activity, getResources().getString(R.string.endTime_empty));
				}else{
					queryHistory(customTimeRange[0],customTimeRange[1]);
					customTimeDialog.dismiss();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued steps would otherwise run against the views of a destroyed activity.
		handler.removeMessages(msgLoadFinished);
		handler.removeMessages(12);
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The parameter shadows the field, hence the qualified name. This also fires for
			// setProgress calls from the handler, so progress follows every bar change. Only when
			// paused does a change redraw at once; while playing, the next step picks it up.
			HistoryFragAty.this.progress = progress;
			if (!playing) {
				handler.sendEmptyMessage(12);
			}
		}
	};

	/**
	 * Serves both the range menu and the custom-range list; the parent view tells them apart.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// 选择结束时间
		private void showEndTimeDialog() {
			// The picker starts at the current minute, and the month is Calendar's zero-based
			// value.
			View timePickerView = LayoutInflater.from(activity).inflate(R.layout.timepicker, null);

			ScreenInfo screenInfo = new ScreenInfo(activity);
			timePicker = new DateTimePicker(timePickerView,true);
			timePicker.textSize = screenInfo.getScreenHeight();
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			timePicker.initWheels(year, month, day, hour, minute);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
			builder.setTitle(getResources().getString(R.string.endTime_empty));
			// 设置对话框显示的view对象
			builder.setView(timePickerView);
			builder.setPositiveButton(getResources().getString(R.string.dialog_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Replaces the end entry: [start, end] becomes [start, new, end], and
							// removing the element at index 2 by equality leaves [start, new]. The
							// text is the label, ':' and the picked time, which getCustomTimeRange
							// parses back.
							timeList.add(1,getResources().getString(R.string.guiji_end) +":"+timePicker.getSelectedTime());
							timeList.remove(timeList.get(2));
							timeAdapter.notifyDataSetChanged();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// 创建出对话框对象并显示
			builder.show();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(parent == selectTimeListView){
				// Positions follow the order of the entries added in showSelectTimeDialog.
				if (position == 0){
					long[] timeRange = getDayBeforeYesterdayRange();
					queryHistory(timeRange[0],timeRange[1]);
					selectTimeDialog.dismiss();
				}else if (position == 1){
					long[] timeRange = getYesterdayRange();
					queryHistory(timeRange[0],timeRange[1]);
					selectTimeDialog.dismiss();
				}else if (position == 2){
					long[] timeRange = getTodayRange();
					queryHistory(timeRange[0],timeRange[1]);
					selectTimeDialog.dismiss();
				}else if (position == 3){
					long[] timeRange = getLastHourRange();
					queryHistory(timeRange[0],timeRange[1]);
					selectTimeDialog.dismiss();
				}else if (position == 4){
					// The menu closes before the custom dialog opens.
					selectTimeDialog.dismiss();
					showCustomTimeDialog();
				}
			}else if(parent == customTimeListView){
				// Picking the start leads straight into the end picker; position 1 picks only the
				// end.
				if (position == 0) {
					LogUtil.debug("vivi", "pos----" + position);
					View timePickerView = LayoutInflater.from(activity).inflate(R.layout.timepicker, null);
					ScreenInfo screenInfo = new ScreenInfo(activity);
					timePicker = new DateTimePicker(timePickerView,true);
					timePicker.textSize = screenInfo.getScreenHeight();
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH);
					int day = cal.get(Calendar.DAY_OF_MONTH);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);
					timePicker.initWheels(year, month, day, hour, minute);
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
					builder.setTitle(getResources().getString(R.string.startTime_empty));
					// 设置对话框显示的view对象
					builder.setView(timePickerView);
					builder.setPositiveButton(getResources().getString(R.string.dialog_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Same swap as for the end: the new start goes to index 0, and
									// the old one, now at index 1, is removed.
									timeList.add(0,getResources().getString(R.string.guiji_start) +":"+timePicker.getSelectedTime());
									timeList.remove(timeList.get(1));
									timeAdapter.notifyDataSetChanged();
									showEndTimeDialog();
								}
							});
					builder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					// 创建出对话框对象并显示
					builder.show();
				}else if (position == 1) {
					showEndTimeDialog();
				}
			}
		}
	};

	/**
	 * Builds a fresh dialog and list on each call. onItemClick compares against the
	 * selectTimeListView field, so that field always names the latest menu.
	 */
	private void showSelectTimeDialog() {
		selectTimeDialog = new Dialog(this, R.style.mydialogstyle_history);
		View view = LayoutInflater.from(this).inflate(R.layout.dilaog_select_time_history_act, null);
		selectTimeListView = (ListView) view.findViewById(R.id.listView_select_time_histoty);
		List<String> selectTimeList = new ArrayList<>();
		selectTimeList.add(getResources().getString(R.string.guiji_qiantian));
		selectTimeList.add(getResources().getString(R.string.guiji_zuotian));
		selectTimeList.add(getResources().getString(R.string.guiji_jintian));
		selectTimeList.add(getResources().getString(R.string.guiji_yixiaoshiqian));
		selectTimeList.add(getResources().getString(R.string.guiji_zidingyi));
		TimeHistoryAdapter selectTimeAdapter = new TimeHistoryAdapter(this, selectTimeList);
		selectTimeListView.setAdapter(selectTimeAdapter);
		selectTimeListView.setOnItemClickListener(itemClickListener);
		cancelSelectTimeView = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		cancelSelectTimeView.setOnClickListener(activity);

		selectTimeDialog.setContentView(view);
		selectTimeDialog.setCancelable(true);
		selectTimeDialog.show();

	}


	/**
	 * Finds midnight two days back by subtracting the current hour plus 48 hours and the current
	 * minutes, keeping seconds and milliseconds. At 14:35:20, now − 62 h − 35 min gives 00:00:20
	 * two days earlier, and the range spans 24 h from there. Every int product stays in range: at
	 * most 71 × 3,600,000 = 255,600,000.
	 */
	public long[] getDayBeforeYesterdayRange() {
		long currentTime = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		LogUtil.debug("vivi", "h--" +h);
		LogUtil.debug("vivi", "min--" +min);
		long time = currentTime - (h + 24*2) * 3600 * 1000 - min * 60 * 1000;
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String strTime = dateFormat.format(date);
		LogUtil.debug("vivi", "获取前一天的时间---" + strTime);

		long[] timeRange = new long[2];
		timeRange[0] = time;
		timeRange[1] = time + 24 * 60 * 60 * 1000;

		Date endDate = new Date(timeRange[1]);
		LogUtil.debug("vivi", "获取前一天的结束时间---" + dateFormat.format(endDate));

		return timeRange;
	}

	/**
	 * Same as getDayBeforeYesterdayRange with one day: at 09:10, now − 33 h − 10 min lands on
	 * yesterday's midnight plus the current seconds.
	 */
	public long[] getYesterdayRange() {
		long currentTime = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		LogUtil.debug("vivi", "h--" +h);
		LogUtil.debug("vivi", "min--" +min);
		long time = currentTime - (h + 24) * 3600 * 1000 - min * 60 * 1000;
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String start = dateFormat.format(date);
		LogUtil.debug("vivi", "获取昨天的开始时间---" + start);

		long[] timeRange = new long[2];

		timeRange[0] = time;
		//获取昨天的结束时间
		timeRange[1] = time + 24 * 60 * 60 * 1000;

		Date endDate = new Date(timeRange[1]);
		SimpleDateFormat endDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String end = endDateFormat.format(endDate);
		LogUtil.debug("vivi", "获取昨天的结束时间---" + end);

		return timeRange;
	}

	/**
	 * Runs from today's midnight to now. cal.set with six fields leaves the millisecond value from
	 * getInstance, so the start can fall up to 999 ms after midnight.
	 */
	private long[] getTodayRange() {
		long currentTime = System.currentTimeMillis();

		long[] timeRange = new long[2];
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(year,month,day,0,0,0);

		long timeInMillis = cal.getTimeInMillis();
		Date startDate = new Date(timeInMillis);
		SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String start = startDateFormat.format(startDate);
		LogUtil.debug("vivi", "getDayTime---" + start);

		timeRange[0] = timeInMillis;
		timeRange[1] = currentTime;

		return timeRange;
	}

	/**
	 * Covers the last 3,600,000 ms up to now.
	 */
	private long[] getLastHourRange() {
		long currentTime = System.currentTimeMillis();

		long start = currentTime - 60 * 60 * 1000;
		Date date = new Date(start);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String format = simpleDateFormat.format(date);
		LogUtil.debug("vivi", "获取一小时的日期---" + format);

		long[] timeRange = new long[2];
		timeRange[0] = start;
		timeRange[1] = currentTime;

		return timeRange;
	}

	/**
	 * Reuses the menu layout but reveals its confirm button. timeList restarts as the two bare
	 * labels, so earlier picks are lost when the dialog reopens.
	 */
	private void showCustomTimeDialog() {
		customTimeDialog = new Dialog(this, R.style.mydialogstyle_history);
		View view = LayoutInflater.from(this).inflate(R.layout.dilaog_select_time_history_act, null);
		customTimeListView = (ListView) view.findViewById(R.id.listView_select_time_histoty);
		timeList = new ArrayList<>();
		timeList.add(getResources().getString(R.string.guiji_start));
		timeList.add(getResources().getString(R.string.guiji_end));
		timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, timeList);
		customTimeListView.setAdapter(timeAdapter);
		customTimeListView.setOnItemClickListener(itemClickListener);
		cancelCustomTimeView = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		confirmCustomTimeView = (TextView) view.findViewById(R.id.tv_pos_dialog);
		confirmCustomTimeView.setVisibility(View.VISIBLE);
		cancelCustomTimeView.setOnClickListener(activity);
		confirmCustomTimeView.setOnClickListener(activity);
		customTimeDialog.setContentView(view);
		customTimeDialog.setCancelable(true);
		customTimeDialog.show();

	}

	/**
	 * Holds two entries, start at 0 and end at 1; each stays a bare label until its picker is
	 * confirmed.
	 */
	private List<String> timeList;
	private ArrayAdapter<String> timeAdapter;
	/**
	 * Turns the two entries back into epoch milliseconds, leaving 0 in a slot whose entry is five
	 * characters or shorter. The first five characters are dropped, and the rest is split on a
	 * space into date and clock, the date on '-' and the clock on ':'. Text without a space or
	 * with non-numeric parts throws.
	 */
	private long[] getCustomTimeRange(){
		String startEntry = timeList.get(0);
		String endEntry = timeList.get(1);
		long[] resultTime = new long[2];
		if(startEntry.length()>5){
			String timeStart = startEntry.substring(5, startEntry.length());
			Calendar cal = Calendar.getInstance();

			String[] startParts = timeStart.split(" ");
			String startDate = startParts[0];
			String startClock = startParts[1];

			String[] startDateParts = startDate.split("-");
			String[] startClockParts = startClock.split(":");

			LogUtil.debug("vivi", "\tString[0]---- "+startClockParts[0]);
			LogUtil.debug("vivi", "\tString[1]---- "+startClockParts[1]);
			int year = Integer.valueOf(startDateParts[0]);
			int month = Integer.valueOf(startDateParts[1]);
			int day = Integer.valueOf(startDateParts[2]);
			int h = Integer.valueOf(startClockParts[0]);
			int min = Integer.valueOf(startClockParts[1]);
			// Calendar months start at 0, so a parsed month 3 becomes index 2. A clock of "08:30"
			// gives h = 8 and min = 30. Seconds and milliseconds keep their current values, since
			// only minutes are set.
			cal.set(year,month-1,day,h,min);

			long start = cal.getTimeInMillis();
			LogUtil.debug("viviv", "mil----"+start);
			Date beginDate = new Date(start);
			SimpleDateFormat beginFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String begin = beginFormat.format(beginDate);
			LogUtil.debug("vivi", "timeInMillisSta!!!!!!!"+begin);
			resultTime[0] = start;
		}

		// Same parse for the end entry, filling slot 1.
		if (endEntry.length()>5){
			String timeEnd = endEntry.substring(5, endEntry.length());
			String[] endParts = timeEnd.split(" ");
			String endDate = endParts[0];
			String endClock = endParts[1];

			String[] endDateParts = endDate.split("-");

			String[] endClockParts = endClock.split(":");

			Calendar cal_end = Calendar.getInstance();
			int year_end = Integer.valueOf(endDateParts[0]);
			int month_end = Integer.valueOf(endDateParts[1]);
			int day_end = Integer.valueOf(endDateParts[2]);
			int h_end = Integer.valueOf(endClockParts[0]);
			int min_end = Integer.valueOf(endClockParts[1]);

			cal_end.set(year_end,month_end-1,day_end,h_end,min_end);

			long end = cal_end.getTimeInMillis();
			Date overDate = new Date(cal_end.getTimeInMillis());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String over = simpleDateFormat.format(overDate);
			LogUtil.debug("vivi", "end!!!!!!!"+over);
			resultTime[1] = end;
		}

		return resultTime;
	}
}
