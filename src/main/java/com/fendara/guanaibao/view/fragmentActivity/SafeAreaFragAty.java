/*
 * Lets the user set a circular safe-area fence for the device whose macid comes in the launching
 * intent, and saves it to the server. initialize builds a default Fence and the map helper.
 * initData wires the views, then starts three asynchronous loads: the saved fence, the phone's
 * position and the device's position. Map taps, the seek bar, the switch and every callback read
 * and write the shared fields fence, center, currentRadius and lastRadius. They all edit the same
 * Fence until saveFence sends it.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.ffb.basemapdesn.utils.MapConfig;
import com.calrolix.ffb.basemapdesn.callback.AddressCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.calrolix.ffb.lib_discreteseekbar.widgets.discreteseekbar.DiscreteSeekBar;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.Extand;
import com.fendara.guanaibao.bean.Fence;
import com.fendara.guanaibao.bean.NewestLoc;
import com.fendara.guanaibao.request.SetPetFenceRangeRequest;
import com.fendara.guanaibao.request.CarLocationRequest;
import com.fendara.guanaibao.request.FenceRangeRequest;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.util.AppHelper;
import com.example.BaiduMap.BaseBaiduMaps;
import com.example.BaiduMap.BaiduMapHelper;

import java.util.List;

/**
 * 设置安全围栏
 */
public class SafeAreaFragAty extends BaseFragmentActivity implements OnClickListener {

	private TextView rightText;
	private MapView mapView;
	private BaiduMapHelper mapHelper;
	private ImageView monitorIcon;
	private TextView timeText;
	private TextView contentText;
	private TextView addrText;
	private TextView phoneLocView;
	private TextView babyLocView;
	private ToggleButton defenceSwitch;
	private DiscreteSeekBar radiusSeekBar = null;
	/**
	 * Radius bounds. The seek bar runs from 0 to maxRadius - minRadius, and every reading adds
	 * minRadius back.
	 */
	private int minRadius = 200;
	private int maxRadius = 1000;
	private int currentRadius = 0;
	/**
	 * Radius of the fence returned by the server. Only loadFence sets it. While it is 0.0, the
	 * initial locate calls are allowed to move the center.
	 */
	private double lastRadius = 0.0;
	private SafeAreaFragAty self;
	private MyApplication app;
	private Intent intent;
	private String macid;
	private Fence fence;
	private LatLng center;
	Marker phoneMarker;

