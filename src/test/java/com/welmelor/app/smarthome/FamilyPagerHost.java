package com.welmelor.app.smarthome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welmelor.app.fragment.InfraredFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the family tab's infrared page the way Family2Fragment's pager does: page 0 the gateway
 * page (a blank one here), page 1 the infrared page, shown by the "infrared" radio.
 */
public class FamilyPagerHost extends FragmentActivity {
    final List<Fragment> fragmentList = new ArrayList<>();
    InfraredFragment infrared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager vp = new ViewPager(this);
        vp.setId(View.generateViewId());
        setContentView(vp);
        fragmentList.add(new Fragment());
        infrared = new InfraredFragment();
        fragmentList.add(infrared);
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        vp.setCurrentItem(1, false);
    }
}
