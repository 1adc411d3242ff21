/*
 * Shows one baby record's details screen: it reloads the record from the server on every resume,
 * fills in the nickname, head image, device number and phone, and routes taps to sub-screens,
 * dialogs and network requests. A new head image moves through request codes: camera (200) or
 * gallery (100), then crop (300), then saveHeadImage, which writes the file, shows it and uploads
 * it through modifyBabyInfo. Unbinding and deletion both pass through showConfirmDialog, whose
 * action string picks the request to run. The shared babyInfo field is replaced on each successful
 * load and changed in place by phone edits, unbinding and head changes, so later requests and
 * sub-screens get whatever values it holds at that moment.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolix.dynamicload.entity.UserInfo;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.request.GetBabyInfoRequest;
import com.fendara.guanaibao.request.RemoveBabyRequest;
import com.fendara.guanaibao.request.UnbindMacidRequest;
import com.fendara.guanaibao.request.ModifyBabyHeadRequest;
import com.fendara.guanaibao.request.GpsInformationRequest;
import com.fendara.guanaibao.util.BitmapFileSaver;
import com.fendara.guanaibao.util.DrawableItem;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.BottomMenuPopup;
import com.example.Command.view.act.MyActivity;
import com.wangjun.app.easypermissionslibrary.permission.PermissionEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for every clickable view, including the photo-popup buttons
 * inflated later, so onClick dispatches only by view id.
 */
public class BabyInfoFragAty extends BaseFragmentActivity implements View.OnClickListener {
    private List menuItems = new ArrayList();
    /**
     * Starts as an empty BabyInfo from initialize and is swapped for the server copy in
     * loadBabyInfo; this same object goes to the requests and to sub-screens as an Intent extra.
     */
    private BabyInfo babyInfo;
    private BottomMenuPopup actionPopup;
    /**
     * Set to this in initialize; it is the Context and listener that the inner callback classes
     * use.
     */
    private BabyInfoFragAty activity;
    private MyApplication app;

    private LinearLayout babyInfoLayout;
    private LinearLayout quietTimeLayout;
    private LinearLayout whiteListLayout;
    private LinearLayout changePwdLayout;
    private LinearLayout macLayout;
    private LinearLayout familyListLayout;
    private Button unbindButton;

    private TextView nicknameTv;//昵称
    private ImageView headImageView;//头像
    private RelativeLayout headLayout;//头像布局

    private TextView macTv;//设备编号
    private TextView phoneTv;//手机绑定
    private RelativeLayout deviceFunctionLayout;//设备功能
    private RelativeLayout phoneModifyLayout;
    private RelativeLayout modeSwitchLayout;

    private ImageButton moreButton;
    /**
     * Holds the latest phone dialog so that the success callback in updatePhoneNumber can close
     * it; it is set only by showEditPhoneDialog.
     */
    private AlertDialog editDialog;

    private Button cameraButton;//相机
    private Button photoButton;//相册
    private Button cancelButton;//取消
    /**
     * Built on demand in showPhotoDialog and set back to null when dismissed, so each opening
     * after a dismissal builds a new window around freshly inflated buttons.
     */
    private PopupWindow photoPopup;

    /**
     * Path that BitmapFileSaver returns for the last cropped head image; the same path is copied
     * into babyInfo.BabyPic.
     */
    String imagePath = null;

    @Override
    public void initialize(Bundle savedInstanceState) {
        activity = this;
        app = (MyApplication) getApplication();
        // Registers with MyApplication's activity list; onBackClicked later undoes this with
        // removeActivity.
        app.addActivity(activity);
        addBottomLayout(R.layout.fragaty_baby_info);
        // A blank record keeps babyInfo non-null until the first loadBabyInfo response arrives, so
        // click handlers that read Macid have an object to read.
        babyInfo = new BabyInfo();


    }

    /**
     * Sends the new number under the key "sim" for the current Macid. Local state and the label
     * change only on success; on failure only the message is shown and the dialog stays open for
     * another try.
     */
    public void updatePhoneNumber(final String phone){
        String macId = babyInfo.Macid;
        GpsInformationRequest.modifyGpsInformation(activity, macId, "sim", phone, new NetCallback.NetworkCallback(){

            @Override
            public void onFailure(NetworkReasonEnums networkReason, String message) {
                ToastUtil.showToast(activity,message);
            }

            @Override
            public void onSuccess(List listBean) {
                // editDialog was set by showEditPhoneDialog, the only caller shown here.
                babyInfo.SIM = phone;
                editDialog.dismiss();
                phoneTv.setText(babyInfo.SIM);
                ToastUtil.showToast(activity, getString(R.string.modify_success));
            }
        });
    }

