/*
 * Loads the fence ranges defined for one device and returns them as Fence objects. The constructor
 * builds a GetPetFenceRange query from the mac and map type and sends it through AuthRetryRequest.
 * The anonymous ResponseCallback parses each data element separately with Gson. It then stamps the
 * request's own mac and map type onto every fence. Server refusals are mapped from errorCode to a
 * message, parse exceptions become DATA_ERROR, and both reach callback.onFailure through onError.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Fence;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenceRangeRequest {

    /**
     * mac and mapType are final because the response handler reads them later, after the reply
     * arrives.
     */
    public FenceRangeRequest(final Context context, final String mac, final String mapType, boolean showLoading, boolean cache, final NetCallback callback) {

        String api = "http://api.tracking.example:8021/GetDateServices.asmx/GetDate?method=GetPetFenceRange&macid=" + mac + "&mapType=" + mapType;
        AuthRetryRequest request = new AuthRetryRequest(context);
        request.send(api, showLoading, cache,false, new com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<Fence> fences = new ArrayList<>();
                        // An empty data array produces an empty list, which is still delivered
                        // through onSuccess.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Gson gson = new Gson();
                            Type responseType = new TypeToken<Fence>() {
                            }.getType();
                            Fence fence = gson.fromJson(object.toString(), responseType);
                            // These two assignments overwrite whatever Gson filled in. Every fence
                            // therefore carries exactly the identifiers it was requested with,
                            // whatever the server returned for them.
                            fence.macid = mac;
                            fence.mapType = mapType;
                            fences.add(fence);
                        }
                        callback.onSuccess(fences);
                    } else {
                        // A failure reply without errorCode makes getString throw, turning it into
                        // DATA_ERROR.
                        String errorCode = jsonObject.getString("errorCode");
                        String msg = com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(msg)) {
                            // When the code has no known message, the get-failed template is
                            // filled with the please-try-again text.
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
