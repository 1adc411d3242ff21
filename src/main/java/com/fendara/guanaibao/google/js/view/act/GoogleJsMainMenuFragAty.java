/*
 * Shows a map web page (the mapv3.html asset in a WebView) as the home screen for following the
 * selected baby's watch, and drives that page from Java. When the page first reports full
 * progress, the activity requests the phone's location, then loads the user profile and the baby
 * list and picks the current baby. A Handler timer then fetches the newest device position again
 * and again and pushes markers into the page through javascript: URLs. The page calls back through
 * a bridge named android for mute, locate, voice and SOS, which use the same request helpers as
 * the native buttons. Two drawers hold the menu and the baby list, and their open state is tracked
 * by a listener and read by the click handlers.
 */
package com.fendara.guanaibao.google.js.view.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.calrolix.ffb.baseacitylib.view.view.ProgressWebView;
import com.calrolix.ffb.basemapdesn.loader.MapLoader;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.basemapdesn.utils.MapConfig;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.NetworkRequest;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.Extand;
import com.fendara.guanaibao.bean.NewestLoc;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.request.SendLocationCmdRequest;
import com.fendara.guanaibao.request.SetRingDownRequest;
import com.fendara.guanaibao.request.CancelSosWarnRequest;
import com.fendara.guanaibao.request.GetBabyListRequest;
import com.fendara.guanaibao.request.CarLocationRequest;
import com.fendara.guanaibao.request.UserInfoRequest;
import com.fendara.guanaibao.enums.FlagEnums;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.CallDialog;
import com.fendara.guanaibao.util.TimeFormatter;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.RoundImageView;
import com.fendara.guanaibao.view.adapter.MainMemberAdapter;
import com.fendara.guanaibao.view.fragmentActivity.AboutUsFragAty;
import com.fendara.guanaibao.view.fragmentActivity.AddBabyFragAty;
import com.fendara.guanaibao.view.fragmentActivity.BabyInfoListFragAty;
import com.fendara.guanaibao.view.fragmentActivity.FamilyMembersFragAty;
import com.fendara.guanaibao.view.fragmentActivity.FeedbackFragAty;
import com.fendara.guanaibao.view.fragmentActivity.InfoCenterFragAty;
import com.fendara.guanaibao.view.fragmentActivity.NotificationBarFragAty;
import com.fendara.guanaibao.view.fragmentActivity.PlayBackAct;
import com.fendara.guanaibao.view.fragmentActivity.SafeAreaFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SendVoiceFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SettingUserFragAty;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：google地图 首页面
 */
@SuppressLint("NewApi")
public class GoogleJsMainMenuFragAty extends BaseFragmentActivity implements View.OnClickListener, MapLoader.MapCallback {

	private Button locationButton;// 定位按钮
	private Button trackButton;// 轨迹按钮
	private Button callButton;// 手表拨号
	private View infoWindowView;// 自定义窗口布局
	private ImageView muteImage;// 静音
	private ImageView locImage;// 定位
	private ImageView sendVoiceImage;// 发送语音
	private ImageView sendSosImage;// 发送sos
	private TextView timeText;// 时间
	private TextView nameText;
	private RoundImageView titleAvatar;
	private BabyInfo currentBaby;// 当前被选中的baby
	private ListView babyListView;// 宝贝list
	private MainMemberAdapter babyListAdapter;// 宝贝list适配器
	private RoundImageView userAvatar;
	private RelativeLayout headerLayout;
	private TextView titleNameText;
	private LinearLayout messageCenterItem;
	private LinearLayout safeAreaItem;
	private LinearLayout familyMembersItem;
	private LinearLayout notificationBarItem;
	private LinearLayout feedbackItem;
	private LinearLayout aboutItem;
	private MapView mapView;// 百度地图
	private MyApplication app;

	private ProgressWebView webView;
	private TextView posButtonText;
	private TextView cancelDialogText;
	private Dialog sosDialog;
	private ListView dialogListView;
	private List<String> dialogItems;
	private ArrayAdapter<String> dialogAdapter;

	/**
	 * Attached to every SMS part that sendSms sends. Both are built in initData with request code
	 * 0, for SENT_SMS_ACTION and DELIVERED_SMS_ACTION; deliveredReceiver answers the second with a
	 * toast.
	 */
	PendingIntent sentSmsIntent, deliveredSmsIntent;

	private DrawerLayout drawerLayout;
	private RelativeLayout leftDrawer, rightDrawer;
	private MaterialMenuIcon menuIcon;
	/**
	 * The drawer that the title-bar menu button toggles. It is set by whichever drawer last slid
	 * and is reset to leftDrawer when the right drawer closes.
	 */
	private View currentDrawer;
	/**
	 * Kept in step by DrawerStateListener and changed only when a drawer settles fully open or
	 * fully closed, so during a slide they still hold the earlier state.
	 */
	private boolean leftDrawerOpen = false, rightDrawerOpen = false;// 横放，左侧菜单是否展开
	/**
	 * Ticks left until the next timed refresh. Message 2 counts it down from 10, and a refresh
	 * fires when it reaches 0.
	 */
	private int countdown = 10;
	/**
	 * Makes the start-up in the WebView progress listener run only the first time progress reports
	 * 100.
	 */
	private boolean firstLoad = true;// 地图首次加载，初始化其他组件
	private GoogleJsMainMenuFragAty self;

