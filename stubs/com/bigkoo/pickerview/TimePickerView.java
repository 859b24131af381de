package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the old (2.x) com.bigkoo.pickerview.TimePickerView, written from its only caller,
 * activity/SetDateActivity. The picking is done by the platform's own dialogs: DatePickerDialog for
 * Type.YEAR_MONTH_DAY, TimePickerDialog in 24-hour form for Type.HOURS_MINS. The picked Date keeps
 * the fields the dialog does not show from the preset (setTime): a date pick keeps the preset's time
 * of day, a time pick keeps the preset's day and has seconds and milliseconds 0.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context mContext;
    private final Type mType;
    private String mTitle;
    private OnTimeSelectListener mListener;
    private boolean mCancelable = true;
    private Date mTime;

    public TimePickerView(Context context, Type type) {
        mContext = context;
        mType = type;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * Preset shown when the picker opens. null means the current time.
     */
    public void setTime(Date date) {
        mTime = date;
    }

    public void show() {
        final Calendar calendar = Calendar.getInstance();
        if (mTime != null) {
            calendar.setTime(mTime);
        }

        Dialog dialog;
        if (mType == Type.HOURS_MINS) {
            dialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    select(calendar.getTime());
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        } else {
            dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    calendar.set(year, month, dayOfMonth);
                    select(calendar.getTime());
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        dialog.setCancelable(mCancelable);
        dialog.show();
    }

    private void select(Date date) {
        if (mListener != null) {
            mListener.onTimeSelect(date);
        }
    }
}
