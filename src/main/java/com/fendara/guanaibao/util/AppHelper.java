/*
 * Static helpers shared across the app: per-user values kept in one private SharedPreferences file
 * (username, babyid, pushid, appStarted), an in-memory key/value cache, image-loader setup with a
 * listener that fades each image in once, version and device lookups, and time and screen
 * utilities. The singleton instance also holds a bound-service connection. When its callback
 * fires, it registers this app's info with the service, and later messages go through sendMessage,
 * which drops them while unbound. fetchLatestValue and loadUserProfile write the public static
 * fields latestValue and userProfile, which other code reads directly.
 */
package com.fendara.guanaibao.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calrolix.ffb.basemapdesn.utils.MapConfig;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.NetCallback;
import com.calrolix.ffb.desnnetlib.entity.IsLastAppVersion;
import com.calrolix.ffb.desnnetlib.update.VersionStore;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.dao.UserprofileDao;
import com.fendara.guanaibao.google.js.view.act.GoogleJsMainMenuFragAty;
import com.fendara.guanaibao.request.AppVersionRequest;
import com.fendara.guanaibao.request.LoginRequest;
import com.fendara.guanaibao.view.fragmentActivity.MainMenuFragAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zg118.service.model.AppInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class AppHelper {

	/**
	 * Both stay null until initImageLoader runs, so code that displays images needs that call
	 * first.
	 */
	public static DisplayImageOptions displayOptions;
	public static ImageLoader imageLoader;

	/**
	 * Shared listener that fades an image in only on the first completed load of its URI.
	 */
	public static ImageLoadingListener loadingListener = new FadeInImageListener();
	/**
	 * Refreshed by loadUserProfile, which sendPushId and autoLogin also call.
	 */
	public static Userprofile userProfile = null;

	private static AppHelper instance = null;
	/**
	 * Hashtable takes no null keys, so putCache and getCache throw NullPointerException for a null
	 * key. Entries stay until removed, for the life of the process.
	 */
	private static Dictionary<String, Object> cache = new Hashtable<String, Object>();

	/**
	 * Written only by fetchLatestValue's success callback and empty until then.
	 */
	public static String latestValue = "";// 最新版本号

	/**
	 * Set from the binder in onServiceConnected and cleared on disconnect. sendMessage checks both
	 * it and serviceBound before sending.
	 */
	private Messenger serviceMessenger = null;
	private Messenger replyMessenger = null;
	private boolean serviceBound = false;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A null binder leaves the helper unbound, so sendMessage keeps dropping messages.
			if (service != null) {
				serviceMessenger = new Messenger(service);
				serviceBound = true;
				AppInfo appInfo = new AppInfo();
				appInfo.iconResId = R.drawable.ic_launcher;
				appInfo.packageName = "com.fendara.personnelPositioning";
				Logger.logDebug("juno","appInfo.Packname--"+appInfo.packageName);
				appInfo.activityName ="com.xylbs.freeroad.ui.AlarmCenterAct";
				// Registration message 10000 is sent as soon as the binding is made, so it reaches
				// the service before any later sendPushId message.
				AppHelper.this.sendMessage(10000, appInfo);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceMessenger = null;
			serviceBound = false;

		}

	};

	private AppHelper() {

	}

	/**
	 * Created lazily on the first call and reused afterwards, so the service state lives in one
	 * object.
	 */
	public static AppHelper getInstance() {
		if (instance == null) {
			instance = new AppHelper();
		}
		return instance;
	}

	/**
	 * Every preference helper here uses the same private file. Getters return null when the key
	 * was never saved.
	 */
	public static String getUsername(Context context) {
		SharedPreferences pre = context.getSharedPreferences(
				"com.fendara.personnelPositioning", Activity.MODE_PRIVATE);
		return pre.getString("username", null);
	}

	/**
	 * 获取服务器上最新版本号
	 * 
	 * @param context
	 * @param quiet
	 * */
	public static String fetchLatestValue(Context context, boolean quiet) {
		// Returns latestValue as it stands when the request constructor returns. The fetched value
		// is written only when onSuccess runs, which then stores it through VersionStore and asks
		// the activity to check for an update.
		new AppVersionRequest(context,
				AppHelper.getAppVersion(context), false, quiet,
				new NetCallback() {
					@Override
					public void onSuccess(List list) {
						// Takes the first returned entry as the version, so an empty list would
						// throw here. The context must be a BaseFragmentActivity for the cast
						// below.
						latestValue = list.get(0).toString();
						VersionStore.saveVersion(context, new IsLastAppVersion(1, latestValue));
						((BaseFragmentActivity) context).checkUpdate();
					}

					@Override
					public void onFailure(NetworkReasonEnums reason, String statusDesc) {
					}
				});
		return latestValue;
	}

	/*
	 * 在指定的Activity 中事件标识，以方便响应广播后做业务逻辑
	 */
	public static void sendFlagBroadcast(Context context, int flag,
			Intent intent) {
		// Overwrites any existing flag extra on the caller's intent. Receivers read it back under
		// the key flag.
		intent.putExtra("flag", flag);
		context.sendBroadcast(intent);
	}

	public static void saveUsername(Context context, String username) {
		SharedPreferences pre = context.getSharedPreferences("com.fendara.personnelPositioning", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		ed.putString("username", username);
		// commit writes synchronously and blocks until stored. Its boolean result is ignored, here
		// and in the other savers.
		ed.commit();
	}

	/*
	 * 添加或删除缓存
	 * 
	 * @param key
	 * 
	 * @param value, null 删除给定key的值
	 */
	public static void putCache(String key, Object value) {
		// A null value is the removal signal, because Hashtable cannot hold null values.
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	/**
	 * Only null or zero length counts as empty. A string of spaces such as " " does not.
	 */
	public static boolean isEmpty(String val) {
		if (val == null || val.length() <= 0) {
			return true;
		}
		return false;
	}

	public static Object getCache(String key) {
		return cache.get(key);
	}

	public static String getBabyId(Context context) {
		SharedPreferences pre = context.getSharedPreferences("com.fendara.personnelPositioning", Activity.MODE_PRIVATE);
		return pre.getString("babyid", null);
	}

	public static void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// RGB_565 drops alpha and halves bitmap memory compared with ARGB_8888. head_img is shown
		// while loading, for empty URIs and on failure. Results are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.head_img).showImageForEmptyUri(R.drawable.head_img).showImageOnFail(R.drawable.head_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	public static void saveBabyId(Context context, String babyid) {
		SharedPreferences pre = context.getSharedPreferences("com.fendara.personnelPositioning", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		ed.putString("babyid", babyid);
		ed.commit();
	}

	public static String getPushId(Context context) {
		SharedPreferences pre = context.getSharedPreferences("com.fendara.personnelPositioning", Activity.MODE_PRIVATE);
		return pre.getString("pushid", null);
	}

	public static void savePushId(Context context, String pushid) {
		SharedPreferences pre = context.getSharedPreferences("com.fendara.personnelPositioning", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pre.edit();
		ed.putString("pushid", pushid);
		ed.commit();
	}

	public static Userprofile loadUserProfile(Context context) {
		// Replaces the shared userProfile with whatever the DAO returns, including null.
		userProfile = UserprofileDao.getInstance(context).getUserprofile();
		return userProfile;
	}

	/** Logs in again with the stored profile; LoginRequest saves the new mds. */
	public void autoLogin(Activity activity) {
		// Reloads the profile from the DAO first, so the login uses the latest stored one. The
		// success callback does nothing here.
		new LoginRequest(activity, loadUserProfile(activity), false, false, new com.calrolix.ffb.desnnetlib.net.NetCallback.NetworkCallback() {
			@Override
			public void onSuccess(List records) {
			}
		});
	}

	public static void setAppStarted(Context context, boolean started) {
		SharedPreferences pre = context.getSharedPreferences("com.fendara.personnelPositioning", Activity.MODE_PRIVATE);
		pre.edit().putBoolean("appStarted", started).commit();
	}

	/** Called before setContentView: the title bar is the app's own layout. */
	public static void initActivity(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** 返回当前系统时间 **/
	public static String currentTimeString() {
		// Calendar months run 0 to 11, hence the +1, and each part below 10 gets a leading zero.
		// For month 3, day 5 at 9:07 the result is the year followed by -03-05 09:07. Seconds are
		// left out, and the device's default time zone is used.
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(c.get(Calendar.MINUTE));
		StringBuffer sb = new StringBuffer().append(year).append("-").append(month.length() == 1 ? "0" + month : month).append("-")
				.append(day.length() == 1 ? "0" + day : day).append(" ").append(hour.length() == 1 ? "0" + hour : hour).append(":").append(minute.length() == 1 ? "0" + minute : minute);
		return sb.toString();
	}

	public static int getScreenWidth(Context context) {
		// Read on each call rather than cached.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**获取应用程序版本号**/
	public static String getAppVersion(Context context)
	{
		// Returns null if the package lookup throws. If versionName itself is null, the
		// concatenation below yields the string "null".
		String version = null;

		try {
			String pkName = context.getPackageName();
			version = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			version = version + "";
		} catch (Exception e) {
		}

		return version;
	}

	/** 获取设备ID **/
	public static String getDeviceId(Context context) {
		return MapConfig.getDeviceId(context);
	}

	public void sendMessage(int what, Object o) {
		// Messages are dropped silently while not bound, and send failures are only printed.
		if (serviceBound && serviceMessenger != null) {
			try {
				// what carries the message code and o the payload object.
				Message msg = Message.obtain(null, what, o);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ServiceConnection getServiceConnection(){
		return serviceConnection;
	}

	public void sendPushId(Context context) {
		String pushId = AppHelper.getPushId(context);
		// Calls loadUserProfile, so it also refreshes the static userProfile and needs a stored
		// profile. The message is the push id and password joined by a comma: "abc" and "p" give
		// "abc,p", and a missing push id becomes "null,p".
		String pwd = AppHelper.loadUserProfile(context).pwd;
		String message = pushId + "," + pwd;
		Logger.logDebug("juno","PushID--"+pushId);
		sendMessage(10004, message);
	}

	public void openMainMenu(Context context){
		// MapConfig.mapType must be non-null. A value that matches neither map type starts
		// nothing.
		if(MapConfig.mapType.equals(MapConfig.googleMapType)){
			context.startActivity(new Intent(context, GoogleJsMainMenuFragAty.class));
		}else if(MapConfig.mapType.equals(MapConfig.BAIDU_MAP)){
			context.startActivity(new Intent(context,MainMenuFragAty.class));
		}
	}

	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every use of the listener for the life of the process. The synchronized
		 * wrapper guards it against concurrent access.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			// A null bitmap is skipped, and view must be an ImageView for the cast. The 100 ms
			// fade runs only the first time a URI completes, so later loads of the same image
			// appear at once.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				if (!loadedUrls.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 100);
					loadedUrls.add(imageUri);
				}
			}
		}

	}

}
