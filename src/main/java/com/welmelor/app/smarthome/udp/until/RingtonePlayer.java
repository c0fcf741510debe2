/*
 * Plays the device's default ringtone on a loop through one shared static MediaPlayer. initPlayer
 * has to run first to create and prepare it. Start and stop do nothing while it is null, and act
 * only when the playing state would change.
 */
package com.welmelor.app.smarthome.udp.until;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

public class RingtonePlayer {
    private static MediaPlayer player;

    public static void initPlayer(Context context) {
        try {
            player = new MediaPlayer();
            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPlayer() {
        if (null != player && !player.isPlaying()) {
            player.start();
        }
    }

    public static void stopPlayer() {
        if (null != player && player.isPlaying()) {
            player.stop();
        }
    }
}
