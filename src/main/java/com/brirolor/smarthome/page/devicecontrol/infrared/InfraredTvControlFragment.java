/*
 * A TV remote page. It gives the shared remote-control page its layout, the path returned by
 * wanKeysUrl, and the table that maps each button to a TV key number. InfraredTvLearnFragment
 * reuses the same table through buttonKeys().
 */
package com.brirolor.smarthome.page.devicecontrol.infrared;

import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;

import static com.brirolor.smarthome.enums.InfraredKey.*;

/**
 * 电视遥控: an infrared TV (types 2, 41).
 */
public class InfraredTvControlFragment extends InfraredRemoteControlFragment {

    public static InfraredTvControlFragment newInstance(ControlDevice controlDevice) {
        InfraredTvControlFragment fragment = new InfraredTvControlFragment();
        // The shared args helper bundles the device, as on the set-top box page.
        fragment.setArguments(args(controlDevice));
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_tv;
    }

    @Override
    protected String wanKeysUrl() {
        return "/api/app/ctrl/GetInfTvKeys";
    }

    @Override
    protected int[][] keys() {
        // A new array is built on each call, so no page can change the table that another page
        // reads.
        return buttonKeys();
    }

    /** The layout's buttons and their keys (the learn page uses them too). */
    public static int[][] buttonKeys() {
        // Rows are {view id, key number}. Every id must be a view in fragment_infrared_tv, because
        // the learn page attaches a listener to each one. On a tap the first row with a matching
        // id decides the key, so each view id should appear only once.
        return new int[][]{
                {R.id.btn_switch, TV_SWITCH.getKey()},
                {R.id.btn_mute, TV_MUTE.getKey()},
                {R.id.btn_up, TV_UP.getKey()},
                {R.id.btn_down, TV_DOWN.getKey()},
                {R.id.btn_left, TV_LEFT.getKey()},
                {R.id.btn_right, TV_RIGHT.getKey()},
                {R.id.btn_confirm, TV_CONFIRM.getKey()},
                {R.id.btn_channelAdd, TV_CHANNEL_ADD.getKey()},
                {R.id.btn_channelReduce, TV_CHANNEL_REDUCE.getKey()},
                {R.id.btn_volumeAdd, TV_VOLUME_ADD.getKey()},
                {R.id.btn_volumeReduce, TV_VOLUME_REDUCE.getKey()},
                {R.id.btn_num0, TV_NUM_0.getKey()},
                {R.id.btn_num1, TV_NUM_1.getKey()},
                {R.id.btn_num2, TV_NUM_2.getKey()},
                {R.id.btn_num3, TV_NUM_3.getKey()},
                {R.id.btn_num4, TV_NUM_4.getKey()},
                {R.id.btn_num5, TV_NUM_5.getKey()},
                {R.id.btn_num6, TV_NUM_6.getKey()},
                {R.id.btn_num7, TV_NUM_7.getKey()},
                {R.id.btn_num8, TV_NUM_8.getKey()},
                {R.id.btn_num9, TV_NUM_9.getKey()},
                {R.id.btn_backkey, TV_BACK.getKey()},
                {R.id.btn_a, TV_A.getKey()},
                {R.id.btn_b, TV_B.getKey()},
                {R.id.btn_c, TV_C.getKey()},
                {R.id.btn_d, TV_D.getKey()}
        };
    }
}
