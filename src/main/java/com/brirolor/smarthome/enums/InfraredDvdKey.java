/*
 * Lists the keys of an infrared DVD or music player with their shown labels, served through
 * IKeyAndName.
 */
package com.brirolor.smarthome.enums;

import com.brirolor.smarthome.enums.keyandname.IKeyAndName;

/**
 * Keys of an infrared DVD or background-music player (91-113).
 */
public enum InfraredDvdKey implements IKeyAndName {
    /**
     * Numbering starts at 91, just past the set-top box's 90, so the air, TV, box and DVD key
     * enums use the ranges 1-35, 36-61, 62-90 and 91-113 without overlap.
     */
    SWITCH(91, "开关"),
    MUTE(92, "静音"),
    UP(93, "上"),
    DOWN(94, "下"),
    LEFT(95, "左"),
    RIGHT(96, "右"),
    CONFIRM(97, "确定"),
    OPEN(98, "开仓"),
    VOLUME_REDUCE(99, "音量-"),
    VOLUME_ADD(100, "音量+"),
    SOUND_TRACK(101, "声道"),
    PAUSE(102, "暂停"),
    PLAY(103, "播放"),
    STOP(104, "停止"),
    BACK(105, "返回"),
    LAST(106, "上一曲"),
    BACKWARD(107, "快退"),
    FORWARD(108, "快进"),
    NEXT(109, "下一曲"),
    A(110, "A"),
    B(111, "B"),
    C(112, "C"),
    D(113, "D");

    private final int key;
    private final String name;

    InfraredDvdKey(int key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public int getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }
}
