/*
 * NumberPicker that gives its text children a custom typeface: each addView overload styles a
 * child as it is attached, and setTypeFace restyles the children already present and redraws. A
 * face set on the picker itself takes precedence over the static one shared through
 * PersianDatePickerDialog.
 */
package ir.hamsaa.persiandatepicker.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

public class PersianNumberPicker extends NumberPicker {
    private Typeface typeface;

    public PersianNumberPicker(Context context) {
        super(context);
    }

    public PersianNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersianNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only TextView children are restyled, using the typeface given to setTypeFace, else the
     * dialog's shared typeface. While both are null, they keep the default.
     */
    private void applyTypeface(View view) {
        if (view instanceof TextView) {
            if (typeface != null) {
                ((TextView) view).setTypeface(typeface);
            } else if (PersianDatePickerDialog.typeface != null) {
                ((TextView) view).setTypeface(PersianDatePickerDialog.typeface);
            }
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applyTypeface(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyTypeface(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyTypeface(child);
    }

    /**
     * Passing null makes children fall back to the dialog's face, but when that is null too they
     * keep whatever face they already had.
     */
    public void setTypeFace(Typeface typeFace) {
        typeface = typeFace;
        // Needed because children attached before this call were styled with the earlier choice.
        for (int i = 0; i < getChildCount(); i++) {
            applyTypeface(getChildAt(i));
        }
        super.invalidate();
    }
}
