/*
 * The background music learn page. It uses the bg-music layout and takes its key table from
 * InfraredBgMusicControlFragment, so learning and control share the same buttons and keys.
 */
package com.brirolor.smarthome.page.machinemanage.infraredlearn;

import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredBgMusicControlFragment;

/**
 * 学习背景音乐遥控器 (types 3, 42), on the DVD keys.
 */
public class InfraredBgMusicLearnFragment extends InfraredLearnBaseFragment {

    public static InfraredBgMusicLearnFragment newInstance(Remote remote) {
        InfraredBgMusicLearnFragment fragment = new InfraredBgMusicLearnFragment();
        fragment.setArguments(args(remote));
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_bg_music;
    }

    @Override
    protected int[][] keys() {
        // This is the control page's own table, so both pages change together.
        return InfraredBgMusicControlFragment.buttonKeys();
    }
}
