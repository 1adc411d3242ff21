/*
 * Registers a new account with an email address and a password. register checks, in this order,
 * that the account is non-empty, has email format, that both password fields are filled, and that
 * they match. Each failed check shows a toast and stops. Only then is UserRegisterRequest sent,
 * and the activity finishes on success, while a failure only shows the error.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.request.UserRegisterRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.EmailUtil;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.List;

public class RegisterFraAty extends BaseFragmentActivity implements View.OnClickListener{
    private RegisterFraAty activity;
    private MyApplication app;
    private EditText phoneEmailEditText;
    private EditText newPwdEditText;
    private EditText verifyPwdEditText;
    private Button registerButton;
    @Override
    public void initialize(Bundle savedInstanceState) {
        // The whole screen comes from this layout, and initData looks up its views afterwards.
        setContentView(R.layout.fragaty_register);
        activity = this;
        app = (MyApplication) getApplication();
        app.addActivity(activity);

    }

    @Override
    public void onBackClicked() {
        app.removeActivity(RegisterFraAty.this);
    }

    @Override
    public void initData() {
        phoneEmailEditText = (EditText) findViewById(R.id.phone_email_et);
        newPwdEditText = (EditText) findViewById(R.id.et_new_pwd);
        verifyPwdEditText = (EditText)findViewById(R.id.et_verify_pwd);
        registerButton = (Button) findViewById(R.id.btn_register);
    }

    @Override
    public void initView() {
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_register:
                register();

                break;
        }

    }

    private void  register (){
        // All three inputs are trimmed, so spaces around a password are dropped before it is
        // compared and sent.
        String account = phoneEmailEditText.getText().toString().trim();
        String pwd     = newPwdEditText.getText().toString().trim();
        String  confirmpwd = verifyPwdEditText.getText().toString().trim();

    // An empty account shows the phone prompt, but the next check lets only email-format accounts
    // through.
    if (AppHelper.isEmpty(account)){
        ToastUtil.showToast(activity, getString(R.string.str_input_phone));
        return;
    }
        if (!EmailUtil.isEmail(account)){
            ToastUtil.showToast(activity, getString(R.string.email_format_not_right));
            return;
        }
    if (AppHelper.isEmpty(pwd)){
        ToastUtil.showToast(activity,  getString(R.string.str_input_pwd_alert));
        return;
    }
        if (AppHelper.isEmpty(confirmpwd)){
            ToastUtil.showToast(activity, getString(R.string.str_input_verify_pwd));
            return;
        }

        if (!pwd.equals(confirmpwd)){
            ToastUtil.showToast(activity, getString(R.string.str_twice_input_no_same));
            return;
        }
        // Only the username and the confirmed password are filled in. At this point confirmpwd
        // equals pwd.
        Userprofile userprofile =new Userprofile();
        userprofile.username = account;
        userprofile.pwd = confirmpwd;
//  注册
        new UserRegisterRequest(activity, userprofile, false, false, new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums result, String errorMsg) {
                ToastUtil.showToast(activity,errorMsg);
            }

            @Override
            public void onSuccess(List listData) {
                ToastUtil.showToast(activity,getString(R.string.str_register_success));
                // Closes the screen only on success. A failure leaves the form filled in so the
                // user can try again.
                finish();
            }
        });

    }
}
