/*
 * Binds the background-music remote's layout to its infrared keys, while the shared remote base
 * does the loading, colouring and sending. keys returns the same table as buttonKeys. In WAN mode
 * the learned keys are read from the backend's DVD key endpoint.
 */
package com.brirolor.smarthome.page.devicecontrol.infrared;

import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;

import static com.brirolor.smarthome.enums.InfraredKey.*;

/**
 * 背景音乐遥控: an infrared background-music player (types 3, 42), on the DVD keys.
 */
public class InfraredBgMusicControlFragment extends InfraredRemoteControlFragment {

    /**
     * The device goes in through the base class's args, under the key the base onBindView reads.
     */
    public static InfraredBgMusicControlFragment newInstance(ControlDevice controlDevice) {
        InfraredBgMusicControlFragment fragment = new InfraredBgMusicControlFragment();
        fragment.setArguments(args(controlDevice));
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_bg_music;
    }

    @Override
    protected String wanKeysUrl() {
        return "/api/app/ctrl/GetInfDvdKeys";
    }

    @Override
    protected int[][] keys() {
        // Delegates to buttonKeys so this page and the other users of that table always see the
        // same pairs.
        return buttonKeys();
    }

    /** The layout's buttons and their keys (the learn page uses them too). */
    public static int[][] buttonKeys() {
        // A new array on each call, so a caller's copy is separate from the one the page keeps in
        // mKeys; each pair maps a view id to the key sent when that view is pressed.
        return new int[][]{
                {R.id.btn_switch, BG_MUSIC_SWITCH.getKey()},
                {R.id.btn_mute, BG_MUSIC_MUTE.getKey()},
                {R.id.btn_up, BG_MUSIC_UP.getKey()},
                {R.id.btn_down, BG_MUSIC_DOWN.getKey()},
                {R.id.btn_left, BG_MUSIC_LEFT.getKey()},
                {R.id.btn_right, BG_MUSIC_RIGHT.getKey()},
                {R.id.btn_confirm, BG_MUSIC_CONFIRM.getKey()},
                {R.id.btn_volumeAdd, BG_MUSIC_VOLUME_ADD.getKey()},
                {R.id.btn_volumeReduce, BG_MUSIC_VOLUME_REDUCE.getKey()},
                {R.id.btn_open, BG_MUSIC_OPEN.getKey()},
                {R.id.btn_soundTrack, BG_MUSIC_SOUND_TRACK.getKey()},
                {R.id.btn_play, BG_MUSIC_PLAY.getKey()},
                {R.id.btn_pause, BG_MUSIC_PAUSE.getKey()},
                {R.id.btn_stop, BG_MUSIC_STOP.getKey()},
                {R.id.btn_last, BG_MUSIC_LAST.getKey()},
                {R.id.btn_next, BG_MUSIC_NEXT.getKey()},
                {R.id.btn_backward, BG_MUSIC_BACKWARD.getKey()},
                {R.id.btn_forward, BG_MUSIC_FORWARD.getKey()},
                {R.id.btn_backkey, BG_MUSIC_BACK.getKey()},
                {R.id.btn_a, BG_MUSIC_A.getKey()},
                {R.id.btn_b, BG_MUSIC_B.getKey()},
                {R.id.btn_c, BG_MUSIC_C.getKey()},
                {R.id.btn_d, BG_MUSIC_D.getKey()}
        };
    }
}
