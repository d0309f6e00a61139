/*
 * Adds or edits one work-experience entry. setData prefills the text, times and id when a DataList
 * extra is present. Each time row opens a year-month picker that writes startTime or endTime and
 * its label. submit checks the required fields and posts them, sending the id only for an edit. On
 * code 200 it returns RESULT_OK and closes; any other code shows the server message and keeps the
 * form open.
 */
package com.garridex.xiaoshi.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.YearPickerDialog;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.Calendar;

/**
 * 工作经历：新增一条，或编辑 extra "dataList" 传来的那条；保存成功后 RESULT_OK 返回
 */
public class WorkExperienceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_company_name;
    private EditText et_position;
    private EditText et_content;
    private RelativeLayout rl_start_time;
    private RelativeLayout rl_end_time;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_next;
    /**
     * Shared by both pickers. Each pick overwrites it, so the next dialog opens on the last picked
     * year and month, or on today before any pick.
     */
    Calendar calendar = Calendar.getInstance();
    /** "yyyy-MM" */
    String startTime, endTime;
    /** 0 为新增 */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_experience);
        initView();
        setData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_position = (EditText) findViewById(R.id.et_position);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_next = (TextView) findViewById(R.id.tv_next);
        iv_back.setOnClickListener(this);
        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    /**
     * The title is set for adding and then replaced when an entry came in. Without the extra, id
     * stays 0 and both times stay null, so submit makes the user pick them.
     */
    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        tv_title.setText("工作经历添加");
        if (getIntent().hasExtra("dataList")) {
            DataList dataList = (DataList) getIntent().getSerializableExtra("dataList");
            id = dataList.getId();
            tv_title.setText("工作经历编辑");
            et_company_name.setText(dataList.getCorporateName());
            et_position.setText(dataList.getPosition());
            et_content.setText(dataList.getJobDetails());
            // Server times are converted to the same yyyy-MM form the picker produces, so saving
            // an unchanged edit sends the same format.
            startTime = TimeUtil.convertYYYYMMTime(dataList.getStartTime());
            endTime = TimeUtil.convertYYYYMMTime(dataList.getEndTime());
            showTime(tv_start_time, startTime);
            showTime(tv_end_time, endTime);
        }
    }

    /**
     * Sets the chosen text and the filled-in color common_333333 on a time label.
     */
    private void showTime(TextView view, String time) {
        view.setText(time);
        view.setTextColor(getResources().getColor(R.color.common_333333));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_start_time:
            case R.id.rl_end_time:
                // One dialog serves both rows. start records which row was tapped so the callback
                // writes the right field.
                final boolean start = v.getId() == R.id.rl_start_time;
                new YearPickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The day is set to 1 before year and month. Otherwise a calendar on the
                        // 31st, set to February 2021, would resolve to early March and show the
                        // wrong month.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        String time = TimeUtil.clanderTodatetime(calendar, "yyyy-MM");
                        if (start) {
                            startTime = time;
                            showTime(tv_start_time, time);
                        } else {
                            endTime = time;
                            showTime(tv_end_time, time);
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_next:
                submit();
                break;
        }
    }

    /**
     * Checks run in form order and stop at the first failing field with a toast. Job details may
     * be empty. Text is trimmed, so a name of only spaces counts as empty.
     */
    private void submit() {
        if (TextUtils.isEmpty(et_company_name.getText().toString().trim())) {
            Toast.makeText(this, "公司名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(et_position.getText().toString().trim())) {
            Toast.makeText(this, "职位不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(startTime)) {
            Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(endTime)) {
            Toast.makeText(this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest request = new StringRequest("https://api.example/skiller/work/addAndUpdate", RequestMethod.POST);
        // uid is added only when present, and the request is sent either way.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        // Only an edited entry (id not 0) sends its id. A new entry leaves it out.
        if (id != 0) {
            request.add("id", id);
        }
        request.add("corporateName", et_company_name.getText().toString().trim());
        request.add("position", et_position.getText().toString().trim());
        request.add("jobDetails", et_content.getText().toString().trim());
        request.add("startTime", startTime);
        request.add("endTime", endTime);
        request.setDefineRequestBody(request.toString(), "application/json");
        request.setSSLSocketFactory(MySSLSocketFactory.getSocketFactory(mContext));
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                JSONObject jsonObject = JSON.parseObject(response.get().getResult());
                // A body that does not parse into an object is ignored with no message, and the
                // form stays open.
                if (jsonObject != null) {
                    if (jsonObject.getIntValue("code") == 200) {
                        // RESULT_OK lets the opening page refresh. Closing happens only on code
                        // 200.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        XiaoshiApplication.Otoast(jsonObject.getString("msg"));
                    }
                }
            }
        });
    }

    @Override
    public String getPagename() {
        return "工作经历";
    }
}
