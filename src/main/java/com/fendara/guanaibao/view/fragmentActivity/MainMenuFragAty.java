/*
 * Shows a map with the selected child's tracked device, lets the user act on that device, and
 * keeps its position fresh. At startup the user profile loads first, then the child list; the
 * saved child (or else the first) is selected, and a Handler timer starts that re-requests the
 * device's latest fix about every eleven seconds. Each fix places or moves a head-photo marker,
 * plus a separate LBS/WIFI marker and accuracy circle when the network fix is newer than the GPS
 * fix. Drawer items, buttons and marker-popup actions lead to device commands (mute, locate,
 * voice, SMS SOS), other screens, or a dynamically loaded command page. Timer messages are removed
 * on pause, destroy, child switch and unbinding, and re-queued on resume or list reload.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.calrolix.dynamicload.entity.UserInfo;
import com.calrolix.dynamicload.internal.DynamicLoadManager;
import com.calrolix.ffb.basemapdesn.listener.ActionListener;
import com.calrolix.ffb.basemapdesn.entity.ExpansionMarkerData;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.basemapdesn.utils.MapConfig;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.Extand;
import com.fendara.guanaibao.bean.NewestLoc;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.request.CancelSosWarnRequest;
import com.fendara.guanaibao.request.CarLocationRequest;
import com.fendara.guanaibao.request.GetBabyListRequest;
import com.fendara.guanaibao.request.SendLocationCmdRequest;
import com.fendara.guanaibao.request.SetRingDownRequest;
import com.fendara.guanaibao.request.UserInfoRequest;
import com.fendara.guanaibao.enums.FlagEnums;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.CallDialog;
import com.fendara.guanaibao.util.TimeFormatter;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.google.js.view.act.GoogleJsDefenceFragAty;
import com.fendara.guanaibao.google.js.view.act.PlayBackGoogleJsAty;
import com.fendara.guanaibao.view.RoundImageView;
import com.fendara.guanaibao.view.adapter.MainMemberAdapter;
import com.example.BaiduMap.BaseBaiduMaps;
import com.example.BaiduMap.BaiduMapHelper;
import com.example.Command.view.act.MyActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面，获取并显示宝贝经纬度
 */
