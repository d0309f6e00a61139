/*
 * Lets the user pick a deadline date and time on a 24-hour clock, or choose the long-term option,
 * and returns the choice to the caller with RESULT_OK; back finishes with no result. The pickers
 * start at tomorrow at the current hour and minute, and a confirmed time must lie in the future.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.utils.Utils;

import java.util.Calendar;

/**
 * 截止时间：选日期和时刻，或"长期有效"。结果放在 extra "date" 里：选定的时间按
 * Utils.DiffTimeYMDHM 的格式（如 "2027年01月15日 18:00"），或文字"长期有效"。
 */
public class DataSelectActivity extends BaseActivity implements View.OnClickListener {

    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_select);
        ((TextView) findViewById(R.id.title)).setText("截止时间");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_forever).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // 默认为明天的此刻
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // The minimum is one second before now, so earlier days are blocked while today can still
        // be picked; a time earlier today is rejected only on confirm.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        // Calendar and DatePicker both count months from 0, so the month passes across without
        // adjustment.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_forever:
                done("长期有效");
                break;
            case R.id.tv_sure:
                Calendar c = Calendar.getInstance();
                // Seconds are zeroed but milliseconds keep the current value. Choosing the present
                // minute, e.g. 18:00 at 18:00:30, gives 18:00:00 plus a fraction, which is not
                // after now, so the toast is shown; 18:01 is accepted.
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    XiaoshiApplication.Otoast("截止时间需晚于当前时间");
                } else {
                    done(Utils.DiffTimeYMDHM(c.getTimeInMillis()));
                }
                break;
        }
    }

    private void done(String date) {
        Intent it = new Intent();
        it.putExtra("date", date);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public String getPagename() {
        return "截止时间";
    }
}
