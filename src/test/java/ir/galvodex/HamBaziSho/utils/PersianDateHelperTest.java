/*
 * Checks PersianDateHelper.convert, which turns a Gregorian date with a zero-based Calendar month
 * into an unpadded Persian "year/month/day" string. The cases cover month ends, the Gregorian leap
 * day, and the turn of a Persian leap year and a common one.
 */
package ir.galvodex.HamBaziSho.utils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class PersianDateHelperTest {

    private static String convert(int year, int month, int day) {
        PersianDateHelper helper = new PersianDateHelper();
        helper.setDate(year, month, day);
        return helper.convert();
    }

    @Test
    public void convertsMonthEndsAndLeapDays() {
        // Month 6 has 31 days; 1398 is a common year whose month 12 ends on day 29, while leap
        // year 1399 ends on day 30.
        assertEquals("1398/6/31", convert(2019, Calendar.SEPTEMBER, 22));
        assertEquals("1398/7/1", convert(2019, Calendar.SEPTEMBER, 23));
        assertEquals("1398/12/10", convert(2020, Calendar.FEBRUARY, 29));
        assertEquals("1398/12/11", convert(2020, Calendar.MARCH, 1));
        assertEquals("1398/12/29", convert(2020, Calendar.MARCH, 19));
        assertEquals("1399/1/1", convert(2020, Calendar.MARCH, 20));
        assertEquals("1399/12/30", convert(2021, Calendar.MARCH, 20));
        assertEquals("1400/1/1", convert(2021, Calendar.MARCH, 21));
        assertEquals("1370/7/1", convert(1991, Calendar.SEPTEMBER, 23));
    }
}
