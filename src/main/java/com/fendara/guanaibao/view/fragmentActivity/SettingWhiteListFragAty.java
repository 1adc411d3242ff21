/*
 * Edits one white-list entry, a nickname and a phone number, either adding a new entry or changing
 * an existing one. initialize reads the "isModify" flag and an optional serialized WhiteList from
 * the launching intent. initData finds the fields, sets their hints and, in modify mode, fills
 * them from that entry, and the right-hand title text is wired to submit. submit validates, copies
 * the input into the shared whiteList object and sends an add or modify request; on success a
 * toast is shown and onBackClicked removes the activity from the application's list.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.WhiteList;
import com.fendara.guanaibao.request.AddWhiteListRequest;
import com.fendara.guanaibao.request.ModifyWhiteListRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.List;

public class SettingWhiteListFragAty extends BaseFragmentActivity implements View.OnClickListener {
    private SettingWhiteListFragAty activity;
    private MyApplication app;

    private TextView rightText;
    private EditText phoneEt;
    private EditText nicknameEt;
    /**
     * The entry being edited: a fresh WhiteList unless the intent carried one, in which case that
     * deserialized object is changed in place.
     */
    private WhiteList whiteList;

    private boolean isModify = false;

    /**
     * Builds the hint from the please_input_content format with the field's label filled in, the
     * same text submit shows when that field is left empty.
     */
    private void setHintText(EditText editText, int resId) {
        editText.setHint(String.format(getString(R.string.please_input_content),
                getString(resId)));
    }

    private void initHints() {
        setHintText(phoneEt, R.string.phone_num);
        setHintText(nicknameEt, R.string.nickname);
    }

    private void submit() {
        String phone, nickname;
        phone = phoneEt.getText().toString().trim();
        nickname = nicknameEt.getText().toString().trim();
        // Nickname is checked before phone, so with both empty only the nickname prompt appears;
        // trimming reduces input of only spaces to an empty string before the check.
        if (AppHelper.isEmpty(nickname)) {
            ToastUtil.showToast(activity, String.format(getString(R.string.please_input_content),
                    getString(R.string.nickname)));
            return;
        }
        if (AppHelper.isEmpty(phone)) {
            ToastUtil.showToast(activity, String.format(getString(R.string.please_input_content),
                    getString(R.string.phone_num)));
            return;
        }
        // The entry is changed only after both checks pass, so a rejected submit leaves whiteList
        // as it was.
        whiteList.Name = nickname;
        whiteList.Tel = phone;
        if (isModify) {
            modifyWhiteList();
        } else {
            addWhiteList();
        }

    }

    private void addWhiteList() {
        new AddWhiteListRequest(activity, whiteList, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums n, String msg) {
                ToastUtil.showToast(activity, msg);
            }

            @Override
            public void onSuccess(List t) {
                ToastUtil.showToast(activity, getString(R.string.add_success));
                onBackClicked();
            }
        });
    }

    private void modifyWhiteList() {
        new ModifyWhiteListRequest(activity, whiteList, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums n, String msg) {
                ToastUtil.showToast(activity, msg);
            }

            @Override
            public void onSuccess(List t) {
                ToastUtil.showToast(activity, getString(R.string.modify_success));
                onBackClicked();
            }
        });
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        activity = this;
        app = (MyApplication) getApplication();
        app.addActivity(activity);
        addBottomLayout(R.layout.fragaty_setting_whitelist);
        whiteList = new WhiteList();
        // A missing flag keeps the field's default of false, so a launch with no extras opens in
        // add mode.
        isModify = getIntent().getBooleanExtra("isModify", isModify);
        WhiteList list = (WhiteList) getIntent().getSerializableExtra("whiteList");
        if (list != null) {
            whiteList = list;
        }
    }

    @Override
    public void onBackClicked() {
        app.removeActivity(activity);
    }

    @Override
    public void initData() {
        //部分控件初始化
        getBackButton();
        setCenterText(getString(R.string.white_list));
        rightText = showRightText();
        phoneEt = (EditText) findViewById(R.id.phone_whitle_et);
        nicknameEt = (EditText) findViewById(R.id.nickname_whitle_et);
        initHints();
        if (isModify) {
            phoneEt.setText(whiteList.Tel);
            nicknameEt.setText(whiteList.Name);
        }
    }

    @Override
    public void initView() {
        rightText.setOnClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // Only the right-hand title text, registered in initView, leads to submit; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.base_right_text:
                submit();
                break;
            default:
                break;
        }
    }

}
