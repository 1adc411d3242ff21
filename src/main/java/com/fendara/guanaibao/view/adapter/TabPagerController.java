/*
 * Drives a two-tab header over a NoScrollViewPager whose pages are views built by the caller. The
 * constructor wires each tab to a page index, listens for page changes and then installs a
 * PagerAdapter over the fixed view list. Taps move the pager, and every page selection, whether
 * from a tap or a swipe, goes through PageChangeListener, which restyles the tabs using
 * currentIndex to know which tab to reset.
 */
package com.fendara.guanaibao.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolix.ffb.desnutilslib.log.LogUtil;
import com.fendara.guanaibao.R;
import com.fendara.guanaibao.view.NoScrollViewPager;

import java.util.ArrayList;

/**
 * Links two tab TextViews to a ViewPager of fixed pages. Each controller's tabs page its own pager.
 */
public class TabPagerController {

    private TextView tab1View;
    private TextView tab2View;
    private ArrayList<View> pages;
    public NoScrollViewPager viewPager;
    Drawable tab1NormalDrawable;
    Drawable tab1SelectedDrawable;
    Drawable tab2NormalDrawable;
    Drawable tab2SelectedDrawable;
    /**
     * Index of the last page PageChangeListener saw; it starts at 0 whatever initialIndex is, and
     * decides which tab gets its normal style back.
     */
    private int currentIndex = 0;
    
    private int initialIndex = 0;// 第一次viewpy,设置显示的页

    /* 判断是不是不可滚动的data */
    private boolean noScroll;

    private LinearLayout tabContainer;

    public TabPagerController(TextView tab1View, TextView tab2View, LinearLayout tabContainer, ArrayList<View> pages, NoScrollViewPager viewPager, boolean noScroll, int initialIndex) {
        this.tab1View = tab1View;
        this.tab2View = tab2View;
        this.tabContainer = tabContainer;
        this.pages = pages;
        this.viewPager = viewPager;
        this.noScroll = noScroll;
        this.initialIndex = initialIndex;

        tab2View.getResources();

        // Tab 1 maps to page 0 and tab 2 to page 1; listeners are attached before setupPager, so
        // any selection the pager reports while setCurrentItem(initialIndex) runs already restyles
        // the tabs.
        tab1View.setOnClickListener(new TabClickListener(0));
        tab2View.setOnClickListener(new TabClickListener(1));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        setupPager();

    }

    /**
     * 初始化viewpager，设置adapter即可
     */
    void setupPager() {

        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pages.size();
            }

            // Adds the caller's prebuilt view for this position and returns that same view as the
            // page key, which is why isViewFromObject can compare by identity.
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pages.get(position));
                return pages.get(position);
            }

            // Removes the view from the pager but keeps it in pages, so the same view object is
            // added back when the page is needed again.
            @Override
            public void destroyItem(View container, int position, Object object) {
                LogUtil.d("" + position, "" + position);
                ((ViewPager) container).removeView(pages.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initialIndex);
        viewPager.setNoScroll(noScroll);

    }

    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting page 0 highlights tab 1 and greys tab 2 only when page 1 was the previous
            // one; going from 1 to 0 colours tab 1 with base_top_color and tab 2 with
            // text_gray_color, while reselecting 0 leaves tab 2 alone. Positions above 1 match no
            // case and only update currentIndex.
            switch (position) {
                case 0:
                    tab1View.setTextColor(tab1View.getResources().getColor(R.color.base_top_color));

                    tab1View.setCompoundDrawables(tab1SelectedDrawable, null, null, null);
                    if (currentIndex == 1) {
                        tab2View.setTextColor(tab2View.getResources().getColor(R.color.text_gray_color));
                        tab2View.setCompoundDrawables(tab2NormalDrawable, null, null, null);
                    }

                    break;
                case 1:
                    tab2View.setTextColor(tab2View.getResources().getColor(R.color.base_top_color));

                    tab2View.setCompoundDrawables(tab2SelectedDrawable, null, null, null);
                    if (currentIndex == 0) {
                        tab1View.setTextColor(tab1View.getResources().getColor(R.color.text_gray_color));
                        tab1View.setCompoundDrawables(tab1NormalDrawable, null, null, null);
                    }

                    break;
            }

            currentIndex = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}
