/*
 * Lists white-list entries in a swipe list and lets the user open, add or delete them. The list is
 * reloaded from the server in onResume each time the screen becomes visible, so changes made on
 * the edit screen show on return. Tapping a row opens SettingWhiteListFragAty in modify mode with
 * that entry, the right button opens it in add mode, and swiping a row reveals a delete item that
 * sends a removal request. The adapter created in initData is shared by the load, delete, swipe
 * and item-click paths, and the "white" extra only picks the title and the add-family button's
 * visibility.
 */
package com.fendara.guanaibao.view.fragmentActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.fendara.guanaibao.BaseFragmentActivity;
import com.fendara.guanaibao.MyApplication;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.bean.WhiteList;
import com.fendara.guanaibao.request.RemoveWhiteListRequest;
import com.fendara.guanaibao.request.WhiteListRequest;
import com.fendara.guanaibao.util.ToastUtil;
import com.fendara.guanaibao.view.adapter.WhiteListAdapter;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenu;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuCreator;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuItem;
import com.fendara.guanaibao.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class WhiteListFragAty extends BaseFragmentActivity implements View.OnClickListener {

    private WhiteListFragAty activity;
    private MyApplication app;

    private ImageButton rightButton;
    private SwipeMenuListView listView;
    private WhiteListAdapter listAdapter;
    private Button addFamilyButton;

    /**
     * True shows the white list title and hides the add-family button; false shows the family list
     * title and the button. Both modes load through the same request.
     */
    private boolean isWhiteList = true;


    /**
     * Converts dp to pixels with the screen density and truncates; for example 90 dp at a density
     * of 2.0 gives 180 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void loadWhiteList() {
        new WhiteListRequest(activity,true,false,new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums n, String msg) {
                ToastUtil.showToast(activity,msg);
            }

            @Override
            public void onSuccess(List t) {
                // The items are replaced by what comes back; an empty result empties the list.
                listAdapter.clear();
                listAdapter.addItems(t);
            }
        });
    }

    /**
     * Once the server confirms, the row with the same Id is dropped, wherever a reload since the
     * swipe has moved it.
     */
    private void deleteWhiteList(final WhiteList whiteList) {
        new RemoveWhiteListRequest(activity,whiteList,true,false,new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums n, String msg) {
                ToastUtil.showToast(activity,msg);
            }

            @Override
            public void onSuccess(List t) {
                ToastUtil.showToast(activity,getString(R.string.delete_success));
                // The search stops at the first match, so only one row is removed even if several
                // share the Id; the captured entry's Id must be non-null for equals to be called.
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    if (whiteList.Id.equals(((WhiteList) listAdapter.getItem(i)).Id)) {
                        listAdapter.removeItem(i);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        activity = this;
        app = (MyApplication) getApplication();
        app.addActivity(activity);
        addBottomLayout(R.layout.fragaty_white_list);
        // A missing "white" extra defaults to white-list mode.
        isWhiteList = getIntent().getBooleanExtra("white",true);
    }

    @Override
    public void onBackClicked() {
        app.removeActivity(activity);
    }

    @Override
    public void initData() {
        //部分控件初始化
        getBackButton();
        rightButton = showRightButton();
        listView = (SwipeMenuListView) findViewById(R.id.whitelist_lv);
        addFamilyButton = (Button) findViewById(R.id.btn_add_family_affiction);
        // The adapter starts empty and is filled by loadWhiteList from onResume.
        listAdapter = new WhiteListAdapter(activity);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        if (isWhiteList) {
            setCenterText(getString(R.string.white_list));
            addFamilyButton.setVisibility(View.GONE);
        }else {
            setCenterText(getString(R.string.family_affiction_list));
            addFamilyButton.setVisibility(View.VISIBLE);
        }
        initSwipeMenu();
    }

    @Override
    public void initView() {
        rightButton.setOnClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_feedback:
                startActivityWithExtras(activity, FeedbackFragAty.class, null);
                break;
            case R.id.base_right_button:
                // Null extras leave isModify false on the edit screen, so it adds a new entry.
                startActivityWithExtras(activity,SettingWhiteListFragAty.class,null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than once at creation picks up entries added or changed on the
        // edit screen after it closes.
        loadWhiteList();
    }

    public void initSwipeMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Every row gets one red delete item 90 dp wide, so menu index 0 below always
                // means delete.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(dpToPx(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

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
                        // delete
                        WhiteList whiteList = (WhiteList) listAdapter.getItem(position);
                        deleteWhiteList(whiteList);
                        break;
                }
            }
        });

    }

    /**
     * Assigned as a field initializer, so it already exists when initData registers it with the
     * list.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            WhiteList whiteList = (WhiteList) listAdapter.getItem(position);
            Intent intent = new Intent();
            // The edit screen reads these two keys and casts the entry back with
            // getSerializableExtra, so WhiteList has to be serializable for this to work.
            intent.putExtra("isModify",true);
            intent.putExtra("whiteList",whiteList);
            startActivityWithExtras(activity,SettingWhiteListFragAty.class,intent);

        }
    };

}
