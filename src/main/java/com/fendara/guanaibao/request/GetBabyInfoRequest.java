/*
 * Fetches details of the currently selected baby and delivers them as a one-element list of
 * BabyInfo. The baby id from AppHelper goes into the GetBabyInfo query, which
 * AuthRetryRequest.requestThreeMethList sends. On success, Gson maps the reply's data object into
 * a BabyInfo. Server refusals, parse errors and transport failures all go to onFailure.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.RequestCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.util.AppHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取宝贝信息
 */

public class GetBabyInfoRequest {

    public GetBabyInfoRequest(final Context context, boolean showLoading, boolean canceledOnTouchOutside, final NetCallback callback) {

        // The baby asked for is always the one AppHelper has stored, never a caller-supplied id.
        String url = "http://data.tracker.example:8021/GetDateServices.asmx/GetDate" + "?method=GetBabyInfo&BabyId="
                +AppHelper.getBabyId(context);

        AuthRetryRequest request = new AuthRetryRequest(context);
        request.requestThreeMethList(url, showLoading, canceledOnTouchOutside, false, new RequestCallback() {

            @Override
            public void onResponse(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    boolean success = jsonObject.getBoolean("success");
                    if(success){

                        List<BabyInfo> babyInfoList = new ArrayList<>();
                        // Here data is a single object, not an array; getJSONObject throws on an
                        // array or a missing key, which ends in DATA_ERROR.
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        Type type = new TypeToken<BabyInfo>() {}.getType();
                        BabyInfo babyInfo = gson.fromJson(data.toString(), type);
                        // Wrapping the result in a list gives callers exactly one element on every
                        // success.
                        babyInfoList.add(babyInfo);

                        callback.onSuccess(babyInfoList);
                    } else {
                        // errorCode is required on a false reply; without it the failure is
                        // reported as DATA_ERROR.
                        String errorCode = jsonObject.getString("errorCode");
                        String errorInfo = ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(errorInfo)) {
                            errorInfo = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        onError(NetworkReasonEnums.RETURNFALSE, errorInfo);
                    }
                } catch (Exception e) {
                    // This is also reached if callback.onSuccess throws, so a caller can see
                    // onFailure after its own success handler ran.
                    onError(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkReasonEnums reason, String msg) {

                callback.onFailure(reason, msg);
            }
        });
    }
}
