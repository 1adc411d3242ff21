/*
 * Loads the logged-in user's account details and merges them into the locally stored profile. The
 * request has no parameters beyond the method name and is sent through AuthRetryRequest. On a true
 * success flag, the anonymous ResponseCallback reads four fields from the data object. It copies
 * them onto the profile loaded from AppHelper, saves that profile and returns it. Server refusals
 * are mapped from errorCode to a message, parse errors become DATA_ERROR, and both are passed to
 * callback.onFailure.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoRequest {

    public UserInfoRequest(final Context context, boolean showLoading, boolean cache, final NetCallback callback) {
        String api = "http://api.tracking.example:8021/GetDateServices.asmx/GetDate?method=GetUserInfo";

        AuthRetryRequest request = new AuthRetryRequest(context);
        request.send(api, showLoading, cache, false,new com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Here data is a single object, not an array as in the list requests.
                        JSONObject object = jsonObject.getJSONObject("data");
                        UserprofileDao userprofileDao = UserprofileDao.getInstance(context);
                        Userprofile userProfile = AppHelper.loadUserProfile(context);
                        // All four getString calls throw on a missing key. They run before any
                        // profile field is changed, so an incomplete reply leaves the stored
                        // profile untouched.
                        String username = object.getString("UserName");
                        String userpic = object.getString("UserPic");
                        String birth = object.getString("Birthday");
                        String accountId = object.getString("Id");
                        // The server's UserName is stored as the nickname, not as the login
                        // username.
                        userProfile.nickname = username;

                        // The picture is replaced only when the new value is non-empty by
                        // AppHelper.isEmpty. The other fields are overwritten unconditionally.
                        if (!AppHelper.isEmpty(userpic))
                            userProfile.userpic = userpic;
                        userProfile.birthday = birth;
                        userProfile.accountid = accountId;
                        userprofileDao.saveUserprofile(userProfile);

                        List<Object> results = new ArrayList<>();
                        // The caller receives the same profile object that was just saved.
                        results.add(userProfile);
                        callback.onSuccess(results);
                    } else {
                        String errorCode = jsonObject.getString("errorCode");
                        String msg = com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(msg)) {
                            // Fallback text when the code has no known message.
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