    /**
     * Only unregisters from MyApplication; deleteBaby also calls it after a successful removal.
     */
    @Override
    public void onBackClicked() {
        app.removeActivity(activity);

    }

    @Override
    public void initData() {
        this.getBackButton();
        this.setCenterText(this.getString(R.string.baby));
        // The title bar's right button; onClick handles its taps under R.id.base_right_button.
        moreButton = this.showRightButton();
        moreButton.setImageResource(R.drawable.shape_3_circle);
        babyInfoLayout= (LinearLayout) findViewById(R.id.ll_baby_info);
        quietTimeLayout= (LinearLayout) findViewById(R.id.ll_quiet_time);
        whiteListLayout= (LinearLayout) findViewById(R.id.ll_white_list);
        changePwdLayout= (LinearLayout) findViewById(R.id.ll_change_pwd);
        macLayout= (LinearLayout) findViewById(R.id.ll_mac);
        familyListLayout= (LinearLayout) findViewById(R.id.ll_family_affiction_list);
        unbindButton= (Button) findViewById(R.id.btn_unbundling);
        nicknameTv= (TextView) findViewById(R.id.babyinfo_nickname_tv);
        headImageView= (ImageView) findViewById(R.id.babyinfo_head_iv);
        headLayout= (RelativeLayout) findViewById(R.id.babyinfo_head_tl);
        deviceFunctionLayout= (RelativeLayout) findViewById(R.id.rl_device_function);
        phoneModifyLayout= (RelativeLayout) findViewById(R.id.rl_phone_modify);
        modeSwitchLayout= (RelativeLayout) findViewById(R.id.rl_mode_switch);
        macTv = (TextView) findViewById(R.id.mac_tv);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        // The bottom menu is created here but gets its items in initPopupMenu, which initView
        // calls, so initData has to run before initView.
        actionPopup = new BottomMenuPopup(this,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        actionPopup.setAnimationStyle(R.style.popwin_anim_style);
        menuItems = new ArrayList();
    }



    @Override
    public void initView() {
        // Every listener is this activity, so all taps go into the switch in onClick; the views
        // come from the lookups in initData.
        babyInfoLayout.setOnClickListener(activity);
        quietTimeLayout.setOnClickListener(activity);
        whiteListLayout.setOnClickListener(activity);
        changePwdLayout.setOnClickListener(activity);
        unbindButton.setOnClickListener(activity);
        headLayout.setOnClickListener(activity);
        familyListLayout.setOnClickListener(activity);
        phoneModifyLayout.setOnClickListener(activity);
        modeSwitchLayout.setOnClickListener(activity);
        moreButton.setOnClickListener(activity);
        // Each call adds another menu item, so initView is expected to run once.
        initPopupMenu();


    }

    //保存头像
    private void saveHeadImage(Intent data) {
        // Handles the crop result. cropImage asked for return-data, so the bitmap arrives as the
        // "data" extra; a null Intent or null extras ends here with no upload.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                // 保存图片
                String filePath = Environment.getExternalStorageDirectory() + "/SmartBand/image/";
                File path = new File(filePath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // The returned path becomes BabyPic, so the request in modifyBabyInfo carries the
                // new image location.
                imagePath = BitmapFileSaver.saveBitmap(filePath, photo);
                babyInfo.BabyPic = imagePath.toString();
                // Decoded back from disk at full size (inSampleSize 1), so the view shows exactly
                // the file that was stored.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                Bitmap headbitmap = BitmapFactory
                        .decodeFile(imagePath.toString(), opts);
                headImageView.setImageBitmap(headbitmap);
                modifyBabyInfo();
            }
        }
    }

