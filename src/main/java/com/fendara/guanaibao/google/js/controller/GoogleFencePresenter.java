/*
 * Sends fence and location requests for one device and hands the results to a FenceCallback view
 * through each request's network callback. uploadFence stores a fence and only shows a message
 * with the outcome. loadFence and loadNewestLocation pass the first returned item to the view. A
 * failure in any of the three shows the server message through showMessage.
 */
package com.fendara.guanaibao.google.js.controller;

import android.content.Context;

import com.calrolix.ffb.basemapdesn.utils.MapConfig;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.bean.Fence;
import com.fendara.guanaibao.bean.NewestLoc;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.presenter.BasePresenter;
import com.fendara.guanaibao.google.js.view.FenceCallback;
import com.fendara.guanaibao.request.CarLocationRequest;
import com.fendara.guanaibao.request.FenceRangeRequest;
import com.fendara.guanaibao.request.SetPetFenceRangeRequest;
import com.fendara.guanaibao.util.AppHelper;
import com.fendara.guanaibao.util.ToastUtil;

import java.util.List;

public class GoogleFencePresenter extends BasePresenter {
    private final Context context;
    private final FenceCallback view;

    public GoogleFencePresenter(Context context, FenceCallback view) {

        this.context = context;
        this.view = view;
    }

    public void uploadFence(Fence fence) {
        // The fence passed in is changed in place, so after this call the caller's object carries
        // the "GOOGLE" map type whatever it held before.
        fence.mapType = "GOOGLE";
        new SetPetFenceRangeRequest(context, fence, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums reason, String msg) {
                showMessage(context, msg);
            }

            @Override
            public void onSuccess(List data) {
                showMessage(context, context.getString(R.string.setting_success));
            }
        });
    }

    public void loadFence(String macid) {
        new FenceRangeRequest(context, macid, MapConfig.mapType, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums reason, String msg) {
                showMessage(context, msg);
            }

            @Override
            public void onSuccess(List data) {
                // An empty list means no fence is stored, and the view is then left untouched with
                // no message shown.
                if (data.size() != 0) {
                    Fence fence = (Fence) data.get(0);
                    view.showFence(fence);
                }

            }
        });
    }

    /**
     * isFirst goes both into the request and back to view.showLoc, so the view can tell the first
     * load from later refreshes.
     */
    public void loadNewestLocation(final boolean isFirst, String macId) {
        // Without a device id no request is sent, and the user is asked to bind a device instead.
        if (AppHelper.isEmpty(macId)) {
            ToastUtil.showToast(context, context.getString(R.string.please_bundling_device));
        } else {
            final BabyInfo babyInfo = BabyInfoDao.getInstance(context).getBabyInfo(macId);


            new CarLocationRequest(context, babyInfo, MapConfig.mapType, true, isFirst, new NetCallback.NetworkCallback() {
                @Override
                public void onFailure(NetworkReasonEnums reason, String msg) {
                    showMessage(context, msg);
                }

                @Override
                public void onSuccess(List data) {


                    // Only the first entry of a non-empty reply is used, and an empty reply leaves
                    // the view as it is.
                    if (data.size() != 0) {
                        NewestLoc loc = (NewestLoc) data.get(0);
                        view.showLoc(isFirst, loc);
                    }
                }
            });
        }
    }

}
