/*
 * Asks the server whether the given app version is current and reports the answer through the
 * caller's NetCallback. The constructor builds the query, hands it to an AuthRetryRequest, and the
 * anonymous ResponseCallback parses the reply. A true success flag leads into the data array. A
 * false one turns the server's errorCode into a readable message. Any parsing exception becomes a
 * data-format failure. Every failure goes through the handler's own onError, which only forwards
 * to callback.onFailure, so callers see a single failure channel.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppVersionRequest {

    /**
     * The quiet flag is used twice: it is passed on to send, and it decides whether an up-to-date
     * answer is only toasted or is reported to the caller as a failure.
     */
    public AppVersionRequest(final Context context, String osVersion, boolean showLoading, final boolean quiet, final NetCallback callback) {
        String api = "http://api.tracking.example/GetDateServices.asmx/getIsLastAppVersion?appName=xyGuanaibao&platform=android&version=" + osVersion;

        AuthRetryRequest request = new AuthRetryRequest(context);
        request.send(api, showLoading, quiet, false,new com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getBoolean throws when "success" is missing, so such a reply lands in the
                    // catch block as DATA_ERROR.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int len = jsonArray.length();
                        List<Object> newests = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            JSONObject object = (JSONObject) jsonArray.opt(i);
                            LogUtil.d("=GetIsLastAppVersion=", object + "");
                            // A value of 0 takes the soft_update_no path. If quiet is false, the
                            // caller's callback is never invoked for that entry and only a toast
                            // appears. Any other value is read as an available download.
                            if (object.getInt("isLastest") == 0) {
                                if (!quiet)
                                    ToastUtil.showToast(context, context.getString(R.string.soft_update_no));
                                else
                                    onError(NetworkReasonEnums.NODATA, context.getString(R.string.soft_update_no));
                            } else {
                                String downPath = object.getString("downloadUrl");
                                newests.add(downPath);
                                // This call sits inside the loop, so it fires once per non-zero
                                // entry with the list built so far. With two such entries, the
                                // caller gets a list of one URL, then the same list holding two.
                                callback.onSuccess(newests);
                            }
                        }
                    } else {
                        String errorCode = jsonObject.getString("errorCode");
                        String msg = com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(msg)) {
                            // Used when ErrorCodeUtil knows no message for the code: the generic
                            // get-failed text is filled with the please-try-again text.
                            msg = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        onError(NetworkReasonEnums.RETURNFALSE, msg);
                    }
                } catch (Exception e) {
                    onError(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkReasonEnums reason, String errorMsg) {
                callback.onFailure(reason, errorMsg);
            }
        });

    }
}
