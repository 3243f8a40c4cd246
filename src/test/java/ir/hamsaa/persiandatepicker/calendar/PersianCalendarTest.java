/*
 * Checks PersianCalendar against Gregorian days, reading the Persian side through getYear,
 * getMonth and getDay and the Gregorian side through Calendar fields. It also checks
 * CalendarMath.isPersianLeapYear for four years. The second test sets Persian dates starting from
 * Gregorian days that some months lack, and checks that the result lands exactly.
 */
package ir.hamsaa.persiandatepicker.calendar;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PersianCalendarTest {

    private static String gregorian(Calendar c) {
        // Calendar months count from 0, so 1 is added to print 1 to 12.
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String persian(PersianCalendar c) {
        return c.getYear() + "/" + c.getMonth() + "/" + c.getDay();
    }

    private static PersianCalendar set(int year, int month, int day) {
        PersianCalendar c = new PersianCalendar();
        c.setPersianDate(year, month, day);
        return c;
    }

    @Test
    public void monthEndsAndLeapYearsMeetTheRightGregorianDays() {
        assertEquals("2019-09-22", gregorian(set(1398, 6, 31)));
        assertEquals("2019-09-23", gregorian(set(1398, 7, 1)));
        assertEquals("2020-03-19", gregorian(set(1398, 12, 29)));
        assertEquals("2020-03-20", gregorian(set(1399, 1, 1)));
        assertEquals("2021-03-20", gregorian(set(1399, 12, 30)));
        assertEquals("1399/12/30", persian(set(1399, 12, 30)));
        assertEquals("2021-03-21", gregorian(set(1400, 1, 1)));
        // 1399 being a leap year is why it has the day 30 in month 12 tested above, while 1398
        // stops at 29.
        assertTrue(CalendarMath.isPersianLeapYear(1375));
        assertTrue(CalendarMath.isPersianLeapYear(1399));
        assertFalse(CalendarMath.isPersianLeapYear(1398));
        assertFalse(CalendarMath.isPersianLeapYear(1400));
    }

    @Test
    public void settingADateOnTheLastDaysOfAGregorianMonthDoesNotSlip() {
        PersianCalendar c = new PersianCalendar();
        // The calendar starts on a day 31, which not every month has; setting the Persian date
        // must still give exactly the asked date, in both calendars.
        c.setTimeInMillis(new GregorianCalendar(2019, Calendar.MARCH, 31).getTimeInMillis());
        c.setPersianDate(1370, 7, 1);
        assertEquals("1370/7/1", persian(c));
        assertEquals("1991-09-23", gregorian(c));

        // Day 30 of January does not exist in February, and this target date falls on a February
        // 29.
        c.setTimeInMillis(new GregorianCalendar(2019, Calendar.JANUARY, 30).getTimeInMillis());
        c.setPersianDate(1398, 12, 10);
        assertEquals("1398/12/10", persian(c));
        assertEquals("2020-02-29", gregorian(c));
    }
}
