/*
 * Loads one chapter of a course by the courseId and chapterId extras and fills the page from the
 * reply. The page shows titles, author, date, price, lesson count, cover images, the first audio's
 * duration, and the chapter HTML in a WebView. The reply's isPay flag decides between the trial
 * title with a visible pay bar and the chapter title with the bar hidden. The pay bar opens
 * Pay2Dialog, whose callback runs getData again so the page reflects the purchase. The play button
 * posts three EventBus events, the last one carrying the chapter object loaded by getData.
 */
package com.garridex.xiaoshi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseAppCompatActivity;
import com.garridex.xiaoshi.dialog.Pay2Dialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Chapter;
import com.garridex.xiaoshi.model.Course;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.MySSLSocketFactory;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import me.codeboy.android.aligntextview.AlignTextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.simple.eventbus.EventBus;

public class ListenDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private android.widget.ScrollView sv_root;
    private android.widget.TextView tv_chapters_title;
    WebView wv_content;
    String url;
    String title;
    int courseId;
    int chapterId;
    /**
     * Set only by a successful details reply; until then it is null, and that null is what the
     * play button would post.
     */
    Chapter chapter;
    AlignTextView tv_content;
    /**
     * The %s receives the chapter HTML; the body style justifies text and removes the default
     * margin.
     */
    private static final String WEBVIEW_CONTENT = "<html><head></head><body style=\"text-align:justify;margin:0;\">%s</body></html>";
    private android.widget.ImageView iv_back;
    private TextView tv_title;
    private android.widget.RelativeLayout rl_voice_title;
    private SimpleDraweeView sdv_bg;
    private TextView tv_train_title;
    private SimpleDraweeView sdv_head;
    private TextView tv_name;
    private TextView tv_date;
    private ImageView iv_play;
    private TextView tv_time;
    private TextView tv_mp3_size;
    private RelativeLayout rl_pay;
    private TextView tv_price;
    private TextView tv_num;
    /**
     * Taken from the reply, not the intent; 0 means the trial view with the pay bar shown.
     */
    int isPay;
    String mp3url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_listen_details);
        initView();
        setData();
        getData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        sdv_bg = (SimpleDraweeView) findViewById(R.id.sdv_bg);
        tv_train_title = (TextView) findViewById(R.id.tv_train_title);
        sdv_head = (SimpleDraweeView) findViewById(R.id.sdv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_chapters_title = (TextView) findViewById(R.id.tv_chapters_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_mp3_size = (TextView) findViewById(R.id.tv_mp3_size);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_num = (TextView) findViewById(R.id.tv_num);
        rl_voice_title = (android.widget.RelativeLayout) findViewById(R.id.rl_voice_title);
        sv_root = (android.widget.ScrollView) findViewById(R.id.sv_root);
        rl_pay = (android.widget.RelativeLayout) findViewById(R.id.rl_pay);
        wv_content = (WebView) findViewById(R.id.wv_content);
        tv_content = (AlignTextView) findViewById(R.id.tv_content);


        iv_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        rl_pay.setOnClickListener(this);
    }

    private void setData() {
        // Without the extra, courseId stays 0 and is sent as such.
        if (getIntent().hasExtra("courseId")) {
            courseId = getIntent().getIntExtra("courseId", -1);
        }
        if (getIntent().hasExtra("chapterId")) {
            chapterId = getIntent().getIntExtra("chapterId", -1);
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
    }

    private void getData() {
        String url = "https://app.service.example/chapter/details";

        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("courseId", courseId);
        request.add("chapterId", chapterId);

        // The request's toString output becomes the body, sent with a JSON content type.
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @SuppressLint("AddJavascriptInterface")
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    //请求成功
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        chapter = JSON.parseObject(data.getJSONObject("chapter").toString(), Chapter.class);
                        Course course = JSON.parseObject(data.getJSONObject("course").toString(), Course.class);

                        // getInteger returns a boxed value that is unboxed into the int field
                        // here.
                        isPay = data.getInteger("isPay");

                        if (isPay == 0) {
                            tv_title.setText("试听");
                            rl_pay.setVisibility(View.VISIBLE);
                        } else {
                            tv_title.setText(chapter.getTitle());
                            rl_pay.setVisibility(View.GONE);
                        }

                        tv_train_title.setText(chapter.getTitle());
                        tv_chapters_title.setText(chapter.getTitle());
                        tv_name.setText(course.getNickName());
                        // createTime arrives as text, is parsed to a long, then formatted by
                        // TimeUtil.convertShortTime.
                        tv_date.setText(TimeUtil.convertShortTime(Long.valueOf(course.getCreateTime())));
                        tv_price.setText(course.getCourseMoney() + "元");
                        // A course count of 12 shows as "/  12讲", after the price such as "99元".
                        tv_num.setText("/  " + course.getCourseCount() + "讲");


                        List<Media> chapterMp3 = chapter.getChapterMp3();
                        // Only the first audio entry is used; with none, the duration text and
                        // mp3url keep their earlier values.
                        if (chapterMp3 != null && chapterMp3.size() > 0) {
                            tv_time.setText(chapterMp3.get(0).duration);
                            mp3url = HttpManager.geturl(chapterMp3.get(0).url);
                        }


                        List<Media> chapterCoverImg = chapter.getChapterCoverImg();
                        if (chapterCoverImg != null && chapterCoverImg.size() > 0) {
                            // Cover images are shown in the thumbnail form that
                            // HttpManager.getthumurl builds from the stored path.
                            sdv_bg.setImageURI(HttpManager.getthumurl(chapterCoverImg.get(0).url));
                        }


                        List<Media> coverImg = course.getCoverImg();
                        if (coverImg != null && coverImg.size() > 0) {
                            sdv_head.setImageURI(HttpManager.getthumurl(coverImg.get(0).url));
                        }


                        wv_content.getSettings().setJavaScriptEnabled(true);
                        // A null base URL is passed, and the chapter HTML goes through
                        // getNewContent before being wrapped in WEBVIEW_CONTENT.
                        wv_content.loadDataWithBaseURL(null, String.format(WEBVIEW_CONTENT, getNewContent(chapter.chapterImg)), "text/html", "utf-8", null);
                        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Builds a Drawable from a file path and sizes its bounds to the image's own width and height.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            drawable = Drawable.createFromPath(source);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    public String getPagename() {
        return null;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width in physical pixels, not in dp.
        return dm.widthPixels;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp: 300 px at density 2.0 gives
        // 150.5, which becomes 150, and 100 px at density 3.0 gives 33.83, which becomes 33.
        return (int) (px / scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_pay:
                // The course id goes as a string, with an empty second argument and the value 1.
                Pay2Dialog dialog = new Pay2Dialog(ListenDetailsActivity.this, courseId + "", "", 1);
                dialog.SetPayImpl(new Pay2Dialog.SetPayImpl() {
                    @Override
                    public void setpay() {
                        // Runs after the dialog reports payment; refetching updates isPay, so the
                        // pay bar hides and the title switches to the chapter title.
                        getData();
                    }
                });
                dialog.show();
                break;
            case R.id.iv_play:
                // Two tagged events with empty payloads come first, then the chapter event
                // carrying the current chapter object.
                EventBus.getDefault().post(new MyEvent(), "musicStart");
                EventBus.getDefault().post(new MyEvent(), "musicShow");
                EventBus.getDefault().post(new MyEvent(chapter), "chapter");

                break;
        }
    }

    public String getNewContent(String htmltext) {
        // Jsoup wraps the fragment in a full document. Each img is set to width 100% and height
        // auto, so pictures fit the WebView's width. The returned markup includes the document's
        // own html and body tags.
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }

}
