/*
 * Changes one stored family phone number. The new Name and Tel are packed into a small JSON
 * object, which is serialized to a string and sent as the Data form field along with the
 * ModifyFamilyNumber method, the baby id and the entry's id. The request is posted through
 * AuthRetryRequest, and the JSON reply is mapped onto the caller's NetCallback, with an empty list
 * on success.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.FamilyNumber;
import com.fendara.guanaibao.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyFamilyNumberRequest {
  /**
   * 修改亲属号码
   * 
   * @param context
   * @param familyNumber family number
   */
  public ModifyFamilyNumberRequest(final Context context, FamilyNumber familyNumber, boolean cancelable, boolean cache,
      final NetCallback callback) {
    // With org.json, putting a null Name or Tel leaves that key out of the object instead of
    // writing null, so Data can arrive as {} or with a single key.
    JSONObject nodeObj = new JSONObject();
    try {
      nodeObj.put("Name", familyNumber.Name);
      nodeObj.put("Tel", familyNumber.Tel);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HashMap<String, Object> params = new HashMap<>();
    params.put("method", "ModifyFamilyNumber");
    // Data travels as a JSON string inside an ordinary form field, for example
    // {"Name":"Mom","Tel":"123"}.
    params.put("Data", nodeObj.toString());
    // The baby id is read from AppHelper's stored state, not from the familyNumber argument, so
    // that state must already hold the intended baby before this runs.
    params.put("BabyId", AppHelper.getBabyId(context));
    params.put("FamilyNumberId", familyNumber.Id);

    new AuthRetryRequest(context).post("http://vipapi.tracker.example:8021/GetDateServices.asmx/GetDate", params,
        cancelable, cache, false,
        new ResponseCallback() {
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
                // Server rejections go through this callback's own onFailure as RETURNFALSE, so
                // the caller sees them as it sees network failures.
                onFailure(NetworkReasonEnums.RETURNFALSE, message);
              }
            } catch (Exception e) {
              onFailure(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
              e.printStackTrace();
            }
          }
        });
  }




}
