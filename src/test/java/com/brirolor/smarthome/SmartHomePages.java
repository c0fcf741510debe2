/*
 * Base for the smart-home page tests. Before each test it starts and resets the StandIns, points
 * AreaNetClient at the machines' port, logs in the seeded account, clears the controlling machine
 * and sets WAN mode with Wi-Fi off. Tests then open SmartHomeActivity, tap views and wait on the
 * main looper through waitFor, which every helper here polls. There is at most one live activity,
 * because open closes the previous one and the @After method closes the last.
 */
package com.brirolor.smarthome;

import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_IP;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_NUM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.code.utils.SharedPreUtils;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.smarthome.page.machinemanage.machinelist.MachineListFragment;
import com.brirolor.smarthome.page.machinemanage.machinemanage.MachineManageFragment;
import com.brirolor.smarthome.page.main.SmartHomeActivity;
import com.brirolor.smarthome.page.main.SmartHomeMainFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.scrolltabview.TabViewPager;
import com.brirolor.smarthome.util.MachineCacheUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;
import com.welmelor.app.StandIns;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart-home pages against the stand-ins, as a logged-in user of the seed (13800000001)
 * opens them from the family tab: SmartHomeActivity with its extras, then taps.
 */
public abstract class SmartHomePages {

    /**
     * The seeded account every test is logged in as.
     */
    protected static final String ACCOUNT = "13800000001";

    /**
     * Polled by waitFor after each idle of the main looper.
     */
    protected interface Condition {
        boolean holds();
    }

    private ActivityController<SmartHomeActivity> controller;
    protected SmartHomeActivity activity;

    @Before
    public void startStandIns() {
        // Started and then reset for every test, so state changed by one test does not leak into
        // the next.
        StandIns.start();
        StandIns.reset();
        Application app = RuntimeEnvironment.getApplication();
        // as MyApplication and a login do
        AreaNetClient.init(app, 7800, 2000L);
        // AreaNetClient's port is replaced by the machines' own port, so LAN lookups reach them.
        AreaNetClient.setPort(StandIns.machines.getPort());
        SessionCache.init(app);
        SessionCache.get().setAccount(ACCOUNT);
        // Static state is cleared here because it outlives each activity: the controlling machine
        // and the current net mode.
        ControllingMachineHolder.getInstance().removeEquipment();
        SmartHomeAreaUtil.currentNetMode = SmartHomeAreaUtil.NET_MODE_WAN;
        setWifi(false);
    }

    @After
    public void closeActivity() {
        close();
        LoadingUtil.stopLoadingDialog();
    }

    /** The phone on the stand-in machines' Wi-Fi ("home"), or on no Wi-Fi. */
    protected static void setWifi(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On means an active CONNECTED Wi-Fi network; off means no active network at all. The SSID
        // "home" is set either way, so only the connectivity state tells the two apart.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A machine the account added on this phone earlier. */
    protected static void addedMachine(String num, String name, String pwd) {
        Equipment equipment = new Equipment();
        equipment.setDevice_num(num);
        equipment.setDevice_name(name);
        equipment.setDevice_pwd(pwd);
        // Marked dtid "1", which NetModeRulesTest shows is looked for on the LAN, unlike dtid "3".
        equipment.setDtid("1");
        MachineCacheUtil.saveAddedMachine(equipment);
    }

    /** Opens SmartHomeActivity as the family tab does (toPage, equipment). */
    protected SmartHomeActivity open(Integer toPage, Equipment equipment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartHomeActivity.class);
        // Extras are only added when given, so the activity sees them as absent rather than null.
        if (toPage != null) {
            intent.putExtra("toPage", toPage);
        }
        if (equipment != null) {
            intent.putExtra("equipment", equipment);
        }
        return open(intent);
    }

