/*
 * Checks CalendarUtils against values built here with Calendar and SimpleDateFormat in
 * Locale.CHINA, so that the weekday names are the Chinese ones the utilities return. Fixed dates
 * cover stepping across month, year and leap-year ends, and today-relative dates cover the
 * current-day and expiry checks.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.*;

import com.meltetro.lairunfish.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class CalendarUtilsTest {

    /**
     * Returns today moved by offset days in the given pattern; "EEEE" gives the full weekday name,
     * for example 星期二.
     */
    private static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    @Test
    public void stepsAcrossMonthAndYearEnds() {
        // 2017 is not a leap year, so the day before 2017-03-01 is 02-28, while 2016 is, so the
        // day after 2016-02-29 is 03-01.
        assertEquals("2017-02-28/星期二", CalendarUtils.getLastDay("2017-03-01"));
        assertEquals("2016-12-31/星期六", CalendarUtils.getLastDay("2017-01-01"));
        assertEquals("2016-03-01/星期二", CalendarUtils.getNextDay("2016-02-29"));
        assertEquals("2017-01-01/星期日", CalendarUtils.getNextDay("2016-12-31"));
        // Backwards: 25 days from 2017-01-26 reach 01-01 and 27 reach 2016-12-30. Forwards: 6 days
        // reach 02-01, 33 reach 02-28 (February 2017 has 28 days), and 36 reach 03-03.
        assertEquals("2016-12-30", CalendarUtils.getOffsetDay("2017-01-26", -27));
        assertEquals("2017-03-03", CalendarUtils.getOffsetDay("2017-01-26", 36));
        for (int i = 0; i < 7; i++) {
            assertEquals(day(i, "EEEE"), CalendarUtils.getWeek(day(i, "yyyy-MM-dd")));
        }
    }

    @Test
    public void todayAndExpiry() {
        String today = CalendarUtils.getCurrentDate();
        assertEquals(day(0, "yyyy-MM-dd/EEEE"), today);
        assertTrue(CalendarUtils.isCurrent(today));
        assertFalse(CalendarUtils.isCurrent(day(-1, "yyyy-MM-dd/EEEE")));
        // A date two days ahead counts as over time and one two days back does not.
        assertTrue(CalendarUtils.isOverTime(day(2, "yyyy-MM-dd")));
        assertFalse(CalendarUtils.isOverTime(day(-2, "yyyy-MM-dd")));
    }

    @Test
    public void formatsMillisAsClockTime() {
        Calendar c = Calendar.getInstance();
        c.set(2017, Calendar.JANUARY, 26, 15, 4, 5);
        // Only the clock part of the millis is formatted, in 24-hour form, so 15:04:05 comes back
        // unchanged.
        assertEquals("15:04:05", CalendarUtils.getDateTime("2017-01-26", c.getTimeInMillis()));
    }
}
