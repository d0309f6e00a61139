/*
 * Shows a form for one education record (school, major, education level, start and end month) and
 * posts it to the server. onCreate inflates the layout, wires the click listeners in initView,
 * then setData fills the form when a "dataList" extra is present and keeps its id for the request.
 * Choices from the education dialog and the year-month pickers are stored in the education,
 * startTime and endTime fields. submit checks the fields in a fixed order and only then calls
 * getData, which sends the POST and, on code 200, returns RESULT_OK and closes the screen.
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
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.EducationDialog;
import com.garridex.xiaoshi.dialog.YearPickerDialog;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.Calendar;

import javax.net.ssl.SSLSocketFactory;

public class EducationalBgActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_company_name;
    private EditText et_position;
    private TextView tv_educational;
    private RelativeLayout rl_educational;
    private TextView tv_next;
    private TextView tv_start_time;
    private TextView tv_start_time_text;
    private RelativeLayout rl_start_time;
    private TextView tv_end_time;
    private TextView tv_end_time_text;
    private RelativeLayout rl_end_time;
    /**
     * Both pickers share this one Calendar, which starts at the current time. Each pick changes
     * it, so the next picker opens on the last picked year and month rather than today.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * These hold the values that are actually sent; the text views only display them. They stay
     * null until picked or prefilled, and submit treats null as missing.
     */
    String startTime,endTime,education;
    /**
     * 0 means no existing record; getData adds "id" to the request only when it is nonzero.
     */
    int id;
    DataList dataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_educational_bg);
        initView();
        setData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        tv_title.setText("教育背景添加");
        // Without this extra the form stays blank and id stays 0.
        if(getIntent().hasExtra("dataList")){
            dataList= (DataList) getIntent().getSerializableExtra("dataList");
            id=dataList.getId();
            et_company_name.setText(dataList.getSchool());
            et_position.setText(dataList.getMajor());
            tv_educational.setText(dataList.getEducation());
            tv_educational.setTextColor(getResources().getColor(R.color.common_333333));
            tv_start_time.setText(TimeUtil.convertYYYYMMTime(Long.valueOf(dataList.getStartTime())));
            tv_end_time.setText(TimeUtil.convertYYYYMMTime(Long.valueOf(dataList.getEndTime())));
            tv_start_time.setTextColor(getResources().getColor(R.color.common_333333));
            // Marks both picker rows as chosen, the same way the picker callbacks do after a pick.
            tv_start_time_text.setText("已选");
            tv_start_time_text.setTextColor(getResources().getColor(R.color.common_333333));
            tv_end_time.setTextColor(getResources().getColor(R.color.common_333333));
            tv_end_time_text.setText("已选");
            tv_end_time_text.setTextColor(getResources().getColor(R.color.common_333333));

            // The fields are filled as well as the views because submit checks the fields. Without
            // these lines, an opened record that is saved unchanged would fail on the empty
            // start-time check.
            startTime= TimeUtil.convertYYYYMMTime(dataList.getStartTime());
            endTime= TimeUtil.convertYYYYMMTime(dataList.getEndTime());
            education= dataList.getEducation();
        }
    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_position = (EditText) findViewById(R.id.et_position);
        tv_educational = (TextView) findViewById(R.id.tv_educational);
        rl_educational = (RelativeLayout) findViewById(R.id.rl_educational);
        tv_next = (TextView) findViewById(R.id.tv_next);
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        rl_educational.setOnClickListener(this);


        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(this);
        tv_start_time_text = (TextView) findViewById(R.id.tv_start_time_text);
        tv_start_time_text.setOnClickListener(this);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl_start_time.setOnClickListener(this);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(this);
        tv_end_time_text = (TextView) findViewById(R.id.tv_end_time_text);
        tv_end_time_text.setOnClickListener(this);
        rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
        rl_end_time.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Ids not listed here, including tv_start_time, tv_start_time_text, tv_end_time and
        // tv_end_time_text, reach default and do nothing.
        switch (v.getId()) {
            case R.id.tv_next:
                submit();

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_educational:
                // A new dialog is built on each click. The callback is attached after show() and
                // fires only when the user picks, so the returned code becomes both the displayed
                // text and the value sent as "education".
                EducationDialog dialog = new EducationDialog(this);
                dialog.show();
                dialog.setEducationImpl(new EducationDialog.EducationImpl() {
                    @Override
                    public void setCode(String code) {
                        education=code;
                        tv_educational.setText(code);
                        tv_educational.setTextColor(getResources().getColor(R.color.common_333333));
                    }
                });

                break;
            case R.id.rl_start_time:
                // Opens with theme 0 on the shared calendar's year, month and day.
                new YearPickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only YEAR and MONTH are copied, on day 1 so a short month can't roll over;
                        // "yyyy-MM" below drops the day, e.g. 2015 and month index 8 give "2015-09".
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        // Formats the same calendar twice, so the stored string and the displayed
                        // text always match.
                        startTime =TimeUtil.clanderTodatetime(calendar, "yyyy-MM");
                        tv_start_time.setText(TimeUtil.clanderTodatetime(calendar, "yyyy-MM"));
                        tv_start_time.setTextColor(getResources().getColor(R.color.common_333333));
                        tv_start_time_text.setText("已选");
                        tv_start_time_text.setTextColor(getResources().getColor(R.color.common_333333));
                    }
                }
                        , calendar.get(Calendar.YEAR)
                        , calendar.get(Calendar.MONTH)
                        , calendar.get(Calendar.DAY_OF_MONTH)
                ).show();

                break;
            case R.id.rl_end_time:
                new YearPickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // This is the same Calendar the start picker uses, so an end pick also
                        // moves the month the start picker reopens on. startTime is already saved
                        // as a string, so it does not change.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        endTime = TimeUtil.clanderTodatetime(calendar, "yyyy-MM");
                        tv_end_time.setText(TimeUtil.clanderTodatetime(calendar, "yyyy-MM"));
                        tv_end_time.setTextColor(getResources().getColor(R.color.common_333333));
                        tv_end_time_text.setText("已选");
                        tv_end_time_text.setTextColor(getResources().getColor(R.color.common_333333));
                    }
                }
                        , calendar.get(Calendar.YEAR)
                        , calendar.get(Calendar.MONTH)
                        , calendar.get(Calendar.DAY_OF_MONTH)
                ).show();

                break;
                default:
                    break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. For example, a blank school
     * with every other value set shows only the school message. The two EditTexts are trimmed, so
     * input made only of spaces counts as empty.
     */
    private void submit() {
        String name =  et_company_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
          Toast.makeText(this,"学校名称不能为空",Toast.LENGTH_SHORT).show();
          return;
        }
        String position = et_position.getText().toString().trim();
        if(TextUtils.isEmpty(position)){
          Toast.makeText(this,"专业名称",Toast.LENGTH_SHORT).show();
          return;
        }
        if(TextUtils.isEmpty(education)){
          Toast.makeText(this,"学历不能为空",Toast.LENGTH_SHORT).show();
          return;
        }
        if(TextUtils.isEmpty(startTime)){
          Toast.makeText(this,"开始时间不能为空",Toast.LENGTH_SHORT).show();
          return;
        }
        if(TextUtils.isEmpty(endTime)){
          Toast.makeText(this,"结束时间不能为空",Toast.LENGTH_SHORT).show();
          return;
        }
        // getData reads the EditTexts again rather than taking name and position, so it trims the
        // same text a second time.
        getData();

    }

    @Override
    public String getPagename() {
        return null;
    }

    private void getData(){
        String url="https://app.service.example/skiller/education/addAndUpdate";
        final StringRequest request = new StringRequest(url, RequestMethod.POST);
        // The uid is sent only when the stored user has a non-empty one; otherwise the request
        // goes out without it.
        if(!TextUtils.isEmpty(UserInfo.getUserinfo().uid)){
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        // Only a record opened through the dataList extra has a nonzero id, so only those requests
        // carry "id".
        if(id !=0){
            request.add("id", id);
        }
        request.add("school", et_company_name.getText().toString().trim());
        request.add("major", et_position.getText().toString().trim());
        request.add("education",education);
        request.add("startTime", startTime);
        request.add("endTime", endTime);
        // The body is the request's string form at this moment, sent with an application/json
        // type, so it has to be set after all the add calls above.
        request.setDefineRequestBody(request.toString(), "application/json");
        // Builds a socket factory from mContext, provided by BaseActivity, and attaches it to this
        // request.
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Skips the cache, so each submit goes to the network.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // The what value is 0. Only onSucceed is overridden, so this screen does nothing of its
        // own when a request fails.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                // The raw response text is logged before parsing, which helps when the server
                // sends something unexpected.
                String result = response.get().getResult();
                Logger.e( "请求成功："+result);
                JSONObject jsonObject = HttpUtils.parseObject(result);
                // If parsing yields null, nothing happens and the form stays open.
                if (jsonObject != null) {
                    // fastjson's getIntValue returns 0 when "code" is missing, so a reply without
                    // a code takes the else branch. For example, {"code":500,"msg":"x"} shows the
                    // toast "x".
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // RESULT_OK lets the activity that started this one for a result know that
                        // a save succeeded before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }



}
