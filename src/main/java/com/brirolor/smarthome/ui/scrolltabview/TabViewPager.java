/*
 * ViewPager of fragments configured by chained setters and finished by build, which must come
 * after setFragmentManager and setFragment because it hands both to a new
 * BaseFragmentPagerAdapter. Once built, each page selection is pushed to the linked
 * RcvScrollTabView, and horizontal swipes toggle an optional SwipeRefreshLayout so a
 * pull-to-refresh does not start mid-swipe.
 */
package com.brirolor.smarthome.ui.scrolltabview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.brirolor.code.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

public class TabViewPager extends ViewPager {

    private static final String TAG = "TabViewPager";
    private List<? extends Fragment> fragmentList = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private BaseFragmentPagerAdapter mAdapter;
    private RcvScrollTabView mScrollTabView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public TabViewPager(Context context) {
        super(context);
        init();
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    /**
     * Keeps the given list reference; only the next build or clearFragment uses it.
     */
    public TabViewPager setFragment(List<? extends Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    /**
     * Works on the current fragmentList with mFragmentManager, so call it before setFragment
     * replaces that list.
     */
    public TabViewPager clearFragment() {
        FragmentUtil.clearFragment(mFragmentManager, fragmentList);
        return this;
    }

    public void build() {
        mAdapter = new BaseFragmentPagerAdapter(mFragmentManager, fragmentList) {
        };
        setAdapter(mAdapter);
        setOnPageChangeListener(onPageChangeListener);
    }

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 左右滑动时禁用下拉刷新，停止后恢复
            if (null != mSwipeRefreshLayout) {
                // While a refresh is running the enabled state is left alone.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    return;
                }
                // Past 15% of a page the refresh is disabled, and only an offset of exactly 0, the
                // settled state, re-enables it; offsets 0.2 then 0.1 keep it disabled until the
                // page settles.
                if (positionOffset > 0.15) {
                    mSwipeRefreshLayout.setEnabled(false);
                }
                if (positionOffset == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Needs setScrollTabView before build, as there is no null check; a repeated position
            // is dropped by the tab view.
            mScrollTabView.setSelectedPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Returns 0 before build.
     */
    public int getItemCount() {
        if (null == mAdapter) {
            return 0;
        }
        return mAdapter.getCount();
    }

    /**
     * Does nothing before build; exceptions from the adapter are printed, not thrown.
     */
    public void notifyDataSetChanged() {
        try {
            if (null == mAdapter) {
                return;
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TabViewPager setScrollTabView(RcvScrollTabView scrollTabView) {
        mScrollTabView = scrollTabView;
        return this;
    }

    public TabViewPager setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    public TabViewPager setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout){
        mSwipeRefreshLayout = swipeRefreshLayout;
        return this;
    }
}
