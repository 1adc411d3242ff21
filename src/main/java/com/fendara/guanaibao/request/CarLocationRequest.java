/*
 * Fetches the newest position of one device and delivers it as a list of NewestLoc objects. The
 * URL carries the device's Macid and the map type. AuthRetryRequest sends it and the anonymous
 * ResponseCallback parses the reply. Gson reads the whole envelope into Result<List<NewestLoc>> to
 * get the success flag and data. A second org.json parse is kept only to pull errorCode on
 * failure. Parse errors and server refusals both end in callback.onFailure through the handler's
 * onError.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.entity.Result;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.NewestLoc;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取设备最新位置
 */
public class CarLocationRequest {

        public CarLocationRequest(final Context context, BabyInfo baby, String mapType, boolean showLoading, boolean cache, final NetCallback callback ){
            // baby.Macid is read here, so a null baby throws NullPointerException in the
            // constructor, before any request is sent.
            String api = "http://api.tracking.example:8021/GetDateServices.asmx/GetDate?method=GetCarLocationGAB&macid=" + baby.Macid + "&mapType=" + mapType + "&option=cn";
            AuthRetryRequest request = new AuthRetryRequest(context);
            request.send(api, showLoading, cache, false,new com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback() {
                @Override
                public void onResponse(String json) {
                    try {
                        Gson gson = new Gson();
                        Type responseType = new TypeToken<Result<List<NewestLoc>>>() {
                        }.getType();
                        Result<List<NewestLoc>> response = gson.fromJson(json, responseType);
                        // Parsed again with org.json because the failure branch reads errorCode
                        // from it. A body that org.json rejects throws here and is reported as
                        // DATA_ERROR even if Gson accepted it.
                        JSONObject jsonObject = new JSONObject(json);
                        if (response.success) {
                            List<Object> result = new ArrayList<>();
                            // ArrayList.addAll throws on a null collection, so a successful reply
                            // without a data field falls into the catch as DATA_ERROR rather than
                            // giving an empty list.
                            result.addAll(response.data);
                            callback.onSuccess(result);
                        } else {
                            String errorCode = jsonObject.getString("errorCode");
                            String msg = com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil.getErrorMessage(context, errorCode);
                            if (TextUtils.isEmpty(msg)) {
                                // Fallback when the error code has no known message: the
                                // get-failed template filled with the please-try-again text.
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
