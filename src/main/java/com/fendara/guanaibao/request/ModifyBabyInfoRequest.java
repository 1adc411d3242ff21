/*
 * Sends a baby's whole profile (name, birthday, gender, height, weight, phone, id and description)
 * as query parameters of one GET through AuthRetryRequest, then maps the JSON reply onto the
 * caller's NetCallback. Every field passes through encode, so a field of any type can be sent.
 * Success gives the callback an empty list; rejections and unreadable replies go to onFailure.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ModifyBabyInfoRequest {
  /**
   * 修改宝贝资料
   * 
   * @param context
   * @param baby info
   */
  public ModifyBabyInfoRequest(final Context context, BabyInfo baby, boolean cancelable, boolean cache,
      final NetCallback callback) {
    // All eight parameters are sent every time, so the server receives the full profile rather
    // than only the changed fields.
    String url =
        "http://vipapi.tracker.example:8021/GetDateServices.asmx/GetDate" + "?method=ModifyBabyInfo" + "&BabyName="
            + encode(baby.BabyName) + "&Birthday=" + encode(baby.Birthday) + "&Gender="
            + encode(baby.Gender) + "&Height=" + encode(baby.Height) + "&Weight=" + encode(baby.Weight) + "&Phone="
            + encode(baby.Phone) + "&BabyId=" + encode(baby.Id) + "&Description=" + encode(baby.Description);

    new AuthRetryRequest(context).get(url, cancelable, cache, false, new ResponseCallback() {
      @Override
      public void onFailure(NetworkReasonEnums reason, String desc) {
        callback.onFailure(reason, desc);
      }

      @Override
      public void onResponse(String json) {
        try {
          JSONObject rootObj = new JSONObject(json);
          if (rootObj.getBoolean("success")) {
            ArrayList data = new ArrayList();
            callback.onSuccess(data);
          } else {
            String code = rootObj.getString("errorCode");
            String message = ErrorCodeUtil.getErrorMessage(context, code);
            if (TextUtils.isEmpty(message)) {
              message =
                  String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
            }
            onFailure(NetworkReasonEnums.RETURNFALSE, message);
          }
        } catch (Exception e) {
          onFailure(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
          e.printStackTrace();
        }
      }
    });

  }

  /**
   * Turns any value into its String.valueOf text and URL-encodes it as UTF-8; a height of 95.5
   * becomes "95.5" and a name "A B" becomes "A+B".
   */
  private static String encode(Object value) {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return "";
    }
  }

}