    protected SmartHomeActivity open(Intent intent) {
        // Closing first keeps a single live activity.
        close();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(SmartHomeActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
            // Idling after destroy runs any callbacks the teardown queued.
            idle();
        }
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including replies that were posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP and UDP replies come on it). */
    protected static void waitFor(String what, Condition condition) {
        // Deadline of 8000 ms after the first poll; between polls it sleeps 20 ms. The failure
        // message includes the last toast, since the pages report errors by toast.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (condition.holds()) {
                return;
            }
            // Checked after the condition, so a poll that succeeds at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The page on top, once it is there. */
    protected <T extends Fragment> T page(final Class<T> cls) {
        waitFor(cls.getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                // Waits until the newest fragment has the wanted class and a view, so callers can
                // call findView on it straight away.
                return top() != null && top().getClass() == cls && top().getView() != null;
            }
        });
        return cls.cast(top());
    }

    private Fragment top() {
        Fragment top = null;
        // Keeps the last fragment that is added, visible and placed in delegate_container, taking
        // the later entries of the fragment list as the page on top.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment.getId() == R.id.delegate_container) {
                top = fragment;
            }
        }
        return top;
    }

    /** A tap; the toasts before it are forgotten. */
    protected static void click(View view) {
        // Toasts are cleared first, so waitForToast cannot match one shown before this tap.
        ShadowToast.reset();
        view.performClick();
        idle();
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void waitForText(final TextView view, final String text) {
        waitFor("text " + text, new Condition() {
            @Override
            public boolean holds() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** The texts a recycler view shows (id names a TextView of its rows). */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        // Lays the window out first, so rows bound since the last poll are children. Only laid-out
        // rows count, which is why layout uses a 4000-pixel height.
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            // Rows without that view, such as other row types, are skipped.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row of a recycler view that shows text (in the TextView id). */
    protected static View row(RecyclerView list, int id, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure lists the texts that were present.
        throw new AssertionError("no row " + text + " in " + rowTexts(list, id));
    }

    protected static void layout(View view) {
        // Measures and lays out the whole window at a fixed 1080 by 4000 pixels, because the views
        // otherwise get no layout pass and keep no children.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** Picks an entry of the list dialog on top. */
    protected static void pickInDialog(int listId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(listId);
        // Each item view is built from the adapter with no view to reuse. Only items that are
        // themselves TextViews can match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, (ViewGroup) list);
            TextView label = item instanceof TextView ? (TextView) item : null;
            if (label != null && text.equals(label.getText().toString())) {
                // The position is also passed as the row id.
                list.performItemClick(item, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** Confirms the tip dialog on top. */
    protected static void confirmTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tip_right is the confirming button of the tip dialog.
        click(dialog.findViewById(com.brirolor.code.R.id.tip_right));
    }

    protected static void assertShown(String expected, TextView view) {
        assertEquals(expected, view.getText().toString());
    }

    protected CustomToolBar homeBar() {
        CustomToolBar bar = page(SmartHomeMainFragment.class).findView(R.id.toolBal);
        // 客厅主机 is the machine shown when nothing else was chosen, so tests that change the
        // selection cannot use this helper.
        waitForText(bar.getTitle(), "客厅主机");
        return bar;
    }

    protected RecyclerView machineList(final int rows) {
        final RecyclerView list = page(MachineListFragment.class).findView(R.id.rcv_machineList);
        waitFor(rows + " machines", new Condition() {
            @Override
            public boolean holds() {
                // The count comes from the adapter, so it can reach the expected value before the
                // rows are laid out.
                return list.getAdapter().getItemCount() == rows;
            }
        });
        return list;
    }

    /** The machine list's machines are kept with their passwords (for the LAN lookups). */
    protected static void waitForCachedMachines() {
        waitFor("the cached machines", new Condition() {
            @Override
            public boolean holds() {
                // The machines are stored as one string under "smartHome_gateway"; it must contain
                // MACHINE_NUM.
                return SharedPreUtils.getString("smartHome_gateway").contains(MACHINE_NUM);
            }
        });
    }

    /** From the home page to the machine management of 客厅主机, found on the LAN. */
    protected MachineManageFragment manageLivingRoomMachine() {
        setWifi(true);
        open(null, null);
        click(homeBar().getRightBtn());
        RecyclerView list = machineList(3);
        // Waits for the cache before tapping, so the LAN lookup the manage page starts can find
        // the machine's password.
        waitForCachedMachines();
        click(row(list, R.id.tv_machineName, "客厅主机").findViewById(R.id.itemView));
        MachineManageFragment manage = page(MachineManageFragment.class);
        final View upgrade = ((CustomToolBar) manage.findView(R.id.toolBal)).getRightBtn();
        // The upgrade button turns VISIBLE once the machine is found on the LAN; its IP is checked
        // next.
        waitFor("the machine on the LAN", new Condition() {
            @Override
            public boolean holds() {
                return upgrade.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(MACHINE_IP, ControllingMachineHolder.getInstance().getEquipment().getAreaIP());
        return manage;
    }

    /** The list of a tab page (index) of a TabViewPager page, once shown. */
    protected static RecyclerView tabPage(TabViewPager pager, final int index) {
        // Waits until the adapter holds the index before moving the pager there.
        waitFor("tab page " + index, () -> pager.getAdapter() != null && pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index, false);
        layout(pager);
        final Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
        // A second wait for the page's view, which exists only after the pager has laid it out.
        waitFor("tab page " + index, () -> page.getView() != null);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.rcv_deviceList);
        layout(list);
        return list;
    }

    /** Until the loading dialog on top is gone. */
    protected static void waitForLoaded() {
        // Loading is over when no dialog was shown or the latest one is no longer showing.
        waitFor("the loading", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The dialog on top once it shows the view id. */
    protected static Dialog dialogWith(final int id) {
        // Waits until the latest dialog is showing and contains the id, since a loading dialog may
        // be the latest one first.
        waitFor("a dialog with " + id, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }
}
