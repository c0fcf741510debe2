/*
 * The TV learn page. It takes its layout and its keys from InfraredTvControlFragment's
 * buttonKeys(), so learning uses the same button-to-key table as the TV control page.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredTvControlFragment;

/**
 * 学习电视遥控器 (types 2, 41).
 */
public class InfraredTvLearnFragment extends InfraredLearnBaseFragment {

    public static InfraredTvLearnFragment newInstance(Remote remote) {
        InfraredTvLearnFragment fragment = new InfraredTvLearnFragment();
        fragment.setArguments(args(remote));
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_tv;
    }

    @Override
    protected int[][] keys() {
        // Rows are shared with the TV control page.
        return InfraredTvControlFragment.buttonKeys();
    }
}
