/*
 * Adds one whitelist entry, a Name and Tel pair, for the currently selected baby. The constructor
 * does everything: it builds the JSON Data string and sends it, with the method name and the baby
 * id from AppHelper, through AuthRetryRequest.requestList. The anonymous RequestCallback turns the
 * reply into onSuccess(null) or onFailure on the caller's NetCallback.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.RequestCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.WhiteList;
import com.fendara.guanaibao.util.AppHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增白名单
 */

public class AddWhiteListRequest {

    /**
     * mWhiteList must be non-null; nothing is stored on the instance, so it serves only to fire
     * the request.
     */
    public AddWhiteListRequest(final Context context, WhiteList mWhiteList, boolean showLoading, boolean canceledOnTouchOutside, final NetCallback callback) {

        JSONObject object = new JSONObject();
        try {
            object.put("Name",mWhiteList.Name);
            object.put("Tel",mWhiteList.Tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("method","AddWhiteList");
        // Data carries the entry as a JSON string inside the parameter map rather than in a query
        // string.
        params.put("Data",object.toString());
        params.put("BabyId", AppHelper.getBabyId(context));

        AuthRetryRequest request = new AuthRetryRequest(context);
        request.requestList("http://data.tracker.example:8021/GetDateServices.asmx/GetDate", params,showLoading, canceledOnTouchOutside, false, new RequestCallback() {
            @Override
            public void onResponse(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // A reply of {"success":true} is enough for success; no other field is read on
                    // that branch.
                    boolean success = jsonObject.getBoolean("success");
                    if(success){

                        callback.onSuccess(null);
                    } else {
                        String errorCode = jsonObject.getString("errorCode");
                        String errorInfo = ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(errorInfo)) {
                            errorInfo = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        onError(NetworkReasonEnums.RETURNFALSE, errorInfo);
                    }
                } catch (Exception e) {
                    // This is reached for malformed JSON, absent keys, or an exception thrown from
                    // callback.onSuccess, which then also sees onFailure.
                    onError(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkReasonEnums reason, String msg) {

                callback.onFailure(reason,msg);
            }
        });
    }
}
