/*
 * Splash screen that fades its layout in and then routes to login or the main menu. Whichever
 * comes first, the end of the 2-second fade or the message posted for 5 seconds later, calls
 * navigateNext. navigateNext removes any pending message 0 and finishes this screen.
 */
package com.fendara.guanaibao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.view.fragmentActivity.LoginFragAty;
import com.wangjun.app.easypermissionslibrary.permission.PermissionEnum;

public class MainActivity extends BaseFragmentActivity {

    private MainActivity activity = this;
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            navigateNext();
        }
    };
    private MyApplication app;

    private void navigateNext() {
        // Removing message 0 keeps the 5-second message from navigating again after the fade has
        // already done so.
        handler.removeMessages(0);
        Userprofile userprofile = AppHelper.loadUserProfile(activity);
        // A missing profile or empty username goes to login; otherwise the stored user is logged
        // in automatically before the main menu opens.
        if (userprofile == null || AppHelper.isEmpty(userprofile.username)) {
            startActivityWithExtras(this, LoginFragAty.class, null);
        } else { //用户名存在
            AppHelper.getInstance().autoLogin(activity);
            AppHelper.getInstance().openMainMenu(activity);
        }
        finish();
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        View view = View.inflate(this, R.layout.activity_main, null);
        requestPermissions(PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE);
        requestPermissions(PermissionEnum.ACCESS_FINE_LOCATION, PermissionEnum.ACCESS_COARSE_LOCATION);
        setContentView(view);
        app = (MyApplication) getApplication();
        app.addActivity(this);
        AppHelper.setAppStarted(activity, true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(2000);
        view.startAnimation(alphaAnimation);
        // Fallback for navigation if the fade's end callback has not run first.
        handler.sendEmptyMessageDelayed(0, 5000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navigateNext();
            }
        });


    }

    @Override
    public void onBackClicked() {
        // Only removes this screen from the application's list; finishing is left to navigateNext.
        app.removeActivity(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
