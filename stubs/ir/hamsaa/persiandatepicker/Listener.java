/*
 * Stand-in for the hamsaa Persian date-picker library's Listener (ir.hamsaa.persiandatepicker),
 * written from its callers in UserInfoFragment and IAlsoActingActivity.
 */
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;

public interface Listener {

    void onDateSelected(PersianCalendar persianCalendar);

    void onDismissed();
}
