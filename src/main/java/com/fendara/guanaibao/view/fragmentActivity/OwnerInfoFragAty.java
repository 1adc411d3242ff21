/*
 * Edits the user's nickname and head picture, then saves them with ModifyUserInfoRequest. The
 * picture is chosen through a popup, from the camera (request 200) or the gallery (request 100).
 * Either result goes to the system crop action (request 300), which returns a 320x320 bitmap.
 * handleCropResult writes that bitmap to a file, keeps the path in picPath and shows it at once.
 * Saving sends the nickname and picPath, and on success stores the profile locally with a file URI
 * before leaving the screen.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrolix.ffb.desnnetlib.net.NetRequest;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.dao.UserprofileDao;
import com.fendara.guanaibao.request.ModifyUserInfoRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.BitmapFileSaver;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.CustomView6;
import com.wangjun.app.easypermissionslibrary.permission.PermissionEnum;

import java.io.File;
import java.util.List;

/**
 * 个人信息编辑（昵称和头像）
 */

public class OwnerInfoFragAty extends BaseFragmentActivity implements
		View.OnClickListener {

	private OwnerInfoFragAty activity;

	private MyApplication app;

	// 头像
	private LinearLayout headImgLayout;
	// 名称
	private LinearLayout nameLayout;

	// 保存
	private TextView saveButton;

	// 头像图片
	private ImageView headImage;

	// 姓名
	private EditText nameEdit;

	private CustomView6 customView;

	// 照相按钮，照片按钮，取消按钮
	private Button cameraButton, photoButton, cancelButton;

	// 弹出框
	private PopupWindow photoPopup;

	@Override
	public void initialize(Bundle saveInstanceState) {
		activity = this;
		app = (MyApplication) getApplication();
		app.addActivity(activity);
		addBottomLayout(R.layout.fragaty_ownerinfo);
	}

	@Override
	public void onBackClicked() {
		app.removeActivity(activity);
	}

	@Override
	public void initData() {
		getBackButton();
		setCenterText(getString(R.string.owner_info));

		// The right-hand title text acts as the save button; its id, base_right_text, is handled
		// in onClick.
		saveButton = showRightText();
		headImgLayout = (LinearLayout) findViewById(R.id.ll_head_img);
		nameLayout = (LinearLayout) findViewById(R.id.ll_name);
		headImage = (ImageView) findViewById(R.id.iv_img);
		nameEdit = (EditText) findViewById(R.id.tv_name);
		Userprofile userprofile = AppHelper.loadUserProfile(activity);
		// An empty nickname falls back to the user name, so the field always starts with a name to
		// edit.
		if (AppHelper.isEmpty(userprofile.nickname)) {
			nameEdit.setText(userprofile.username);
		} else {
			nameEdit.setText(userprofile.nickname);
		}
		// Puts the cursor after the prefilled text.
		nameEdit.setSelection(nameEdit.getText().toString().length());
		AppHelper.imageLoader.displayImage(userprofile.userpic, headImage,
				AppHelper.displayOptions, AppHelper.loadingListener);
		customView = (CustomView6) findViewById(R.id.customView);
	}

	@Override
	public void initView() {
		headImgLayout.setOnClickListener(activity);
		nameLayout.setOnClickListener(activity);
		// 保存个人资料
		saveButton.setOnClickListener(activity);
	}

	/**
	 * 保存个人资料
	 */
	private void saveUserInfo(boolean isShowDialog) {
		// The trimmed nickname must be non-empty; otherwise only a toast is shown and no request
		// is made.
		String nickName = nameEdit.getText().toString().trim();
		if (AppHelper.isEmpty(nickName)) {

			ToastUtil.showToast(activity, getString(R.string.str_input_name));
		} else {
			final Userprofile userprofile = AppHelper.loadUserProfile(activity);
			// Shown locally: the new picture as a file URI, else the one stored before.
			final String shownPic = picPath == null ? userprofile.userpic : "file://" + picPath;
			userprofile.nickname = nickName;
			// 文件路径

			userprofile.userpic = picPath;
			// birthday stays as stored; this screen does not edit it.
			new ModifyUserInfoRequest(OwnerInfoFragAty.this, userprofile, true,
					isShowDialog, new NetRequest.NetworkCallback() {
						@Override
						public void onFailure(NetworkReasonEnums reasonEnum,
								String reason) {
							ToastUtil.showToast(activity, reason);
						}

						@Override
						public void onSuccess(List result) {
							// Restores a URI the image loader can show before the profile is
							// stored locally, then the screen is left through onBackClicked.
							userprofile.userpic = shownPic;
							UserprofileDao.getInstance(activity)
							.saveUserprofile(userprofile);
							ToastUtil.showToast(activity,
									getString(R.string.str_update_success));
							onBackClicked();
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头像布局的点击事件
		case R.id.ll_head_img:

			// The popup is shown right after the permission request, without waiting for its
			// result.
			requestPermissions(PermissionEnum.READ_EXTERNAL_STORAGE,PermissionEnum.WRITE_EXTERNAL_STORAGE,
					PermissionEnum.CAMERA);
			showPhotoDialog();
			break;
		case R.id.btn_camera:
			photoPopup.dismiss();
			// The camera opens only when external storage is mounted; otherwise the popup just
			// closes.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				openCamera();
			}
			break;
		case R.id.btn_photo:
			photoPopup.dismiss();

			openGallery();


			break;
		case R.id.btn_cancel:
			photoPopup.dismiss();
			break;
		// 保存
		case R.id.base_right_text:
			saveUserInfo(false);
			break;
		default:
			break;
		}

	}

	// 显示头像选择弹窗
	private void showPhotoDialog() {
		LinearLayout photoLinearLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.activity_profile_photo_dialog, null);
		// 照相按钮
		cameraButton = (Button) photoLinearLayout.findViewById(R.id.btn_camera);
		// 照片按钮
		photoButton = (Button) photoLinearLayout.findViewById(R.id.btn_photo);
		// 取消按钮
		cancelButton = (Button) photoLinearLayout.findViewById(R.id.btn_cancel);
		// 经过点击事件
		setPopupButtonListeners();
		// A popup is built only when none exists. onDismiss sets the field back to null, so the
		// next open after a dismissal builds a new one.
		if (photoPopup == null) {
			photoPopup = new PopupWindow(activity);
			photoPopup.setBackgroundDrawable(new BitmapDrawable());
			photoPopup.setTouchable(true);
			photoPopup.setOutsideTouchable(true);
			photoPopup.setContentView(photoLinearLayout);
			photoPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			photoPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			photoPopup.setAnimationStyle(R.style.popuStyle);
		}

		photoPopup.showAtLocation(cancelButton, Gravity.BOTTOM, 0, 0);
		// 7.0 上不调用 update
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
			photoPopup.update();
		}
		photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (photoPopup != null) {
					photoPopup = null;
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("11",requestCode+"-"+resultCode +"--1");
		// Gallery result: the picked image's URI is cropped. With null data the method returns
		// before calling super.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				if(data == null){
					return;
				}else {
					startCrop(data.getData());
				}
			}

		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				// Camera result: the intent data is not used. The crop reads the head.jpg file
				// that openCamera named as the camera's output.
				File tempImage = new File(
						Environment.getExternalStorageDirectory()
								+ "/smartband/head.jpg");
				File imgPath = new File(
						Environment.getExternalStorageDirectory()
								+ "/SmartBand/image/");
				if (!imgPath.exists()) {
					imgPath.mkdirs();
				}
				startCrop(Uri.fromFile(tempImage));
			}
		} else if (requestCode == 300) {
			// Crop result: resultCode is not checked here. handleCropResult does nothing when data
			// or its extras are null.
			handleCropResult(data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 经过点击事件
	private void setPopupButtonListeners() {
		cameraButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	// 打开相机
	private void openCamera() {
		// The camera writes the full picture to head.jpg, and onActivityResult reads it back by
		// that same path under request code 200.
		Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File image_path = new File(Environment.getExternalStorageDirectory()
				+ "/smartband/image/");
		if (!image_path.exists()) {
			image_path.mkdirs();
		}
		intent_photo.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/smartband/", "head.jpg")));
		startActivityForResult(intent_photo, 200);
	}

	// 打开相册
	private void openGallery() {
		// Any exception when starting the gallery picker is caught and printed, so a missing
		// picker leaves the screen as it was.
		try {
			Intent intent_gallery = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent_gallery, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startCrop(Uri uri) {
		// Asks for a square crop with 320x320 output. "return-data" makes the bitmap come back in
		// the result extras under "data", which handleCropResult reads under request code 300.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);// 输出图片大小
		intent.putExtra("outputY", 320);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, 300);

	}

	/**
	 * Stays null until a cropped picture is saved; saveUserInfo treats null as no new picture.
	 */
	String picPath = null;

	private void handleCropResult(Intent data) {
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");

				String path = Environment.getExternalStorageDirectory()
						+ "/SmartBand/image/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				picPath = BitmapFileSaver.saveBitmap(path, photo);

                AppHelper.imageLoader.displayImage(
                        "file://" + picPath,
                        headImage,
                        AppHelper.displayOptions, AppHelper.loadingListener);


			}
		}

	}
}
