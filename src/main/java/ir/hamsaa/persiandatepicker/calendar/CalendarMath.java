package ir.hamsaa.persiandatepicker.calendar;

public class CalendarMath {

    // Modulo whose result takes the sign of the divisor
    public static long positiveModulo(double i, double n) {
        return (long) (i - (n * Math.floor(i / n)));
    }

    public static boolean isPersianLeapYear(int persianYear) {
        // Folds the year into a 2820-year cycle counted from 474 before the leap test.
        double epochYear = positiveModulo(persianYear - 474L, 2820.0) + 474L;
        return (positiveModulo((epochYear + 38) * 682, 2816) < 682L);
    }
}
