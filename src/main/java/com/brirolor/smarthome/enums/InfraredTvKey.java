/*
 * Lists the infrared TV's keys with their shown labels, served through IKeyAndName.
 */
package com.brirolor.smarthome.enums;

import com.brirolor.smarthome.enums.keyandname.IKeyAndName;

/**
 * Keys of an infrared TV (36-61).
 */
public enum InfraredTvKey implements IKeyAndName {
    SWITCH(36, "开关"),
    MUTE(37, "静音"),
    UP(38, "上"),
    DOWN(39, "下"),
    LEFT(40, "左"),
    RIGHT(41, "右"),
    CONFIRM(42, "确认"),
    CHANNEL_REDUCE(43, "频道-"),
    CHANNEL_ADD(44, "频道+"),
    VOLUME_REDUCE(45, "音量-"),
    VOLUME_ADD(46, "音量+"),
    /**
     * Digits run 1 to 9 and then 0: for 1-9 the key is 46 plus the digit (NUM_7 is 53), and NUM_0
     * is 56.
     */
    NUM_1(47, "1"),
    NUM_2(48, "2"),
    NUM_3(49, "3"),
    NUM_4(50, "4"),
    NUM_5(51, "5"),
    NUM_6(52, "6"),
    NUM_7(53, "7"),
    NUM_8(54, "8"),
    NUM_9(55, "9"),
    NUM_0(56, "0"),
    /**
     * BACK follows the digits here, while the set-top box enum puts its BACK before them.
     */
    BACK(57, "返回"),
    A(58, "A"),
    B(59, "B"),
    C(60, "C"),
    D(61, "D");

    private final int key;
    private final String name;

    InfraredTvKey(int key, String name) {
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
