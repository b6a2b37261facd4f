/*
 * Date dialog fragment whose initial date travels in its arguments. setDate stores the year,
 * zero-based month and day, and onCreateDialog reads them back into a DatePickerDialog that
 * reports the chosen date to the subclass's onDateSet.
 */
package com.selvivex.lib;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    private static final String ARGS_DAY = "day";
    private static final String ARGS_MONTH = "month";
    private static final String ARGS_YEAR = "year";


    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setDate must have run before the dialog is created, because the arguments are read
        // without a null check.
        Bundle args = getArguments();


        return new DatePickerDialog(getActivity(), this,
                args.getInt(ARGS_YEAR),
                args.getInt(ARGS_MONTH),
                args.getInt(ARGS_DAY));
    }

    public abstract void onDateSet(DatePicker view, int year, int month, int day);

    /**
     * Returns this so that creation, setDate and show can be chained.
     */
    public DatePickerFragment setDate(Date date){
        Bundle args = new Bundle();
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(date);
        args.putInt(ARGS_YEAR, c.get(Calendar.YEAR));
        args.putInt(ARGS_MONTH, c.get(Calendar.MONTH));
        args.putInt(ARGS_DAY, c.get(Calendar.DAY_OF_MONTH));

        setArguments(args);
        return this;
    }
}
