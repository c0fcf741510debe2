package com.welmelor.app.smarthome;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.smarthome.activity.CtrlInfraredActivity;
import com.welmelor.app.smarthome.activity.SmartUHomeActivity;
import com.welmelor.app.smarthome.until.RefreshableView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.standin.gateway.GatewayStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/** Waiting for UDP replies, finding views and the way to the gateway screens, for the smart-home screen tests. */
final class Ui {

    /**
     * The test entry's "smart home" button (13800000001 logged in before): the smart-home screen,
     * kept open (it holds the gateway port 7800) until the test closes what it opened.
     */
    static SmartUHomeActivity smartHome(List<ActivityController<?>> opened) {
        AppFlow.testEntry().findViewById(R.id.btn_8).performClick();
        Intent next = AppFlow.nextStarted();
        assertEquals(SmartUHomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SmartUHomeActivity> c = Robolectric.buildActivity(SmartUHomeActivity.class, next).setup();
        opened.add(c);
        // its gateway tab shows the account's three gateways first (a tab switched before they come is refilled with them)
        ListView list = c.get().findViewById(R.id.lv_smart_home);
        waitFor("the gateway tab", () -> list.getAdapter().getCount() == 3);
        return c.get();
    }

    /** Its infrared tab's gateway (saved before, found on the LAN): the device screen it opens. */
    static CtrlInfraredActivity infraredGateway(List<ActivityController<?>> opened) {
        SmartUHomeActivity home = smartHome(opened);
        home.findViewById(R.id.ll_smart_infrared).performClick();
        ListView list = home.findViewById(R.id.lv_smart_home);
        waitFor("the gateway found on the LAN", () -> list.getAdapter().getCount() == 1
                && SmartConfigs.mIRHostManager.isInLocList(GatewayStandIn.SN));
        list.performItemClick(null, 0, 0);
        Intent next = AppFlow.nextStarted();
        assertEquals(CtrlInfraredActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CtrlInfraredActivity> c = Robolectric.buildActivity(CtrlInfraredActivity.class, next).setup();
        opened.add(c);
        return c.get();
    }

    /** The screen's refresh, as a pull let go past the threshold starts it, here on the main thread. */
    static void refresh(RefreshableView view) {
        ((RefreshableView.PullToRefreshListener) ReflectionHelpers.getField(view, "listener")).onRefresh();
    }

    /** The list's rows laid out again without a new measure, as a scroll does. */
    static void layOut(ListView list) {
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
    }

    /** Idles the main looper until the condition holds (at most 10 s: replies come slower on a loaded machine). */
    static void waitFor(String what, Callable<Boolean> condition) {
        AppRun.waitFor(what, 10000, condition);
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Ui() {
    }
}
