/*
 * Updates one white-list entry of the current baby on the server. The entry's Name and Tel are
 * wrapped in a JSON object and sent as the Data parameter, along with the stored baby id and the
 * entry's Id. AuthRetryRequest sends it and may renew the login first. The reply decides between
 * an empty success list and a failure with a localized message.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.WhiteList;
import com.fendara.guanaibao.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyWhiteListRequest {
    public ModifyWhiteListRequest(final Context context, WhiteList whiteList, boolean showProgress, boolean cancelable,
                                  final NetCallback callback) {
        // Data carries only Name and Tel; the entry's Id travels separately as WhiteListId.
        JSONObject formatJson = new JSONObject();
        try {
            formatJson.put("Name", whiteList.Name);
            formatJson.put("Tel", whiteList.Tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = "http://server.example:8021/GetDateServices.asmx/GetDate";

        HashMap params = new HashMap<>();
        params.put("method", "ModifyWhiteList");
        params.put("Data", formatJson.toString());
        // The baby id is read from AppHelper at send time, so it is whichever baby was last stored
        // there.
        params.put("BabyId", AppHelper.getBabyId(context));
        params.put("WhiteListId", whiteList.Id);

        AuthRetryRequest authRetryRequest = new AuthRetryRequest(context);
        authRetryRequest.requestWithParams(url, params, showProgress, cancelable, false, new ResponseCallback() {

            @Override
            public void onError(NetworkReasonEnums reason, String msg) {
                callback.onFailure(reason, msg);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // success true gives an empty list. A missing success key throws and becomes
                    // DATA_ERROR in the catch.
                    if (json.getBoolean("success")) {
                        List list = new ArrayList();
                        callback.onSuccess(list);
                    } else {
                        String errorCode = json.getString("errorCode");
                        String errorDesc = ErrorCodeUtil.getErrorMessage(context, errorCode);
                        // With no localized text for the code, the generic failure string filled
                        // with the try-again string is used.
                        if (TextUtils.isEmpty(errorDesc)) {
                            errorDesc = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        // The anonymous onError forwards this to callback.onFailure as
                        // RETURNFALSE.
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
