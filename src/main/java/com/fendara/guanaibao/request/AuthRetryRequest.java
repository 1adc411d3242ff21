/*
 * Extends the network library's BaseRequest so requests in this package carry the saved user's mds
 * value and a base URL chosen for each request. It also answers an expired-token reply by logging
 * in again and replaying the call. Callers pass a full URL or a parameter map to request or
 * requestWithParams. performRequest fills in the base URL and mds before handing off to
 * BaseRequest, and handleResponse receives the raw body. The caller's ResponseCallback gets either
 * the unchanged body through onResponse or a reason and message through onError. Reading success
 * and errorCode is left to each caller.
 */
package com.fendara.guanaibao.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calrolix.ffb.desnnetlib.net.BaseRequest;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback;
import com.calrolix.ffb.desnnetlib.service.Request;
import com.calrolix.ffb.desnnetlib.service.callback.RequestCallback;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.util.AppHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRetryRequest extends BaseRequest {
    public AuthRetryRequest(Context context) {
        super(context);
    }

    /**
     * Both defaults passed in are replaced. With no saved profile, mds stays empty and the full
     * default base is used. With a profile, a URL that already names the service page gets the
     * host root as its base instead.
     */
    @Override
    public void performRequest(Request<?> request, RequestCallback callback, String defaultBaseUrl, String defaultMds) {
        Userprofile userprofile = AppHelper.loadUserProfile(context);
        String mds = "";
        String baseUrl = "http://server.example:8021/GetDateServices.asmx/";
        if (userprofile != null) {
            mds = userprofile.mds;
            if (request.getUrl().contains("GetDateServices.asmx")) {
                baseUrl = "http://server.example:8021/";
            }
        }
        super.performRequest(request, callback, baseUrl, mds);
    }

    @Override
    public void handleResponse(String body, boolean dataFormat, ResponseCallback networkCallback, boolean cancelable, String url) {
        // dataFormat true forwards the body untouched. Only cancelable requests are parsed below;
        // in every other case the body reaches onResponse unchanged.
        if (dataFormat) {
            networkCallback.onResponse(body);
        } else if (cancelable) {
            JSONObject object;
            try {
                object = new JSONObject(body);
                // A success reply goes straight through. A failure is acted on only when errorCode
                // is "403"; any other code is forwarded so the caller can map it.
                if (object.getBoolean("success")) {
                    networkCallback.onResponse(body);
                } else {
                    String errorCode = object.getString("errorCode");
                    if(errorCode.equals("403")) {
                        // Token 失效，需重新登录后重试
                        Userprofile userprofile = AppHelper.loadUserProfile(context);
                        // Example: {"success":false,"errorCode":"403"} with a saved profile starts
                        // LoginRequest. Without a profile, the same body is forwarded and the
                        // caller reports the failure.
                        if (userprofile != null) {
                            new LoginRequest(context, userprofile, false, true, new NetCallback.NetworkCallback() {

                                @Override
                                public void onSuccess(List records) {
                                    // After a successful login the same URL is sent again through
                                    // this instance with the original callback. The second and
                                    // third arguments here are the caller's cancelable flag and
                                    // true.
                                    AuthRetryRequest.this.request(url, cancelable, true, false, networkCallback);
                                }

                                @Override
                                public void onFailure(NetworkReasonEnums reason, String msg) {
                                    // The caller hears of the login failure first, whatever the
                                    // reason. Only PWDERR also opens the registered login screen
                                    // and shows the wrong-credentials toast. It then finishes the
                                    // current Activity when the context is one.
                                    networkCallback.onError(reason, msg);
                                    switch (reason) {
                                        case PWDERR: {
                                            if (BaseRequest.getLoginActivityClass() != null) {
                                                Intent intent = new Intent(AuthRetryRequest.this.context, BaseRequest.getLoginActivityClass());
                                                AuthRetryRequest.this.context.startActivity(intent);
                                                ToastUtil.showToast(AuthRetryRequest.this.context, AuthRetryRequest.this.context.getString(R.string.userName_psw_erro));
                                                if (AuthRetryRequest.this.context instanceof Activity) {
                                                    ((Activity) AuthRetryRequest.this.context).finish();
                                                }
                                            }
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        } else {
                            networkCallback.onResponse(body);
                        }
                    } else {
                        networkCallback.onResponse(body);
                    }
                }
            } catch (JSONException e) {
                // A non-JSON body or a missing success or errorCode key ends here as DATA_ERROR.
                e.printStackTrace();
                networkCallback.onError(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
            }
        } else {
            networkCallback.onResponse(body);
        }
    }
}
