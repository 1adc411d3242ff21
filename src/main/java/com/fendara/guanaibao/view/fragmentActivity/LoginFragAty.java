/*
 * Login screen that fills the user name and password from a stored profile, if one exists, and
 * sends them with LoginRequest. doLogin checks the two trimmed fields in order and stops with a
 * toast on the first empty one, so a request goes out only when both are filled. A successful
 * login opens the main menu and takes this screen off the application's activity list. The other
 * two links open the register and find-password screens.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolix.ffb.desnnetlib.net.NetRequest;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.request.LoginRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.List;

public class LoginFragAty extends BaseFragmentActivity implements
        View.OnClickListener {
    private LoginFragAty activity;

    private MyApplication app;
    // 用户名
    private EditText userEdit;
    // 密码
    private EditText pwdEdit;
    // 登陆按钮
    private Button loginButton;

    private TextView registerText;
    private TextView findPwdText;
    /**
     * Values are trimmed before the empty check, so input made only of spaces is checked as the
     * empty string. The user name is checked first, and each attempt shows at most one toast.
     */
    private void doLogin() {
        String strUserName = userEdit.getText().toString().trim();
        String strUserPwd = pwdEdit.getText().toString().trim();
        if (AppHelper.isEmpty(strUserName)) {
            ToastUtil.showToast(LoginFragAty.this, getString(R.string.str_input_user_alert));
        }
        else if (AppHelper.isEmpty(strUserPwd)) {
            ToastUtil.showToast(LoginFragAty.this, getString(R.string.str_input_pwd_alert));
        } else {
            // The profile sent carries only the user name and password typed here.
            Userprofile userprofile = new Userprofile();
            userprofile.username = strUserName;
            userprofile.pwd = strUserPwd;
            new LoginRequest(LoginFragAty.this, userprofile, false, false,
                    new NetRequest.NetworkCallback() {
                        @Override
                        public void onFailure(NetworkReasonEnums reasonEnum, String reason) {
                            ToastUtil.showToast(activity, reason);
                        }
                        @Override
                        public void onSuccess(List result) {
                            // Opens the main menu first, then onBackClicked removes this screen
                            // from the application's list.
                            AppHelper.getInstance().openMainMenu(LoginFragAty.this);
                            onBackClicked();
                        }
                    });
        }
    }

    @Override
    public void initialize(Bundle saveInstanceState) {
        // The content view is set here because initData looks up its views right after.
        setContentView(R.layout.fragaty_login);
        activity = this;
        app =  (MyApplication) getApplication();
        app.addActivity(activity);
    }

    @Override
    public void onBackClicked() {
        app.removeActivity(activity);
    }

    @Override
    public void initData() {
        userEdit = (EditText) findViewById(R.id.login_et_user);
        pwdEdit = (EditText) findViewById(R.id.login_et_pwd);
        // When no profile is stored the result is null and both fields stay blank.
        Userprofile userprofile = AppHelper.loadUserProfile(activity);
        if (userprofile != null) {
            userEdit.setText(userprofile.username);
            pwdEdit.setText(userprofile.pwd);
        }
        loginButton = (Button) findViewById(R.id.btn_login);

        registerText = (TextView) findViewById(R.id.login_tv_register);
        findPwdText = (TextView) findViewById(R.id.login_find_tv_pwd);
    }

    @Override
    public void initView() {
        // Uses the views found in initData, so it must run after initData.
        loginButton.setOnClickListener(LoginFragAty.this);
        registerText.setOnClickListener(LoginFragAty.this);

        findPwdText.setOnClickListener(LoginFragAty.this);

    }

    @Override
    public void onClick(View view) {
        // Register starts with null extras, and find-password with an empty Intent.
        switch (view.getId()) {
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.login_tv_register:
                // 注册
                startActivityWithExtras(activity, RegisterFraAty.class, null);
                break;
            case R.id.login_find_tv_pwd:
                // 找回密码
                Intent intent = new Intent();
                startActivityWithExtras(activity,
                        FindPwdFragAty.class, intent);
                break;
            default:
                break;
        }
    }
}