	private ImageButton menuButton;
	private ImageButton titleButton;
	/**
	 * Receives the mainBabyListAction broadcast registered in initialize, where a missing flag
	 * extra reads as 0 and falls to default. Only flag 2 is acted on. Without isUnbundling the
	 * baby list is reloaded from the server. With isUnbundling true, the current baby's Macid and
	 * SIM are blanked in place and both timer messages are dropped, so refreshMarker and the
	 * device commands then treat it as having no device.
	 */
	public class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			boolean isUnbundling = intent.getBooleanExtra("isUnbundling", false);
			int flag = extras.getInt("flag");
			switch (flag) {
			case 2:
				// 当前宝贝解绑了，清空此宝贝信息
					if (!isUnbundling) {
						loadBabyList();
					} else {
						GoogleJsMainMenuFragAty.this.currentBaby.Macid = "";
						GoogleJsMainMenuFragAty.this.currentBaby.SIM = "";
						babyListAdapter.notifyDataSetChanged();
						timerHandler.removeMessages(2);
						timerHandler.removeMessages(3);
					}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Runs the periodic location refresh on the main thread. Message 3 refreshes at once and
	 * starts a 1-second tick, and message 2 is that tick, which always schedules itself again.
	 * Trace with countdown at 10 and message 3 at t=0: ticks at t=1..10 count 10 down to 0 and
	 * refresh at t=10, the tick at t=11 resets to 10, and the next refresh comes at t=21, so the
	 * steady gap is 11 seconds. Every caller here removes pending message 2 before sending 3, so
	 * only one tick chain runs.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				if (countdown > 0 && countdown <= 10) {
					countdown--;
					if (countdown == 0)
						refreshMarker(true);
				} else { // 倒计时已经超时
					countdown = 10;
				}
				timerHandler.sendEmptyMessageDelayed(2, 1000);
				break;
			case 3:
				// Message 3 does not reset countdown, so if it arrives in the middle of a count,
				// the next timed refresh comes in fewer than 10 ticks.
				timerHandler.sendEmptyMessageDelayed(2, 1000);
				refreshMarker(false);
				break;
			default:
				break;
			}
		};
	};
	private String currentMacid = "";
	private MyBroadcast broadcastReceiver;
	private BroadcastReceiver deliveredReceiver;

	/**
	 * 功能描述:获取定位数据
	 */
	private synchronized void refreshMarker(boolean isAcross) {
		// isAcross is handed straight to CarLocationRequest. With no bound device (empty Macid)
		// only a toast is shown and no request is made. The success callback reads currentBaby
		// when the response arrives, for the name and the picture.
		if (AppHelper.isEmpty(currentBaby.Macid)) {
			ToastUtil.showToast(self, getString(R.string.please_bundling_device));
		} else {
			currentMacid = currentBaby.Macid;
			// Created before the request and filled in only by the success callback.
			MarkerDataEntity primaryMarker = new MarkerDataEntity();
			new CarLocationRequest(self, currentBaby, MapConfig.mapType, true, isAcross, new NetworkRequest.NetworkCallback() {
				@Override
				public void onFailure(NetworkReasonEnums failEnum, String msg) {
					ToastUtil.showToast(self, msg);
				}

				@Override
				public void onSuccess(List infos) {
					// Only the first element is used, cast to NewestLoc. An empty list leaves the
					// map as it was.
					if (infos.size() == 0) {
						return;
					}
					NewestLoc newestLoc = (NewestLoc) infos.get(0);
					MarkerDataEntity networkMarker;
					View markerView = LayoutInflater.from(self).inflate(R.layout.marker, null);
					RoundImageView imgBaby = (RoundImageView) markerView.findViewById(R.id.roundImageView1);
					Extand extand = newestLoc.Extand;
					// Signal type code 16 is labeled LBS, 1 is labeled WIFI, and any other code is
					// labeled GPS. With no Extand or an empty SignalType the label stays GPS and
					// timeText is not touched.
					String type = "GPS";
					if (extand != null && !TextUtils.isEmpty(extand.SignalType)) {
						if (extand.SignalType.equals("16"))
							type = "LBS";
						else if (extand.SignalType.equals("1"))
							type = "WIFI";
						else
							type = "GPS";
						timeText.setText(TimeFormatter.formatTime(newestLoc.HeartTime, FlagEnums.HOUR) + "  " + "(" + type + ")");
					}
					// Gpstime, LBSTime and HeartTime must parse as longs. The two timestamps
					// decide below whether the network fix is newer than the GPS fix.
					long gpsTime = Long.parseLong(newestLoc.Gpstime);
					long lbsTime = Long.parseLong(newestLoc.LBSTime);
					double lat = newestLoc.Lat;
					double lon = newestLoc.Lon;
					double lbsLat = newestLoc.Llat;
					double lbsLon = newestLoc.Llon;

					String babyNameAndBattery;
					// Battery text is added only when Extand is present, for example the name, a
					// new line, the electricity label and "80%". That % is escaped later by
					// toJsLiteral.
					if (extand != null) {
						babyNameAndBattery = currentBaby.BabyName + "\n" + getString(R.string.str_electricity)
								+ extand.BetteryV + "%";
					} else {
						babyNameAndBattery = currentBaby.BabyName;
					}
					primaryMarker.setUser_name(babyNameAndBattery);
					primaryMarker.setHeart_time(Long.parseLong(newestLoc.HeartTime));
					primaryMarker.setMore(true);
					primaryMarker.setLat(lat);
					primaryMarker.setLng(lon);
					primaryMarker.setSys_time(gpsTime);
					primaryMarker.setShowHeartTime(true);
					primaryMarker.setMotionDescription("GPS");
					// Circle radius passed to the page. It stays 200 unless a WIFI fix reports a
					// Precision other than "0".
					int radius = 200;
					// A second marker is sent only when the LBS/WIFI fix is newer than the GPS fix
					// and has a non-zero position. Otherwise networkData is passed to the page as
					// null.
					if (gpsTime < lbsTime) {
						if (lbsLat == 0 && lbsLon == 0) {
							networkMarker = null;
						} else {
							// The GPS marker is labeled as the last GPS location because a newer
							// network fix exists.
							primaryMarker.setMotionDescription(getString(R.string.gps_last_location));
							// When the GPS position is exactly 0,0, the primary marker takes the
							// network position and time instead. This inner test needs both
							// network coordinates non-zero, so a fix such as lbsLat 0, lbsLon 5
							// keeps the primary marker at 0,0 and still builds the network marker.
							if (lat == 0 && lon == 0) {
								if (lbsLat != 0 && lbsLon != 0) {
									primaryMarker.setLat(lbsLat);
									primaryMarker.setLng(lbsLon);
									primaryMarker.setSys_time(lbsTime);
									primaryMarker.setMotionDescription("LBS");
									// On this path the WIFI label carries the raw Precision value
									// without the accuracy label, unlike the network marker built
									// below.
									if (type.equals("WIFI")) {
										String mark = "WIFI";
										if (!TextUtils.isEmpty(newestLoc.Precision)
												&& !newestLoc.Precision.equals("0")) {
											mark += "\n" + newestLoc.Precision;
										}
										primaryMarker.setMotionDescription(mark);
									}
								}
							}

							networkMarker = new MarkerDataEntity();
							networkMarker.setSys_time(lbsTime);
							networkMarker.setLat(lbsLat);
							networkMarker.setLng(lbsLon);
							String mark = "LBS";
							if (type.equals("WIFI")) {
								mark = "WIFI";
								if (!TextUtils.isEmpty(newestLoc.Precision) && !newestLoc.Precision.equals("0")) {
									mark += "\n" + getString(R.string.str_accuracy)
											+ newestLoc.Precision;
									// Precision must be an integer string here. For example "35"
									// gives the label WIFI, a new line, the accuracy label and 35,
									// and a radius of 35.
									radius = Integer.parseInt(newestLoc.Precision);
								}
							}
							networkMarker.setMotionDescription(mark);
							networkMarker.setShowHeartTime(true);
							networkMarker.setMore(true);
							networkMarker.setUser_name(babyNameAndBattery);
							networkMarker.setHeart_time(Long.parseLong(newestLoc.HeartTime));

						}
					} else {
						networkMarker = null;
					}
					// Each argument becomes a JavaScript literal: a JSON object for each marker
					// and a JSON string for the picture. A missing network marker becomes the
					// literal null, because Gson writes a null value as null.
					Gson gson = new Gson();
					String primaryData = toJsLiteral(gson, primaryMarker);
					String networkData = toJsLiteral(gson, networkMarker);
					String babyPic = toJsLiteral(gson, String.valueOf(currentBaby.BabyPic));
					// Calls differentMarkerTypesMove in the page with the picture, the primary
					// marker, the network marker or null, and the radius. The first such call
					// comes only after the page has reported progress 100, because the baby-list
					// load that schedules it starts there.
					webView.loadUrl("javascript:differentMarkerTypesMove(" + babyPic + ","
							+ primaryData + "," + networkData + "," + radius + ")");

				}
			});
		}
	}
	private static String toJsLiteral(Gson gson, Object value) {
		return gson.toJson(value).replace("%", "\\u0025");
	}

	/**
	 * Lets onResume skip starting the refresh on the first resume, because loadBabyList schedules
	 * the first refresh once the page has loaded.
	 */
	private boolean firstResume = true;
	/**
	 * 功能描述:加载用户信息
	 */
	private synchronized void loadUserProfile() {
		// The profile and baby-list requests are issued back to back, and the baby list does not
		// wait for the profile response. A non-empty profile result sets the drawer avatar and
		// nickname; an empty one changes nothing.
		new UserInfoRequest(self, true, false, new NetworkRequest.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums failEnum, String msg) {
				ToastUtil.showToast(self, msg);
			}
			@Override
			public void onSuccess(List infos) {
				if (infos.size() == 0) {
					return;
				}else{
					Userprofile user = (Userprofile) infos.get(0);
					AppHelper.imageLoader.displayImage(user.userpic, userAvatar, AppHelper.displayOptions,
							AppHelper.loadingListener);
					nameText.setText(user.nickname);
				}
			}
		});
		loadBabyList();
	}

	/**
	 * 功能描述:加载用户的宝贝列表信息
	 */
	private synchronized void loadBabyList() {
		// On a non-empty result the adapter is refilled. The current baby becomes the entry whose
		// Id matches the stored baby id, or the first entry when none matches or no id is stored.
		// An empty result keeps the old list and the current baby.
		new GetBabyListRequest(self, true, false, new NetworkRequest.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums failEnum, String msg) {
				ToastUtil.showToast(self, msg);
			}
			@Override
			public void onSuccess(List infos) {
				if (infos.size() == 0) {
					return;
				}else{
					babyListAdapter.clear();
					babyListAdapter.addBabies(infos);
					boolean found = false;
					String defaultId = AppHelper.getBabyId(self);
					for (Object item : infos) {
						BabyInfo info = (BabyInfo) item;
						if (defaultId != null && defaultId.equals(info.Id)) {
							self.currentBaby = info;
							found = true;
							break;
						}
					}
					if (!found) {
						self.currentBaby = (BabyInfo) infos.get(0);
						// currentMacid is updated only on this fallback path.
						currentMacid = self.currentBaby.Macid;
					}
					AppHelper.imageLoader.displayImage(currentBaby.BabyPic, titleAvatar, AppHelper.displayOptions,
							AppHelper.loadingListener);
					titleNameText.setText(currentBaby.BabyName);
					// A baby with a device gets its first refresh 250 ms later through message 3.
					// Otherwise both timer messages are dropped, so no refresh runs for a baby
					// without a device.
					if (!AppHelper.isEmpty(currentBaby.Macid)) {
						// 加载定位点
						timerHandler.removeMessages(2);
						timerHandler.sendEmptyMessageDelayed(3, 250);
					} else {
						timerHandler.removeMessages(2);
						timerHandler.removeMessages(3);
					}
				}
				}
		});
	}

	/**
	 * 功能描述:发送寻找宝贝的命令
	 */
	private synchronized void sendLocateCommand() {
		// Asks the server to have the watch report its position. This path is taken when IsAppSend
		// is 0; other values send the baby's SMS text to the watch's SIM instead.
		new SendLocationCmdRequest(self, this.currentBaby, true, false, new NetworkRequest.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums failEnum, String msg) {
				ToastUtil.showToast(self, msg);
			}
			@Override
			public void onSuccess(List infos) {
				ToastUtil.showToast(self, getString(R.string.send_success));
			}
		});
	}

	private AdapterView.OnItemClickListener sosOptionClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The dialog is dismissed before either choice is handled. Row 0 needs a SIM on record
			// and asks whether to send the SOS SMS. Row 1 asks whether to cancel SOS and passes an
			// empty type, so showConfirmDialog takes its cancel branch.
			if (parent == dialogListView) {
				sosDialog.dismiss();
				if (position == 0) {
					// "发出sos求救";
					if (AppHelper.isEmpty(GoogleJsMainMenuFragAty.this.currentBaby.SIM))
						ToastUtil.showToast(self, getString(R.string.str_no_sim_number_in_the_device));
					else {
						showConfirmDialog(self, getString(R.string.str_whether_to_open_the_sos_alarm), "SOS");// 是否开启sos报警？
					}
				} else if (position == 1) {
					// "取消sos求救";
					showConfirmDialog(self, getString(R.string.str_do_you_want_to_cancel_sos), "");// 你确定要取消SOS吗？
				}
			}
		}
	};

	/***
	 * 创建SOS弹出页面
	 */
	private void showSosDialog() {
		// A new dialog and list are built on each call, and they replace the fields that the click
		// handlers read.
		sosDialog = new Dialog(this, R.style.mydialogstyle_history);
		// 设置它的ContentView
		View view = LayoutInflater.from(this).inflate(R.layout.dilaog_select_time_history_act, null);

		dialogListView = (ListView) view.findViewById(R.id.listView_select_time_histoty);
		dialogItems = new ArrayList<String>();
		dialogItems.add(getString(R.string.str_sos_alarm));
		dialogItems.add(getString(R.string.str_cancel_sos_alarm));
		dialogAdapter = new ArrayAdapter<String>(self, android.R.layout.simple_list_item_1, dialogItems);
		dialogListView.setAdapter(dialogAdapter);
		dialogListView.setOnItemClickListener(sosOptionClickListener);

		cancelDialogText = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		((TextView) view.findViewById(R.id.title)).setText(R.string.str_please_select);

		posButtonText = (TextView) view.findViewById(R.id.tv_pos_dialog);
		posButtonText.setVisibility(View.VISIBLE);

		cancelDialogText.setOnClickListener(this);
		posButtonText.setOnClickListener(this);
		// The positive button is made visible and then hidden, so it ends up GONE. The user can
		// act only on the list rows and the cancel text, and the cancel text reaches onClick,
		// which dismisses sosDialog.
		posButtonText.setVisibility(View.GONE);
		sosDialog.setContentView(view);
		sosDialog.setCancelable(true);
		sosDialog.show();
	}

	/**
	 * initialize registers the returned object under the name android, so the page calls these
	 * annotated methods on window.android.
	 */
	private Object createJsBridge() {
		return new Object() {
			@JavascriptInterface
			public String HtmlcallJava2(final int mode) {
				// Page button codes: -1 mute, 1 locate, 2 send voice, 3 SOS. Other codes do
				// nothing, and the return value is always "". The page calls this on the bridge
				// thread, so the actions (dialogs, toasts) run on the main thread.
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
				// Same branches as the mute, locate, voice and SOS buttons in onClick.
				switch (mode) {
				case -1:
					sendMuteCommand();
					break;
				case 1:
					if (currentBaby.IsAppSend == 0) {
						sendLocateCommand();
					} else {
						if (AppHelper.isEmpty(currentBaby.SIM))
							ToastUtil.showToast(self, getString(R.string.str_no_sim_number_in_the_device));
						else
							sendSms(currentBaby.SIM, currentBaby.SMS);
					}
					break;
				case 2:
					Intent intent = new Intent();
					if (AppHelper.isEmpty(currentBaby.Macid)) {
						ToastUtil.showToast(self, getString(R.string.please_bundling_device));
					} else {
						intent.putExtra("macid", currentBaby.Macid);
						startActivityWithExtras(self, SendVoiceFragAty.class, intent);
					}
					break;
				case 3:
					if (currentBaby.SupportSOS == 0)
						ToastUtil.showToast(self, getString(R.string.str_the_device_does_not_support_sos_sms_issued));
					else
						showSosDialog();
					break;
				default:
					break;
				}
				}
				});
				return "";
			}

			@JavascriptInterface
			public String getLanguage(String name) {
				// Looks up name as a string resource of this package and returns its localized
				// text, so "baby_loc" becomes its current translation. When no such resource
				// exists, getIdentifier gives 0, getString throws, and the catch returns the name
				// unchanged.
				try {
					Context context = self;
					int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
					name = context.getString(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return name;
			}
		};
	}

	@Override
	public void onPhoneLocationChanged(Context context, Location location) {
		// Centers the page on the phone. Latitude and longitude are formatted as strings and
		// passed to setPhoneLocCenter with the icon name and a constant 1.
		webView.loadUrl(String.format("javascript:setPhoneLocCenter(\"%s\",\"%s\",\"%s\",1)", location.getLatitude(),
				location.getLongitude(), "ic_area_phone_loc"));
	}

	/**
	 * 显示alert提示框
	 */
	public void showConfirmDialog(Context context, String message, final String type) {
		// The dialog cannot be cancelled, so only Yes or No closes it. Yes with type "SOS" texts
		// the baby's SOSSMS to its SIM; any other type cancels SOS on the server.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
				.setTitle(context.getString(R.string.str_alert)).setMessage(message)
				.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type.equals("SOS")) {
							// 发送SOS报警
							sendSms(GoogleJsMainMenuFragAty.this.currentBaby.SIM,
									GoogleJsMainMenuFragAty.this.currentBaby.SOSSMS);
						} else { // "取消sos求救"
							cancelSos();
						}
						dialog.dismiss();

					}
				}).setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onBackClicked() {

	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		// self must be set first, because every callback and request in this class uses it as the
		// context.
		self = this;
		firstResume = true;
		addBottomLayout(R.layout.fragaty_main_menu_google_js);
		webView = (ProgressWebView) findViewById(R.id.wv_main_menu);
		app = (MyApplication) getApplication();
		app.addActivity(self);
		// Given an object here so that the handlers and the timer, which read currentBaby's fields
		// directly, have something to read before loadBabyList replaces it.
		currentBaby = new BabyInfo();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		rightDrawer = (RelativeLayout) findViewById(R.id.right_drawer);
		// The left drawer is the first target of the title-bar menu button.
		currentDrawer = leftDrawer;
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);// 设置阴影
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow1, Gravity.END);// 设置阴影

		/** 绑定materialmenu */
		menuIcon = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

		drawerLayout.setDrawerListener(new DrawerStateListener());

		broadcastReceiver = new MyBroadcast();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("mainBabyListAction");
		// Only the mainBabyListAction broadcast is received. It is unregistered in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
		webView.setProgressChanged(new ProgressWebView.ProgressListener() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Runs once, when the map page first finishes loading. The phone location is
				// requested with this activity as the MapCallback, then the profile and baby list
				// load, which leads to the first marker refresh. Waiting for this point means the
				// javascript: calls only start once the page is in place.
				if (newProgress==100&&firstLoad) {
					firstLoad = false;
					MapLoader.getInstance(getContext()).init().setContext(getContext().getApplicationContext())
							.requestPhoneLocation(getContext(), self);
					loadUserProfile();
				}
			}
		});
		// Added before the page loads, so the page's script can reach the bridge from the start.
		webView.addJavascriptInterface(createJsBridge(), "android");
		webView.loadUrl("file:///android_asset/mapv3.html");

	}

	/**
	 * 功能描述:发送短信
	 * 
	 * @param number
	 * @param content
	 */
	public void sendSms(String number, String content) {
		// 拆分短信内容
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits text longer than one SMS into parts. The success toast is shown
		// once, before sending, whenever there is at least one part. Every part is sent with the
		// same sent and delivered intents, so deliveredReceiver can toast once for each delivered
		// part.
		List<String> divideContents = smsManager.divideMessage(content);
		if (divideContents.size() != 0) {
			ToastUtil.showToast(self, getString(R.string.has_send_success));
		}
		for (String text : divideContents) {
			smsManager.sendTextMessage(number, null, text, sentSmsIntent, deliveredSmsIntent);
		}
	}

	@Override
	public void initData() {
		// The base class's back button is reused as the drawer menu button, so titleButton and
		// menuButton are the same view.
		titleButton = menuButton = getBackButton();
		menuButton.setImageDrawable(getResources().getDrawable(R.drawable.titlebar_menu_selector));
		titleNameText = setCenterText(getString(R.string.baby_loc));

		titleAvatar = showRightImage();
		LayoutInflater.from(self).inflate(R.layout.baby_menu, null);
		locationButton = (Button) findViewById(R.id.btn_location);
		trackButton = (Button) findViewById(R.id.btn_track);
		callButton = (Button) findViewById(R.id.btn_call);
		mapView = (MapView) findViewById(R.id.bmapView);

		userAvatar = (RoundImageView) findViewById(R.id.head_img);
		nameText = (TextView) findViewById(R.id.tv_name);
		headerLayout = (RelativeLayout) findViewById(R.id.tl_header);
		messageCenterItem = (LinearLayout) findViewById(R.id.menu_item_quests);
		safeAreaItem = (LinearLayout) findViewById(R.id.menu_item_opensoft);
		familyMembersItem = (LinearLayout) findViewById(R.id.menu_item_blog);
		notificationBarItem = (LinearLayout) findViewById(R.id.menu_item_gitapp);
		feedbackItem = (LinearLayout) findViewById(R.id.menu_item_rss);
		aboutItem = (LinearLayout) findViewById(R.id.menu_item_about);
		// The mute, locate, voice and SOS images and timeText belong to this separately inflated
		// baby_menu view, which refreshMarker updates through timeText.
		infoWindowView = LayoutInflater.from(self).inflate(R.layout.baby_menu, null);
		muteImage = (ImageView) infoWindowView.findViewById(R.id.iv_mute);
		timeText = (TextView) infoWindowView.findViewById(R.id.tv_time);
		locImage = (ImageView) infoWindowView.findViewById(R.id.iv_loc);
		sendVoiceImage = (ImageView) infoWindowView.findViewById(R.id.iv_send_voice);
		sendSosImage = (ImageView) infoWindowView.findViewById(R.id.iv_send_sos);

		babyListView = (ListView) findViewById(R.id.menu_baby_lv);
		babyListAdapter = new MainMemberAdapter(self);
		babyListView.setAdapter(babyListAdapter);
		babyListView.setDividerHeight(0);
		babyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stops the tick first. A baby with a device then gets an immediate refresh
				// through message 3, since an uptime of 0 is already past, and that refresh
				// restarts the tick.
				timerHandler.removeMessages(2);
				BabyInfo info = (BabyInfo) babyListAdapter.getItem(position);
				currentBaby = info;// 更换baby，以便更新baby相干信息
				// Saving the id makes the next loadBabyList select this baby again.
				AppHelper.saveBabyId(self, currentBaby.Id);// 保存babyId

				titleNameText.setText(currentBaby.BabyName);
				if (!AppHelper.isEmpty(info.Macid)) {
					timerHandler.sendEmptyMessageAtTime(3, 0);// 加载定位点

					// Opens the right drawer, first closing the left one if it was the active
					// drawer. If the right drawer is already open, it is closed.
					if (!rightDrawerOpen) {
						if (currentDrawer == leftDrawer)// 由左边跳转过来的
							drawerLayout.closeDrawer(leftDrawer);
						drawerLayout.openDrawer(rightDrawer);
					} else {
						drawerLayout.closeDrawer(rightDrawer);
					}
					AppHelper.imageLoader.displayImage(currentBaby.BabyPic, titleAvatar, AppHelper.displayOptions,
							AppHelper.loadingListener);

					currentMacid = currentBaby.Macid;

				} else {
					// For a baby without a device, the markers are removed from the page and
					// showUnbindDialog offers to bind one.
					timerHandler.removeMessages(2);
					showUnbindDialog();// 带到添加项
					webView.loadUrl("javascript:removeDifferentMarkerTypes()");
				}
			}
		});
		// 短信发送成功
		sentSmsIntent = PendingIntent.getBroadcast(self, 0, new Intent("SENT_SMS_ACTION"), 0);

		// 短信发送送达
		deliveredSmsIntent = PendingIntent.getBroadcast(self, 0, new Intent("DELIVERED_SMS_ACTION"), 0);

		// 实例化BroadcastReceiver负责接收短信状态。
		deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ToastUtil.showToast(context, context.getString(R.string.str_device_recevie));
			}
		};
		// 注册BroadcastReceiver
		IntentFilter deliveredFilter = new IntentFilter("DELIVERED_SMS_ACTION");
		// Unregistered in onDestroy together with broadcastReceiver.
		registerReceiver(deliveredReceiver, deliveredFilter);
	}

	@Override
	public void initView() {
		// Relies on initData having set every view field used here. All of these clicks go to
		// onClick.
		menuButton.setOnClickListener(self);
		locationButton.setOnClickListener(self);
		trackButton.setOnClickListener(self);
		muteImage.setOnClickListener(self);
		locImage.setOnClickListener(self);
		sendVoiceImage.setOnClickListener(self);
		titleAvatar.setOnClickListener(self);
		callButton.setOnClickListener(self);

		headerLayout.setOnClickListener(self);
		messageCenterItem.setOnClickListener(self);
		safeAreaItem.setOnClickListener(self);
		familyMembersItem.setOnClickListener(self);
		notificationBarItem.setOnClickListener(self);
		feedbackItem.setOnClickListener(self);
		aboutItem.setOnClickListener(self);
		sendSosImage.setOnClickListener(self);
	}

	@Override
	public void onClick(View v) {
		// This one intent carries the macid extra for the branches that open other screens.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_mute:
			sendMuteCommand();
			break;
		case R.id.iv_loc:// 位置点击
			if (currentBaby.IsAppSend == 0) {
				sendLocateCommand();
			} else {
				if (AppHelper.isEmpty(currentBaby.SIM))
					ToastUtil.showToast(self, getString(R.string.str_no_sim_number_in_the_device));
				else
					sendSms(currentBaby.SIM, currentBaby.SMS);
			}
			break;
		case R.id.iv_send_voice:
			Intent voiceIntent = new Intent();
				if (AppHelper.isEmpty(currentBaby.Macid)) {
					ToastUtil.showToast(self, getString(R.string.please_bundling_device));
				} else {
					voiceIntent.putExtra("macid", currentBaby.Macid);
					startActivityWithExtras(self, SendVoiceFragAty.class, voiceIntent);
				}

			break;
		case R.id.iv_send_sos:
			if (currentBaby.SupportSOS == 0)
				ToastUtil.showToast(self, getString(R.string.str_the_device_does_not_support_sos_sms_issued));
			else
				showSosDialog();
			break;
		case R.id.tv_cancel_dialog:
			sosDialog.dismiss();
			break;
		// Calling needs both a bound device and a SIM number, and each missing piece has its own
		// toast.
		case R.id.btn_call:
			if (AppHelper.isEmpty(currentBaby.Macid)) {
				ToastUtil.showToast(self, getString(R.string.please_bundling_device));
			} else {
				if (AppHelper.isEmpty(currentBaby.SIM)) {
					ToastUtil.showToast(self, getString(R.string.add_the_device_s_phone_number));
				} else {
					CallDialog.showCallDialog(currentBaby.SIM, self);
				}
			}
			break;
		case R.id.btn_location:
			MapLoader.getInstance(getContext()).init().setContext(getContext().getApplicationContext())
					.requestPhoneLocation(getContext(), this);
			break;
		case R.id.btn_track:
			if (AppHelper.isEmpty(currentBaby.Macid)) {
				ToastUtil.showToast(self, getString(R.string.please_bundling_device));
			} else {
				intent.putExtra("macid", currentBaby.Macid);
				// The playback screen depends on the configured map type: the Google JS playback
				// when it equals googleMapType, the other playback screen otherwise.
				if (MapConfig.mapType.equals(MapConfig.googleMapType)) {
					startActivityWithExtras(self, PlayBackGoogleJsAty.class, intent);
				} else {
					startActivityWithExtras(self, PlayBackAct.class, intent);
				}
			}
			break;
		case R.id.base_back:
			// Toggles whichever drawer currentDrawer names, using the settled open flags.
			if (currentDrawer == leftDrawer) {
				if (!leftDrawerOpen) {
					drawerLayout.openDrawer(leftDrawer);
				} else {
					drawerLayout.closeDrawer(leftDrawer);
				}
			} else if (currentDrawer == rightDrawer) {
				if (!rightDrawerOpen) {
					drawerLayout.openDrawer(rightDrawer);
				} else {
					drawerLayout.closeDrawer(rightDrawer);
				}
			}
			break;
		case R.id.base_right_riv:

			// With no baby Id the avatar opens the baby list screen. Otherwise it toggles the
			// right drawer the same way a baby-list click does.
			if (AppHelper.isEmpty(currentBaby.Id)) {
				startActivityWithExtras(self, BabyInfoListFragAty.class, null);
			} else {
				if (!rightDrawerOpen) {
					if (currentDrawer == leftDrawer)// 由左边跳转过来的
						drawerLayout.closeDrawer(leftDrawer);
					drawerLayout.openDrawer(rightDrawer);
				} else {
					drawerLayout.closeDrawer(rightDrawer);
				}
			}
			break;
		case R.id.tl_header:
			startActivityWithExtras(self, SettingUserFragAty.class, null);
			break;
		case R.id.menu_item_quests:
			intent.putExtra("macid", currentBaby.Macid);
			startActivityWithExtras(self, InfoCenterFragAty.class, intent);
			break;
		case R.id.menu_item_opensoft:
			if (AppHelper.isEmpty(currentBaby.Macid)) {
				ToastUtil.showToast(self, getString(R.string.please_bundling_device));
			} else {
				intent.putExtra("macid", currentBaby.Macid);
				// Same map-type choice as the track button, between the two safe-area screens.
				if (MapConfig.mapType.equals(MapConfig.googleMapType)) {
					startActivityWithExtras(self, GoogleJsDefenceFragAty.class, intent);
				} else {
					startActivityWithExtras(self, SafeAreaFragAty.class, intent);
				}
			}
			break;
		case R.id.menu_item_blog:
			startActivityWithExtras(self, FamilyMembersFragAty.class, null);
			break;
		case R.id.menu_item_gitapp:
			startActivityWithExtras(self, NotificationBarFragAty.class, null);
			break;
		case R.id.menu_item_rss:
			startActivityWithExtras(self, FeedbackFragAty.class, null);
			break;
		case R.id.menu_item_about:
			startActivityWithExtras(self, AboutUsFragAty.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered earlier are released here, and pending timer messages are
		// cleared so no refresh runs after destruction.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(deliveredReceiver);
		timerHandler.removeMessages(2);
		timerHandler.removeMessages(3);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops refreshing while the screen is not in front; onResume starts it again.
		timerHandler.removeMessages(2);
		timerHandler.removeMessages(3);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		menuIcon.syncState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the drawer header from the locally stored profile, showing username when
		// nickname is empty.
		Userprofile user = AppHelper.loadUserProfile(self);
		AppHelper.imageLoader.displayImage(user.userpic, userAvatar, AppHelper.displayOptions,
				AppHelper.loadingListener);
		if (AppHelper.isEmpty(user.nickname)) {
			nameText.setText(user.username);
		} else {
			nameText.setText(user.nickname);
		}

		timerHandler.removeMessages(2);
		timerHandler.removeMessages(3);
		// Clears both messages and restarts with an immediate message 3, except on the first
		// resume, where loadBabyList schedules the first refresh after the page has loaded.
		if (!firstResume && !AppHelper.isEmpty(currentBaby.Macid)) {
			timerHandler.sendEmptyMessage(3);
		}
		firstResume = false;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the menu icon state that onPostCreate restores through syncState.
		menuIcon.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 功能描述:发送静音命令
	 */
	public synchronized void sendMuteCommand() {
		// Needs a bound device; otherwise only a toast is shown and no request is sent.
		if (AppHelper.isEmpty(currentBaby.Macid)) {
			ToastUtil.showToast(self, getString(R.string.please_bundling_device));
		} else {
			new SetRingDownRequest(self, currentBaby, true, false, new NetworkRequest.NetworkCallback() {
				@Override
				public void onFailure(NetworkReasonEnums failEnum, String msg) {
					ToastUtil.showToast(self, msg);
				}
				@Override
				public void onSuccess(List infos) {
					ToastUtil.showToast(self, getString(R.string.com_success));
				}
			});
		}
	}

	/***
	 * 功能描述:宝贝解绑时弹出提示框
	 */
	public synchronized void showUnbindDialog() {
		String message = getString(R.string.str_baby_is_not_unbundling);
		AlertDialog.Builder builder = new AlertDialog.Builder(self).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
				.setTitle(self.getString(R.string.str_alert)).setMessage(message)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// The current baby goes to AddBabyFragAty as the babyInfo extra, so
						// BabyInfo must be Serializable or Parcelable for putExtra to accept it.
						intent.putExtra("babyInfo", currentBaby);
						startActivityWithExtras(self, AddBabyFragAty.class, intent);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 取消SOS求助
	public void cancelSos() {
		// Only the current baby's Macid is sent. The result appears as a toast, either the
		// canceled message or the failure text.
		new CancelSosWarnRequest(self, currentBaby.Macid, true, false, new NetworkRequest.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums failEnum, String msg) {
				ToastUtil.showToast(self, msg);
			}

			@Override
			public void onSuccess(List infos) {
				ToastUtil.showToast(self, getString(R.string.str_canceled));
			}
		});
	}

	/**
	 * Keeps leftDrawerOpen, rightDrawerOpen and currentDrawer in step with the DrawerLayout, and
	 * animates the menu icon during slides.
	 */
	private class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {

		/**
		 * Called when a drawer has settled in a completely open state. The drawer is interactive at this point.
		 *
		 * @param drawerView Drawer view that is now open
		 */
		@Override
		public void onDrawerOpened(View drawerView) {
			if (drawerView == leftDrawer) {
				leftDrawerOpen = true;
			} else if (drawerView == rightDrawer) {
				rightDrawerOpen = true;
			}
		}

		/**
		 * Called when a drawer's position changes.
		 *
		 * @param drawerView  The child view that was moved
		 * @param slideOffset The new offset of this drawer within its range, from 0-1
		 */
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			currentDrawer = drawerView;
			if (drawerView == leftDrawer) {
				// The icon value runs from 0 to 2. While a closed drawer opens, the offset rises
				// from 0 to 1 and is used as is. While an open drawer closes, 2 minus the offset
				// rises from 1 to 2, so a closing drawer at offset 0.25 gives 1.75.
				menuIcon.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, leftDrawerOpen ? 2 - slideOffset : slideOffset);
			} else if (drawerView == rightDrawer) {
				menuIcon.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, rightDrawerOpen ? 2 - slideOffset : slideOffset);
			}
		}

		/**
		 * Called when a drawer has settled in a completely closed state.
		 *
		 * @param drawerView Drawer view that is now closed
		 */
		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == leftDrawer) {
				leftDrawerOpen = false;
			} else if (drawerView == rightDrawer) {
				rightDrawerOpen = false;
				// After the right drawer closes, the menu button targets the left drawer again.
				currentDrawer = leftDrawer;
			}
		}
	}

}
