/*
 * Downloads one device's travel history and turns it into a list of CarInfo points. The static
 * request method builds a getOneHistoryTravel query from the device, time range, map type and
 * playLBS flag, then sends it through AuthRetryRequest. When the reply arrives, parsing moves to a
 * new thread that splits the Point string into records and fields. The finished list goes to
 * callback.onSuccess. Any parse failure becomes DATA_ERROR. Network failures are forwarded
 * unchanged through onError.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.CarInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryTravelLoader {
    /**
     * userName is not sent to the server. It is copied into every CarInfo that is built.
     */
    public static void request(final Context context, final String macid, final String userName, long from, long to, String mapType, final boolean playLBS,
                               boolean hideLoading, final NetCallback callback) {

        // from and to are appended as plain long values and playLBS as true or false.
        String api = "/GetDate?method=getOneHistoryTravel&macid=" + macid + "&mapType=" + mapType + "&from=" + from + "&to=" + to + "&playLBS=" + playLBS;
        AuthRetryRequest request = new AuthRetryRequest(context);
        // Unlike the other requests, the second argument is fixed at true and the caller's
        // hideLoading flag is inverted into the third position.
        request.send(api, true, !hideLoading, false, new com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback() {
            @Override
            public void onResponse(String json) {

                // Parsing runs on a new thread, so onSuccess and onFailure for this path are
                // called on that background thread, not on the thread that delivered onResponse.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        List<Object> results = new ArrayList<>();
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            // The success flag is never read. A reply with no data array throws
                            // here and ends as DATA_ERROR.
                            JSONArray data = jsonObj.getJSONArray("data");
                            JSONObject jsonObject = data.getJSONObject(0);
                            String point = jsonObject.getString("Point");
                            if (!TextUtils.isEmpty(point)) {
                                if (!TextUtils.isEmpty(point.substring(0, point.length()))) {
                                    // 点之间以分号分隔，点内字段以逗号分隔
                                    String latlngs[] = point.substring(0, point.length()).split(";");
                                    for (int i = 0; i < latlngs.length; i++) {
                                        CarInfo info = new CarInfo();
                                        info.setUserName(userName);
                                        // Fields are longitude, latitude, time, speed, heading,
                                        // signal type and optional power. For example,
                                        // "1.5,2.5,100,3.456,90,1,80" gives lng 1.5, lat 2.5, time
                                        // 100, speed 3.46km/h, heading 90, signal 1 and power 80.
                                        String gps[] = latlngs[i].split(",");
                                        info.setLat(Double.valueOf(gps[1]));
                                        info.setLng(Double.valueOf(gps[0]));
                                        // The same time field fills both the device time and the
                                        // server time.
                                        info.setDatetime(Long.valueOf(gps[2]));
                                        info.setServerTime(Long.valueOf(gps[2]));

                                        String power = "0";
                                        try {
                                            // A record with only six fields throws
                                            // ArrayIndexOutOfBoundsException here. It is
                                            // swallowed, so power stays "0". Fewer than six fields
                                            // still fails below and aborts the whole list.
                                            power = gps[6];
                                        } catch (Exception e) {
                                        }

                                        info.setElectric(power);
                                        info.setSignalType(gps[5]);
                                        // "#0.00" keeps at least one integer digit and exactly two
                                        // decimals, so a speed of 0.5 becomes "0.50km/h".
                                        info.setSu(new DecimalFormat("#0.00").format(Double.parseDouble(gps[3])) + "km/h");
                                        info.setHangxiang(Float.valueOf(gps[4]));
                                        results.add(info);
                                    }
                                    callback.onSuccess(results);
                                } else {
                                    onError(NetworkReasonEnums.NODATA, context.getString(R.string.str_no_data));
                                }
                            } else {
                                onError(NetworkReasonEnums.NODATA, context.getString(R.string.str_no_data));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A single malformed record discards every point already parsed; no
                            // partial list is delivered.
                            callback.onFailure(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
                        }
                    }
                }).start();
            }

            @Override
            public void onError(NetworkReasonEnums reason, String errorMsg) {
                callback.onFailure(reason, errorMsg);
            }
        });


    }


}
