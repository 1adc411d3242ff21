/*
 * Collects menu items in the order added; SwipeMenuListView reads items directly to build a row's
 * buttons.
 */
package com.fendara.guanaibao.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，由 SwipeMenuCreator 填充菜单项。
 */
public class SwipeMenu {
    List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
