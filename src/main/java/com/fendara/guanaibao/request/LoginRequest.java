/*
 * Logs a user in with the stored username and password and records the session on success. The
 * constructor derives a push id, builds the loginSystem query and sends it through
 * AuthRetryRequest. On a true success flag the anonymous ResponseCallback copies mds and id into
 * the given profile, saves the push id and the profile, and re-reports the push id. It then
 * returns the login id. On failure only a wrong-credentials message is kept as PWDERR; everything
 * else becomes a generic RETURNFALSE.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.dao.UserprofileDao;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginRequest {

    public LoginRequest(final Context context, final Userprofile userProfile, boolean showLoading, boolean cache, final NetCallback callback) {

        // Computed once and used twice: URL-encoded in the query, and saved on success. The raw
        // username follows the fixed prefix.
        final String pushId = "V4.GuanAiBao." + userProfile.username;
        // The username, password and push id go through TimeFormatter.urlEncode. All other
        // parameters are fixed text.
        String api = "http://api.tracking.example:8021/GetDateServices.asmx/loginSystem?" +
                "LoginName=" + TimeFormatter.urlEncode(userProfile.username) + "&LoginPassword=" + TimeFormatter.urlEncode(userProfile.pwd) + "&LoginType=ENTERPRISE&" +
                "language=cn&ISMD5=0&timeZone=8&apply=APP&loginUrl=&" +
                "PushID=" + TimeFormatter.urlEncode(pushId);


        AuthRetryRequest request = new AuthRetryRequest(context);
        request.send(api, showLoading, cache, false,new com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        UserprofileDao userprofileDao = UserprofileDao.getInstance(context);
                        String mds = jsonObject.getString("mds");
                        // Both fields are read before the profile is touched, so a reply missing
                        // either leaves userProfile unchanged and ends as DATA_ERROR.
                        String loginid = jsonObject.getString("id");
                        // 保存id和mds到userprofile
                        userProfile.mds = mds;
                        userProfile.loginid = loginid;
                        // 保存push id
                        AppHelper.savePushId(context, pushId);

                        // The caller's own Userprofile object is changed in place and then saved,
                        // so the caller also sees the new mds and loginid.
                        userprofileDao.saveUserprofile(userProfile);
                        List<Object> results = new ArrayList<>();
                        // The single list element is the login id string.
                        results.add(loginid);
                        // 登录成功，重新上报pushid
                        AppHelper.getInstance().sendPushId(context);
                        callback.onSuccess(results);
                    } else {
                        String errorCode = jsonObject.getString("errorCode");
                        String msg = com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil.getErrorMessage(context, errorCode);
                        // Only a message exactly equal to the username_or_pwd_error string becomes
                        // PWDERR. Every other code, even one with a known message, is replaced by
                        // the generic get-failed text.
                        if (!TextUtils.isEmpty(msg) && msg.equals(context.getString(R.string.username_or_pwd_error))) {
                            onError(NetworkReasonEnums.PWDERR, msg);
                        } else {
                            msg = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                            onError(NetworkReasonEnums.RETURNFALSE, msg);
                        }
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
