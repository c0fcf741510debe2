/*
 * Hosts the family tab's machine pager in a bare FragmentActivity and taps its pages. For each
 * tapped page it checks the toPage extra of the intent started. That intent is then passed to
 * SmartHomePages.open, to see which page and net mode SmartHomeActivity ends up on. The host field
 * must be set before tap runs, because tap reads the started activity from it.
 */
package com.brirolor.smarthome;

import static com.brirolor.areasdk.standin.AreaMachineStandIn.NEW_MACHINE_NUM;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.page.devicecontrol.DeviceControlFragment;
import com.brirolor.smarthome.page.machinemanage.machineselect.MachineSelectFragment;
import com.brirolor.smarthome.ui.scrolltabview.RcvScrollTabView;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.welmelor.app.fragment.SmartMachineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The family tab's machine pager (SmartMachineFragment, RotateSmartMachineAdapter) and the pages
 * SmartHomeActivity opens for its entries (toPage 1, 2, 3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyTabEntryTest extends SmartHomePages {

    private FragmentActivity host;

    /** Taps the pager's page that shows name; the intent it starts. */
    private Intent tap(ViewPager pager, String name) {
        // Steps through every adapter position, because the pager keeps only the current page and
        // its neighbours as children. After layout, a name can match on a neighbour page before
        // its own position is reached.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            layout(pager);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                TextView label = (TextView) page.findViewById(com.welmelor.app.R.id.tv_item_rotate);
                if (name.equals(label.getText().toString())) {
                    click(page.findViewById(com.welmelor.app.R.id.ll_item_rotate));
                    // Robolectric records the activity the tap starts on host instead of launching
                    // it, and returns it here.
                    return shadowOf(host).getNextStartedActivity();
                }
            }
        }
        // Fails when no page of the pager shows the name.
        throw new AssertionError("no page " + name);
    }

    @Test
    public void theMachinePagerOpensTheSmartHomePages() {
        // The locally added machine becomes the fourth machine page, ahead of the add entry.
        addedMachine(NEW_MACHINE_NUM, "书房网关", "123456");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SmartMachineFragment tab = new SmartMachineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ViewPager pager = (ViewPager) tab.getView().findViewById(com.welmelor.app.R.id.vp_smart);
        // the server's three, the added one, the add entry
        waitFor("the machines", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);

        Intent add = tap(pager, "添加网关");
        // The add entry starts SmartHomeActivity with toPage 3, which opens the machine-select
        // page.
        assertEquals(3, add.getIntExtra("toPage", -1));
        open(add);
        page(MachineSelectFragment.class);

        Intent terminal = tap(pager, "室内机");
        assertEquals(2, terminal.getIntExtra("toPage", -1));
        open(terminal);
        RcvScrollTabView rooms = page(DeviceControlFragment.class).findView(R.id.scrollTab);
        waitFor("the terminal's room", () -> rooms.getCount() == 1);
        // Wi-Fi is still off from the setup, so the terminal's single room comes from the server.
        assertEquals(SmartHomeAreaUtil.NET_MODE_WAN, SmartHomeAreaUtil.currentNetMode);

        // With Wi-Fi on, the activity opened next finds 客厅主机 on the LAN and shows the machine's
        // three rooms, not the server's two.
        setWifi(true);
        Intent gateway = tap(pager, "客厅主机");
        assertEquals(1, gateway.getIntExtra("toPage", -1));
        // The equipment extra carries the machine number the activity then controls.
        assertEquals("1000000001", ((Equipment) gateway.getSerializableExtra("equipment")).getDevice_num());
        open(gateway);
        RcvScrollTabView lanRooms = page(DeviceControlFragment.class).findView(R.id.scrollTab);
        waitFor("the machine's rooms", () -> lanRooms.getCount() == 3);
        assertEquals(SmartHomeAreaUtil.NET_MODE_AREA, SmartHomeAreaUtil.currentNetMode);
    }
}
