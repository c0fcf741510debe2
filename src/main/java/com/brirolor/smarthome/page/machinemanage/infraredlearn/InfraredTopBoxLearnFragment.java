/*
 * The set-top box learn page. It takes its layout and its key table from
 * InfraredTopBoxControlFragment's buttonKeys(), so both pages share the same buttons and keys.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredTopBoxControlFragment;

/**
 * 学习机顶盒遥控器 (types 4, 43).
 */
public class InfraredTopBoxLearnFragment extends InfraredLearnBaseFragment {

    public static InfraredTopBoxLearnFragment newInstance(Remote remote) {
        InfraredTopBoxLearnFragment fragment = new InfraredTopBoxLearnFragment();
        fragment.setArguments(args(remote));
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_top_box;
    }

    @Override
    protected int[][] keys() {
        // This is the control page's table, so a row added there becomes learnable here too.
        return InfraredTopBoxControlFragment.buttonKeys();
    }
}
