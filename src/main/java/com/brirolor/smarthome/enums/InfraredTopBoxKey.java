/*
 * Lists the infrared set-top box's keys with their shown labels, served through IKeyAndName.
 */
package com.brirolor.smarthome.enums;

import com.brirolor.smarthome.enums.keyandname.IKeyAndName;

/**
 * Keys of an infrared set-top box (62-90).
 */
public enum InfraredTopBoxKey implements IKeyAndName {
    SWITCH(62, "开关"),
    MUTE(63, "静音"),
    UP(64, "上"),
    DOWN(65, "下"),
    LEFT(66, "左"),
    RIGHT(67, "右"),
    CONFIRM(68, "确定"),
    CHANNEL_REDUCE(69, "频道-"),
    CHANNEL_ADD(70, "频道+"),
    VOLUME_REDUCE(71, "音量-"),
    VOLUME_ADD(72, "音量+"),
    /**
     * LAST and NEXT step through channels here, while the DVD enum uses its LAST and NEXT for
     * tracks.
     */
    LAST(73, "上一频道"),
    NEXT(74, "下一频道"),
    HOME(75, "主页"),
    BACK(76, "返回"),
    /**
     * Digit keys run 1 to 9 and then 0: for 1-9 the key is 76 plus the digit (NUM_5 is 81), and
     * NUM_0 comes last at 86.
     */
    NUM_1(77, "1"),
    NUM_2(78, "2"),
    NUM_3(79, "3"),
    NUM_4(80, "4"),
    NUM_5(81, "5"),
    NUM_6(82, "6"),
    NUM_7(83, "7"),
    NUM_8(84, "8"),
    NUM_9(85, "9"),
    NUM_0(86, "0"),
    A(87, "A"),
    B(88, "B"),
    C(89, "C"),
    D(90, "D");

    private final int key;
    private final String name;

    InfraredTopBoxKey(int key, String name) {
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
