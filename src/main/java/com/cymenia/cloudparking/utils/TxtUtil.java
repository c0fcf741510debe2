package com.cymenia.cloudparking.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Text of the parking screens. */
public class TxtUtil {

    /**
     * value / divisor with two decimals, e.g. a fee of 1050 cents over 100 gives "10.50".
     */
    public static String getTwoDecimalPlaces(long value, int divisor) {
        return BigDecimal.valueOf(value)
                .divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP)
                .toPlainString();
    }
}
