/*
 * Sends a location command for one baby, identified by the BabyInfo's Id, through
 * AuthRetryRequest, and reports whether the server accepted it. Unlike the delete requests, the id
 * comes from the argument and not from AppHelper. The caller receives an empty list on success. On
 * failure it gets RETURNFALSE with a localized message or DATA_ERROR for an unreadable reply.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendLocationCmdRequest {
    public SendLocationCmdRequest(final Context context, BabyInfo babyInfo, boolean showProgress, boolean cancelable,
                                    final NetCallback callback) {
        // The id is appended as its plain string form with no encoding.
        String url = "http://server.example:8021/GetDateServices.asmx/GetDate?method=SendLocationCmd&"
                + "BabyId=" + babyInfo.Id;

        AuthRetryRequest authRetryRequest = new AuthRetryRequest(context);
        authRetryRequest.request(url, showProgress, cancelable, false, new ResponseCallback() {

            @Override
            public void onError(NetworkReasonEnums reason, String msg) {
                callback.onFailure(reason, msg);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only the success flag is read; any data in the reply is not passed on. A
                    // missing success key throws and ends in the catch.
                    if (json.getBoolean("success")) {
                        List list = new ArrayList();
                        callback.onSuccess(list);
                    } else {
                        String errorCode = json.getString("errorCode");
                        String errorDesc = ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(errorDesc)) {
                            // Unknown error codes fall back to the generic failure text with the
                            // try-again text inserted.
                            errorDesc = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        onError(NetworkReasonEnums.RETURNFALSE, errorDesc);
                    }
                } catch (Exception e) {
                    onError(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
                    e.printStackTrace();
                }
            }
        });
    }
}
