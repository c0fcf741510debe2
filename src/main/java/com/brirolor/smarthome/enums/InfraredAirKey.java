/*
 * Lists the infrared air conditioner's keys with the labels shown for them; each constant holds
 * its number and label and gives them out through IKeyAndName.
 */
package com.brirolor.smarthome.enums;

import com.brirolor.smarthome.enums.keyandname.IKeyAndName;

/**
 * Keys of an infrared air conditioner (1-35): cooling 16-30℃ is 2-16, heating 17-31.
 */
public enum InfraredAirKey implements IKeyAndName {
    SWITCH(1, "开关"),
    /**
     * A cooling key is its temperature minus 14: COOL_24 is 24 - 14 = 10.
     */
    COOL_16(2, "制冷16℃"),
    COOL_17(3, "制冷17℃"),
    COOL_18(4, "制冷18℃"),
    COOL_19(5, "制冷19℃"),
    COOL_20(6, "制冷20℃"),
    COOL_21(7, "制冷21℃"),
    COOL_22(8, "制冷22℃"),
    COOL_23(9, "制冷23℃"),
    COOL_24(10, "制冷24℃"),
    COOL_25(11, "制冷25℃"),
    COOL_26(12, "制冷26℃"),
    COOL_27(13, "制冷27℃"),
    COOL_28(14, "制冷28℃"),
    COOL_29(15, "制冷29℃"),
    COOL_30(16, "制冷30℃"),
    /**
     * A heating key is its temperature plus 1: HEAT_24 is 24 + 1 = 25, so no cooling and heating
     * key in this enum share a number.
     */
    HEAT_16(17, "制热16℃"),
    HEAT_17(18, "制热17℃"),
    HEAT_18(19, "制热18℃"),
    HEAT_19(20, "制热19℃"),
    HEAT_20(21, "制热20℃"),
    HEAT_21(22, "制热21℃"),
    HEAT_22(23, "制热22℃"),
    HEAT_23(24, "制热23℃"),
    HEAT_24(25, "制热24℃"),
    HEAT_25(26, "制热25℃"),
    HEAT_26(27, "制热26℃"),
    HEAT_27(28, "制热27℃"),
    HEAT_28(29, "制热28℃"),
    HEAT_29(30, "制热29℃"),
    HEAT_30(31, "制热30℃"),
    /**
     * The last four keys carry no temperature: sweep, fan speed and two keys labelled only A and
     * B.
     */
    WIND_SWEPT(32, "扫风"),
    WIND_SPEED(33, "风速"),
    A(34, "A"),
    B(35, "B");

    private final int key;
    private final String name;

    InfraredAirKey(int key, String name) {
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