@SuppressLint("NewApi")
public class MainMenuFragAty extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Self-reference set in initialize and used as the Context inside callbacks and anonymous
	 * classes, where "this" would be the inner object.
	 */
	private MainMenuFragAty activity;

	private ImageButton titleLeftButton; // 标题栏图标
	private ImageButton titleButton;
	private TextView babyNameTitle;
	private RoundImageView babyHeadView; // 宝贝头像
	private RoundImageView userHeadView; // 用户头像

	private MapView mapView; // 地图控件
	private Button locationButton; // 获取当前位置
	private Button trackButton; // 轨迹播放
	private Button callButton; // 拨打电话

	private View babyMenuView;
	private ImageView muteIcon; // 静音操作
	private ImageView locIcon; // 定位操作
	private ImageView voiceIcon; // 发送语音
	private ImageView sosIcon; // sos报警
	private TextView timeText;
	private TextView userNameText; // 用户名
	private MyApplication app; // 应用程序实例化
	private BabyInfo currentBaby; // 当前宝贝
	private ListView babyListView; // 宝贝列表
	private MainMemberAdapter babyAdapter; // 宝贝列表适配器

	private RelativeLayout headerLayout; // 用户信息头部布局
	private LinearLayout messageCenterItem; // 消息中心选项
	private LinearLayout safeAreaItem; // 安全区域选项
	private LinearLayout familyMembersItem; // 家庭成员选项
	private LinearLayout notificationBarItem; // 通知栏选项
	private LinearLayout feedbackItem; // 意见反馈选项
	private LinearLayout aboutItem; // 关于我们选项
	private LinearLayout sendCmdItem;// 发送命令选项

	private MyBroadcast broadcastReceiver;
	private BroadcastReceiver deliveredReceiver; // 短信送达广播接收者
	private BaiduMapHelper mapManager;

	/** SOS dialog */
	private TextView posDialogText;
	private Dialog sosDialog;
	private TextView cancelDialogText;
	private ListView sosListView;
	private List<String> sosItems;
	private ArrayAdapter<String> sosAdapter;
	PendingIntent sentIntent; // sos发送短信pendingIntent
	PendingIntent deliveredIntent; // sos发送短信送达目标pendingIntent

	// --------------------------------新UI----------------------------------------------
	private DrawerLayout drawerLayout;
	private RelativeLayout leftDrawer;
	private RelativeLayout rightDrawer;
	private View currentDrawer;
	private MaterialMenuIcon menuIcon;
	/**
	 * Changed only by DrawerListener when a drawer finishes opening or closing; the menu button
	 * and head image read them to decide between open and close.
	 */
	private boolean leftOpened = false, rightOpened = false;

	// --------------------------------自动更新宝贝位置-----------------
	private int countdown = 10;

	/**
	 * Message 2 is a one-second tick and message 3 an immediate refresh. Handling either one posts
	 * another 2 a second later, so the tick chain runs until removeMessages(2) is called. Callers
	 * remove 2 before posting 3 so that only one chain exists at a time.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Reset without refreshing: from 10 the ticks go 9..0, refreshing at 0, then the
				// next tick sees 0 and resets to 10, so automatic refreshes come every 11 seconds.
				if (countdown <= 0 || countdown > 10) {
					countdown = 10;
				} else {
					countdown--;

					if (countdown == 0) {
						// refresh the baby location when the countdown reaches zero

						updateBabyLocation(true);
					}
				}
				timerHandler.sendEmptyMessageDelayed(2, 1000);
				break;
			// Refreshes at once with update=false and starts ticking; countdown is not reset, so
			// the next automatic refresh comes when the current count reaches zero.
			case 3:
				timerHandler.sendEmptyMessageDelayed(2, 1000);
				updateBabyLocation(false);
				break;
			}
		}
	};

	/**
	 * Shared by every marker entity; initialize fills its treeMap with labels keyed -1, 1 and 2,
	 * the same codes the map action listener in initData handles.
	 */
	ExpansionMarkerData markerData = new ExpansionMarkerData();
	/**
	 * Macid of the device whose markers are on the map; a list click compares it with the new
	 * child's Macid to decide whether the old markers must go.
	 */
	private String lastMacid = "";
	/**
	 * True until the first onResume, which skips its refresh because loadBabyList starts the timer
	 * once the network list arrives.
	 */
	private boolean firstResume = true;
	/**
	 * Null means the marker is not on the map; the first fix adds it and later fixes move it.
	 */
	Marker babyMarker = null;
	Marker lbsMarker = null;
	Marker myLocMarker = null;

	/**
	 * SOS对话框列表项点击事件
	 */
	private AdapterView.OnItemClickListener sosItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// SOS 标记
			if (parent == sosListView) {
				sosDialog.dismiss();
				if (position == 0) {
					// Raising the alarm texts the device, so a SIM number is needed; cancelling
					// goes through a network request and skips this check.
					if (AppHelper.isEmpty(currentBaby.SIM)) {
						ToastUtil.showToast(activity, getString(R.string.str_no_sim_number_in_the_device));
					} else {
						showConfirmDialog(activity, getString(R.string.str_whether_to_open_the_sos_alarm), "SOS");
					}
				} else if (position == 1) {
					showConfirmDialog(activity, getString(R.string.str_do_you_want_to_cancel_sos), "");
				}
			}
		}
	};

	/**
	 * 用头像更新宝贝标记图标
	 */
	private synchronized void updateMarkerIcon(
			final com.fendara.guanaibao.view.RoundImageView headImageView,
			final View view) {
		// 头像加载完成前宝贝已解绑或切换，标记已清除
		if (babyMarker == null) {
			return;
		}

		// 获得View的缓存
		view.setDrawingCacheEnabled(true);

		// 确定View的规格
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		// 强制更新
		view.measure(widthMeasureSpec, heightMeasureSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		// 创建缓存位图文件
		view.buildDrawingCache();
		// Copies the drawing cache so the icon does not depend on the view's cache buffer.
		Bitmap bitmapTemp = Bitmap.createBitmap(view.getDrawingCache());
		Bitmap bitmap = headImageView.getRoundBitmap(bitmapTemp, 50);

		// 把头像设置为Marker的图标
		babyMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
		mapView.getMap();
		// Redraws the map so the new icon shows at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mapView.postInvalidate();
			}
		});

		bitmap.recycle();

	}

	/**
	 * 加载宝贝头像并更新标记图标
	 */
	private synchronized void displayHeadImage(String imageUrl,
			final com.fendara.guanaibao.view.RoundImageView headImageView) {
		// 通过ImageLoader框架加载网络图片，并缓存或是从缓存中获取图片。
		AppHelper.imageLoader.displayImage(imageUrl,
				headImageView, AppHelper.displayOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						updateMarkerIcon(headImageView, view);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						updateMarkerIcon(headImageView, view);

					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {

					}
				});
	}

	/**
	 * Receives the "mainBabyListAction" broadcast registered in initialize. Only flag 2 is
	 * handled: it reloads the child list, or, when isUnbundling is true, removes the current
	 * device's marker and stops the timer. A missing flag reads as 0 and is ignored.
	 */
	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int flag = bundle.getInt("flag");
			boolean isUnbundling = intent.getBooleanExtra("isUnbundling", false); // 是否解绑

			switch (flag) {
			case 2:
				if (!isUnbundling) {
					// 重新载入宝贝列表
					loadBabyList();
				} else {
					// 解绑后清除宝贝标记
					currentBaby.Macid = "";
					currentBaby.SIM = "";
					if (babyMarker != null) {
						babyMarker.remove();
						babyMarker.getIcon().recycle();
						babyMarker = null;
					}

					babyAdapter.notifyDataSetChanged();
					// Stops both the tick chain and any pending immediate refresh for the now
					// unbound device.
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
	 * 更新宝贝位置
	 */
	private synchronized void updateBabyLocation(boolean update) {
		if (AppHelper.isEmpty(currentBaby.Macid)) {
			ToastUtil.showToast(activity, getString(R.string.please_bundling_device));
		} else {
			// Recorded before the request so a list click made while it is in flight still sees
			// which device's markers are on the map.
			lastMacid = currentBaby.Macid;
			final MarkerDataEntity babyEntity = new MarkerDataEntity();
			new CarLocationRequest(activity, currentBaby, MapConfig.mapType, true, update, new NetCallback.NetworkCallback() {
				@Override
				public void onFailure(NetworkReasonEnums reason, String responseString) {
					ToastUtil.showToast(activity, responseString);
				}

				@Override
				public void onSuccess(List list) {
					// Only the first element is used; an empty list leaves the map unchanged.
					if (list.size() != 0) {
						NewestLoc loc = (NewestLoc) list.get(0);
						// 自定义选项
						View markerView = LayoutInflater.from(activity).inflate(R.layout.marker, null);
						final RoundImageView headImageView = (RoundImageView) markerView.findViewById(R.id.roundImageView1);

						Extand extand = loc.Extand;
						String userName;
						String signalType = "GPS";
						// 信号类型：16:LBS 1:wifi 其他:GPS
						if (extand != null && !TextUtils.isEmpty(extand.SignalType)) {
							if (extand.SignalType.equals("16")) {
								signalType = "LBS";
							} else if (extand.SignalType.equals("1")) {
								signalType = "WIFI";
							} else {
								signalType = "GPS";
							}

							timeText.setText(TimeFormatter.formatTime(loc.HeartTime, FlagEnums.HOUR) + "  (" + signalType + ")");
						}

						double lat, lng;
						long gpsTime, lbsTime;
						// Gpstime and LBSTime are compared below to decide which fix is newer and
						// which marker gets focus.
						gpsTime = Long.parseLong(loc.Gpstime);
						lbsTime = Long.parseLong(loc.LBSTime);
						lat = loc.Lat;
						lng = loc.Lon;
						double llat, llng;
						llat = loc.Llat;
						llng = loc.Llon;

						// 设置电量
						if (extand != null) {
							String voltageUnit = "%";
							String extandVoltage = extand.BetteryV;
							try {
								double voltage = Double.parseDouble(extand.BetteryV);
								if (voltage > 100) {
									voltageUnit = "V";
									extandVoltage = new DecimalFormat("#.00").format(voltage - 100d);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							userName = currentBaby.BabyName + "\n" + getString(R.string.str_electricity)
									+ extandVoltage + voltageUnit; // 电量
						} else {
							userName = currentBaby.BabyName;
						}

						// 把用户数据描述放入实体
						babyEntity.setUser_name(userName);
						babyEntity.setHeart_time(Long.parseLong(loc.HeartTime));
						babyEntity.setMore(true);
						babyEntity.setLat(lat);
						babyEntity.setLng(lng);
						babyEntity.setSys_time(gpsTime);
						babyEntity.setExpansionMarkerData(markerData);
						babyEntity.setShowHeartTime(true);
						babyEntity.setMotionDescription("GPS");

						// LBS
						if ((gpsTime < lbsTime) && !(llat == 0 && llng == 0)) {
							babyEntity.setMotionDescription(getString(R.string.gps_last_location));

							// LBS圆圈半径
							int LBSCorrection = 200;
							int markIconId = R.drawable.ic_lbs;

							// 只有GPS为无效定位时才使用LBS位置
							if (lat == 0 && lng == 0 && llat != 0 && llng != 0) {
								babyEntity.setLat(llat);
								babyEntity.setLng(llng);
								babyEntity.setSys_time(lbsTime);
								babyEntity.setMotionDescription("LBS(" + LBSCorrection + "M)");

								if (signalType.equals("WIFI")) {

									if (!TextUtils.isEmpty(loc.Precision)
											&& !loc.Precision.equals("0")) {
										babyEntity.setMotionDescription("WIFI\n"
												+ loc.Precision);
									} else {
										babyEntity.setMotionDescription("WIFI");
									}

									markIconId = R.drawable.ic_wifi;
								}

							}

							// Second marker at the network point, labelled LBS or WIFI and
							// carrying the same heart time and name as the baby marker.
							MarkerDataEntity aroundEntity = new MarkerDataEntity();
							aroundEntity.setSys_time(lbsTime);
							aroundEntity.setLat(llat);
							aroundEntity.setLng(llng);
							String motionDescription = "LBS(" + LBSCorrection
									+ "M)";
							// For a WIFI fix with a non-zero Precision the circle radius becomes
							// that value, e.g. "35" gives a 35 m circle and the label "WIFI" plus
							// the accuracy text; "0" or empty keeps 200 m and the label "WIFI".
							if (signalType.equals("WIFI")) {
								markIconId = R.drawable.ic_wifi;
								if (!TextUtils.isEmpty(loc.Precision)
										&& !loc.Precision.equals("0")) {
									motionDescription = "WIFI" + "\n"
											+ getString(R.string.str_accuracy)
											+ loc.Precision + "M";
									LBSCorrection = Integer.parseInt(loc.Precision);
								} else {
									motionDescription = "WIFI";
								}
							}

							mapManager.drawCircle(llat, llng, LBSCorrection);

							aroundEntity.setMotionDescription(motionDescription);
							aroundEntity.setExpansionMarkerData(markerData);
							aroundEntity.setShowHeartTime(true);
							aroundEntity.setMore(true);
							aroundEntity.setUser_name(userName);
							aroundEntity.setHeart_time(Long.parseLong(loc.HeartTime));
							// Created once and then only moved, with its extra info replaced so
							// its popup shows the new data. Inside this branch gpsTime < lbsTime,
							// so the first updateMarker argument is always true here.
							if (lbsMarker == null) {
								lbsMarker = mapManager.addMarker(aroundEntity, true, markIconId);
							} else {
								Bundle bundle = new Bundle();
								bundle.putSerializable("markerDataEntity", aroundEntity);
								lbsMarker.setExtraInfo(bundle);
								mapManager.updateMarker(gpsTime > lbsTime ? false : true,
										lbsMarker, llat, llng,
										mapView.getMap());
							}
						} else {
							// When GPS is newer or the network point is missing, both the circle
							// and the network marker are removed.
							mapManager.clearCircle();

							if (lbsMarker != null) {
								lbsMarker.remove();
								lbsMarker = null;
							}
						}

						// 设置图像
						if (babyMarker == null) {
							babyMarker = mapManager.addMarker(babyEntity, true, R.drawable.ic_area_phone_loc);
							displayHeadImage(currentBaby.BabyPic, headImageView);
						} else {
							// 设置经纬度
							Bundle bundle = new Bundle();
							bundle.putSerializable("markerDataEntity", babyEntity);
							babyMarker.setExtraInfo(bundle);
							// The first argument is true when GPS is at least as new as the
							// network fix, e.g. gpsTime 300 and lbsTime 200 gives true.
							mapManager.updateMarker((gpsTime >= lbsTime ? true : false),
									babyMarker, babyEntity.getLat(), babyEntity.getLng(),
									mapView.getMap());
						}

						// 移动焦点
						mapManager.focusMarker(gpsTime >= lbsTime ? babyMarker : lbsMarker, false);
					}
				}
			});
		}
	}

	/**
	 * 载入用户信息
	 */
	private synchronized void loadUserProfile() {
		new UserInfoRequest(activity, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reason, String responseString) {
				ToastUtil.showToast(activity, responseString);
			}

			@Override
			public void onSuccess(List list) {
				if (list.size() != 0) {
					Userprofile userprofile = (Userprofile) list.get(0);
					AppHelper.imageLoader.displayImage(userprofile.userpic, userHeadView, AppHelper.displayOptions, AppHelper.loadingListener);

					userNameText.setText(userprofile.nickname);

					// 开始加载宝贝列表
					loadBabyList();
				}
			}
		});
	}

	/**
	 * 载入宝贝列表
	 */
	private synchronized void loadBabyList() {
		new GetBabyListRequest(activity, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reason, String responseString) {
				ToastUtil.showToast(activity, responseString);
			}

			@Override
			public void onSuccess(List list) {
				if (list.size() != 0) {
					// 清除旧有数据，更换为新数据
					babyAdapter.clear();
					babyAdapter.addBabies(list);

					boolean foundLastBaby = false;

					// 默认选择上次选中的宝贝
					String lastBabyId = AppHelper.getBabyId(activity);

					for (Object object : list) {
						BabyInfo item = (BabyInfo) object;
						if ((lastBabyId != null) && lastBabyId.equals(item.Id)) {
							activity.currentBaby = item;

							foundLastBaby = true;
							break;
						}
					}

					// lastMacid is set here only for the fallback; a matched child gets it set by
					// updateBabyLocation when the refresh runs.
					if (!foundLastBaby) {
						activity.currentBaby = (BabyInfo) list.get(0);
						lastMacid = currentBaby.Macid;
					}

					// 设置宝贝头像、昵称
					AppHelper.imageLoader.displayImage(currentBaby.BabyPic, babyHeadView,
							AppHelper.displayOptions, AppHelper.loadingListener);
					babyNameTitle.setText(currentBaby.BabyName);

					// 如果宝贝已绑定，自动更新GPS数据
					if (!AppHelper.isEmpty(currentBaby.Macid)) {
						timerHandler.removeMessages(2);
						// Uptime 0 is already past, so message 3 is delivered as soon as the queue
						// allows; removing 2 first keeps a single tick chain, because 3 starts a
						// new one.
						timerHandler.sendEmptyMessageAtTime(3, 0);
					} else {
						timerHandler.removeMessages(2);
						timerHandler.removeMessages(3);
					}
				}
			}
		});
	}

	/**
	 * Asks the map helper for the phone's own location and shows it as a "my position" marker
	 * without a detail popup. One marker is reused: added on the first reply and moved on later
	 * ones.
	 */
	private synchronized void locateMyPosition() {
		final MarkerDataEntity markerDataEntity = new MarkerDataEntity();
		mapManager.requestLocation(new BaseBaiduMaps.LocationListener() {
			@Override
			public void onLocationReceived(BDLocation location) {
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				// 自定义Marker
				View markerView = LayoutInflater.from(activity).inflate(R.layout.marker, null);
				final ImageView headImageView = (ImageView) markerView.findViewById(R.id.roundImageView1);
				// 把用户数据放入实体
				markerDataEntity.setUser_name(getString(R.string.str_my_position));
				markerDataEntity.setMore(false);
				markerDataEntity.setMyLoc(true);
				markerDataEntity.setLat(location.getLatitude());
				markerDataEntity.setLng(location.getLongitude());
				markerDataEntity.setExpansionMarkerData(markerData);

				if (myLocMarker == null) {
					myLocMarker = mapManager.addMarker(markerDataEntity, true, R.drawable.ic_area_phone_loc);
				} else {
					mapManager.updateMarker(true, myLocMarker, lat, lng, mapView.getMap());
				}
			}
		});
	}

	/**
	 * Used when the device accepts app-sent location commands (IsAppSend == 0); success means the
	 * server accepted the command, and the new fix appears through the normal refresh.
	 */
	private synchronized void sendLocateCommand() {
		// 发送定位指令并等待回复
		new SendLocationCmdRequest(activity, currentBaby, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reason, String responseString) {
				ToastUtil.showToast(activity, responseString);
			}

			@Override
			public void onSuccess(List list) {
				ToastUtil.showToast(activity, getString(R.string.send_success));
			}
		});
	}

	/**
	 * 显示SOS对话框，提供两种操作
	 */
	private void showSosDialog() {
		sosDialog = new Dialog(MainMenuFragAty.this, R.style.mydialogstyle_history);
		View dialogView = LayoutInflater.from(MainMenuFragAty.this).inflate(R.layout.dilaog_select_time_history_act,
				null);
		sosListView = (ListView) dialogView.findViewById(R.id.listView_select_time_histoty);
		sosItems = new ArrayList<String>();
		sosItems.add(getString(R.string.str_sos_alarm));
		sosItems.add(getString(R.string.str_cancel_sos_alarm));

		sosAdapter = new ArrayAdapter<String>(MainMenuFragAty.this, android.R.layout.simple_list_item_1,
				sosItems);
		sosListView.setAdapter(sosAdapter); // 添加数据源
		sosListView.setOnItemClickListener(sosItemClickListener); // 绑定点击事件

		cancelDialogText = (TextView) dialogView.findViewById(R.id.tv_cancel_dialog); // 取消按钮
		((TextView) dialogView.findViewById(R.id.title)).setText(R.string.str_please_select); // 标题
		posDialogText = (TextView) dialogView.findViewById(R.id.tv_pos_dialog);
		posDialogText.setVisibility(View.VISIBLE);

		// 给两个文本框添加点击事件
		cancelDialogText.setOnClickListener(MainMenuFragAty.this);
		posDialogText.setOnClickListener(MainMenuFragAty.this);
		posDialogText.setVisibility(View.GONE); // 不显示定制按钮

		// 设置点击外围解散
		sosDialog.setContentView(dialogView);
		sosDialog.setCancelable(true);
		sosDialog.show();
	}

	/**
	 * Non-cancelable yes/no prompt. "Yes" with type "SOS" texts the device's SOSSMS command to its
	 * SIM; any other type cancels the alarm through the server.
	 */
	public void showConfirmDialog(Context context, String text, final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setTitle(context.getString(R.string.str_alert))
				.setMessage(text)
				.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type.equals("SOS")) {
							sendSms(currentBaby.SIM, currentBaby.SOSSMS);
						} else {
							cancelSos();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Sets activity and the marker labels that initData relies on, so it has to run before
	 * initData.
	 */
	@Override
	public void initialize(Bundle savedInstanceState) {
		activity = this;
		firstResume = true;

		// Popup labels keyed by action code: -1 mute, 1 locate now, 2 voice; code 3 (SOS) has no
		// label here.
		markerData.treeMap.put(-1, getString(R.string.str_find_device));
		markerData.treeMap.put(1, getString(R.string.str_immediate_positioning));
		markerData.treeMap.put(2, getString(R.string.str_speech));

		addBottomLayout(R.layout.fragaty_main_menu);
		app = (MyApplication) getApplication();

		// 将Activity存放到应用程序服务实例
		this.app.addActivity(this.activity);
		// Empty placeholder so that actions taken before the list loads see empty Macid, SIM and
		// Id and show toasts instead of failing.
		currentBaby = new BabyInfo();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		rightDrawer = (RelativeLayout) findViewById(R.id.right_drawer);

		// The menu button toggles currentDrawer; it starts as the left drawer and DrawerListener
		// changes it as drawers move.
		currentDrawer = leftDrawer;

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow1,
				Gravity.END);

		menuIcon = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

		drawerLayout.setDrawerListener(new DrawerListener());

		// Unregistered in onDestroy.
		broadcastReceiver = new MyBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("mainBabyListAction");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onBackClicked() {
	}

	/**
	 * Splits the text into SMS-sized parts and sends each one with the shared sent and delivery
	 * intents, so every delivered part triggers deliveredReceiver's toast. The "sent" toast is
	 * shown before sending and does not reflect the outcome; an empty part list sends nothing and
	 * shows no toast.
	 */
	public void sendSms(String phoneNumber, String sms) {
		SmsManager smsManager = SmsManager.getDefault();
		List<String> divideMessages = smsManager.divideMessage(sms); // 因为一条短信有字数限制，因此要将长短信拆分
		if (divideMessages.size() != 0) {
			ToastUtil.showToast(activity, getString(R.string.has_send_success));
		}

		for (String text : divideMessages) {
			smsManager.sendTextMessage(phoneNumber, null, text, sentIntent, deliveredIntent);
		}

	}

	/**
	 * Binds the title bar, map, drawer items and marker popup, sets up the map helper, and starts
	 * the phone-location and profile requests. mapManager must be initialised and attached before
	 * locateMyPosition runs.
	 */
	@Override
	public void initData() {
		titleButton = titleLeftButton = getBackButton();
		titleLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.titlebar_menu_selector));

		babyNameTitle = setCenterText(getString(R.string.baby_loc));// 宝贝名称
		babyHeadView = showRightImage(); // 宝贝头像

		babyMenuView = LayoutInflater.from(activity).inflate(R.layout.baby_menu, null); // 按钮栏相关

		mapManager = new BaiduMapHelper();

		mapManager.init(getContext());

		// 地图幕布布局
		locationButton = (Button) this.findViewById(R.id.btn_location);
		trackButton = (Button) this.findViewById(R.id.btn_track);
		callButton = (Button) this.findViewById(R.id.btn_call);
		mapView = (MapView) this.findViewById(R.id.bmapView);

		userHeadView = (RoundImageView) this.findViewById(R.id.head_img); // 用户头像
		userNameText = (TextView) this.findViewById(R.id.tv_name); // 用户名

		headerLayout = (RelativeLayout) this.findViewById(R.id.tl_header); // 用户信息头部布局

		// 绑定菜单选项
		messageCenterItem = (LinearLayout) this.findViewById(R.id.menu_item_quests);
		safeAreaItem = (LinearLayout) this.findViewById(R.id.menu_item_opensoft);
		familyMembersItem = (LinearLayout) this.findViewById(R.id.menu_item_blog);
		notificationBarItem = (LinearLayout) this.findViewById(R.id.menu_item_gitapp);
		feedbackItem = (LinearLayout) this.findViewById(R.id.menu_item_rss);
		aboutItem = (LinearLayout) this.findViewById(R.id.menu_item_about);
		sendCmdItem = (LinearLayout) findViewById(R.id.menu_item_send_cmd);

		// 处理地图
		mapManager.attachMap(mapView, 30.0f);
		// Handles actions from the map's marker popup with the same codes as markerData: -1 mute,
		// 1 locate, 2 voice, 3 SOS. Each case follows the matching branch of onClick.
		mapManager.setActionListener(new ActionListener() {
			@Override
			public <T> void onAction(int action, T data) {
				switch (action) {
				case -1:
					muteDevice();
					break;
				case 1:
					// IsAppSend 0 sends the location command through the server; any other value
					// texts the device's SMS command, which needs a SIM number.
					if (currentBaby.IsAppSend == 0) { // 支持app定位
						sendLocateCommand();
					} else {
						if (AppHelper.isEmpty(currentBaby.SIM)) {
							ToastUtil.showToast(activity, getString(R.string.str_no_sim_number_in_the_device));
						} else {
							sendSms(currentBaby.SIM, currentBaby.SMS);
						}
					}
					break;
				case 2:
					final Intent sendVoiceIntent = new Intent();
					if (AppHelper.isEmpty(currentBaby.Macid)) {
						ToastUtil.showToast(activity, getString(R.string.please_bundling_device));
					} else {
						sendVoiceIntent.putExtra("macid", currentBaby.Macid);
						startActivityWithExtras(activity, SendVoiceFragAty.class, sendVoiceIntent);
					}
					break;
				case 3:
					if (currentBaby.SupportSOS == 0) { // 设备不支持SOS
						ToastUtil.showToast(activity, getString(R.string.str_the_device_does_not_support_sos_sms_issued));
					} else {
						showSosDialog();
					}
					break;
				}
			}
		});

		// 显示自己的位置
		locateMyPosition();

		babyMenuView = LayoutInflater.from(activity).inflate(R.layout.baby_menu, null);

		muteIcon = (ImageView) babyMenuView.findViewById(R.id.iv_mute);
		timeText = (TextView) babyMenuView.findViewById(R.id.tv_time);
		locIcon = (ImageView) babyMenuView.findViewById(R.id.iv_loc);
		voiceIcon = (ImageView) babyMenuView.findViewById(R.id.iv_send_voice);
		sosIcon = (ImageView) babyMenuView.findViewById(R.id.iv_send_sos);

		babyListView = (ListView) this.findViewById(R.id.menu_baby_lv);
		loadUserProfile();

		babyAdapter = new MainMemberAdapter(activity);

		babyListView.setAdapter(babyAdapter);
		babyListView.setDividerHeight(0);
		// Switching child stops the ticks, saves the choice, and then either starts a refresh for
		// a bound device or clears the map and offers to bind.
		babyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 绑定宝贝列表点击事件
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						// 停止加载宝贝位置
						timerHandler.removeMessages(2);
						BabyInfo babyInfo = (BabyInfo) babyAdapter.getItem(position);
						currentBaby = babyInfo;

						// 保存宝贝id
						AppHelper.saveBabyId(activity, currentBaby.Id);
						babyNameTitle.setText(currentBaby.BabyName);

						if (!AppHelper.isEmpty(babyInfo.Macid)) { // 存在macid，表示以绑定设备
							// 切换手表后删除以前的标点
							if ((babyMarker != null) && (!AppHelper.isEmpty(lastMacid))
									&& (!lastMacid.equals(currentBaby.Macid))) {
								babyMarker.remove();
								babyMarker = null;

								if (lbsMarker != null) {
									lbsMarker.remove();
									lbsMarker = null;
								}
							}

							mapManager.clearCircle();
							mapManager.setBottomVisibility(View.GONE); // 隐藏底部栏位

							// 自动更新位置
							timerHandler.sendEmptyMessageAtTime(3, 0);

							// Toggles the right drawer, first closing the left drawer if that was
							// the active one.
							if (!rightOpened) {
								if (currentDrawer == leftDrawer) { // 如果左侧是打开，则关闭
									drawerLayout.closeDrawer(leftDrawer);
								}
								drawerLayout.openDrawer(rightDrawer);
							} else {
								drawerLayout.closeDrawer(rightDrawer);
							}

							AppHelper.imageLoader.displayImage(
									currentBaby.BabyPic, babyHeadView,
									AppHelper.displayOptions, AppHelper.loadingListener);
							lastMacid = currentBaby.Macid;
						} else { // 清除前一个宝贝标注等信息
							if (babyMarker != null) {
								babyMarker.remove();
								babyMarker.getIcon().recycle(); // 回收图标

								babyMarker = null;

								if (lbsMarker != null) {
									lbsMarker.remove();
									lbsMarker = null;
								}

								mapManager.clearCircle();
							}

							mapManager.setBottomVisibility(View.GONE); // 隐藏底部栏位
							timerHandler.removeMessages(2); // 停止自动更新位置
							showUnbindDialog(); // 弹出绑定设备对话框
						}
					}
				});

		// 处理短信发送等
		sentIntent = PendingIntent.getBroadcast(MainMenuFragAty.this, 0, new Intent("SENT_SMS_ACTION"), 0);
		deliveredIntent =
				PendingIntent.getBroadcast(MainMenuFragAty.this, 0, new Intent("DELIVERED_SMS_ACTION"), 0);
		// 注册广播接受者
		registerReceiver(deliveredReceiver = new BroadcastReceiver() {
			// 如果该pendingIntent是由其他进程接受的，那么那个进程回传过来的intent和我们预发送的意图有所差别，所以不能用我们预发送的意图
			@Override
			public void onReceive(Context context, Intent intent) {
				ToastUtil.showToast(context, context
						.getString(R.string.str_device_recevie));
			}
		}, new IntentFilter("DELIVERED_SMS_ACTION"));
	}

	/**
	 * Every control uses this activity as its click listener and onClick dispatches by view id;
	 * the SOS dialog's texts are wired in showSosDialog instead.
	 */
	@Override
	public void initView() {
		titleLeftButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		trackButton.setOnClickListener(this);

		muteIcon.setOnClickListener(this);
		locIcon.setOnClickListener(this);
		voiceIcon.setOnClickListener(this);
		babyHeadView.setOnClickListener(this);

		callButton.setOnClickListener(this);

		headerLayout.setOnClickListener(this);

		messageCenterItem.setOnClickListener(this);        // 消息中心选项
		safeAreaItem.setOnClickListener(this);    // 安全区域选项
		familyMembersItem.setOnClickListener(this);        // 家庭成员选项
		notificationBarItem.setOnClickListener(this);    // 通知栏选项
		feedbackItem.setOnClickListener(this);        // 意见反馈选项
		aboutItem.setOnClickListener(this);        // 关于我们选项
		sosIcon.setOnClickListener(this);
		sendCmdItem.setOnClickListener(this);
	}

	/**
	 * The shared intent carries "macid" to the screens that need the current device.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.iv_mute: // 静音操作
			muteDevice();
			break;
		case R.id.iv_loc: // 发送定位
			if (currentBaby.IsAppSend == 0) {   // 支持app定位
				sendLocateCommand();
			} else {
				if (AppHelper.isEmpty(currentBaby.SIM)) {
					ToastUtil.showToast(activity, getString(R.string.str_no_sim_number_in_the_device));
				} else {
					sendSms(currentBaby.SIM, currentBaby.SMS);
				}
			}
			break;
		case R.id.iv_send_voice: // 发送语音
			final Intent sendVoiceIntent = new Intent();
			if (AppHelper.isEmpty(currentBaby.Macid)) {
				ToastUtil.showToast(activity, getString(R.string.please_bundling_device));
				return;
			} else {
				sendVoiceIntent.putExtra("macid", currentBaby.Macid);
				startActivityWithExtras(activity, SendVoiceFragAty.class, sendVoiceIntent);
			}
			break;
		case R.id.iv_send_sos: // 发送SOS，获取用户选择
			if (currentBaby.SupportSOS == 0) { // 设备不支持SOS
				ToastUtil.showToast(activity, getString(R.string.str_the_device_does_not_support_sos_sms_issued));
			} else {
				showSosDialog();
			}
			break;
		case R.id.tv_cancel_dialog: // 取消
			sosDialog.dismiss();
			break;
		case R.id.btn_call: // 拨打电话
			if (AppHelper.isEmpty(currentBaby.Macid)) {
				ToastUtil.showToast(activity, getString(R.string.please_bundling_device));
			} else if (AppHelper.isEmpty(currentBaby.SIM)) {
				ToastUtil.showToast(activity, getString(R.string.add_the_device_s_phone_number));
			} else {
				CallDialog.showCallDialog(currentBaby.SIM, this);
			}
			break;
		case R.id.btn_location: // 定位按钮
			locateMyPosition();
			break;
		case R.id.btn_track: // 轨迹播放
			if (AppHelper.isEmpty(currentBaby.Macid)) {
				ToastUtil.showToast(activity, getString(R.string.please_bundling_device));
			} else {
				intent.putExtra("macid", currentBaby.Macid);

				// The map type picks the Google-based screen or the default one for both track
				// playback and the safe area.
				if (MapConfig.mapType.equals(MapConfig.googleMapType)) {
					startActivityWithExtras(activity, PlayBackGoogleJsAty.class, intent);
				} else {
					startActivityWithExtras(activity, PlayBackAct.class, intent);
				}
			}
			break;
		// base_back is the title bar's left button, reused here as the menu toggle.
		case R.id.base_back: // 打开或关闭侧边菜单
			if (currentDrawer == leftDrawer) {
				if (!leftOpened) {
					drawerLayout.openDrawer(leftDrawer);
				} else {
					drawerLayout.closeDrawer(leftDrawer);
				}
			} else if (currentDrawer == rightDrawer) {
				if (!rightOpened) {
					drawerLayout.openDrawer(rightDrawer);
				} else {
					drawerLayout.closeDrawer(rightDrawer);
				}
			}
			break;
		// With no child selected (empty Id) this opens the child list screen; otherwise it toggles
		// the right drawer.
		case R.id.base_right_riv: // 添加宝贝或者宝贝页面
			if (AppHelper.isEmpty(currentBaby.Id)) {
				startActivityWithExtras(activity, BabyInfoListFragAty.class, null);
			} else {
				if (!rightOpened) {
					if (currentDrawer == leftDrawer) { // 如果左侧是打开，则关闭
						drawerLayout.closeDrawer(leftDrawer);
					}
					drawerLayout.openDrawer(rightDrawer);
				} else {
					drawerLayout.closeDrawer(rightDrawer);
				}
			}
			break;
		case R.id.tl_header: // 用户信息
			startActivityWithExtras(activity, SettingUserFragAty.class, null);
			break;
		case R.id.menu_item_quests: // 消息中心
			// 传递数据
			intent.putExtra("macid", currentBaby.Macid);
			startActivityWithExtras(activity, InfoCenterFragAty.class, intent);
			break;
		case R.id.menu_item_opensoft: // 安全区域
			if (AppHelper.isEmpty(currentBaby.Macid)) {
				ToastUtil.showToast(activity, getString(R.string.please_bundling_device));
			} else {
				// 传递数据
				intent.putExtra("macid", currentBaby.Macid);

				if (MapConfig.mapType.equals(MapConfig.googleMapType)) {
					startActivityWithExtras(activity, GoogleJsDefenceFragAty.class, intent);
				} else {
					startActivityWithExtras(activity, SafeAreaFragAty.class, intent);
				}
			}
			break;
		case R.id.menu_item_blog: // 家庭成员
			startActivityWithExtras(activity, FamilyMembersFragAty.class, null);
			break;

		case R.id.menu_item_send_cmd:
			openCommandPage();
			break;
		case R.id.menu_item_gitapp: // 通知栏
			startActivityWithExtras(activity, NotificationBarFragAty.class, null);
			break;
		case R.id.menu_item_rss: // 意见反馈
			startActivityWithExtras(activity, FeedbackFragAty.class, null);
			break;
		case R.id.menu_item_about: // 关于我们
			startActivityWithExtras(activity, AboutUsFragAty.class, null);
			break;
		}
	}

	/**
	 * Removing both timer messages stops the tick chain, so no refresh runs against a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(deliveredReceiver);

		// 取消消息
		timerHandler.removeMessages(2);
		timerHandler.removeMessages(3);
	}

	/**
	 * Stops refreshing while the screen is hidden; onResume restarts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		timerHandler.removeMessages(2);
		timerHandler.removeMessages(3);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		menuIcon.syncState(savedInstanceState);
	}

	/**
	 * Reloads the locally stored profile, which another screen may have changed, and shows the
	 * nickname or else the username. After the first resume, a bound device gets an immediate
	 * refresh through message 3, which also restarts ticking.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 用户头像可能已修改
		Userprofile userprofile = AppHelper.loadUserProfile(activity);

		AppHelper.imageLoader.displayImage(
				userprofile.userpic, userHeadView,
				AppHelper.displayOptions, AppHelper.loadingListener);

		if (AppHelper.isEmpty(userprofile.nickname)) {
			userNameText.setText(userprofile.username);
		} else {
			userNameText.setText(userprofile.nickname);
		}

		// 停止加载宝贝位置
		timerHandler.removeMessages(2);
		timerHandler.removeMessages(3);

		// 如果不是首次显示且宝贝已绑定，重新加载位置
		if (!firstResume && !AppHelper.isEmpty(currentBaby.Macid)) {
			timerHandler.sendEmptyMessage(3);
		}

		firstResume = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		menuIcon.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sends the mute command for the current device through the server; with no bound device it
	 * only shows a toast.
	 */
	public synchronized void muteDevice() {
		if (AppHelper.isEmpty(currentBaby.Macid)) {
			ToastUtil.showToast(activity, getString(R.string.please_bundling_device));
		} else {
			// 更新静音操作状态
			new SetRingDownRequest(activity, currentBaby, true, false, new NetCallback.NetworkCallback() {
				@Override
				public void onFailure(NetworkReasonEnums reason, String responseString) {
					ToastUtil.showToast(activity, responseString);
				}

				@Override
				public void onSuccess(List list) {
					ToastUtil.showToast(activity, getString(R.string.com_success));
				}
			});
		}
	}

	/**
	 * 显示当前宝贝尚未绑定设备，询问用户是否要进行绑定
	 */
	public synchronized void showUnbindDialog() {
		String text = getString(R.string.str_baby_is_not_unbundling);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setTitle(activity.getString(R.string.str_alert))
				.setMessage(text)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("babyInfo", currentBaby);
						startActivityWithExtras(MainMenuFragAty.this.activity, AddBabyFragAty.class, intent);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Asks the server to cancel the current device's SOS alarm; the Macid is not checked here.
	 */
	public void cancelSos() {
		new CancelSosWarnRequest(activity, currentBaby.Macid, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onFailure(NetworkReasonEnums reason, String responseString) {
				ToastUtil.showToast(activity, responseString);
			}

			@Override
			public void onSuccess(List list) {
				ToastUtil.showToast(activity, getString(R.string.str_canceled));
			}
		});
	}

	/**
	 * Keeps leftOpened, rightOpened and currentDrawer in step with the drawers and animates the
	 * menu icon while they slide.
	 */
	private class DrawerListener extends DrawerLayout.SimpleDrawerListener {

		// 抽屉已打开
		@Override
		public void onDrawerOpened(View drawerView) {
			if (drawerView == leftDrawer) {
				leftOpened = true;
			} else if (drawerView == rightDrawer) {
				rightOpened = true;
			}
		}

		// 抽屉滑动
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// The drawer that last moved becomes the one the menu button toggles.
			currentDrawer = drawerView;

			if (drawerView == leftDrawer) {
				// While opening, the offset follows the slide (0.25 gives 0.25); once the drawer
				// is open, closing maps the slide to 2 minus it, so 0.25 gives 1.75.
				menuIcon.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW,
						leftOpened ? 2 - slideOffset : slideOffset);
			} else if (drawerView == rightDrawer) {
				menuIcon.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW,
						rightOpened ? 2 - slideOffset : slideOffset);
			}
		}

		// 抽屉已关闭
		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == leftDrawer) {
				leftOpened = false;
			} else if (drawerView == rightDrawer) {
				rightOpened = false;

				// After the right drawer closes, the menu button goes back to toggling the left
				// one.
				currentDrawer = leftDrawer;
			}
		}
	}

	/**
	 * Needs a bound device. It initialises DynamicLoadManager, builds a UserInfo from the stored
	 * login and the current child, and stores it in a static field before starting MyActivity.
	 */
	public void openCommandPage() {
		if (AppHelper.isEmpty(currentBaby.Macid)) {
			ToastUtil.showToast(activity, getString(R.string.please_bundling_device));
		} else {
			DynamicLoadManager.init(this.getContext());
			Userprofile user = AppHelper.loadUserProfile(activity);
			// Used when the child has no VehicleType.
			String vehicletype = "TongChuang";
			if (!TextUtils.isEmpty(currentBaby.VehicleType)) {
				vehicletype = currentBaby.VehicleType;
			}
			UserInfo userInfo = new UserInfo("http://gateway.tracker.example:8021/", user.username, user.pwd, currentBaby.Macid);
			userInfo.loginId = user.loginid;
			userInfo.babyName = currentBaby.BabyName;
            userInfo.vehicleType =vehicletype;
            DynamicLoadManager.userInfo = userInfo;
			startActivityWithExtras(this.getContext(), MyActivity.class, null);
		}
	}
}
