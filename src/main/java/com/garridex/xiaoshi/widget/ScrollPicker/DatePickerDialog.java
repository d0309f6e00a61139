/*
 * Shows year and month pickers in a dialog, both starting at the current month. With untilNow, the
 * year listener keeps months after the current one out of reach while the current year is shown.
 * OK sends the month's text form and first instant to the callback, and both buttons close the
 * dialog.
 */
package com.garridex.xiaoshi.widget.ScrollPicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.garridex.xiaoshi.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 滚动选择年月的对话框；确定后回调 "yyyy-MM" 和该月第一天的毫秒数
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener {

    public interface ChooseCallback {
        void getDate(String date, long time);
    }

    private final ChooseCallback callback;
    private final NumberPicker year;
    private final NumberPicker month;

    /**
     * @param untilNow 为 true 时只能选到当前月份
     */
    public DatePickerDialog(Context context, final boolean untilNow, ChooseCallback callback) {
        super(context, R.style.boardDialog);
        this.callback = callback;
        setContentView(R.layout.dialog_date_picker);
        // Read once, so the limits and the listener all use this moment rather than the time of
        // any later change.
        final Calendar now = Calendar.getInstance();
        year = (NumberPicker) findViewById(R.id.year);
        month = (NumberPicker) findViewById(R.id.month);
        year.setMinValue(now.get(Calendar.YEAR) - 10);
        year.setMaxValue(now.get(Calendar.YEAR) + (untilNow ? 0 : 10));
        year.setValue(now.get(Calendar.YEAR));
        month.setMinValue(1);
        // Calendar months count from 0, hence the + 1.
        month.setMaxValue(untilNow ? now.get(Calendar.MONTH) + 1 : 12);
        month.setValue(now.get(Calendar.MONTH) + 1);
        year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                boolean thisYear = untilNow && newVal == now.get(Calendar.YEAR);
                // NumberPicker lowers its value to a smaller maximum, so a later month chosen in
                // an earlier year drops to the current month.
                month.setMaxValue(thisYear ? now.get(Calendar.MONTH) + 1 : 12);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            Calendar c = Calendar.getInstance();
            // Without clear() the current time of day would stay in the millis; with it, the
            // result is midnight of day 1 in the default time zone.
            c.clear();
            c.set(year.getValue(), month.getValue() - 1, 1);
            callback.getDate(String.format(Locale.ROOT, "%04d-%02d", year.getValue(), month.getValue()),
                    c.getTimeInMillis());
        }
        dismiss();
    }
}