	@Override
	public void initialize(Bundle savedInstanceState) {
		// Registers this screen in the application's activity list; onBackClicked removes it
		// again.
		self = this;
		app = (MyApplication) getApplication();
		app.addActivity(self);
		intent = getIntent();
		this.fence = new Fence();
		// A new fence starts at the smallest radius, so a circle drawn before the server answers
		// still has a size.
		currentRadius = minRadius;
		fence.defenceRad = currentRadius;
		this.macid = intent.getStringExtra("macid");
		fence.macid = this.macid;
		mapHelper = new BaiduMapHelper();
		mapHelper.init(getContext());
		addBottomLayout(R.layout.fragaty_fence);
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(self);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.fragaty_safe_area));
		rightText = showRightText();
		mapView = (MapView) findViewById(R.id.alarm_mapView);
		monitorIcon = (ImageView) findViewById(R.id.iv_monitoring);
		timeText = (TextView) findViewById(R.id.tv_time);
		contentText = (TextView) findViewById(R.id.tv_content);
		addrText = (TextView) findViewById(R.id.tv_addr);
		phoneLocView = (TextView) findViewById(R.id.phone_loc);
		babyLocView = (TextView) findViewById(R.id.baby_loc);
		defenceSwitch = (ToggleButton) findViewById(R.id.tb_item_function_lv);
		radiusSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar_play);
		// Example: 1000 - 200 gives progress 0..800, and the transformer below shows progress 300
		// as 500.
		radiusSeekBar.setMax(maxRadius - minRadius);
		radiusSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public int transform(int value) {
				return value + minRadius;
			}
		});
		radiusSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean isFromUser) {
				// Keeps defenceRad live while dragging so the redrawn circle follows the thumb.
				fence.defenceRad = minRadius + progress;
				mapHelper.drawFence(center, (int) fence.defenceRad);
			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
				// drawFence uses defenceRad, which onProgressChanged has already updated. The last
				// assignment then stores the same final value.
				currentRadius = minRadius + seekBar.getProgress();
				mapHelper.drawFence(center, (int) fence.defenceRad);
				fence.defenceRad = currentRadius;
				LogUtil.d("onStopTrackingTouch", "" + currentRadius);
			}
		});
		// The switch has its own listener, separate from the activity-wide onClick.
		defenceSwitch.setOnClickListener(defenceSwitchListener);
		mapHelper.attachMap(mapView, 16.0F);
		// These three calls run asynchronously, so their callbacks can arrive in any order.
		// Passing true keeps a saved center once lastRadius is nonzero.
		loadFence();
		locatePhone(true);
		locateBaby(true);
	}

	@Override
	public void initView() {
		rightText.setOnClickListener(this);
		phoneLocView.setOnClickListener(this);
		babyLocView.setOnClickListener(this);

	}

	OnClickListener defenceSwitchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps the checked state to defenceStatus 1 or 0. It writes through the field fence,
			// so after loadFence swaps in the server's object, the switch edits that object.
			if (SafeAreaFragAty.this.defenceSwitch.isChecked()) {
				fence.defenceStatus = 1;
			} else {
				fence.defenceStatus = 0;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_right_text:
			saveFence();
			break;
		case R.id.baby_loc:
			locateBaby(false);
			break;
		case R.id.phone_loc:
			locatePhone(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器加载数据
	 */
	public void loadFence() {
		// The tap listener is registered before the request, so taps move the center and redraw
		// whether or not the fence loads.
		mapHelper.setMapClickListener(new BaiduMapHelper.MapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				SafeAreaFragAty.this.self.center = point;
				mapHelper.drawFence(point, (int) fence.defenceRad);
				showAddress(point.latitude, point.longitude, addrText);
			}

		});
		new FenceRangeRequest(self, macid, "BAIDU", true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onSuccess(List list) {
				// An empty list leaves the local default fence in place.
				if (list.size() != 0) {
					// Replaces the whole local Fence, including any radius or status the user
					// changed before the response arrived.
					fence = (Fence) list.get(0);
					center = new LatLng(Double.valueOf(fence.defenceLat), Double.valueOf(fence.defenceLon));
					showAddress(Double.valueOf(fence.defenceLat), Double.valueOf(fence.defenceLon), addrText);// 显示地址信息
					if (fence.defenceStatus == 1) {
						defenceSwitch.setChecked(true);
						fence.defenceStatus = 1;
					} else {
						defenceSwitch.setChecked(false);
						fence.defenceStatus = 0;
					}
					// lastRadius records the saved radius before the zero fallback, so a stored 0
					// still counts as no saved fence. Example: saved 500 gives progress 300; saved
					// 0 gives radius 200 and progress 0.
					currentRadius = (int) fence.defenceRad;
					lastRadius = currentRadius;
					if (currentRadius == 0) {
						currentRadius = minRadius;
						fence.defenceRad = currentRadius;
					}
					radiusSeekBar.setProgress(currentRadius - minRadius);
					mapHelper.drawFence(center, currentRadius);
				}
			}

			@Override
			public void onError(NetworkReasonEnums reason, String msg) {
				ToastUtil.showToast(self, msg);
			}

		});
	}// #loadFence#

	/**
	 * mapType and macid are set on every save because loadFence may have replaced fence with the
	 * server's object.
	 */
	private void saveFence() {
		fence.mapType = "BAIDU";
		fence.macid = this.macid;
		// center is set only by a map tap, a loaded fence or a location fix; until then the user
		// is asked to pick it.
		if (center == null) {
			ToastUtil.showToast(self, getString(R.string.str_please_select));
			return;
		}
		// The fence is saved at the current center, whichever source set it last.
		fence.defenceLat = center.latitude;
		fence.defenceLon = center.longitude;
		new SetPetFenceRangeRequest(self, fence, true, false, new NetCallback.NetworkCallback() {
			@Override
			public void onSuccess(List list) {
				ToastUtil.showToast(self, getString(R.string.setting_success));
			}

			@Override
			public void onError(NetworkReasonEnums reason, String msg) {
				ToastUtil.showToast(self, msg);
			}

		});
	}

	/**
	 * Asks the map helper for the phone's position. The fix creates or moves the phone marker and
	 * shows its address. Unless keepSavedCenter applies, it also becomes the fence center.
	 */
	private void locatePhone(boolean keepSavedCenter) {
		final MarkerDataEntity marker = new MarkerDataEntity();
		mapHelper.requestLocation(new BaseBaiduMaps.LocationListener() {
			@Override
			public void onLocationReceived(BDLocation location) {
				LatLng latLng;
				latLng = new LatLng(location.getLatitude(), location.getLongitude());
				ImageView imageView = (ImageView) LayoutInflater.from(self).inflate(R.layout.marker, null).findViewById(R.id.roundImageView1);
				marker.setUser_name(getString(R.string.str_my_position));
				marker.setMore(false);
				marker.setMyLoc(true);
				marker.setLat(location.getLatitude());
				marker.setLng(location.getLongitude());
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				// One marker is reused across fixes: it is created on the first fix and moved
				// afterwards.
				if (phoneMarker == null) {
					phoneMarker = mapHelper.addMarker(marker, true, R.drawable.ic_area_phone_loc);
				} else {
					mapHelper.updateMarker(true, phoneMarker, lat, lng, mapView.getMap());
				}
				// The phone, the device and map taps all write into addrText, so whichever result
				// arrives last is shown.
				showAddress(location.getLatitude(), location.getLongitude(), addrText);
				// With keepSavedCenter true and a saved fence, only the marker and address update and
				// the saved center is kept. A button press passes false and always recenters.
				if (keepSavedCenter) {
					if (lastRadius != 0.0) {
						return;
					}
				}
				// Center and fence coordinates are set together, so the drawn circle and the data
				// that saveFence sends agree.
				center = latLng;
				mapHelper.drawFence(center, (int) fence.defenceRad);
				fence.defenceLat = location.getLatitude();
				fence.defenceLon = location.getLongitude();
			}
		});
	}

	Marker babyMarker = null;

	/**
	 * Fetches the bound device's newest position from the server and handles it like locatePhone,
	 * using the device marker instead.
	 */
	private void locateBaby(boolean keepSavedCenter) {
		// Without a bound device there is nothing to request, so the user is prompted instead.
		if (AppHelper.isEmpty(this.macid)) {
			ToastUtil.showToast(self, getString(R.string.please_bundling_device));
			return;
		}
		final MarkerDataEntity marker = new MarkerDataEntity();
		// The locally stored BabyInfo for this macid is what the location request is built from.
		BabyInfo babyInfo = BabyInfoDao.getInstance(self).getBabyInfo(this.macid);
		new CarLocationRequest(self, babyInfo, MapConfig.mapType, true, keepSavedCenter, new NetCallback.NetworkCallback() {
			@Override
			public void onSuccess(List list) {
				if (list.size() == 0)
					return;
				NewestLoc locations = (NewestLoc) list.get(0);
				Extand extand = locations.Extand;
				double lat = locations.Lat;
				double lon = locations.Lon;
				// Without Extand, Lat/Lon is used. SignalType "16" or "1" switches to Llat/Llon,
				// and any other value keeps Lat/Lon.
				if (extand != null) {
					String signalType = extand.SignalType;// 信号类型
					if (signalType.equals("16")) {
						lat = locations.Llat;
						lon = locations.Llon;
					} else if (signalType.equals("1")) {
						lat = locations.Llat;
						lon = locations.Llon;
					}
				}
				LatLng locationPoint = new LatLng(lat, lon);
				ImageView imageView = (ImageView) LayoutInflater.from(self).inflate(R.layout.marker, null).findViewById(R.id.roundImageView1);
				marker.setUser_name(getString(R.string.baby_loc));
				marker.setMore(false);
				marker.setMyLoc(true);
				marker.setLat(lat);
				marker.setLng(lon);
				// Same single-marker reuse as the phone marker.
				if (babyMarker == null) {
					babyMarker = mapHelper.addMarker(marker, true, R.drawable.ic_area_baby_loc);
				} else {
					mapHelper.updateMarker(true, babyMarker, lat, lon, mapView.getMap());
				}
				showAddress(lat, lon, addrText);
				// Same rule as in locatePhone: a saved fence keeps its center on the initial call.
				if (keepSavedCenter) {
					if (lastRadius != 0.0) {
						return;
					}
				}
				center = locationPoint;
				mapHelper.drawFence(center, (int) fence.defenceRad);
				fence.defenceLat = lat;
				fence.defenceLon = lon;
			}

			@Override
			public void onError(NetworkReasonEnums reason, String msg) {
				ToastUtil.showToast(self, msg);
			}
		});
	}

	/**
	 * Resolves the address through the map helper and writes it into the TextView handed back by
	 * the callback. runOnUiThread runs that update on the main thread, immediately if it is
	 * already there.
	 */
	public void showAddress(double lat, double lon, final TextView txt) {
		mapHelper.getAddress(lat, lon, txt, new AddressCallback() {
			@Override
			public void onAddress(final String address, final TextView textView) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView.setText(address);
					}
				});
			}
		});
	}

}
