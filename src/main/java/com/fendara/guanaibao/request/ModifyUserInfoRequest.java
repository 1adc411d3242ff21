/*
 * Saves a user's profile. The nickname, birthday, account id and an optional picture file go into
 * one form parameter map with the ModifyUserInfo method and are posted through AuthRetryRequest.
 * The JSON reply is mapped onto the caller's NetCallback, with an empty list on success and a
 * reason and message on failure. All the work happens in the constructor.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ModifyUserInfoRequest {
    /**
     * 修改用户信息
     *
     * @param context
     * @param userprofile
     */
    public ModifyUserInfoRequest(final Context context, Userprofile userprofile, boolean cancelable, boolean cache, final NetCallback callback) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("method", "ModifyUserInfo");
        params.put("UserName", userprofile.nickname);
        // A missing or empty birthday is normalized to "" so the key is always present, while
        // UserName is put in as given.
        params.put("Birthday", AppHelper.isEmpty(userprofile.birthday) ? "" : userprofile.birthday);
        // Gender is always sent as "0"; no field of the Userprofile argument affects it.
        params.put("Gender", "0");
        params.put("Id", userprofile.accountid);
        // As with the birthday, FileData is always present: an empty string when there is no
        // picture path, or a File built from the local path.
        if (AppHelper.isEmpty(userprofile.userpic)) {
            params.put("FileData", "");
        } else {
            File file = new File(userprofile.userpic);
            params.put("FileData", file);
        }

        new AuthRetryRequest(context).post("http://vipapi.tracker.example:8021/GetDateServices.asmx/GetDate", params, cancelable, cache, false, new ResponseCallback() {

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
                        // Nothing from the reply beyond the success flag is read; the list passed
                        // on is new and empty every time.
                        callback.onSuccess(data);
                    } else {
                        String code = rootObj.getString("errorCode");
                        String message = ErrorCodeUtil.getErrorMessage(context, code);
                        if (TextUtils.isEmpty(message)) {
                            message = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        // A server rejection is routed through this callback's own onFailure as
                        // RETURNFALSE.
                        onFailure(NetworkReasonEnums.RETURNFALSE, message);
                    }
                } catch (Exception e) {
                    // Also catches a reply lacking success or errorCode; the stack trace is
                    // printed only after the caller has been notified.
                    onFailure(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
                    e.printStackTrace();
                }
            }
        });

    }
}
