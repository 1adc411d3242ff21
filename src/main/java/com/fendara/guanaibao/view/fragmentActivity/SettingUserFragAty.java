/*
 * Shows the user settings screen, whose three rows open the owner info, notification bar and about
 * screens and whose button logs out. initialize registers the activity with the application and
 * adds the layout, initData looks up the views, and initView attaches this activity as their click
 * listener, so initView needs initData to have filled the fields first. onClick routes each click
 * by view id.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;

public class SettingUserFragAty extends BaseFragmentActivity implements View.OnClickListener{

    private SettingUserFragAty activity;
    private MyApplication app;
    private LinearLayout ownerInfoLayout;
    private LinearLayout notificationBarLayout;
    private LinearLayout aboutUsLayout;
    private Button logoutButton;

    @Override
    public void initialize(Bundle savedInstanceState) {
        activity = this;
        app = (MyApplication) getApplication();
        app.addActivity(activity);
        addBottomLayout(R.layout.fragaty_settinguser);
    }

    @Override
    public void onBackClicked() {
        app.removeActivity(activity);
    }

    @Override
    public void initData() {
        getBackButton();
        setCenterText(getString(R.string.user_setting));
        ownerInfoLayout=(LinearLayout)(findViewById(R.id.ll_owerinfo));
        notificationBarLayout=(LinearLayout)(findViewById(R.id.ll_notification_bar));
        aboutUsLayout=(LinearLayout)(findViewById(R.id.ll_as_about_us));
        logoutButton=(Button)(findViewById(R.id.user_logout));
    }

    @Override
    public void initView() {
        ownerInfoLayout.setOnClickListener(activity);
        notificationBarLayout.setOnClickListener(activity);
        aboutUsLayout.setOnClickListener(activity);
        logoutButton.setOnClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its screen with no extras; ids not listed fall through to the empty
        // default.
        switch (v.getId()) {
            case R.id.ll_owerinfo:
                startActivityWithExtras(activity, OwnerInfoFragAty.class, null);
                break;
            case R.id.ll_notification_bar:
                startActivityWithExtras(activity, NotificationBarFragAty.class, null);
                break;
            case R.id.ll_as_about_us:
                startActivityWithExtras(activity, AboutUsFragAty.class, null);
                break;
            // Logout starts the login screen first and then asks the application to finish the
            // activities registered through addActivity, this one included.
            case R.id.user_logout:
                startActivityWithExtras(activity, LoginFragAty.class, null);
                app.finishAllActivities();
                break;
            default:
                break;
        }
    }
}
