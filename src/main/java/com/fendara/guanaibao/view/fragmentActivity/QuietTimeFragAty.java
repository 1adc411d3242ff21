/*
 * Lists a user's quiet periods and lets them be added, edited and deleted. onResume reloads the
 * whole list from the server, so changes made on the edit screen show when it returns. Tapping a
 * row opens SettingQuietTimeFragAty with "isModify" and the QuietTime, and the title's right
 * button opens it without extras. Swiping a row shows one delete item, which sends a remove
 * request and drops the row once the server confirms.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.QuietTime;
import com.fendara.guanaibao.request.QuietTimeRequest;
import com.fendara.guanaibao.request.RemoveQuietPeriodRequest;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.adapter.QuietTimeAdapter;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenu;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuCreator;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuItem;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * 类说明： 免打扰
 */
public class QuietTimeFragAty extends BaseFragmentActivity implements View.OnClickListener {
    private MyApplication app;
    private QuietTimeFragAty activity;
    private ImageButton rightButton;
    private QuietTimeAdapter adapter;
    /**
     * Public flag that stays true until the first successful load.
     */
    public boolean firstLoad = true;
    private SwipeMenuListView listView;
    /**
     * 功能： 左滑删除
     */
    public void initSwipeMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dpToPx(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The position indexes the adapter as it is at tap time, and the item is
                        // sent to the server as a whole.
                        QuietTime item = (QuietTime) adapter.getItem(position);
                        deleteQuietTime(item);
                        break;
                }
            }
        });

    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // The tapped QuietTime goes to the edit screen with "isModify" set to true, so that
            // screen edits this period instead of creating one.
            QuietTime quietTime = (QuietTime) adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("isModify", true);
            intent.putExtra("quietTime", quietTime);
            startActivityWithExtras(activity, SettingQuietTimeFragAty.class, intent);

        }
    };
    @Override
    public void initialize(Bundle savedInstanceState) {
        activity = this;
        app = (MyApplication) getApplication();
        app.addActivity(activity);
        addBottomLayout(R.layout.fragaty_quiet_time);
    }
    @Override
    public void onBackClicked() {
        app.removeActivity(activity);
    }

    @Override
    public void initData() {
        getBackButton();
        setCenterText(getString(R.string.quiet_time));
        rightButton = showRightButton();
        listView = (SwipeMenuListView) findViewById(R.id.quiet_time_lv);
        adapter = new QuietTimeAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        initSwipeMenu();
    }

    @Override
    public void initView() {
        rightButton.setOnClickListener(activity);
    }
    /**
     * Converts using the display density. For example, 90dp at density 2.0 gives 180px, and the
     * cast truncates any fraction.
     */
    private int dpToPx(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_feedback://意见反馈
                startActivityWithExtras(activity, FeedbackFragAty.class, null);
                break;

            // The right title button opens the edit screen without extras, for a new period.
            case R.id.base_right_button: //免打扰编辑
                startActivityWithExtras(activity, SettingQuietTimeFragAty.class, null);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one and each return from the edit screen.
        loadQuietTimes();
    }

    /**
     * Once the server confirms, the row with the same Id is dropped, wherever a reload since the
     * swipe has moved it.
     */
    private void deleteQuietTime(final QuietTime quietTime) {
        new RemoveQuietPeriodRequest(activity, quietTime, true, false,  new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums result, String errorMsg) {
                ToastUtil.showToast(activity, errorMsg);
            }

            @Override
            public void onSuccess(List listData) {
                ToastUtil.showToast(activity,getString(R.string.delete_success));
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (quietTime.Id.equals(((QuietTime) adapter.getItem(i)).Id)) {
                        adapter.removeItem(i);
                        break;
                    }
                }

            }
        });
    }

    /**
     * Sends QuietTimeRequest and, on failure, shows the server's message while keeping the current
     * rows.
     */
    private void loadQuietTimes() {

        new QuietTimeRequest(activity, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums result, String errorMsg) {
                ToastUtil.showToast(activity, errorMsg);
            }

            @Override
            public void onSuccess(List listData) {
                // Set only on success. The items are replaced by what comes back; an empty
                // result empties the list.
                firstLoad = false;
                adapter.clear();
                adapter.addItems(listData);
            }
        });

    }

}
