package com.welmelor.app.wulian;

import static com.welmelor.app.wulian.WulianTest.GW;
import static com.welmelor.app.wulian.WulianTest.PWD;
import static com.welmelor.app.wulian.WulianTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.util.MD5Util;

import com.brirolor.global.util.SPUtils;
import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.activity.MainActivity;
import com.welmelor.app.fragment.WulianFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The Wulian family tab as the app reaches it: the Wulian user (13800000003) logs in, MainActivity's
 * family tab is WulianFragment; its device pager follows the gateway, its weather line the location.
 */
@RunWith(RobolectricTestRunner.class)
public class WulianTabTest {

    @Before
    public void setUp() {
        AppRun.start();
        WulianTest.seedGateway();
        // the gateway a login on WulianLoginActivity saved earlier
        SPUtils.get().putString("gateway_id", GW);
        SPUtils.get().putString("gateway_pwd", MD5Util.encrypt(PWD));
    }

    @After
    public void tearDown() throws InterruptedException {
        NetSDK.reset();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The family tab, the first one MainActivity shows after the login. */
    private static WulianFragment familyTab() {
        MainActivity main = AppFlow.mainAfterLogin("13800000003", "123456");
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        return (WulianFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void devicePagerFollowsTheGatewayAndRefreshesByPull() throws Exception {
        View tab = familyTab().getView();
        ViewPager pager = tab.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter().getCount() == 7);
        assertEquals(View.GONE, tab.findViewById(R.id.iv_family_add).getVisibility());

        NetSDK.setDeviceOnline(GW, "D70", false);
        waitUntil(() -> pager.getAdapter().getCount() == 6);
        NetSDK.setDeviceOnline(GW, "D70", true);
        waitUntil(() -> pager.getAdapter().getCount() == 7);

        // a device the gateway gained without reporting comes with the next pull
        WulianTest.device("D02", "02", "14", "0");
        pull((SwipeRefreshLayout) tab.findViewById(R.id.srl_family));
        waitUntil(() -> pager.getAdapter().getCount() == 8);
    }

    @Test
    public void weatherLineShowsTheLocatedCitysWeather() {
        // the location stand-in's city (深圳市, asked for as 深圳) and the server's weather for it
        View tab = familyTab().getView();
        waitUntil(() -> tab.findViewById(R.id.ll_family_tmp).getVisibility() == View.VISIBLE);
        assertEquals("29°C/27°C", ((TextView) tab.findViewById(R.id.tv_family_temp)).getText().toString());
    }

    /** A pull: the layout's refresh listener runs. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
