/*
 * Posts one chat message file for a device and turns the server's reply into a MultimediaRecord
 * for the caller. The parameters carry the target macid and data type, an empty Content, and
 * FileData, which is either a File built from the record's content path or an empty string.
 * AuthRetryRequest sends them and may renew the login first. A success reply is converted from the
 * first data element; any failure is mapped to a localized message as in the other requests.
 */
package com.fendara.guanaibao.request;

import android.content.Context;
import android.text.TextUtils;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback;
import com.calrolix.ffb.desnnetlib.util.ErrorCodeUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.ChatRecords;
import com.fendara.guanaibao.util.AppHelper;
import com.example.Command.entity.MultimediaRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadMultimediaRequest {
    public UploadMultimediaRequest(final Context context, final ChatRecords chatRecord, boolean showProgress, boolean cancelable, final NetCallback callback) {
        final String url = "http://server.example:8021/GetDateServices.asmx/GetDate";
        HashMap params = new HashMap<>();
        params.put("method", "PostMultimedia");
        params.put("Macid", chatRecord.targetMacid);
        params.put("DataType", chatRecord.dataType);
        // Content is always sent empty; the payload travels only in FileData.
        params.put("Content", "");
        // When content is empty, FileData is an empty string instead of a File, so no file object
        // is put in the parameters.
        if (AppHelper.isEmpty(chatRecord.content)) {
            params.put("FileData", "");
        } else {
            // content is used as a file path here; the File is built from it without checking that
            // it exists.
            params.put("FileData", new File(chatRecord.content));
        }

        AuthRetryRequest authRetryRequest = new AuthRetryRequest(context);
        authRetryRequest.requestWithParams(url, params, showProgress, cancelable, false, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        // An empty data array still reaches callback.onSuccess, but with an empty
                        // list.
                        int count = jsonArray.length();
                        List<MultimediaRecord> list = new ArrayList<>();
                        // Only the first returned record is used
                        if (count > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String fileName = jsonObject.getString("FileName");
                            // Both keys are required; a missing FileName or Time throws and the
                            // catch reports DATA_ERROR.
                            long time = jsonObject.getLong("Time");
                            MultimediaRecord record = new MultimediaRecord();
                            // The record takes the server's Time and FileName, not the local send
                            // time or path, so it reflects what was stored remotely.
                            record.setAddtime(time);
                            record.setContent(fileName);
                            // The record is marked as the user's own outgoing message, with info
                            // type "0", and starts in the not-playing state.
                            record.setUser(true);
                            record.setInfoType("0");
                            // Id and UserId come from two separate clock readings, so they are
                            // usually equal but may differ by a millisecond.
                            record.setId(System.currentTimeMillis() + "");
                            record.setPlaying(false);
                            record.setTarget(chatRecord.targetMacid);
                            record.setUserId(System.currentTimeMillis() + "");
                            list.add(record);
                        }
                        callback.onSuccess(list);
                    } else {
                        String errorCode = json.getString("errorCode");
                        String errorDesc = ErrorCodeUtil.getErrorMessage(context, errorCode);
                        if (TextUtils.isEmpty(errorDesc)) {
                            // If ErrorCodeUtil returns nothing, the generic failure text is filled
                            // with the try-again text.
                            errorDesc = String.format(context.getString(R.string.str_get_fail), context.getString(R.string.str_please_try_again));
                        }
                        onError(NetworkReasonEnums.RETURNFALSE, errorDesc);
                    }
                } catch (Exception e) {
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
