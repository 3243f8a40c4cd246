/*
 * Extends GregorianCalendar with a Persian year, month and day that track its Gregorian time. The
 * overridden set, setTimeInMillis and setTimeZone each end in refreshFromCalendar, which converts
 * the current Gregorian date through gregorianToPersian and caches it, so the Persian fields
 * follow every change; setPersianDate goes the other way through persianToGregorian. The cached
 * month is 0-based and getMonth adds one. Both converters count days from a fixed start and change
 * the DateParts they receive, so callers pass fresh objects.
 */
package ir.hamsaa.persiandatepicker.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class PersianCalendar extends GregorianCalendar {

    /**
     * Cached Persian date with a 0-based month, rewritten by refreshFromCalendar whenever the time
     * changes.
     */
    private int year;
    private int month;
    private int day;
    private String separator = "/";
    private static int[] gregorianMonthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * The twelfth entry lists 29 days, but gregorianToPersian stops subtracting after eleven
     * months, so a leap year's extra day lands in the last month as day 30.
     */
    private static int[] persianMonthDays = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

    public PersianCalendar() {
        super(TimeZone.getDefault(), Locale.getDefault());
    }

    /**
     * The default GregorianCalendar constructor runs implicitly with the default zone and locale,
     * then setTimeInMillis fills the Persian fields.
     */
    public PersianCalendar(long mill) {
        setTimeInMillis(mill);
    }

    protected void refreshFromCalendar() {

        DateParts persianDate = gregorianToPersian(new DateParts(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH)));
        this.year = persianDate.getYear();
        this.month = persianDate.getMonth();
        this.day = persianDate.getDay();
    }

    /**
     * Counts days from Gregorian year 1600 (year and day made zero-based, leap days included),
     * subtracts 79, then splits into 33-year cycles of 12053 days, 4-year blocks of 1461 and
     * single years. Example: 2020, month index 2, day 20 gives 153481 days, 153402 after the
     * shift, 12 cycles with 8766 left, exactly six blocks, so year 979+396+24=1399, day 0, giving
     * month index 0, day 1.
     */
    private static DateParts gregorianToPersian(DateParts gregorianDate) {
        if (gregorianDate.getMonth() > 11 || gregorianDate.getMonth() < -11)
            throw new IllegalArgumentException();

        gregorianDate.setYear(gregorianDate.getYear() - 1600);
        gregorianDate.setDay(gregorianDate.getDay() - 1);

        int g_day_no = 365 * (gregorianDate.getYear()) + (int) Math.floor((gregorianDate.getYear() + 3) / 4) - (int) Math.floor((gregorianDate.getYear() + 99) / 100) + (int) Math.floor((gregorianDate.getYear() + 399) / 400);

        for (int i = 0; i < gregorianDate.getMonth(); ++i)
            g_day_no += gregorianMonthDays[i];

        if (gregorianDate.getMonth() > 1 && ((gregorianDate.getYear() % 4 == 0 && gregorianDate.getYear() % 100 != 0) || (gregorianDate.getYear() % 400 == 0)))
            ++g_day_no;

        g_day_no += gregorianDate.getDay();

        int h_day_no = g_day_no - 79;

        int h_np = (int) Math.floor(h_day_no / 12053);
        h_day_no %= 12053;

        int h_year = 979 + 33 * h_np + 4 * ((int) Math.floor(h_day_no / 1461));

        h_day_no %= 1461;

        // A remainder of 366 or more is past the block's 366-day first year; what is left is
        // divided into 365-day years.
        if (h_day_no >= 366) {
            h_year += (int) Math.floor((double) (h_day_no - 1) / 365);
            h_day_no = (h_day_no - 1) % 365;
        }

        int h_month = 0;
        for (int i = 0; i < 11 && h_day_no >= persianMonthDays[i]; ++i) {
            h_day_no -= persianMonthDays[i];
            ++h_month;
        }
        int h_day = h_day_no + 1;
        return new DateParts(h_year, h_month, h_day);
    }

    private String padTwoDigits(int digit) {
        return digit <= 9 ? "0" + digit : String.valueOf(digit);
    }

    /**
     * Inverse of gregorianToPersian: Persian days since year 979 (8 leap days per full 33 years
     * plus the partial cycle) plus 79 are split into 400-year (146097), 100-year and 4-year (1461)
     * Gregorian blocks. Example: 1399, month index 0, day 1 gives 153481 days, one 400-year block
     * to 2000 with 7384 left, five 4-year blocks to 2020 with 79 left, which is month index 2, day
     * 20.
     */
    private static DateParts persianToGregorian(DateParts persianDate) {
        if (persianDate.getMonth() > 11 || persianDate.getMonth() < -11)
            throw new IllegalArgumentException();

        persianDate.setYear(persianDate.getYear() - 979);
        persianDate.setDay(persianDate.getDay() - 1);

        int h_day_no = 365 * (persianDate.getYear()) + (persianDate.getYear() / 33) * 8 + (int) Math.floor(((persianDate.getYear() % 33) + 3) / 4);

        for (int i = 0; i < persianDate.getMonth(); ++i)
            h_day_no += persianMonthDays[i];

        h_day_no += persianDate.getDay() + 79;

        int g_day_no = h_day_no / 146097;
        h_day_no %= 146097;

        int leap = 1;

        int gregorianYear = 1600 + 400 * g_day_no;

        // Only the first century of a 400-year block has 36525 days; later ones have 36524, and a
        // leftover under 365 falls in the century year itself, which gets no leap day.
        if (h_day_no >= 36525) {
            --h_day_no;
            gregorianYear += 100 * ((int) Math.floor((double) h_day_no / 36524));
            h_day_no %= 36524;

            if (h_day_no >= 365)
                ++h_day_no;
            else
                leap = 0;

        }

        gregorianYear += 4 * ((int) Math.floor((double) h_day_no / 1461));
        h_day_no %= 1461;

        if (h_day_no >= 366) {
            leap = 0;

            --h_day_no;
            gregorianYear += (int) Math.floor((double) h_day_no / 365);
            h_day_no %= 365;
        }

        int g_month = 0;
        // For February (index 1) in a leap year the added term is g_month itself, which is 1,
        // giving 29 days.
        for (; h_day_no >= gregorianMonthDays[g_month] + ((g_month == 1 && leap == 1) ? g_month : 0); ++g_month)
            h_day_no -= (gregorianMonthDays[g_month] + ((g_month == 1 && leap == 1) ? g_month : 0));

        int g_day = h_day_no + 1;
        return new DateParts(gregorianYear, g_month, g_day);
    }

    public void setPersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        // The 1-based month stored above lasts only until the set calls below, since the
        // overridden set runs refreshFromCalendar and replaces year, month and day with the
        // converted values and a 0-based month.
        DateParts gregorianDate = persianToGregorian(new DateParts(year, this.month - 1, day));
        // Day 1 first, so no step between the year, month and day below lands on a date the
        // month lacks, such as September 31, and rolls into the next month.
        this.set(Calendar.DAY_OF_MONTH, 1);
        this.set(gregorianDate.getYear(), gregorianDate.getMonth(), gregorianDate.getDay());
    }

    public int getYear() {

        return this.year;
    }

    public int getMonth() {
        return this.month + 1;
    }

    public String getMonthName() {
        return PersianCalendarConstants.monthNames[this.month];

    }

    public int getDay() {
        return this.day;
    }

    public String getDayName() {
        // Maps Java's weekday onto the dayNames order, where index 0 is Saturday; the empty string
        // remains only if none of the seven cases matches.
        final int dayOfWeek = get(Calendar.DAY_OF_WEEK);
        String dayName = "";
        switch (dayOfWeek) {
            case Calendar.SATURDAY:
                dayName = PersianCalendarConstants.dayNames[0];
                break;
            case Calendar.SUNDAY:
                dayName = PersianCalendarConstants.dayNames[1];
                break;
            case Calendar.MONDAY:
                dayName = PersianCalendarConstants.dayNames[2];
                break;
            case Calendar.TUESDAY:
                dayName = PersianCalendarConstants.dayNames[3];
                break;
            case Calendar.WEDNESDAY:
                dayName = PersianCalendarConstants.dayNames[4];
                break;
            case Calendar.THURSDAY:
                dayName = PersianCalendarConstants.dayNames[5];
                break;
            case Calendar.FRIDAY:
                dayName = PersianCalendarConstants.dayNames[6];
                break;
        }
        return dayName;
    }

    public String getDescription() {
        return getDayName() + "  " + day + "  " + getMonthName() + "  " + year;
    }

    /**
     * Pads single digits with a leading zero, e.g. year 1399, month 1, day 5 gives 1399/01/05.
     */
    public String formatDate() {
        return padTwoDigits(year) + separator + padTwoDigits(getMonth()) + separator + padTwoDigits(day);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void set(int field, int value) {
        super.set(field, value);
        refreshFromCalendar();
    }

    @Override
    public void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        refreshFromCalendar();
    }

    /**
     * A refresh is needed here because the same instant can fall on a different local day in
     * another zone.
     */
    @Override
    public void setTimeZone(TimeZone value) {
        super.setTimeZone(value);
        refreshFromCalendar();
    }

    @Override
    public String toString() {
        // Drops the superclass string's closing bracket so the Persian date is placed inside it
        // before a new bracket.
        String result = super.toString();
        result = result.substring(0, result.length() - 1);
        result += ",PersianDate=" + formatDate() + "]";
        return result;
    }

    /**
     * Mutable triple passed between the converters; month is 0-based and has no setter, since the
     * converters shift only year and day.
     */
    static class DateParts {

        private int year;
        private int month;
        private int day;

        DateParts(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return this.year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return this.month;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getDay() {
            return this.day;
        }

        @Override
        public String toString() {
            return this.getYear() + "/" + this.getMonth() + "/" + this.getDay();
        }
    }
}
