/*
 * Supplies the title-bar and bottom-area helpers, permission handling and update checking for
 * every screen that extends it. Each helper looks its view up on every call, so it works only
 * after onCreate has set the fragaty_base layout. Permission requests go out with code 1000 and
 * come back through onRequestPermissionsResult to PermissionManager, whose denial callback shows a
 * toast and a settings dialog. Subclasses provide the four abstract hooks that onCreate and the
 * back button drive.
 */
package com.fendara.guanaibao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolix.ffb.desnnetlib.entity.IsLastAppVersion;
import com.calrolix.ffb.desnnetlib.update.UpdateManager;
import com.calrolix.ffb.desnnetlib.update.VersionStore;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.fendara.guanaibao.google.js.view.act.GoogleJsMainMenuFragAty;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.RoundImageView;
import com.fendara.guanaibao.view.fragmentActivity.LoginFragAty;
import com.fendara.guanaibao.view.fragmentActivity.MainMenuFragAty;
import com.wangjun.app.easypermissionslibrary.permission.PermissionCallback;
import com.wangjun.app.easypermissionslibrary.permission.PermissionEnum;
import com.wangjun.app.easypermissionslibrary.permission.PermissionManager;

import java.util.ArrayList;

/**
 * Base screen. It sets the shared title-bar layout, then calls initialize, initData and initView
 * in that order.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	private Dialog dialog;

	private RelativeLayout topLayout;

	private TextView centerText;

	private ImageButton backButton;

	private TextView rightText;

	private ImageButton rightButton;

	private RoundImageView rightImage;


	/**
	 * Only clicks on the base_back view reach onBackClicked; any other id is ignored.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.base_back:
				BaseFragmentActivity.this.onBackClicked();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set to this in onCreate before initialize runs, so subclasses and the permission callbacks
	 * can use it; it is null before onCreate.
	 */
	private Context context;
	
	public Context getContext() {
		return context;
	}
	
	public RelativeLayout getTopLayout() {
		topLayout = (RelativeLayout) findViewById(R.id.top);
		return topLayout;
	}
	
	/**
	 * Also attaches the back listener, so a subclass must call it for back clicks to reach
	 * onBackClicked.
	 */
	public ImageButton getBackButton() {
		backButton = (ImageButton) findViewById(R.id.base_back);
		backButton.setOnClickListener(backClickListener);
		return backButton;
	}

	public ImageButton showRightButton() {
		rightButton = (ImageButton) findViewById(R.id.base_right_button);
		rightButton.setVisibility(View.VISIBLE);
		return rightButton;
	}

	public RoundImageView showRightImage() {
		rightImage = (RoundImageView) findViewById(R.id.base_right_riv);
		rightImage.setVisibility(View.VISIBLE);
		return rightImage;
	}

	public TextView setCenterText(String text) {
		centerText = (TextView) findViewById(R.id.base_center_text);
		centerText.setText(text);
		return centerText;
	}

	public TextView showRightText() {
		rightText = (TextView) findViewById(R.id.base_right_text);
		rightText.setVisibility(View.VISIBLE);
		return rightText;
	}
	
	/**
	 * Inflating with a null parent means the inflated root's layout_ attributes are not applied;
	 * each call adds another child to the frame.
	 */
	public void addBottomLayout(int layoutId) {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_other_bottom);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		frameLayout.addView(layoutInflater.inflate(layoutId, null));
	}

	/**
	 * Only the extras of data are copied, not its action or flags; null data starts the target
	 * with no extras.
	 */
	public void startActivityWithExtras(Context mContext, Class<?> cls,
			Intent data) {
		Intent intent = new Intent(mContext, cls);
		if (data != null && data.getExtras() != null) {
			intent.putExtras(data.getExtras());
		}
		mContext.startActivity(intent);
	}

	public abstract void initialize(Bundle savedInstanceState);

	public abstract void onBackClicked();

	public abstract void initView();

	public abstract void initData();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initActivity(this);
		context = this;
		setContentView(R.layout.fragaty_base);
		initialize(savedInstanceState);
		initData();
		initView();
		// Only the login and the two main-menu screens fetch the latest value on creation, after
		// their own setup hooks have run.
		if (this instanceof LoginFragAty || this instanceof MainMenuFragAty
				|| this instanceof GoogleJsMainMenuFragAty) {
			AppHelper.fetchLatestValue(this, true);
		}
	}
	
	//针对请求结果处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets PermissionManager match the result to the request made in
        // requestPermissions and run its callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handleResult(requestCode, permissions, grantResults);
    }

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		// A nonzero isLastest means an update is pending; onFinish writes 0 back, so later calls
		// skip the download.
		IsLastAppVersion version = VersionStore.getVersion(this);
		if (version.getIsLastest() != 0) {
			// The manager is built on the calling thread and handed to the worker thread through
			// the AppHelper cache under the key UpdateManager.
			AppHelper.putCache("UpdateManager", new UpdateManager(
					this));
			new Thread() {
				@Override
				public void run() {
					UpdateManager updateManager = (UpdateManager) AppHelper.getCache("UpdateManager");
					updateManager.setUpdateListener(new UpdateManager.UpdateListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onFinish(Context mContext) {
							IsLastAppVersion version = VersionStore.getVersion(mContext);
							version.setIsLastest(0);
							VersionStore.saveVersion(mContext, version);
						}

						@Override
						public void onUpdate() {
							LogUtil.info("mira", "update");
						}

						@Override
						public void onError() {
						}
					});
					updateManager.start();
				}
			}.start();
		}
	}

	private void showPermissionDeniedDialog(ArrayList<PermissionEnum> deniedPermissions) {
		StringBuilder sb = new StringBuilder();
		// Joins the names with commas and no trailing comma, so names A, B and C give "A,B,C".
		for (int i = 0; i < deniedPermissions.size(); i++) {
			if (i == deniedPermissions.size() - 1) {
				sb.append(deniedPermissions.get(i).getName_cn());
			} else {
				sb.append(deniedPermissions.get(i).getName_cn() + ",");
			}
		}

		// The dialog cannot be cancelled, so the user must choose; the positive button opens the
		// system settings page for this app's package.
		if (context != null){
			new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
					.setMessage(String.format(context.getResources().getString(R.string.permission_explain), sb.toString()))
					.setCancelable(false)
					.setPositiveButton(R.string.per_setting, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//跳转到系统设置权限页面
							com.wangjun.app.easypermissionslibrary.permission.PermissionUtils.openSettings(context,R.class.getPackage().getName());
						}
					}).setNegativeButton(R.string.per_cancle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(context, "点击了取消", Toast.LENGTH_SHORT).show();
				}
			}).create().show();
		}

	}

	/**
	 * Every call uses request code 1000 and an empty granted callback; only denial is acted on.
	 */
	public void requestPermissions(final PermissionEnum... permissions) {
		PermissionManager.with(this)
				.setRequestCode(1000)//此处自对应的onRequestPermissionsResult方法中requestCode
				.setPermissions(permissions)
				.setCallback(new PermissionCallback() {
					//成功后回调
					@Override
					public void onGranted(ArrayList<PermissionEnum> successPermissions) {
					}

					//失败后回调
					@Override
					public void onDenied(ArrayList<PermissionEnum> deniedPermissions) {
						Toast.makeText(context, "权限被拒绝", Toast.LENGTH_SHORT).show();

						showPermissionDeniedDialog(deniedPermissions);
					}
				}).request();
	}
}
