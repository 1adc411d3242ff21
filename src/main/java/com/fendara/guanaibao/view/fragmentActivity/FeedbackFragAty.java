/*
 * Sends free-text feedback. The submit button runs submitFeedback, which rejects blank input and
 * otherwise sends the text, passed through TimeFormatter.urlEncode, with FeedbackRequest.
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
import com.fendara.guanaibao.request.FeedbackRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.TimeFormatter;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.List;

/**
 * 意见反馈界面
 */
public class FeedbackFragAty extends BaseFragmentActivity implements View.OnClickListener {
    private FeedbackFragAty activity;
    private MyApplication app;
    private EditText feedbackEt;
    private Button submitButton;

    /**
     * Input is trimmed, so text made only of spaces counts as empty. On success the box is cleared
     * and the screen stays open for more feedback. On failure the server message is shown and the
     * text is kept for another try.
     */
    private void submitFeedback() {
        String content = feedbackEt.getText().toString().trim();
        if(AppHelper.isEmpty(content)) {
            ToastUtil.showToast(activity, getString(R.string.content_not_empty));
        } else {
            new FeedbackRequest(activity, TimeFormatter.urlEncode(content), true, false, new NetCallback.NetworkCallback() {
                @Override
                public void onFailure(NetworkReasonEnums reasonEnums, String message) {
                    ToastUtil.showToast(activity, message);
                }

                @Override
                public void onSuccess(List s) {
                    ToastUtil.showToast(activity, getString(R.string.thanks));
                    feedbackEt.setText("");
                }
            });
        }
    }

    /**
     * Registers with MyApplication, paired with removeActivity in onBackClicked. initData then
     * finds its views in the layout added here.
     */
    @Override
    public void initialize(Bundle savedInstanceState) {
        addBottomLayout(R.layout.fragaty_feedback);
        activity = this;
        app = (MyApplication) getApplication();
        app.addActivity(activity);
    }

    @Override
    public void onBackClicked() {
        app.removeActivity(activity);
    }

    @Override
    public void initData() {
        getBackButton();
        setCenterText(getString(R.string.str_feedback));
        feedbackEt = (EditText) findViewById(R.id.feedback_content);
        submitButton = (Button) findViewById(R.id.feedback_submit);
    }

    @Override
    public void initView() {
        submitButton.setOnClickListener(activity);
    }

    /**
     * Only the submit button is wired to this listener; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                submitFeedback();
                break;
            default:
                break;
        }
    }
}
