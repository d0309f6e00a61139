/*
 * Builds a date picker dialog that shows only year and month, by hiding the calendar view and the
 * platform's day spinner.
 */
package com.garridex.xiaoshi.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 年月选择：日期选择框去掉“日”一列。theme 为 0 时用滚轮样式。
 */
public class YearPickerDialog extends DatePickerDialog {

    public YearPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month, int day) {
        super(context, theme == 0 ? android.R.style.Theme_Holo_Light_Dialog : theme, listener, year, month, day);
        setTitle("选择年月");
        getDatePicker().setCalendarViewShown(false);
        // The day spinner is looked up by the resource name "day" in the android package. If that
        // id is absent (0) or not in this layout, the day column stays visible and the dialog
        // still works.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View dayView = dayId == 0 ? null : getDatePicker().findViewById(dayId);
        if (dayView != null) {
            dayView.setVisibility(View.GONE);
        }
    }
}
