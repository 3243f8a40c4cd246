/*
 * Stand-in for the hamsaa Persian date-picker library's PersianDatePickerDialog
 * (ir.hamsaa.persiandatepicker), written from its callers in UserInfoFragment and
 * IAlsoActingActivity. show() opens an AlertDialog with three PersianNumberPickers for the year,
 * month and day, starting at the init date; OK hands the picked date to the listener.
 */
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.hamsaa.persiandatepicker.calendar.CalendarMath;
import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;
import ir.hamsaa.persiandatepicker.calendar.PersianCalendarConstants;
import ir.hamsaa.persiandatepicker.view.PersianNumberPicker;

public class PersianDatePickerDialog {

    public static Typeface typeface;

    private final Context context;
    private String positiveButtonString = "تایید";
    private String negativeButtonString = "انصراف";
    private String todayButtonString = "امروز";
    private boolean todayButtonVisible = false;
    private PersianCalendar initDate;
    private int maxYear = -1;
    private int minYear = 1300;
    private int actionTextColor = 0xFF000000;
    private int backgroundColor = 0xFFFFFFFF;
    private int titleColor = 0xFF000000;
    private int pickerBackgroundColor = 0xFFFFFFFF;
    private Listener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButtonString) {
        this.todayButtonString = todayButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar initDate) {
        this.initDate = initDate;
        return this;
    }

    /**
     * -1 means the current Persian year.
     */
    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    public PersianDatePickerDialog setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public PersianDatePickerDialog setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PersianDatePickerDialog setPickerBackgroundColor(int pickerBackgroundColor) {
        this.pickerBackgroundColor = pickerBackgroundColor;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    private static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return CalendarMath.isPersianLeapYear(year) ? 30 : 29;
    }

    private static PersianCalendar toCalendar(NumberPicker yearPicker, NumberPicker monthPicker, NumberPicker dayPicker) {
        PersianCalendar date = new PersianCalendar();
        date.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return date;
    }

    private static void showDate(PersianCalendar date, NumberPicker yearPicker, NumberPicker monthPicker, NumberPicker dayPicker) {
        yearPicker.setValue(date.getYear());
        monthPicker.setValue(date.getMonth());
        dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
        dayPicker.setValue(date.getDay());
    }

    public void show() {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        final TextView titleView = new TextView(context);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        pickers.setBackgroundColor(pickerBackgroundColor);
        root.addView(pickers, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final PersianNumberPicker yearPicker = new PersianNumberPicker(context);
        final PersianNumberPicker monthPicker = new PersianNumberPicker(context);
        final PersianNumberPicker dayPicker = new PersianNumberPicker(context);
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        pickers.addView(yearPicker, pickerParams);
        pickers.addView(monthPicker, new LinearLayout.LayoutParams(pickerParams));
        pickers.addView(dayPicker, new LinearLayout.LayoutParams(pickerParams));

        int lastYear = maxYear == -1 ? new PersianCalendar().getYear() : maxYear;
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(lastYear);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(PersianCalendarConstants.monthNames);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);

        showDate(initDate != null ? initDate : new PersianCalendar(), yearPicker, monthPicker, dayPicker);
        titleView.setText(toCalendar(yearPicker, monthPicker, dayPicker).getDescription());

        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
                titleView.setText(toCalendar(yearPicker, monthPicker, dayPicker).getDescription());
            }
        };
        yearPicker.setOnValueChangedListener(valueChangeListener);
        monthPicker.setOnValueChangedListener(valueChangeListener);
        dayPicker.setOnValueChangedListener(valueChangeListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateSelected(toCalendar(yearPicker, monthPicker, dayPicker));
                        }
                    }
                })
                .setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                });
        if (todayButtonVisible) {
            // Replaced by a listener that keeps the dialog open once it is shown.
            builder.setNeutralButton(todayButtonString, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();

        int[] buttonIds = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int buttonId : buttonIds) {
            Button button = dialog.getButton(buttonId);
            if (button != null) {
                button.setTextColor(actionTextColor);
                if (typeface != null) {
                    button.setTypeface(typeface);
                }
            }
        }
        if (todayButtonVisible) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDate(new PersianCalendar(), yearPicker, monthPicker, dayPicker);
                    titleView.setText(toCalendar(yearPicker, monthPicker, dayPicker).getDescription());
                }
            });
        }
    }
}
