/*
 * Builds a white popup holding a vertical list of icon-and-text rows, added one at a time with
 * addItem. It shows the popup below an anchor and reports a tap on any row to a single listener.
 */
package com.fendara.guanaibao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendara.guanaibao.util.DrawableItem;

/**
 * 标题栏右侧按钮弹出的菜单：每项为图标加文字，点击后回调并关闭。
 */
public class BottomMenuPopup extends PopupWindow {

    public interface ItemClickListener {
        void onItemClick(DrawableItem item, int position);
    }

    private Context context;
    private LinearLayout itemsLayout;
    private ItemClickListener itemClickListener;

    public BottomMenuPopup(Context context, int width, int height) {
        super(context);
        this.context = context;
        setWidth(width);
        setHeight(height);
        // Because it is focusable, touchable outside and has a background drawable, a touch
        // outside the popup or Back dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(itemsLayout);
    }

    public void addItem(final DrawableItem item) {
        // Taken before adding, so rows are numbered 0, 1, 2 in the order addItem is called.
        final int position = itemsLayout.getChildCount();
        TextView row = new TextView(context);
        row.setText(item.text);
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(30, 20, 30, 20);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the popup closes even when no listener is set.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position);
                }
            }
        });
        itemsLayout.addView(row);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void show(View anchor) {
        // showAsDropDown places the popup below the anchor's bottom-left corner.
        showAsDropDown(anchor);
    }
}
