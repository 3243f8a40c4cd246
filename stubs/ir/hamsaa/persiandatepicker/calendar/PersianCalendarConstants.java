/*
 * Stand-in for the hamsaa Persian date-picker library's PersianCalendarConstants
 * (ir.hamsaa.persiandatepicker.calendar), written from its reader, the tree's PersianCalendar:
 * the Persian month names (Farvardin first) and day names (Saturday first).
 */
package ir.hamsaa.persiandatepicker.calendar;

public class PersianCalendarConstants {

    public static final String[] monthNames = {
            "فروردین", "اردیبهشت", "خرداد",
            "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر",
            "دی", "بهمن", "اسفند"
    };

    public static final String[] dayNames = {
            "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"
    };
}