    /**
     * 弹出照片选择窗口
     */
    private void showPhotoDialog() {
        // A new layout is inflated on every call, but it becomes the popup's content only when the
        // popup is built. Because onDismiss sets photoPopup to null, every show after a dismissal
        // rebuilds the popup around these new buttons.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_profile_photo_dialog, null);
        cameraButton = (Button) layout.findViewById(R.id.btn_camera);
        photoButton = (Button) layout.findViewById(R.id.btn_photo);
        cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (photoPopup == null) {
            photoPopup = new PopupWindow(this);
            // A background drawable together with outside-touchable lets a tap outside the window
            // dismiss it.
            photoPopup.setBackgroundDrawable(new BitmapDrawable());
            photoPopup.setTouchable(true);
            photoPopup.setOutsideTouchable(true);
            photoPopup.setContentView(layout);
            photoPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            photoPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            photoPopup.setAnimationStyle(R.style.popuStyle);
        }
        // Gravity.BOTTOM with zero offsets places the popup at the bottom of the window.
        photoPopup.showAtLocation(cancelButton, Gravity.BOTTOM, 0, 0);
        // update() is skipped only on API level 24 (N).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            photoPopup.update();
        }
        //关闭后释放弹窗
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (photoPopup != null) {
                    photoPopup = null;
                }
            }
        });
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full photo to /smartband/head.jpg. Request code 200
     * makes onActivityResult read that same fixed path and pass it to the cropper.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(Environment.getExternalStorageDirectory() + "/smartband/" +
                "image/");
        if(!file.exists()){
            file.mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                Environment.getExternalStorageDirectory() + "/smartband/",
                "head.jpg")));
        startActivityForResult(intent, 200);// 采用ForResult打开
    }

    /**
     * Request code 100: the picked image's content Uri comes back as the result Intent's data and
     * goes straight to cropImage. A failure to start the picker is only printed.
     */
    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void unbindDevice() {
        // Reached only through showConfirmDialog with the action "btnUnBundling".
        new UnbindMacidRequest(activity, babyInfo, true, false, new NetCallback.NetworkCallback() {

            @Override
            public void onFailure(NetworkReasonEnums networkReason, String message) {
                ToastUtil.showToast(activity, getString(R.string.unbundling_fail));
            }

            @Override
            public void onSuccess(List listBean) {
                ToastUtil.showToast(activity, getString(R.string.unbundling_success));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing Macid before refreshBindingView switches the button to its bind
                        // text and hides the device functions. The broadcast then sends
                        // "mainBabyListAction" with isUnbundling=true through
                        // AppHelper.sendFlagBroadcast with flag 2.
                        babyInfo.Macid = "";
                        refreshBindingView();
                        Intent intent = new Intent("mainBabyListAction");
                        intent.putExtra("isUnbundling", true);
                        AppHelper.sendFlagBroadcast(activity, 2, intent);
                    }
                });

            }
        });
    }

    /**
     * An empty Macid means no device is bound. For example, Macid "" gives the bind text and hides
     * the device-function block (GONE), while any non-empty id gives the unbind text and shows it
     * (VISIBLE).
     */
    private void refreshBindingView() {
        if (babyInfo == null || TextUtils.isEmpty(babyInfo.Macid)) {
            unbindButton.setText(getString(R.string.bundling));
            macTv.setText(babyInfo.Macid + "");
            deviceFunctionLayout.setVisibility(View.GONE);
        } else {
            unbindButton.setText(getString(R.string.unbundling));
            macTv.setText(babyInfo.Macid + "");
            deviceFunctionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from every onResume, so this screen refreshes after sub-screens that edit the record.
     * An empty result list leaves the old babyInfo as it was; otherwise the first element replaces
     * the field entirely.
     */
    private void loadBabyInfo() {
        new GetBabyInfoRequest(activity, true, false, new NetCallback.NetworkCallback() {

            @Override
            public void onFailure(NetworkReasonEnums networkReason, String message) {
                ToastUtil.showToast(activity, message);
            }

            @Override
            public void onSuccess(List listBean) {
                if (listBean.size() == 0) {
                    return;
                }
                babyInfo = (BabyInfo) listBean.get(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshBindingView();
                        // The head image loads through AppHelper's shared image loader, with
                        // BabyPic as its source.
                        AppHelper.imageLoader.displayImage(babyInfo.BabyPic, headImageView, AppHelper.displayOptions, AppHelper.loadingListener);
                        nicknameTv.setText(babyInfo.BabyName);
                        phoneTv.setText(babyInfo.SIM);
                    }
                });
            }
        });
    }

    /**
     * The menu has one item. Any item click, at any position, opens the delete confirmation with
     * an empty action, and showConfirmDialog sends that action to deleteBaby.
     */
    private void initPopupMenu() {
        actionPopup.addItem(new DrawableItem(this, this.getString(R.string.str_del), R.drawable.ic_delete));
        actionPopup.setOnItemClickListener(new BottomMenuPopup.ItemClickListener() {
            @Override
            public void onItemClick(DrawableItem item, int position) {
                showConfirmDialog(BabyInfoFragAty.this, getString(R.string.str_sure_to_delete_the_baby), "");
            }
        });

    }

    private void deleteBaby() {
        // babyInfo is not passed to this request; on success the screen runs onBackClicked.
        new RemoveBabyRequest(activity, true, false, new NetCallback.NetworkCallback() {

            @Override
            public void onFailure(NetworkReasonEnums networkReason, String message) {
                ToastUtil.showToast(activity, getString(R.string.delete_fail));
            }

            @Override
            public void onSuccess(List listBean) {
                ToastUtil.showToast(activity, getString(R.string.delete_success));
                onBackClicked();
            }
        });
    }

    private void modifyBabyInfo() {
        // Sends the whole babyInfo, whose BabyPic saveHeadImage has just set. On failure only the
        // server message is shown; the local image and BabyPic keep the new value.
        new ModifyBabyHeadRequest(activity, babyInfo, true, false, new NetCallback.NetworkCallback() {

            @Override
            public void onFailure(NetworkReasonEnums networkReason, String message) {
                ToastUtil.showToast(activity, message);
            }

            @Override
            public void onSuccess(List listBean) {

                ToastUtil.showToast(activity, getString(R.string.modify_success));

            }
        });
    }

    private void showEditPhoneDialog() {
        // Only the et_name field is read, as the phone number.
        final View view = LayoutInflater.from(activity).inflate(R.layout.et_modify_info_layout, null);
        final EditText phoneEt = (EditText) view.findViewById(R.id.et_name);
        final EditText contentEt = (EditText) view.findViewById(R.id.et_content);
        final EditText reContentEt = (EditText) view.findViewById(R.id.et_re_content);
        // The positive button gets a null listener here and a custom one after show(), because
        // AlertDialog closes itself after its own listeners run. The custom listener keeps the
        // dialog open on empty input and leaves closing to updatePhoneNumber's success path.
        editDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getString(R.string.phone_num))
                .setView(view)
                .setPositiveButton(getString(R.string.home_queding), null)
                .setNegativeButton(getString(R.string.home_quxiao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create();
        editDialog.show();
        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        // The input is trimmed, so input of only spaces counts as empty and shows
                        // just the input prompt.
                        final String content = phoneEt.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.showToast(activity, getString(R.string.str_input_phone));
                            return;
                        }

                        updatePhoneNumber(content);
                    }
                });
    }


    private void startDeviceMode() {


        // The device-mode row leads here and then straight into the dynamic-load launch.
        startDynamicActivity();
    }



    /**
     * The action string picks the request: exactly "btnUnBundling" runs unbindDevice, and anything
     * else, including the empty string from the menu, runs deleteBaby. setCancelable(false) means
     * only the two buttons close the dialog.
     */
    public void showConfirmDialog(Context context, String confirmMessage, final String action) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .setTitle(context.getString(R.string.str_alert))
                .setMessage(confirmMessage)

                .setPositiveButton(
                        R.string.common_button_enter,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int button) {
                                if (action.equals("btnUnBundling")) {
                                    unbindDevice();
                                } else {
                                    deleteBaby();
                                }

                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    /**
     * Asks a crop activity for a square 1:1 crop scaled to 320x320. With return-data true the
     * bitmap comes back inside the result Intent, and request code 300 sends it to saveHeadImage.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);// 输出图片大小
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 300);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chains the image steps by request code: gallery (100) and camera (200) both end in
        // cropImage, and crop (300) ends in saveHeadImage.
        LogUtil.d("11",requestCode + "-" + resultCode+"--"+1);
        if (requestCode == 100) {//相册
            // A cancelled or empty gallery pick stops the chain here.
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            cropImage(data.getData());


        } else if (requestCode == 200) {// 来自相机
            // Any camera result other than RESULT_OK stops the chain.
            if (resultCode == RESULT_OK) {

                // 取回照片路径
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/smartband/head.jpg");
                // Creates the folder that saveHeadImage writes into before the crop result
                // arrives.
                File path = new File(Environment.getExternalStorageDirectory() + "/SmartBand/image/");
                if(!path.exists()){
                    path.mkdirs();
                }
                cropImage(Uri.fromFile(file));
            }
        } else if (requestCode == 300) {
            // Code 300 does not check resultCode; saveHeadImage does nothing when the Intent or
            // its extras are null.
            saveHeadImage(data);
        }
        // super is called last, so the base class still receives every result, including those
        // handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        // One switch covers the layout rows, the photo-popup buttons and the title-bar button; the
        // shared intent gets extras only in the branches that fill it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_camera://照相
                photoPopup.dismiss();
                // The camera opens only when external storage is mounted, since the photo is
                // written there; otherwise the popup just closes.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    openCamera();
                }

                break;
            case R.id.btn_photo://相册
                photoPopup.dismiss();
                openGallery();
                break;
            case R.id.btn_cancel://取消

                photoPopup.dismiss();
                break;
            case R.id.babyinfo_head_tl:
                showPhotoDialog();
                break;
            case R.id.btn_unbundling:

                // With a bound device the button asks to confirm unbinding. With no Macid it opens
                // AddBabyFragAty with the current record, after pushActivity registers this
                // screen.
                if (!AppHelper.isEmpty(babyInfo.Macid)) {
                    unbindButton.setText(getString(R.string.unbundling));
                    showConfirmDialog(activity, getString(R.string.str_determination_of_binding), "btnUnBundling");
                } else {
                    Intent addBabyIntent = new Intent();
                    addBabyIntent.putExtra("babyInfo", babyInfo);
                    app.pushActivity(activity);
                    startActivityWithExtras(activity, AddBabyFragAty.class, addBabyIntent);
                }
                break;
            case R.id.ll_baby_info:
                intent.putExtra("babyInfo", babyInfo);
                intent.putExtra("isModify", true);
                startActivityWithExtras(activity, BabyInfoListFragAty.class, intent);

                break;
            case R.id.ll_quiet_time:
                startActivityWithExtras(activity, QuietTimeFragAty.class, null);
                break;
            case R.id.ll_white_list:
                // The "white" flag is true for the whitelist screen and false for the family list
                // below.
                intent.putExtra("white", true);
                startActivityWithExtras(activity, WhiteListFragAty.class, intent);
                break;
            case R.id.ll_family_affiction_list:
                intent.putExtra("white", false);
                startActivityWithExtras(activity, FamilyAffictionListFragAty.class, intent);
                break;
            case R.id.rl_phone_modify:
                showEditPhoneDialog();
                break;
            case R.id.rl_mode_switch:
                // Asks for storage and camera permissions, then starts device mode in the same
                // click.
                requestPermissions(PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE, PermissionEnum.CAMERA);
                startDeviceMode();
                break;
            case R.id.ll_change_pwd:
                intent.putExtra("babyInfo", babyInfo);
                startActivityWithExtras(activity, ChangePwdFragAty.class, intent);
                break;
            // 更多
            case R.id.base_right_button:
                actionPopup.show(v);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume keeps babyInfo in step with changes made on sub-screens.
        loadBabyInfo();
    }

    //动态场景
    public void startDynamicActivity() {
        //1.初始化
        com.calrolix.dynamicload.internal.DynamicLoadManager.init(this.getContext());
        //2.设置用户信息
        Userprofile up = AppHelper.loadUserProfile(activity);

        // The vehicle type falls back to a fixed default when the record has none, so UserInfo
        // always gets a non-empty value.
        String vehicleType;

            if(!TextUtils.isEmpty(babyInfo.VehicleType)){
                vehicleType = babyInfo.VehicleType;
            }
            else {
                vehicleType = "TongChuang";
            }
        // Builds the login the dynamically loaded module uses: a fixed service base address, the
        // username and password from the saved Userprofile, and the device Macid.
        UserInfo userInfo = new UserInfo("http://api.tracking.example:8021/", up.username, up.pwd, babyInfo.Macid);
        userInfo.loginId = up.loginid;
        userInfo.babyName = babyInfo.BabyName;
        userInfo.vehicleType = vehicleType;
        // Stored in DynamicLoadManager's static userInfo before MyActivity starts, so it has to be
        // set before that launch.
        com.calrolix.dynamicload.internal.DynamicLoadManager.userInfo = userInfo;
        //3.启动app
        startActivityWithExtras(this.getContext(), MyActivity.class, null);


    }

}
