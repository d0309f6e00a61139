/*
 * Loads one asset's details by the id passed in the launching intent and renders them. onCreate
 * binds the views, sets up the list and the voice player, then sends a network-only POST; on
 * success the response fills the header, price, follow state and media sections and posts message
 * 2, which starts a once-per-second expiry countdown. MyHandler runs on the main looper: message 0
 * advances page and fetches, and message 1 refreshes the list that getdata fills. State shared
 * across callbacks includes data (null until the detail arrives), photos, audiopath/audiolength
 * and isattention. onDestroy drops pending messages so the countdown stops with the screen.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.audio.VoiceCallBack;
import com.garridex.xiaoshi.audio.VoiceManager;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.ShareDialog;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.model.Data;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.VideoView;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactiondetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private ImageView iv_share;
    private ImageView iv_message;
    private RecyclerView recyclerview;
    private RelativeLayout rl_photo;
    private TextView tv_num;
    private TextView tv_content;
    private TextView tv_duration;
    private ImageView iv_photo;
    private VideoView video;
    private LinearLayout ll_video;
    private RelativeLayout rl_voice;
    private SimpleDraweeView head;
    private TextView tv_name;
    private TextView tv_city;
    private LinearLayout ll_demand;
    private TextView expireTime;
    private ImageView iv_guanzhu;
    private LinearLayout ll_guanhzu;
    private TextView tv_title;
    private TextView tv_price;
    private ImageView iv_baojia;
    private TextView tv_price_text;
    private ScrollView sv_root;
    private TextView tv_skill;
    private LinearLayout ll_voice;
    /**
     * Built on the main looper, so every message below, including the self-reposting countdown
     * tick, is handled on the UI thread whichever thread posted it.
     */
    MyHandler handler = new MyHandler(this);
    /**
     * The adapter holds this same list instance, so items appended by getdata show after a
     * notifyDataSetChanged without being handed over again.
     */
    List<ItemType> dataList = new ArrayList<>();

    /**
     * Page number for getdata; starts at 1 and is incremented by message 0 before each further
     * fetch.
     */
    int page = 1;
    MainRecyclerAdapter adapter;
    /**
     * One thumbnail URL per type-1 media item, in media order; handed whole to the image browser.
     */
    ArrayList<String> photos = new ArrayList<>();
    /**
     * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving decoded bitmap memory at
     * the cost of alpha.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Full URL of the voice item; while null the voice row's tap returns without playing.
     */
    String audiopath;
    /**
     * Duration text of the voice item, shown initially and restored when playback stops.
     */
    String audiolength;
    VoiceManager vm;
    /**
     * Mirrors the follow icon; it only changes through setAttention, so it flips only after the
     * server accepts a change.
     */
    boolean isattention;
    /**
     * Null until the detail request succeeds with a data object; settime and several click
     * branches check it before use.
     */
    Data data;
    /**
     * Stays null when the intent has no "id" extra, and is still added to the request in that
     * case.
     */
    String id;
    boolean isQuoted;
    /**
     * 0 sends an avatar tap to SpecialistDetailsActivity; any other value goes to
     * SkillerDetailActivity.
     */
    int skillerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requirement_detail);
        // initView must run first because setData writes to views it looks up, and setData must
        // read id before GetAssetDetailById sends it.
        initView();
        setData();
        GetAssetDetailById();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        head = (SimpleDraweeView) findViewById(R.id.head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_city = (TextView) findViewById(R.id.tv_city);
        ll_demand = (LinearLayout) findViewById(R.id.ll_demand);
        expireTime = (TextView) findViewById(R.id.expireTime);
        iv_guanzhu = (ImageView) findViewById(R.id.iv_guanzhu);
        ll_guanhzu = (LinearLayout) findViewById(R.id.ll_guanhzu);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        iv_baojia = (ImageView) findViewById(R.id.iv_baojia);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_num = (TextView) findViewById(R.id.tv_num);
        rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
        video = (VideoView) findViewById(R.id.video);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        tv_price_text = (TextView) findViewById(R.id.tv_price_text);
        tv_skill = (TextView) findViewById(R.id.tv_skill);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        sv_root= (ScrollView) findViewById(R.id.sv_root);
        // Eight views share this activity as listener; onClick dispatches on the view id.
        back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        ll_voice.setOnClickListener(this);
        iv_baojia.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        iv_guanzhu.setOnClickListener(this);
        head.setOnClickListener(this);
    }

    private void setData() {

        tv_price_text.setText("起售价：¥");
        title.setText("资产详情");
        adapter = new MainRecyclerAdapter(this, dataList);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
        // The list sits inside sv_root's ScrollView; disabling nested scrolling lets flings move
        // the outer scroll view instead of being kept by the list.
        recyclerview.setNestedScrollingEnabled(false);
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        // The manager is given tv_duration, which the stop callback below resets to the full
        // length once playback ends.
        vm = new VoiceManager(this, tv_duration, null, null);
        vm.setCountdown(true);
        vm.setVoiceListener(new VoiceCallBack() {
            @Override
            public void stopplay() {
                super.stopplay();
                tv_duration.setText(audiolength);
            }
        });

    }


    void getdata() {

        // Requests 10 items of the current page; each element of "dataList" is parsed into a
        // Requirement, wrapped in an ItemType whose view type comes from its media, and appended.
        Xrequirement.getRequirementList(UserInfo.getUserinfo().uid, page, 10, "", "", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject obj = HttpUtils.getObj(response);
                if (obj != null) {
                    JSONArray array = null;
                    try {
                        array = obj.getJSONArray("dataList");
                        if (array != null && array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                Requirement req = null;
                                try {
                                    req = Requirement.objectFromData(array.getJSONObject(i).toString());
                                } catch (JSONException e) {
                                    ExceptionUtils.getException(e);
                                }
                                // A failed parse returns from the whole callback, so items already
                                // appended on this pass are not refreshed and message 1 is not
                                // sent.
                                if (req == null)
                                    return;
                                ItemType ti = new ItemType();
                                ti.viewtype = ListFragment.getviewtype(ti, req.media);
                                ti.type = MainRecyclerAdapter.ITEM_REQUIREMENT2;
                                ti.obj = req;
                                dataList.add(ti);
                            }
                        }
                    } catch (JSONException e) {
                        ExceptionUtils.getException(e);
                    }
                }
                // Sent even when the body could not be read or the array was empty, so the list is
                // refreshed in those cases too.
                handler.sendEmptyMessage(1);
            }
        });
    }


    private void GetAssetDetailById() {
        String url = "https://api.example/asset/getAssetDetailById";
        // uid is added only when non-empty, so logged-out users send just the id; the parameters
        // are then sent as a JSON body.
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }

        request.add("id", id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network only, so a cached, possibly outdated detail is never shown.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // The what value 0 tags this request for the listener.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // Only code 200 renders; any other code shows the server's msg. A 200 without
                    // a data object renders nothing and never starts the countdown.
                    if (code == 200) {
                        if (jsonObject.getJSONObject("data") != null) {
                            data = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Data.class);
                            head.setImageURI(HttpManager.getthumurl(data.getIconUrl()));
                            tv_name.setText(data.userName);
                            tv_title.setText(data.getTitle());
                            tv_content.setText(data.getContent());
                            tv_price.setText(data.getBidding());
                            tv_city.setText(data.getCity());


                            skillerType = data.skillerType;

                            // isfollow 0 hides both the follow and quote buttons. Any other value
                            // shows them, with 2 meaning already followed; e.g. 1 shows them with
                            // the unfollowed icon.
                            if (data.getIsfollow() == 0) {
                                iv_guanzhu.setVisibility(View.GONE);
                                iv_baojia.setVisibility(View.GONE);
                            } else {
                                iv_guanzhu.setVisibility(View.VISIBLE);
                                iv_baojia.setVisibility(View.VISIBLE);
                                if (data.getIsfollow() == 2) {
                                    setAttention(true);
                                } else {
                                    setAttention(false);
                                }
                            }
                            if (data.getMedia() != null && data.getMedia().size() > 0) {

                                // Media types handled: 3 video, 1 photo, 2 voice; null entries and
                                // other types are skipped. With several videos or voices, the last
                                // one's values remain.
                                for (int i = 0; i < data.getMedia().size(); i++) {
                                    if (data.getMedia().get(i) != null && data.getMedia().get(i).type == 3) {
                                        ll_video.setVisibility(View.VISIBLE);
                                        video.setpath(HttpManager.geturl(data.getMedia().get(i).url), HttpManager.getthumurl(data.getMedia().get(i).thumbnail), data.getMedia().get(i).duration);
                                    } else if (data.getMedia().get(i) != null && data.getMedia().get(i).type == 1) {
                                        rl_photo.setVisibility(View.VISIBLE);
                                        // Two photos and one voice item give photos a size of 2,
                                        // so tv_num reads "2张".
                                        photos.add(HttpManager.getthumurl(data.getMedia().get(i).url));
                                        ImageAware imageAware = new ImageViewAware(iv_photo, false);
                                        ImageLoader.getInstance().displayImage(HttpManager.getthumurl(data.getMedia().get(0).url), imageAware, options);
                                    } else if (data.getMedia().get(i) != null && data.getMedia().get(i).type == 2) {
                                        ll_voice.setVisibility(View.VISIBLE);
                                        // Stored as a full URL for playback, while photos and the
                                        // video thumbnail use the thumbnail URL helper.
                                        audiopath = HttpManager.geturl(data.getMedia().get(i).url);
                                        audiolength = data.getMedia().get(i).duration;
                                        tv_duration.setText(audiolength);
                                    }
                                }
                                // The photo count is only set when the media list is non-empty;
                                // the countdown in message 2 is started either way.
                                tv_num.setText(photos.size() + "张");

                            }
                            // Starts the countdown; settime reposts message 2 every second from
                            // then on.
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Keeps the icon and isattention in step; both the detail response and the follow request go
     * through here.
     */
    void setAttention(boolean b) {
        if (b) {
            iv_guanzhu.setImageResource(R.mipmap.img_demand_yiguanzhu);
            isattention = true;
        } else {
            iv_guanzhu.setImageResource(R.mipmap.img_demand_guanzhu);
            isattention = false;
        }
    }


    /**
     * 通过handler更新UI
     */
    class MyHandler extends Handler {
        /**
         * handleMessage ignores messages once this reference has been cleared.
         */
        WeakReference<Activity> reference;
        MyHandler(Activity activity) {
            super(Looper.getMainLooper());
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = reference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Advances the page before fetching, so the request asks for the next page.
                    page++;
                    getdata();
                    break;
                case 1:
                    // Refreshes the list after getdata has appended items.
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // One countdown tick; settime itself schedules the next.
                    if (expireTime != null) {
                        settime();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Queues the next tick before computing the text, so the removeMessages call below can cancel
     * that tick once the remaining time comes back empty, leaving "已过期" shown and the countdown
     * stopped.
     */
    private void settime() {
        if (data == null)
            return;
        if (handler != null)
            handler.sendEmptyMessageDelayed(2, 1000);
        String show = "已过期";
        String time = Utils.getRemaindTime(data.getExpired());
        if (!TextUtils.isEmpty(time))
            show = time;
        else {
            if (handler != null) {
                handler.removeMessages(2);
            }
        }
        // An expiry of -1 overrides the label whatever getRemaindTime returned, and its tick is
        // cancelled only if that result was empty.
        if (data.getExpired() == -1)//长期有效
        {
            show = "长期有效";
        }
        expireTime.setText(show);

    }

    @Override
    public String getPagename() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the self-reposting tick and any other queued message, so settime never runs on a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_share:
                // Before the detail arrives the share uses empty content; the second argument is
                // always empty here.
                if (data != null) {
                    showShare(data.getContent(), "");
                } else {
                    showShare("", "");
                }
                break;
            case R.id.iv_photo:
                // Reuses the inherited intent field; CURRENT_ITEM 0 opens the browser at the first
                // photo.
                this.intent.setClass(mContext, ImageBrowserActivity.class);
                this.intent.putStringArrayListExtra("PATHSLIST", photos);
                this.intent.putExtra("CURRENT_ITEM", 0);
                startActivity(this.intent);
                break;
            case R.id.iv_message:
                this.intent.setClass(mContext, MessageActivity.class);
                startActivity(this.intent);
                break;
            // Tapping the avatar does nothing until the detail response has arrived.
            case R.id.head:
                // Tapping the avatar does nothing until the detail response has arrived.
                if (data == null)
                    break;
                if (skillerType == 0) {
                    this.intent.setClass(mContext, SpecialistDetailsActivity.class);
                    this.intent.putExtra("id", "" + data.uid);
                } else {
                    this.intent.setClass(mContext, SkillerDetailActivity.class);
                    this.intent.putExtra("id", "" + data.uid);
                }
                startActivity(this.intent);
                break;
            case R.id.iv_guanzhu:
                // The follow change is requested only when toLoginActivity returns false; the
                // requested state is the opposite of isattention.
                if (!UserUtils.toLoginActivity(this)) {
                    if (!isattention) {
                        attention(true);
                    } else {
                        attention(false);
                    }
                }
                break;
            case R.id.iv_baojia:
                // The quote button opens a chat with the asset's owner, only for a logged-in user,
                // once data is loaded.
                if (UserUtils.toLoginActivity(this)) {
                    return;
                }
                if (data == null)
                    return;
                // Owner id and current uid are compared as strings, so viewing one's own asset
                // opens no chat.
                if (("" + data.getUserId()).equals(UserInfo.getUserinfo().uid))
                    return;
                ChatActivityV2.StartChat(this, "", "-1", data.uid, HttpManager.geturl(data.getIconUrl()),
                        data.userName, false);
                break;
            case R.id.ll_voice://录音
                // Without an audio URL or manager the tap is ignored; otherwise it toggles between
                // stopping and starting playback.
                if (audiopath == null || vm == null)
                    return;
                if (vm != null && vm.isplaying()) {//正在播放
                    vm.stopplay();
                } else
                    vm.sessionPlay(true, audiopath);
                break;
        }
    }


    private void showShare(String content, String requirementId) {
        ShareDialog shareDialog = new ShareDialog(this, content, requirementId);
        shareDialog.show();
    }

    /**
     * Needs data to be loaded, since the target id comes from data.getUid(). It sends the desired
     * state b and updates the icon on the UI thread only when the response body is non-null; a
     * network failure leaves the icon and isattention unchanged.
     */
    void attention(final boolean b) {
        Xattention.modifyFocusStatus(UserInfo.getUserinfo().uid, "" + data.getUid(), "2", b, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                String s = HttpUtils.getString(response);
                if (s != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAttention(b);
                        }
                    });
                }
            }
        });

    }
}
