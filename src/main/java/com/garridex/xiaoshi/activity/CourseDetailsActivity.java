/*
 * Shows a course's details under a header that fades in as the page scrolls. onCreate looks up the
 * views, then setData reads "courseId" and attaches the scroll listener, and then getData posts
 * the uid, paging values and course id. The reply fills the text views, background and outline
 * images and the chapter list. It also stores the share text, isPay and title fields that the
 * click handlers read later. The pay dialog's callback calls getData again, so a completed payment
 * refreshes the stored isPay, the chapter adapter and the trial and pay rows.
 */
package com.garridex.xiaoshi.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.adapter.TrainUpdateAdapter;
import com.garridex.xiaoshi.adapter.TrainUpdateTextAdapter;
import com.garridex.xiaoshi.base.BaseAppCompatActivity;
import com.garridex.xiaoshi.dialog.CommonShareDialog;
import com.garridex.xiaoshi.dialog.Pay2Dialog;
import com.garridex.xiaoshi.model.BaseTrain;
import com.garridex.xiaoshi.model.Course;
import com.garridex.xiaoshi.model.Data;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.ObservableScrollView;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

import me.codeboy.android.aligntextview.AlignTextView;

//课程详情
public class CourseDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener {


    private ImageView tv_back;
    private SimpleDraweeView iv_photo2;
    private SimpleDraweeView iv_bg;
    private TextView tv_todo;
    private AlignTextView tv_second_title;
    private TextView tv_pay;
    private TextView tv_hour;
    private TextView tv_pay_num;
    private TextView tv_kechengneirong;
    private TextView tv_kechengdagang;
    private RecyclerView rcv_train;
    private RecyclerView rcv_update;
    private RelativeLayout rl_kechengdagang;
    private RelativeLayout rl_kechengneirong;
    private RelativeLayout rl_zuijingengxin;
    private RelativeLayout rl_dingyuexuzhi;
    private LinearLayout ll_bottom;
    private ObservableScrollView sv_root;
    private RelativeLayout rl_top;
    private TextView tv_title;
    private ImageView iv_more;
    private AlignTextView tv_main_title;
    private AlignTextView tv_shiyirenqun;
    private AlignTextView tv_dingyuexuzhi;
    private TextView tv_pay_text;
    private TextView tv_hour_text;
    private ImageView iv_photo;
    private RelativeLayout rl_shiting;
    private RelativeLayout rl_pay;

