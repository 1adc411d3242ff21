/*
 * Fetches the alarm list for one device and hands it to a NetCallback as Alarm objects. The URL
 * carries the macid, a minimum time and a map type, and AuthRetryRequest.requestThreeMethList
 * performs the call. On success, Gson converts each element of the reply's data array into an
 * Alarm, in array order. Failures from the server, the parse or the transport all reach onFailure.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.RequestCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Alarm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取报警列表
 */

public class GetAlarmListRequest {

    /**
     * mMinTime and mMapType are appended verbatim; no formatting or encoding is applied here.
     */
    public GetAlarmListRequest(final Context context, String mMacid, String mMinTime, String mMapType, boolean showLoading, boolean canceledOnTouchOutside, final NetCallback callback) {

        String url = "http://data.tracker.example:8021/GetDateServices.asmx/GetDate" +
                "?method=GetAlarmListGAB" +
                "&macid="
                +mMacid+
                "&minTime="+ mMinTime
                +"&mapType="+ mMapType;

        AuthRetryRequest request = new AuthRetryRequest(context);
        request.requestThreeMethList(url, showLoading, canceledOnTouchOutside, false, new RequestCallback() {

            @Override
            public void onResponse(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    boolean success = jsonObject.getBoolean("success");
                    if(success){

                        // getJSONArray throws if data is missing or not an array, which the catch
                        // reports as DATA_ERROR; an empty array gives an empty list.
                        JSONArray data = jsonObject.getJSONArray("data");
                        List<Alarm> alarms = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            // A fresh Gson and TypeToken are created for each element; the round
                            // trip through toString lets org.json objects feed Gson.
                            Gson gson = new Gson();
                            Type type = new TypeToken<Alarm>() {}.getType();
                            Alarm alarm = gson.fromJson(object.toString(), type);
                            alarms.add(alarm);
                        }
                        // The whole list is delivered at once; if one element fails to convert,
                        // nothing is delivered and DATA_ERROR is raised.
                        callback.onSuccess(alarms);
                    } else {
                        String errorCode = jsonObject.getString("errorCode");
                        String errorInfo = ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(errorInfo)) {
                            errorInfo = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        onError(NetworkReasonEnums.RETURNFALSE, errorInfo);
                    }
                } catch (Exception e) {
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
