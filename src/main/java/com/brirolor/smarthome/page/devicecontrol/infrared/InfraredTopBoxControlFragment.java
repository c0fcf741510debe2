/*
 * A set-top box remote page. It plugs three things into the shared remote-control page: its
 * layout, the path returned by wanKeysUrl, and the table that maps each layout button to a set-top
 * box key number. The table is exposed as buttonKeys() so that InfraredTopBoxLearnFragment reuses
 * the same buttons and keys.
 */
package com.brirolor.smarthome.page.devicecontrol.infrared;

import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;

import static com.brirolor.smarthome.enums.InfraredKey.*;

/**
 * 机顶盒遥控: an infrared set-top box (types 4, 43).
 */
public class InfraredTopBoxControlFragment extends InfraredRemoteControlFragment {

    /**
     * The shared args helper packs the device into the arguments, as on the other remote pages.
     */
    public static InfraredTopBoxControlFragment newInstance(ControlDevice controlDevice) {
        InfraredTopBoxControlFragment fragment = new InfraredTopBoxControlFragment();
        fragment.setArguments(args(controlDevice));
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_top_box;
    }

    @Override
    protected String wanKeysUrl() {
        return "/api/app/ctrl/GetInfTopboxKeys";
    }

    @Override
    protected int[][] keys() {
        // Each call builds a new array from buttonKeys(), so callers can't change the table for
        // other pages.
        return buttonKeys();
    }

    /** The layout's buttons and their keys (the learn page uses them too). */
    public static int[][] buttonKeys() {
        // Each row is {view id, key number}, and every view id must exist in
        // fragment_infrared_top_box. The learn base fragment calls
        // findView(key[0]).setOnClickListener on each row, and its onKeyClick takes the first row
        // whose id matches. A row added here can therefore be learned on the learn page as well.
        // This table also has last, next and home, which the TV table lacks.
        return new int[][]{
                {R.id.btn_switch, TOP_BOX_SWITCH.getKey()},
                {R.id.btn_mute, TOP_BOX_MUTE.getKey()},
                {R.id.btn_up, TOP_BOX_UP.getKey()},
                {R.id.btn_down, TOP_BOX_DOWN.getKey()},
                {R.id.btn_left, TOP_BOX_LEFT.getKey()},
                {R.id.btn_right, TOP_BOX_RIGHT.getKey()},
                {R.id.btn_confirm, TOP_BOX_CONFIRM.getKey()},
                {R.id.btn_channelAdd, TOP_BOX_CHANNEL_ADD.getKey()},
                {R.id.btn_channelReduce, TOP_BOX_CHANNEL_REDUCE.getKey()},
                {R.id.btn_volumeAdd, TOP_BOX_VOLUME_ADD.getKey()},
                {R.id.btn_volumeReduce, TOP_BOX_VOLUME_REDUCE.getKey()},
                {R.id.btn_last, TOP_BOX_LAST.getKey()},
                {R.id.btn_next, TOP_BOX_NEXT.getKey()},
                {R.id.btn_home, TOP_BOX_HOME.getKey()},
                {R.id.btn_backkey, TOP_BOX_BACK.getKey()},
                {R.id.btn_num0, TOP_BOX_NUM_0.getKey()},
                {R.id.btn_num1, TOP_BOX_NUM_1.getKey()},
                {R.id.btn_num2, TOP_BOX_NUM_2.getKey()},
                {R.id.btn_num3, TOP_BOX_NUM_3.getKey()},
                {R.id.btn_num4, TOP_BOX_NUM_4.getKey()},
                {R.id.btn_num5, TOP_BOX_NUM_5.getKey()},
                {R.id.btn_num6, TOP_BOX_NUM_6.getKey()},
                {R.id.btn_num7, TOP_BOX_NUM_7.getKey()},
                {R.id.btn_num8, TOP_BOX_NUM_8.getKey()},
                {R.id.btn_num9, TOP_BOX_NUM_9.getKey()},
                {R.id.btn_a, TOP_BOX_A.getKey()},
                {R.id.btn_b, TOP_BOX_B.getKey()},
                {R.id.btn_c, TOP_BOX_C.getKey()},
                {R.id.btn_d, TOP_BOX_D.getKey()}
        };
    }
}
