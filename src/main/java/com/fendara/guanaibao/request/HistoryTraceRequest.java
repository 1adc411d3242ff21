/*
 * Requests the stored track of one device over a time span and returns it as a single raw point
 * string. The query is built from the History object's customer, device, map type and range
 * fields. AuthRetryRequest sends it and the anonymous ResponseCallback reads the Point field of
 * the first data element. An empty track is reported as NODATA. Server refusals and parse errors
 * go through onError to callback.onFailure, like the other requests in this package.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.History;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryTraceRequest {

    public HistoryTraceRequest(final Context context, History his, boolean showLoading, boolean cache, final NetCallback callback) {
        // %s formats a null field as the text "null", so an unset History field is sent literally
        // as null rather than failing.
        String api = String.format("http://api.tracking.example:8021/GetDateServices.asmx/GetDate?method=getHistoryMByMUtcNew&custid=%s&macid=%s&mapType=%s&from=%s&to=%s",
                his.custid, his.macid, his.mapType, his.from, his.to);

        AuthRetryRequest request = new AuthRetryRequest(context);
        request.send(api, showLoading, cache,false, new com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        List<Object> result = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first element is read. An empty data array throws here and is
                        // reported as DATA_ERROR, not as NODATA.
                        JSONObject objPoint = jsonArray.getJSONObject(0);
                        String value = objPoint.getString("Point");

                        if (TextUtils.isEmpty(value)) {
                            // Calls callback.onFailure directly rather than the handler's onError;
                            // the effect is the same, since onError only forwards.
                            callback.onFailure(NetworkReasonEnums.NODATA, context.getString(R.string.no_trace));
                        } else {
                            // The point string is passed through unparsed as the list's only
                            // element, so the caller must split it itself.
                            result.add(value);
                            callback.onSuccess(result);
                        }
                    } else {
                        String errorCode = jsonObject.getString("errorCode");
                        String msg = com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(msg)) {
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
