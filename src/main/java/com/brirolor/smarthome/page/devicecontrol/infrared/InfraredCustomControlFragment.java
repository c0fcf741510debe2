/*
 * Drives a custom infrared remote, choosing between two key sets by device type and id. Over the
 * LAN it also labels the twelve numbered buttons with the names the machine holds for this remote.
 * keys both builds the table and sets custom1, which wanKeysUrl and onLearnedKeys read, so keys
 * must run first; the base onBindView calls keys before searchData. onLearnedKeys runs only after
 * the LAN learned-key search succeeds, and it makes a second LAN request for the key names.
 */
package com.brirolor.smarthome.page.devicecontrol.infrared;

import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.callback.SearchInfraredKeyCallBack;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.util.ControllingMachineHolder;

import java.util.List;

import static com.brirolor.smarthome.enums.InfraredKey.*;

/**
 * 自定义遥控: a custom infrared remote (types 5, 44, 45). Remote 5 and type 44 use the keys of
 * custom remote 1, the others those of custom remote 2, as on the learn page; over the LAN the
 * twelve named keys show the names given there.
 */
public class InfraredCustomControlFragment extends InfraredRemoteControlFragment {

    /**
     * True for key set 1; it is false until keys has run.
     */
    private boolean custom1;

    public static InfraredCustomControlFragment newInstance(ControlDevice controlDevice) {
        InfraredCustomControlFragment fragment = new InfraredCustomControlFragment();
        fragment.setArguments(args(controlDevice));
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_custom;
    }

    @Override
    protected String wanKeysUrl() {
        // The two sets read their learned keys from different backend endpoints, picked by custom1
        // as set in keys.
        return custom1 ? "/api/app/ctrl/GetCtrlMachine" : "/api/app/ctrl/GetInfTeleTwoKeys";
    }

    @Override
    protected int[][] keys() {
        // Type 44 or id "5" selects set 1, so a device of type 45 with id 7 uses set 2. Setting
        // the field here keeps it in step with the table returned.
        custom1 = controlDevice.getType() == 44 || "5".equals(controlDevice.getId());
        // Each view is paired with the same-named constant from the chosen set.
        return new int[][]{
                {R.id.imv_off, (custom1 ? CUSTOM1_ON_OFF : CUSTOM2_ON_OFF).getKey()},
                {R.id.imv_mute, (custom1 ? CUSTOM1_MUTE : CUSTOM2_MUTE).getKey()},
                {R.id.imv_ok, (custom1 ? CUSTOM1_CONFIRM : CUSTOM2_CONFIRM).getKey()},
                {R.id.vg_up, (custom1 ? CUSTOM1_UP : CUSTOM2_UP).getKey()},
                {R.id.vg_down, (custom1 ? CUSTOM1_DOWM : CUSTOM2_DOWM).getKey()},
                {R.id.vg_left, (custom1 ? CUSTOM1_LEFT : CUSTOM2_LEFT).getKey()},
                {R.id.vg_right, (custom1 ? CUSTOM1_RIGHT : CUSTOM2_RIGHT).getKey()},
                {R.id.btn_reduce, (custom1 ? CUSTOM1_SUBTRACT : CUSTOM2_SUBTRACT).getKey()},
                {R.id.btn_add, (custom1 ? CUSTOM1_ADD : CUSTOM2_ADD).getKey()},
                {R.id.btn_left, (custom1 ? CUSTOM1_LESS_THAN : CUSTOM2_LESS_THAN).getKey()},
                {R.id.btn_right, (custom1 ? CUSTOM1_MORE_THAN : CUSTOM2_MORE_THAN).getKey()},
                {R.id.btn_backkey, (custom1 ? CUSTOM1_BACK : CUSTOM2_BACK).getKey()},
                {R.id.btn_1, (custom1 ? CUSTOM1_1 : CUSTOM2_1).getKey()},
                {R.id.btn_2, (custom1 ? CUSTOM1_2 : CUSTOM2_2).getKey()},
                {R.id.btn_3, (custom1 ? CUSTOM1_3 : CUSTOM2_3).getKey()},
                {R.id.btn_4, (custom1 ? CUSTOM1_4 : CUSTOM2_4).getKey()},
                {R.id.btn_5, (custom1 ? CUSTOM1_5 : CUSTOM2_5).getKey()},
                {R.id.btn_6, (custom1 ? CUSTOM1_6 : CUSTOM2_6).getKey()},
                {R.id.btn_7, (custom1 ? CUSTOM1_7 : CUSTOM2_7).getKey()},
                {R.id.btn_8, (custom1 ? CUSTOM1_8 : CUSTOM2_8).getKey()},
                {R.id.btn_9, (custom1 ? CUSTOM1_9 : CUSTOM2_9).getKey()},
                {R.id.btn_10, (custom1 ? CUSTOM1_10 : CUSTOM2_10).getKey()},
                {R.id.btn_11, (custom1 ? CUSTOM1_11 : CUSTOM2_11).getKey()},
                {R.id.btn_12, (custom1 ? CUSTOM1_12 : CUSTOM2_12).getKey()}
        };
    }

    /** The names of the twelve custom keys come with the remote's key list. */
    @Override
    protected void onLearnedKeys() {
        // Uses the machine current at call time; without one the buttons keep their layout names.
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        if (equipment == null) {
            return;
        }
        // Asks the machine for this remote's keys; the device id must parse as an int.
        AreaNetClient.searchInfraredKeyByRemoteID(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                Integer.parseInt(controlDevice.getId()), new SearchInfraredKeyCallBack() {
                    @Override
                    public void onSuccess(List<InfraredKey> keyList) {
                        // The page may have closed while the request ran, so its views are not
                        // touched then.
                        if (!isAlive()) {
                            return;
                        }
                        // Offsets from the set's first numbered key pick the button, so a key id
                        // of first + 3 labels btn_4.
                        int first = (custom1 ? CUSTOM1_1 : CUSTOM2_1).getKey();
                        int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
                                R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_10, R.id.btn_11, R.id.btn_12};
                        for (InfraredKey key : keyList) {
                            int index = key.getKeyID() - first;
                            // Key ids outside first to first + 11 are ignored.
                            if (index >= 0 && index < buttons.length) {
                                ((TextView) findView(buttons[index])).setText(key.getKeyName());
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // the keys keep their default names
                    }
                });
    }
}