    String url;
    /**
     * Stays 0 when the intent has no "courseId"; the -1 default applies only when the key exists
     * but getIntExtra cannot return it as an int.
     */
    int courseId;
    Course course;
    /**
     * Scroll distance over which the header fades from clear to white; the scroll listener divides
     * by it to get the alpha.
     */
    int mHeight;
    String brieflyTitle;
    /**
     * Holds the thumbnail URL of the first outline image from a reply; both image views hand the
     * whole list to the image browser.
     */
    ArrayList<String> photos = new ArrayList<>();
    TrainUpdateAdapter trainUpdateAdapter;
    TrainUpdateTextAdapter trainUpdateTextAdapter;
    /**
     * Null until a full reply arrives; the share dialog gets whatever values are stored when it is
     * opened.
     */
    String shareContent, shareTitle, shareUrl;
    /**
     * Copied from each reply; 0 shows the trial and pay rows and any other value hides them. It is
     * also passed to the chapter adapter and to ListenActivity.
     */
    int isPay;
    int isUpdate;
    /**
     * Kept as text and passed to ListenActivity along with the course id and title.
     */
    String courseCount;
    Bitmap bitmap;
    /**
     * Sent with every details request together with pageSize; neither is changed in this class.
     */
    int currentPage = 1;
    int pageSize = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_course_details);
        initView();
        setData();
        // Runs after setData because the request sends the courseId that setData reads from the
        // intent.
        getData();
    }

    private void initView() {
        iv_bg = findViewById(R.id.iv_bg);
        tv_todo = findViewById(R.id.tv_todo);
        tv_main_title = findViewById(R.id.tv_main_title);
        tv_second_title = findViewById(R.id.tv_second_title);
        tv_pay = findViewById(R.id.tv_pay);
        tv_pay_text = findViewById(R.id.tv_pay_text);
        tv_hour = findViewById(R.id.tv_hour);
        tv_hour_text = findViewById(R.id.tv_hour_text);
        rl_kechengneirong = findViewById(R.id.rl_kechengneirong);
        rcv_train = findViewById(R.id.rcv_train);
        tv_kechengdagang = findViewById(R.id.tv_kechengdagang);
        rl_kechengdagang = findViewById(R.id.rl_kechengdagang);
        iv_photo= findViewById(R.id.iv_photo);
        iv_photo2 = findViewById(R.id.iv_photo2);
        rl_dingyuexuzhi = findViewById(R.id.rl_dingyuexuzhi);
        rl_zuijingengxin = findViewById(R.id.rl_zuijingengxin);
        rcv_update = findViewById(R.id.rcv_update);
        sv_root = findViewById(R.id.sv_root);
        tv_pay_num = findViewById(R.id.tv_pay_num);
        rl_pay = findViewById(R.id.rl_pay);
        ll_bottom = findViewById(R.id.ll_bottom);
        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
        iv_more = findViewById(R.id.iv_more);
        rl_top = findViewById(R.id.rl_top);
        tv_shiyirenqun = findViewById(R.id.tv_shiyirenqun);
        tv_dingyuexuzhi = findViewById(R.id.tv_dingyuexuzhi);
        tv_kechengneirong= findViewById(R.id.tv_kechengneirong);
        rl_shiting =findViewById(R.id. rl_shiting);
        rl_pay = findViewById(R.id.rl_pay);
        tv_back.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        iv_photo2.setOnClickListener(this);
        rl_shiting.setOnClickListener(this);
        rl_pay.setOnClickListener(this);
        rl_kechengneirong.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        // Without this extra, courseId keeps its default of 0 and that value is what getData
        // sends.
        if (getIntent().hasExtra("courseId")){
            courseId=getIntent().getIntExtra("courseId",-1);
        }
        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(RecyclerView.VERTICAL);
        rcv_train.setLayoutManager(ms);
        LinearLayoutManager ms1 = new LinearLayoutManager(this);
        ms1.setOrientation(RecyclerView.VERTICAL);
        rcv_update.setLayoutManager(ms1);
        // The header has three states chosen by the vertical offset t: clear at the top, partly
        // opaque between 0 and mHeight, and solid white with a title from mHeight on.
        sv_root.setOnObservableScrollViewListener(new ObservableScrollView.OnObservableScrollViewListener() {
            @Override
            public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
                // At or above the top, the header is fully clear, the title is empty and the light
                // icon set is shown.
                if (t <= 0) {
                    rl_top.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    StatusBarUtils.setWindowStatusBarColor(CourseDetailsActivity.this, R.color.half_transparent);
                    tv_title.setText("");
                    tv_back.setImageResource(R.mipmap.icon_back);
                    iv_more.setImageResource(R.mipmap.img_answer_share);
                } else if (t > 0 && t < mHeight) {
                    // Alpha grows in proportion to the offset: with mHeight 200 and t 50, scale is
                    // 0.25, alpha is 63.75 and the cast gives 63.
                    float scale = (float) t / mHeight;
                    float alpha = (255 * scale);
                    rl_top.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                } else {
                    rl_top.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    StatusBarUtils.setWindowStatusBarColor(CourseDetailsActivity.this, R.color.half_transparent);
                    tv_title.setText("课程详情");
                    tv_title.setTextColor(getResources().getColor(R.color.common_333333));
                    tv_back.setImageResource(R.mipmap.img_demand_back);
                    iv_more.setImageResource(R.mipmap.img_demand_share);
                }
            }
        });

    }

    private void getData() {
        url = "https://api.example/course/details";
        StringRequest request=new StringRequest(url, RequestMethod.POST);
        // The uid is added only when it is non-empty, so a guest's request carries no uid field.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid",UserInfo.getUserinfo().uid);
        }
        request.add("pageSize",pageSize);
        request.add( "currentPage",currentPage);
        request.add("courseId",courseId);
        // The body is built from request.toString(), so every add above must come before this
        // line.
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network only, so the repeat call from the pay callback returns the server's current
        // isPay and not a cached copy.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                BaseTrain baseTrain = JSON.parseObject(result, BaseTrain.class);
                // The reply is used only when BaseTrain, its data and its course are all present.
                if (baseTrain!=null&&baseTrain.getData()!=null&&baseTrain.getData().getCourse()!=null){
                    Data data=baseTrain.getData();
                    course=data.getCourse();
                    shareContent=course.getCourseIntroduce();
                    shareTitle=course.getCompleteTitle();
                    shareUrl=course.getCourseUrl();
                    isPay=data.getIsPay();
                    brieflyTitle=course.getCompleteTitle();
                    courseCount=course.getCourseCount();
                    tv_main_title.setText(course.getBiography());
                    tv_second_title.setText(course.getCourseIntroduce());
                    tv_todo.setText(course.getBrieflyTitle());
                    // Appending "" makes the value a String, so setText never treats a number as a
                    // resource id.
                    tv_pay.setText(course.getPurchaseCount() + "");
                    tv_hour.setText(course.getCourseCount());
                    tv_pay_num.setText(course.getCourseMoney() + "元 ");
                    tv_shiyirenqun.setText(course.getCrowd());
                    tv_dingyuexuzhi.setText(course.getSubscription());
                    // Only the first course image is used, and only when the list is non-empty.
                    if (course.getCourseImg()!=null&&course.getCourseImg().size()>0){
                        iv_bg.setImageURI(HttpManager.getthumurl(course.getCourseImg().get(0).url));
                    }

                    if (course.getCourseOutline()!=null&&course.getCourseOutline().size()>0){
                        // The same first outline thumbnail is both stored for the image browser
                        // and shown in iv_photo2.
                        photos.add(HttpManager.getthumurl(course.getCourseOutline().get(0).url));
                        iv_photo2.setImageURI(HttpManager.getthumurl(course.getCourseOutline().get(0).url));
                        // An aspect ratio of 1 makes the outline thumbnail square whatever the
                        // source size.
                        iv_photo2.setAspectRatio(1);

                    }
                    // A new adapter is built on each reply, so a reload after payment replaces the
                    // chapter list and its isPay state.
                    trainUpdateAdapter=new TrainUpdateAdapter(CourseDetailsActivity.this);
                    trainUpdateAdapter.setAces(data.getChapter());
                    trainUpdateAdapter.setIsPay(isPay);
                    rcv_train.setAdapter(trainUpdateAdapter);
                    if (isPay==0){
                        rl_shiting.setVisibility(View.VISIBLE);
                        rl_pay.setVisibility(View.VISIBLE);
                    }else {
                        rl_shiting.setVisibility(View.GONE);
                        rl_pay.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * On message 1 it shows the top strip of bitmap: the full width and a height of 115dp
     * converted to pixels. Bitmap.createBitmap throws IllegalArgumentException if the bitmap is
     * shorter than that height.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    iv_photo.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), Utils.dip2px(CourseDetailsActivity.this, 115)));
                    break;
            }
        }
    };

    @Override
    public String getPagename() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_photo:
            case R.id.iv_photo2:
                // Both image views open the browser at index 0 of photos.
                intent.setClass(mContext, ImageBrowserActivity.class);
                intent.putStringArrayListExtra("PATHSLIST", photos);
                intent.putExtra("CURRENT_ITEM", 0);
                startActivity(intent);
                break;
            case R.id.rl_shiting:
            case R.id.rl_kechengneirong:
                // Both branches start ListenActivity with the same four extras, isPay among them.
                if (isPay == 0) {
                    intent.setClass(mContext, ListenActivity.class);
                    intent.putExtra("isPay",isPay);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("brieflyTitle", brieflyTitle);
                    intent.putExtra("courseCount", courseCount);
                    startActivity(intent);
                } else {
                    intent.setClass(mContext, ListenActivity.class);
                    intent.putExtra("isPay",isPay);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("brieflyTitle", brieflyTitle);
                    intent.putExtra("courseCount", courseCount);
                    startActivity(intent);
                }
                break;
            case R.id.rl_pay:
                //支付弹窗
                Pay2Dialog dialog = new Pay2Dialog(CourseDetailsActivity.this, courseId + "", "", 1);
                dialog.SetPayImpl(new Pay2Dialog.SetPayImpl() {
                    @Override
                    public void setpay() {
                        getData();
                    }
                });
                dialog.show();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_more:
                // The dialog gets the title, introduction and URL saved from the last full reply;
                // before any reply they are null.
                CommonShareDialog dialog1 = new CommonShareDialog(this, shareTitle, shareContent, shareUrl);
                dialog1.show();
                break;

        }
    }
}
