/*
 * Checks the text helpers the parking screens rely on: fee cents shown as yuan with two decimals,
 * parking durations, whole card days and strict date comparison.
 */
package com.cymenia.cloudparking.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Fees in cents shown as yuan; parking durations, card days and date order. */
public class ParkingTextRulesTest {

    @Test
    public void feesInCentsShowTwoDecimals() {
        assertEquals("15.00", TxtUtil.getTwoDecimalPlaces(1500, 100));
        assertEquals("0.05", TxtUtil.getTwoDecimalPlaces(5, 100));
        assertEquals("0.00", TxtUtil.getTwoDecimalPlaces(0, 100));
        assertEquals("1234.56", TxtUtil.getTwoDecimalPlaces(123456, 100));
    }

    @Test
    public void durationsInDaysHoursMinutes() {
        assertEquals("2小时30分钟", DateUtil.getDuration("2024-05-01 08:00:00", "2024-05-01 10:30:00"));
        // Seconds are dropped, not rounded, so a span of one day, 5 minutes and 59 seconds shows 5
        // minutes. An end before the start gives 0分钟 instead of a negative value.
        assertEquals("1天0小时5分钟", DateUtil.getDuration("2024-05-01 08:00:00", "2024-05-02 08:05:59"));
        assertEquals("0分钟", DateUtil.getDuration("2024-05-01 08:00:00", "2024-05-01 07:00:00"));
    }

    @Test
    public void cardDaysCountAStartedDayWhole() {
        // A part day counts as a full one. A span of 30 days 23:59:59 gives 31, exactly one day
        // gives 1, and a reversed range gives 0.
        assertEquals("31天", DateUtil.getDayDuration("2024-05-01 00:00:00", "2024-05-31 23:59:59"));
        assertEquals("1天", DateUtil.getDayDuration("2024-05-01 00:00:00", "2024-05-02 00:00:00"));
        assertEquals("0天", DateUtil.getDayDuration("2024-05-02 00:00:00", "2024-05-01 00:00:00"));
    }

    @Test
    public void datesCompareAndTodayStartsAtMidnight() {
        assertTrue(DateUtil.isSmallerDate("2024-04-30 23:59:59", "2024-05-01 00:00:00"));
        // isSmallerDate is strict: equal times are not smaller.
        assertFalse(DateUtil.isSmallerDate("2024-05-01 00:00:00", "2024-05-01 00:00:00"));
        String today = DateUtil.getTodayStart();
        assertTrue(today.endsWith(" 00:00:00"));
        assertFalse(DateUtil.isSmallerDate(DateUtil.getCurDateTime(), today));
    }
}
