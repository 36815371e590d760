/*
 * Stand-in for DatePickerDialog of the PersianMaterialDateTimePicker library
 * (com.mohamadamin.persianmaterialdatetimepicker.date), written for this project because no
 * registry here serves that library. It holds only what the app calls: the no-argument
 * constructor, show(FragmentManager, String) inherited from android.app.DialogFragment, and
 * setOnDateSetListener with its listener interface.
 *
 * The dialog shows three NumberPickers (year, month 1..12, day 1..length of the month), starting
 * at today's Persian (Solar Hijri) date in the device time zone, computed with ICU4J. OK passes
 * the chosen date to the listener with a 0-based month (0 = Farvardin), the same convention as
 * PersianCalendar.getPersianMonth; callers add 1 when they print it.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /**
         * monthOfYear is 0-based (0 = Farvardin, 11 = Esfand).
         */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final ULocale PERSIAN_LOCALE = new ULocale("fa_IR@calendar=persian");

    private OnDateSetListener onDateSetListener;

    public DatePickerDialog() {
    }

    /**
     * May be called before or after show(); the listener is read when OK is pressed.
     */
    public void setOnDateSetListener(OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance(PERSIAN_LOCALE);
        final int thisYear = today.get(Calendar.YEAR);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(thisYear - 50);
        yearPicker.setMaxValue(thisYear + 50);
        yearPicker.setValue(thisYear);
        yearPicker.setWrapSelectorWheel(false);

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(today.get(Calendar.MONTH) + 1);

        final NumberPicker dayPicker = new NumberPicker(getActivity());
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue() - 1));
        dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));

        // The day range follows the chosen year and month (31, 30, or 29/30 for Esfand).
        NumberPicker.OnValueChangeListener limitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue() - 1));
            }
        };
        yearPicker.setOnValueChangedListener(limitDays);
        monthPicker.setOnValueChangedListener(limitDays);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        layout.addView(yearPicker, params);
        layout.addView(monthPicker, new LinearLayout.LayoutParams(params));
        layout.addView(dayPicker, new LinearLayout.LayoutParams(params));

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDateSetListener != null)
                            onDateSetListener.onDateSet(DatePickerDialog.this, yearPicker.getValue(),
                                    monthPicker.getValue() - 1, dayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Number of days in the given Persian year and 0-based month.
     */
    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance(PERSIAN_LOCALE);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
