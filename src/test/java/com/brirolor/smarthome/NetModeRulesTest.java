/*
 * Checks how SmartHomeAreaUtil chooses between LAN and server, both directly through
 * reJudgeNetMode and through the pages it drives. A machine is judged to be on the LAN only when
 * Wi-Fi is on and a machine of that number answers. Machines with dtid 3 always go through the
 * server. The machine 红外主机 is refused device control and the door lock when it is not on the LAN.
 */
package com.brirolor.smarthome;

import static com.brirolor.areasdk.standin.AreaMachineStandIn.OLD_MACHINE_IP;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.OLD_MACHINE_NUM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.page.devicecontrol.DeviceControlFragment;
import com.brirolor.smarthome.page.main.SmartHomeMainFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.scrolltabview.RcvScrollTabView;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The LAN/WAN choice the smart-home pages rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetModeRulesTest extends SmartHomePages {

    /**
     * Only the number and dtid are set, the fields the tests below vary.
     */
    private static Equipment machine(String num, String dtid) {
        Equipment equipment = new Equipment();
        equipment.setDevice_num(num);
        equipment.setDtid(dtid);
        return equipment;
    }

    /** The mode reJudgeNetMode settles on, and the machine it gives back. */
    private static Equipment judge(Equipment equipment, final int expectedMode) {
        // The one-element array lets the anonymous callback hand its machine out; a non-null entry
        // signals that onFinish ran.
        final Equipment[] result = new Equipment[1];
        // Reset to -1 beforehand, so the later assertion proves reJudgeNetMode set the static mode
        // itself.
        SmartHomeAreaUtil.currentNetMode = -1;
        SmartHomeAreaUtil.reJudgeNetMode(RuntimeEnvironment.getApplication(), equipment, new SmartHomeAreaUtil.SelectNetModeCallBack() {
            @Override
            public void onFinish(Equipment currentSelectMachine, int netMode) {
                result[0] = currentSelectMachine;
                assertEquals(expectedMode, netMode);
            }
        });
        // The callback arrives on the main looper, so the wait idles it until result[0] is set.
        waitFor("the net mode", () -> result[0] != null);
        assertEquals(expectedMode, SmartHomeAreaUtil.currentNetMode);
        return result[0];
    }

    @Test
    public void lanOnlyWhenTheMachineAnswersOnTheWifi() throws Exception {
        AreaNetClient.start(); // as SmartHomeActivity does
        // Wi-Fi is still off from the setup, so the mode is WAN and no LAN IP is filled in.
        assertNull(judge(machine(OLD_MACHINE_NUM, "2"), SmartHomeAreaUtil.NET_MODE_WAN).getAreaIP());

        setWifi(true);
        // With Wi-Fi on, the machine answers and its LAN IP is filled into the returned machine.
        assertEquals(OLD_MACHINE_IP, judge(machine(OLD_MACHINE_NUM, "2"), SmartHomeAreaUtil.NET_MODE_AREA).getAreaIP());
        // no machine of that number answers
        assertNull(judge(machine("1000000099", "1"), SmartHomeAreaUtil.NET_MODE_WAN).getAreaIP());
        // dtid 3 is never looked for
        assertNull(judge(machine(OLD_MACHINE_NUM, "3"), SmartHomeAreaUtil.NET_MODE_WAN).getAreaIP());
    }

    @Test
    public void dtid3GoesThroughTheServerEvenOnTheWifi() {
        setWifi(true);
        // The mode is preset to LAN, so the WAN result below shows that dtid 3 overrides it.
        SmartHomeAreaUtil.currentNetMode = SmartHomeAreaUtil.NET_MODE_AREA;
        open(null, null);
        CustomToolBar bar = page(SmartHomeMainFragment.class).findView(R.id.toolBal);
        waitForText(bar.getTitle(), "客厅主机");
        click(bar.getTitle());
        pickInDialog(R.id.lv_select, "室内机");
        click(page(SmartHomeMainFragment.class).findView(R.id.vg_device_control));

        DeviceControlFragment control = page(DeviceControlFragment.class);
        RcvScrollTabView rooms = control.findView(R.id.scrollTab);
        waitFor("the server's room", () -> rooms.getCount() == 1);
        assertEquals(SmartHomeAreaUtil.NET_MODE_WAN, SmartHomeAreaUtil.currentNetMode);
        RecyclerView devices = (RecyclerView) activity.findViewById(R.id.rcv_deviceList);
        // The device list is looked up on the activity, since it lives inside the control page's
        // tabs.
        waitFor("the server's device", () -> rowTexts(devices, R.id.tv_deviceName).contains("餐厅灯"));
    }

    @Test
    public void oldMachinesAreLanOnly() {
        open(null, null);
        CustomToolBar bar = page(SmartHomeMainFragment.class).findView(R.id.toolBal);
        waitForText(bar.getTitle(), "客厅主机");
        click(bar.getTitle());
        pickInDialog(R.id.lv_select, "红外主机");

        click(page(SmartHomeMainFragment.class).findView(R.id.vg_device_control));
        // 红外主机 has no server route, so with Wi-Fi off device control is refused with this toast.
        waitForToast("请先连接与主机同个局域网的网络");
        click(page(SmartHomeMainFragment.class).findView(R.id.vg_lock));
        waitForToast("此主机不支持智能门锁");
        // Both refusals leave the home page on top.
        assertEquals(SmartHomeMainFragment.class, page(SmartHomeMainFragment.class).getClass());
        // Cleared so the refusal toasts do not carry into later checks.
        ShadowToast.reset();
    }
}
