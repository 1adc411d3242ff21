/*
 * Downloads every baby on the account, caches them through BabyInfoDao, and settles which baby is
 * selected. On success, the caller's NetCallback is registered in CallbackRegistry under the
 * context's class name, and the data array is parsed into BabyInfo objects. The stored baby id is
 * kept if it matches an entry; otherwise it is replaced by the first entry. Results go out through
 * registry.notifyListeners rather than the callback directly, while failures go straight to
 * callback.onFailure.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.RequestCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.callback.CallbackRegistry;
import com.fendara.guanaibao.util.AppHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取幼儿列表
 */

public class GetBabyListRequest {

    /**
     * No id is passed in; the current selection is read from AppHelper and written back to it as a
     * side effect.
     */
    public GetBabyListRequest(final Context context, boolean showLoading, boolean canceledOnTouchOutside, final NetCallback callback) {

        String url = "http://data.tracker.example:8021/GetDateServices.asmx/GetDate" +
                "?method=GetBabyList";

        AuthRetryRequest request = new AuthRetryRequest(context);
        request.requestThreeMethList(url, showLoading, canceledOnTouchOutside, false, new RequestCallback() {

            @Override
            public void onResponse(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    boolean success = jsonObject.getBoolean("success");
                    if (success) {

                        CallbackRegistry registry = CallbackRegistry.getInstance(context);
                        // Registration happens only on a successful reply and before parsing, so
                        // the callback stays registered even if parsing then fails.
                        registry.addListener(context.getClass().getName(), callback);

                        JSONArray data = jsonObject.getJSONArray("data");

                        String selId = AppHelper.getBabyId(context);
                        BabyInfo selInfo = new BabyInfo();
                        boolean selIdIsEmpty = true;

                        List<BabyInfo> babyInfoList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);

                            Gson gson = new Gson();
                            Type type = new TypeToken<BabyInfo>() {
                            }.getType();
                            BabyInfo babyInfo = gson.fromJson(object.toString(), type);

                            // A match keeps the current selection; with duplicate ids the last
                            // matching entry wins, because the loop keeps overwriting selInfo.
                            if(!AppHelper.isEmpty(selId) && selId.equals(babyInfo.Id)){
                                selIdIsEmpty = false;
                                selInfo = babyInfo;
                            }
                            babyInfoList.add(babyInfo);
                        }
                        //写入本地表
                        BabyInfoDao babyInfoDao = BabyInfoDao.getInstance(context);
                        // The cache is written with the full list before any change to the
                        // selection.
                        babyInfoDao.insertAllBabyInfo(babyInfoList);

                        // For example, stored id B with list [A, B] keeps B, and stored id C with
                        // [A, B] switches to A. An empty list saves nothing, and listeners receive
                        // the empty list.
                        if(selIdIsEmpty){
                            if(babyInfoList.size()==0){

                                registry.notifyListeners(babyInfoList);
                                return;
                            }
                            selInfo = babyInfoList.get(0);
                        }
                        // This is saved even when unchanged, so after this line the stored id
                        // names an entry of the list just received.
                        AppHelper.saveBabyId(context, selInfo.Id);

                        registry.notifyListeners(babyInfoList);
                    } else {
                        String errorCode = jsonObject.getString("errorCode");
                        String errorInfo = ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(errorInfo)) {
                            errorInfo = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        onError(NetworkReasonEnums.RETURNFALSE, errorInfo);
                    }
                } catch (Exception e) {
                    // This also fires when the DAO, AppHelper or a listener throws, since all of
                    // them run inside the try.
                    onError(NetworkReasonEnums.DATA_ERROR, context.getString(R.string.str_data_format_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkReasonEnums reason, String msg) {

                callback.onFailure(reason, msg);
            }
        });
    }
}
