/*
 * Shows three fixed guide images in a ViewPager, each stretched to fill its page with FIT_XY.
 * destroyItem keeps page views it removes in a small cache and instantiateItem takes from that
 * cache, so paging reuses ImageViews instead of building new ones.
 */
package com.welmelor.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmelor.app.R;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends PagerAdapter {
    /**
     * getCount returns this length, 3, and position indexes it directly.
     */
    private static final int[] img_resIds = {R.drawable.bg_guide1, R.drawable.bg_guide2, R.drawable.bg_guide3};

    // recycled page views
    private List<ImageView> mCaches;

    public GuideAdapter() {
        mCaches = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Only when the cache is empty is a new view made, and it is pushed in first so the
        // remove(0) below always finds one. Example: on the first call a new ImageView is added
        // and then taken straight back out.
        if (mCaches.isEmpty()) {
            ImageView img = new ImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            mCaches.add(img);
        }
        ImageView img = mCaches.remove(0);
        img.setImageResource(img_resIds[position]);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
        // The removed page goes back into the cache for the next instantiateItem.
        mCaches.add((ImageView) object);
    }

    @Override
    public int getCount() {
        return img_resIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
