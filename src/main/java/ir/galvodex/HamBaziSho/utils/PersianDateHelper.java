/*
 * Keeps one PersianCalendar that setDate fills from a Gregorian date and convert reads back as a
 * slash-separated Persian date, so setDate must be called before convert.
 */
package ir.galvodex.HamBaziSho.utils;

import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;

import java.util.GregorianCalendar;

/**
 * Converts a Gregorian date to the Persian calendar.
 */
public class PersianDateHelper {

    /**
     * One calendar per helper; each setDate overwrites the previous date.
     */
    private PersianCalendar persianCalendar = new PersianCalendar();

    /**
     * Takes a Gregorian date with a 0-based month, as Calendar.MONTH gives it. The date is set in
     * one step, so a day past the end of the current month cannot shift the month.
     */
    public void setDate(int year, int month, int day) {
        // The Gregorian date is taken at local midnight and handed over as milliseconds.
        persianCalendar.setTimeInMillis(new GregorianCalendar(year, month, day).getTimeInMillis());
    }

    /**
     * Returns the Persian date as year/month/day with a 1-based month and no padding, the form the
     * birth date fields use, for example 1398/1/15.
     */
    public String convert() {
        // Values are joined without zero padding.
        return persianCalendar.getYear() + "/" + persianCalendar.getMonth() + "/" + persianCalendar.getDay();
    }
}
