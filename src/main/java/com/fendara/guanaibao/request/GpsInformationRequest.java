/*
 * Sends one field change for the device given by macid as a GET whose query holds all three values
 * URL-encoded, then turns the JSON reply into a call on the caller's NetCallback. A true success
 * flag yields onSuccess(null); a false flag, an unreadable body or a transport failure all end in
 * onFailure.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.HttpRequest;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GpsInformationRequest {

  /**
   * 修改设备信息
   * 
   * @param context
   * @param macid
   * @param fieldName
   * @param fieldValue
   */
  public static void modifyGpsInformation(final Context context, String macid, String fieldName, String fieldValue,
      final NetCallback callback) {
    String url = null;
    try {
      // UTF-8 encoding keeps characters such as & or = in a value from splitting the query, so
      // "a&b" is sent as "a%26b".
      url =
          "/GetDate?method=modifyGpsInformation&macid=" + URLEncoder.encode(macid, "UTF-8") + "&fieldName="
              + URLEncoder.encode(fieldName, "UTF-8") + "&fieldValue="
              + URLEncoder.encode(fieldValue, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    HttpRequest client = new HttpRequest(context);
    client.get(url, true, false, false, new ResponseCallback() {

      @Override
      public void onFailure(NetworkReasonEnums reason, String desc) {
        callback.onFailure(reason, desc);
      }

      @Override
      public void onResponse(String json) {
        try {
          JSONObject rootObj = new JSONObject(json);
          if (rootObj.getBoolean("success")) {
            callback.onSuccess(null);
          } else {
            String code = rootObj.getString("errorCode");
            String message = ErrorCodeUtil.getErrorMessage(context, code);
            // An error code that ErrorCodeUtil has no text for gives an empty message, so a
            // generic one is built by formatting str_get_fail with str_please_try_again as its
            // argument.
            if (TextUtils.isEmpty(message)) {
              message =
                  String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
            }
            onFailure(NetworkReasonEnums.RETURNFALSE, message);
          }
        } catch (Exception e) {
          // Any exception lands here, including a body that is not JSON or lacks the success or
          // errorCode key, and is reported as DATA_ERROR.
          onFailure(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
          e.printStackTrace();
        }
      }
    });
  }

}
