/*
 * Builds the user's personal page. It inflates the layout, sends taps on its rows, links and
 * badges to a single click handler, and reloads profile data each time the fragment resumes. When
 * the user is logged out, the header is reset and all badges are hidden. When logged in, three
 * separate network calls start, and their callbacks fill in the name, avatar, balance,
 * pending-count badges and the registration fields type, flag and id. onClick reads those fields
 * to pick a detail or registration screen, so where a tap leads depends on whether the
 * registration reply has arrived yet. A first-visit guide made of two chained overlays is turned
 * off in ValueStorage once its second stage is dismissed.
 */
package com.garridex.xiaoshi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.guideview.GuideView;
import com.guideview.GuideViewHelper;
import com.guideview.LightType;
import com.guideview.style.CenterBottomStyle;
import com.guideview.style.CenterTopStyle;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.AceEnterActivityV2;
import com.garridex.xiaoshi.activity.DataListActivity;
import com.garridex.xiaoshi.activity.DataVerificationActivity;
import com.garridex.xiaoshi.activity.MyBanlanceActivity;
import com.garridex.xiaoshi.activity.MyTransactionListActivity;
import com.garridex.xiaoshi.activity.OrderListsActivity;
import com.garridex.xiaoshi.activity.SettingActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.activity.SpecialistDetailsActivity;
import com.garridex.xiaoshi.activity.SpecialistEnterActivity;
import com.garridex.xiaoshi.activity.TrainBuyActivity;
import com.garridex.xiaoshi.activity.VerifyFailActivity;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.dialog.ShareSimpleDialog;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.view.MyItem;
import com.garridex.xiaoshi.view.MyItemH;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 业务：我的
 */

public class MyFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * Inflates fragment_my without attaching it, because the fragment host attaches the returned
     * view itself. It then binds every widget before returning, so all view fields are set by the
     * time onActivityCreated and onResume run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        return view;
    }

    /**
     * The view fields below are set only by initView. update and the network callbacks write to
     * them, so they depend on onCreateView having already returned.
     */
    private RelativeLayout layout_wallet;
    SimpleDraweeView head;
    ImageView bg;
    TextView msg_hint;
    TextView tv_share, tv_set;

    RelativeLayout rl_wallet, rl_skill, rl_gaoshouruzhu, rl_set, rl_share;
    RelativeLayout rl_shouhou, rl_zichanjiaoyi, rl_yigoukecheng, rl_jigou;
    private ImageView iv_my_set, iv_message;

    private MyItemH mymsg, myrequirement, comment, myorder;
    private MyItem setting, help_feedback, appeal, skill;
    ScrollView scrollview;
    private RelativeLayout user;
    TextView name;
    private TextView balance;
    private TextView tv_shensu;

    /**
     * Looks up each widget in the inflated layout and registers this fragment as the one click
     * listener for all of them, so every tap goes through onClick and is dispatched by view id.
     * Views with no matching case in onClick are still registered; a tap on them only runs the
     * login check at the top of onClick.
     */
    private void initView(View view) {
        user = (RelativeLayout) view.findViewById(R.id.user);
        layout_wallet = (RelativeLayout) view.findViewById(R.id.layout_wallet);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        bg = (ImageView) view.findViewById(R.id.bg);
        head = (SimpleDraweeView) view.findViewById(R.id.head);
        name = (TextView) view.findViewById(R.id.name);
        balance = (TextView) view.findViewById(R.id.balance);
        myrequirement = (MyItemH) view.findViewById(R.id.myrequirement);
        comment = (MyItemH) view.findViewById(R.id.comment);
        myorder = (MyItemH) view.findViewById(R.id.myorder);
        mymsg = (MyItemH) view.findViewById(R.id.mymsg);
        skill = (MyItem) view.findViewById(R.id.skill);
        help_feedback = (MyItem) view.findViewById(R.id.help_feedback);
        appeal = (MyItem) view.findViewById(R.id.appeal);
        setting = (MyItem) view.findViewById(R.id.setting);
        rl_wallet = (RelativeLayout) view.findViewById(R.id.rl_wallet);
        rl_skill = (RelativeLayout) view.findViewById(R.id.rl_skill);
        tv_shensu = (TextView) view.findViewById(R.id.tv_shensu);
        msg_hint = (TextView) view.findViewById(R.id.msg_hint);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_set = (TextView) view.findViewById(R.id.tv_set);
        rl_gaoshouruzhu = (RelativeLayout) view.findViewById(R.id.rl_gaoshouruzhu);
        rl_set = (RelativeLayout) view.findViewById(R.id.rl_set);
        rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        rl_shouhou = (RelativeLayout) view.findViewById(R.id.rl_shouhou);
        rl_zichanjiaoyi = (RelativeLayout) view.findViewById(R.id.rl_zichanjiaoyi);
        rl_yigoukecheng = (RelativeLayout) view.findViewById(R.id.rl_yigoukecheng);
        rl_jigou = (RelativeLayout) view.findViewById(R.id.rl_jigou);
        myrequirement.setOnClickListener(this);
        rl_zichanjiaoyi.setOnClickListener(this);
        comment.setOnClickListener(this);
        myorder.setOnClickListener(this);
        mymsg.setOnClickListener(this);
        skill.setOnClickListener(this);
        help_feedback.setOnClickListener(this);
        appeal.setOnClickListener(this);
        setting.setOnClickListener(this);
        head.setOnClickListener(this);
        user.setOnClickListener(this);
        layout_wallet.setOnClickListener(this);
        rl_wallet.setOnClickListener(this);
        rl_skill.setOnClickListener(this);
        tv_shensu.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_set.setOnClickListener(this);
        rl_gaoshouruzhu.setOnClickListener(this);
        balance.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_set.setOnClickListener(this);
        rl_shouhou.setOnClickListener(this);
        rl_yigoukecheng.setOnClickListener(this);
        rl_jigou.setOnClickListener(this);
        iv_my_set = (ImageView) view.findViewById(R.id.iv_my_set);
        iv_my_set.setOnClickListener(this);
        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        iv_message.setOnClickListener(this);

        // In onClick, tv_publish_more and tv_daizhifu, tv_daifuwu and tv_shenhezhong open
        // OrderListsActivity with type 1. tv_order_more, tv_buchajia, tv_daiqueren and
        // tv_daipingjia open it with type 2. tv_tuikuan opens DataListActivity instead.
        tv_publish_more = (TextView) view.findViewById(R.id.tv_publish_more);
        tv_publish_more.setOnClickListener(this);

        tv_daizhifu = (TextView) view.findViewById(R.id.tv_daizhifu);
        tv_daizhifu.setOnClickListener(this);
        tv_daifuwu = (TextView) view.findViewById(R.id.tv_daifuwu);
        tv_daifuwu.setOnClickListener(this);
        tv_shenhezhong = (TextView) view.findViewById(R.id.tv_shenhezhong);
        tv_shenhezhong.setOnClickListener(this);
        tv_tuikuan = (TextView) view.findViewById(R.id.tv_tuikuan);
        tv_tuikuan.setOnClickListener(this);

        tv_order_more = (TextView) view.findViewById(R.id.tv_order_more);
        tv_order_more.setOnClickListener(this);

        tv_buchajia = (TextView) view.findViewById(R.id.tv_buchajia);
        tv_buchajia.setOnClickListener(this);
        tv_daiqueren = (TextView) view.findViewById(R.id.tv_daiqueren);
        tv_daiqueren.setOnClickListener(this);
        tv_daipingjia = (TextView) view.findViewById(R.id.tv_daipingjia);
        tv_daipingjia.setOnClickListener(this);
        tv_shouhou = (TextView) view.findViewById(R.id.tv_shouhou);
        tv_shouhou.setOnClickListener(this);

        // onClick has no case for the service-revenue and service-center texts, the three ll_
        // containers or tv_shouhou, so tapping them only runs the login check.
        tv_service_revenue_more = (TextView) view.findViewById(R.id.tv_service_revenue_more);
        tv_service_revenue_more.setOnClickListener(this);

        tv_daijiedan = (TextView) view.findViewById(R.id.tv_daijiedan);
        tv_daijiedan.setOnClickListener(this);
        tv_daiwancheng = (TextView) view.findViewById(R.id.tv_daiwancheng);
        tv_daiwancheng.setOnClickListener(this);
        tv_yiwancheng = (TextView) view.findViewById(R.id.tv_yiwancheng);
        tv_yiwancheng.setOnClickListener(this);

        tv_service_center_more = (TextView) view.findViewById(R.id.tv_service_center_more);
        tv_service_center_more.setOnClickListener(this);
        tv_yijianjfankui = (TextView) view.findViewById(R.id.tv_yijianjfankui);
        tv_yijianjfankui.setOnClickListener(this);
        tv_zaixianbangzhu = (TextView) view.findViewById(R.id.tv_zaixianbangzhu);
        tv_zaixianbangzhu.setOnClickListener(this);

        ll_public = (LinearLayout) view.findViewById(R.id.ll_public);
        ll_public.setOnClickListener(this);
        ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
        ll_order.setOnClickListener(this);
        ll_service_revenue = (LinearLayout) view.findViewById(R.id.ll_service_revenue);
        ll_service_revenue.setOnClickListener(this);

        // The twelve badges come in three groups of four. getMyInfo fills 1 to 4 from myReleases
        // and 5 to 8 from myOrders, and update hides all twelve when logged out. No method here
        // makes badges 9 to 12 visible.
        tv_msg_hint1 = (TextView) view.findViewById(R.id.tv_msg_hint1);
        tv_msg_hint1.setOnClickListener(this);
        tv_msg_hint2 = (TextView) view.findViewById(R.id.tv_msg_hint2);
        tv_msg_hint2.setOnClickListener(this);
        tv_msg_hint3 = (TextView) view.findViewById(R.id.tv_msg_hint3);
        tv_msg_hint3.setOnClickListener(this);
        tv_msg_hint4 = (TextView) view.findViewById(R.id.tv_msg_hint4);
        tv_msg_hint4.setOnClickListener(this);

        tv_msg_hint5 = (TextView) view.findViewById(R.id.tv_msg_hint5);
        tv_msg_hint5.setOnClickListener(this);
        tv_msg_hint6 = (TextView) view.findViewById(R.id.tv_msg_hint6);
        tv_msg_hint6.setOnClickListener(this);
        tv_msg_hint7 = (TextView) view.findViewById(R.id.tv_msg_hint7);
        tv_msg_hint7.setOnClickListener(this);
        tv_msg_hint8 = (TextView) view.findViewById(R.id.tv_msg_hint8);
        tv_msg_hint8.setOnClickListener(this);

        tv_msg_hint9 = (TextView) view.findViewById(R.id.tv_msg_hint9);
        tv_msg_hint9.setOnClickListener(this);
        tv_msg_hint10 = (TextView) view.findViewById(R.id.tv_msg_hint10);
        tv_msg_hint10.setOnClickListener(this);
        tv_msg_hint11 = (TextView) view.findViewById(R.id.tv_msg_hint11);
        tv_msg_hint11.setOnClickListener(this);
        tv_msg_hint12 = (TextView) view.findViewById(R.id.tv_msg_hint12);
        tv_msg_hint12.setOnClickListener(this);
    }

    private TextView tv_publish_more;
    private TextView tv_daizhifu;
    private TextView tv_daifuwu;
    private TextView tv_shenhezhong;
    private TextView tv_tuikuan;
    private TextView tv_order_more;
    private TextView tv_buchajia;
    private TextView tv_daiqueren;
    private TextView tv_daipingjia;
    private TextView tv_shouhou;
    private TextView tv_service_revenue_more;
    private TextView tv_daijiedan;
    private TextView tv_daiwancheng;
    private TextView tv_yiwancheng;
    private TextView tv_service_center_more;
    private TextView tv_yijianjfankui;
    private TextView tv_zaixianbangzhu;
    private LinearLayout ll_public;
    private LinearLayout ll_order;
    private LinearLayout ll_service_revenue;
    private TextView tv_msg_hint1;
    private TextView tv_msg_hint2;
    private TextView tv_msg_hint3;
    private TextView tv_msg_hint4;

    private TextView tv_msg_hint5;
    private TextView tv_msg_hint6;
    private TextView tv_msg_hint7;
    private TextView tv_msg_hint8;

    private TextView tv_msg_hint9;
    private TextView tv_msg_hint10;
    private TextView tv_msg_hint11;
    private TextView tv_msg_hint12;

    /**
     * Shows a two-stage first-visit guide, but only while the stored flag first_in_my is true; the
     * flag reads as true until it is first written. The first stage highlights the rl_gaoshouruzhu
     * row with the iv2 image below it. Dismissing it posts the second stage, which highlights
     * ll_public and then ll_order with images above them and moves between them on its own. Only
     * dismissing the second stage sets first_in_my to false, so leaving during the first stage
     * shows the whole guide again next time.
     */
    private void showTips() {
        if (ValueStorage.getBoolean("first_in_my", true)) {
            ImageView iv1 = new ImageView(getActivity());
            iv1.setImageResource(R.mipmap.img_top_qianbao);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iv1.setLayoutParams(params);
            ImageView iv2 = new ImageView(getActivity());
            iv2.setImageResource(R.mipmap.img_top_gaoshouruzhu);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iv2.setLayoutParams(params2);

            ImageView iv3 = new ImageView(getActivity());
            iv3.setImageResource(R.mipmap.img_top_fabu);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iv3.setLayoutParams(params3);

            ImageView iv4 = new ImageView(getActivity());
            iv4.setImageResource(R.mipmap.img_top_dingan);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iv4.setLayoutParams(params4);

            ImageView iv5 = new ImageView(getActivity());
            iv5.setImageResource(R.mipmap.img_top_fuwushouyi);
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iv5.setLayoutParams(params5);

            // The targets are looked up in the activity's view tree. This only finds them once the
            // fragment's layout is attached to the activity; before that findViewById returns
            // null.
            helper1 = new GuideViewHelper(getActivity())
                    .addView(getActivity().findViewById(R.id.rl_gaoshouruzhu), new CenterBottomStyle(iv2, 10))
                    .type(LightType.Rectangle)
                    .alpha(150)
                    .autoNext()
                    .onDismiss(new GuideView.OnDismissListener() {
                        @Override
                        public void dismiss() {
                            // helper2 is read when this callback fires, not when it is built.
                            // Assigning helper2 after helper1.postShow is therefore enough, as
                            // long as the first stage is dismissed afterwards.
                            helper2.postShow();
                        }
                    });
            helper1.postShow();

            helper2 = new GuideViewHelper(getActivity())
                    .addView(getActivity().findViewById(R.id.ll_public), new CenterTopStyle(iv3, 10))
                    .addView(getActivity().findViewById(R.id.ll_order), new CenterTopStyle(iv4, 10))
                    .type(LightType.Rectangle)
                    .alpha(150)
                    .autoNext()
                    .onDismiss(new GuideView.OnDismissListener() {
                        @Override
                        public void dismiss() {
                            // Written only at the end of the second stage; after that, showTips
                            // does nothing on any later visit.
                            ValueStorage.put("first_in_my", false);
                        }
                    });
        }
    }

    private GuideViewHelper helper2;
    private GuideViewHelper helper1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
    }

    private void setData() {
    }

    /**
     * Because this refresh runs on every resume, coming back from login, settings or any screen
     * opened by onClick redraws the header and badges from current server data.
     */
    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    /**
     * Branches on the stored isLogin flag. When logged out, it resets the name, balance and avatar
     * to fixed placeholders and hides all twelve badges, so no counts from an earlier session stay
     * on screen. When logged in, it hands off to initdata, which updates the views asynchronously.
     */
    void update() {
        if (!ValueStorage.getBoolean("isLogin")) {
            name.setText("未登录");
            balance.setText("¥ 0.00");
            head.setImageURI(Uri.parse("res:///2130903433"));

            tv_msg_hint1.setVisibility(View.GONE);
            tv_msg_hint2.setVisibility(View.GONE);
            tv_msg_hint3.setVisibility(View.GONE);
            tv_msg_hint4.setVisibility(View.GONE);

            tv_msg_hint5.setVisibility(View.GONE);
            tv_msg_hint6.setVisibility(View.GONE);
            tv_msg_hint7.setVisibility(View.GONE);
            tv_msg_hint8.setVisibility(View.GONE);

            tv_msg_hint9.setVisibility(View.GONE);
            tv_msg_hint10.setVisibility(View.GONE);
            tv_msg_hint11.setVisibility(View.GONE);
            tv_msg_hint12.setVisibility(View.GONE);
        } else {
            initdata();
        }
    }

    /**
     * Starts three requests without waiting for any of them: the registration check, the profile
     * fetch that fills the balance and badges, and a second user-info fetch that refreshes the
     * avatar and name. Their callbacks can arrive in any order, and each one updates different
     * views or fields.
     */
    private void initdata() {
        isregisterSkiller();
        getMyInfo();
        // Objects.requireNonNull throws before this request is sent if DataDownload.getInstance
        // returns null. The callback is an inner class of that instance, and its super.onResponse
        // runs before the avatar and name are read from UserInfo.getUserinfo().
        XAccount.getUserInfo(UserInfo.getUserinfo().uid, Objects.requireNonNull(DataDownload.getInstance(getActivity())).new UserinfoCallback() {
            @Override
            public void onResponse(Call call, Response responses) {
                super.onResponse(call, responses);
                try {
                    // okhttp calls onResponse off the main thread, so the view updates are posted
                    // to the UI thread. If the fragment has been detached, getActivity() returns
                    // null and the catch passes the resulting exception to ExceptionUtils.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            head.setImageURI(UserInfo.getUserinfo().userHead);
                            name.setText(UserInfo.getUserinfo().userName);
                        }
                    });
                } catch (Exception e) {
                    ExceptionUtils.getException(e);

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failure handling is left entirely to the inherited callback; no view changes
                // here.
                super.onFailure(call, e);
            }
        });
    }

    /**
     * Fetches the user profile through a plain okhttp Callback. A failure only calls
     * XiaoshiApplication.netnotavailable. A response is parsed by HttpUtils.getObj and applied
     * only when that yields an object and the fragment still has an activity; otherwise it is
     * dropped without any message.
     */
    private void getMyInfo() {
        XAccount.getUserInfo(UserInfo.getUserinfo().uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final JSONObject obj = HttpUtils.getObj(response);
                // The activity is read once on the network thread, so the null check and the later
                // runOnUiThread use the same reference.
                final android.app.Activity activity = getActivity();
                if (obj != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The cached user entry is replaced with a freshly parsed User.
                                // The instance used below comes from a second parse, so it is a
                                // different object from the cached one.
                                XiaoshiApplication.getInstance().getaCache().remove("user");
                                XiaoshiApplication.getInstance().getaCache().put("user", (Serializable) JSON.parseObject(obj.toString(), User.class));
                                User user = JSON.parseObject(obj.toString(), User.class);
                                if (user != null) {
                                    // An empty balance leaves the current text in place, for
                                    // example the ¥ 0.00 placeholder set while logged out.
                                    if (!TextUtils.isEmpty(user.balance)) {
                                        balance.setText("¥ " + user.balance);
                                    }
                                    // myReleases and myOrders are fields, so if the server sends
                                    // an empty string they keep the previous response's values,
                                    // and the badges below are redrawn from those older counts.
                                    if (!TextUtils.isEmpty(user.myRelease)) {
                                        myReleases = user.myRelease.split(",");
                                    }
                                    if (!TextUtils.isEmpty(user.myOrder)) {
                                        myOrders = user.myOrder.split(",");
                                    }
                                    // Each array is read at positions 0 to 3, one badge per
                                    // position, so the server string is expected to hold at least
                                    // four comma-separated counts. Only the exact text "0" hides a
                                    // badge; any other text is shown as it is. For example,
                                    // "3,0,12,0" shows badges 1 and 3 with 3 and 12 and hides
                                    // badges 2 and 4. A shorter list throws at the first missing
                                    // index, and the outer catch passes that exception to
                                    // ExceptionUtils.
                                    if (myReleases != null && myReleases.length > 0) {
                                        if (!myReleases[0].equals("0")) {
                                            tv_msg_hint1.setVisibility(View.VISIBLE);
                                            tv_msg_hint1.setText(myReleases[0]);
                                        } else {
                                            tv_msg_hint1.setVisibility(View.GONE);
                                        }
                                        if (!myReleases[1].equals("0")) {
                                            tv_msg_hint2.setVisibility(View.VISIBLE);
                                            tv_msg_hint2.setText(myReleases[1]);
                                        } else {
                                            tv_msg_hint2.setVisibility(View.GONE);
                                        }
                                        if (!myReleases[2].equals("0")) {
                                            tv_msg_hint3.setVisibility(View.VISIBLE);
                                            tv_msg_hint3.setText(myReleases[2]);
                                        } else {
                                            tv_msg_hint3.setVisibility(View.GONE);
                                        }
                                        if (!myReleases[3].equals("0")) {
                                            tv_msg_hint4.setVisibility(View.VISIBLE);
                                            tv_msg_hint4.setText(myReleases[3]);
                                        } else {
                                            tv_msg_hint4.setVisibility(View.GONE);
                                        }

                                    }
                                    // Badges 5 to 8 follow the same rule using myOrders. This
                                    // block runs after the myReleases block, so an exception there
                                    // skips it as well.
                                    if (myOrders != null && myOrders.length > 0) {
                                        if (!myOrders[0].equals("0")) {
                                            tv_msg_hint5.setVisibility(View.VISIBLE);
                                            tv_msg_hint5.setText(myOrders[0]);
                                        } else {
                                            tv_msg_hint5.setVisibility(View.GONE);
                                        }
                                        if (!myOrders[1].equals("0")) {
                                            tv_msg_hint6.setVisibility(View.VISIBLE);
                                            tv_msg_hint6.setText(myOrders[1]);
                                        } else {
                                            tv_msg_hint6.setVisibility(View.GONE);
                                        }
                                        if (!myOrders[2].equals("0")) {
                                            tv_msg_hint7.setVisibility(View.VISIBLE);
                                            tv_msg_hint7.setText(myOrders[2]);
                                        } else {
                                            tv_msg_hint7.setVisibility(View.GONE);
                                        }
                                        if (!myOrders[3].equals("0")) {
                                            tv_msg_hint8.setVisibility(View.VISIBLE);
                                            tv_msg_hint8.setText(myOrders[3]);
                                        } else {
                                            tv_msg_hint8.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                ExceptionUtils.getException(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 判断用户 是否注册为专家或者技能者
     */
    int flag;
    /**
     * type stays null until a registration reply contains a type key, because getInteger returns
     * null for a missing key. onClick gives null its own branches for the profile, specialist and
     * organisation taps.
     */
    int id;
    Integer type;

    /**
     * Asks the server whether the current uid is registered and stores the answer in type, flag
     * and id. The uid parameter is left out when it is empty. The network-only cache mode makes
     * every call reach the server instead of reusing an earlier stored answer. The SSL socket
     * factory is built from mContext by MySSLSocketFactory.
     */
    private void isregisterSkiller() {
        String url = "https://api.service.example/skiller/isregisterSkiller";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Queued with request id 0. onSucceed parses the body as JSON and changes the fields only
        // when code is 200 and a non-null data object is present. Any other reply leaves the
        // previous values in place, such as those from an earlier resume.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    jsonObject.getString("msg");
                    if (code == 200) {

                        if (jsonObject.containsKey("data")) {
                            com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                // These fields are read by onClick, so clicks made before this
                                // response arrives see type as null and flag and id as 0.
                                // getIntValue returns 0 for a missing key, so the int fields
                                // fall back to 0.
                                flag = data.getIntValue("status");
                                id = data.getIntValue("id");
                                type = data.getInteger("type");
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Every tap first goes through UserUtils.toLoginActivity, and the tap is dropped when that
     * returns true. Otherwise the view id picks the screen to open. Cases that use it start from a
     * new Intent created for this click.
     */
    @Override
    public void onClick(View v) {
        if (UserUtils.toLoginActivity(getActivity())) {
            return;
        }
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.user:
            case R.id.head:
                // A loaded type other than 1 opens the specialist profile. Type 1, or a null type
                // before isregisterSkiller has answered, opens the skill profile. Both pass the
                // uid, not the registration id.
                if (type != null && type != 1) {
                    //专家
                    it.setClass(getActivity(), SpecialistDetailsActivity.class);
                    it.putExtra("id", UserInfo.getUserinfo().uid);
                    startActivity(it);

                } else {
                    //技能
                    it.setClass(getActivity(), SkillerDetailActivity.class);
                    it.putExtra("id", UserInfo.getUserinfo().uid);
                    startActivity(it);

                }
                break;
            // Specialist entry. With no type yet, it opens the specialist form directly. With type
            // 0, flag decides: 0, 2, 4 or 5 open the form with id, 1 opens the verification
            // screen, 3 opens the failure screen with id, and any other flag does nothing. Any
            // other type shows a toast instead. For example, type 0 with flag 3 opens
            // VerifyFailActivity.
            case R.id.rl_gaoshouruzhu:
                if (type != null) {
                    if (type == 0) {
                        if (flag == 0 || flag == 4 || flag == 2 || flag == 5) {
                            intent.setClass(mContext, SpecialistEnterActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        } else if (flag == 1) {
                            intent.setClass(mContext, DataVerificationActivity.class);
                            startActivity(intent);
                        } else if (flag == 3) {
                            intent.setClass(mContext, VerifyFailActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }

                    } else {
                        XiaoshiApplication.Otoast("你已注册过企业");
                    }
                } else {
                    //认证专家
                    intent.setClass(mContext, SpecialistEnterActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;

            // Mirrors the case above for AceEnterActivityV2. Type 1 uses the same flag mapping,
            // any other non-null type shows a toast, and a null type opens the form with the
            // current id, which is 0 until a reply sets it.
            case R.id.rl_jigou:
                if (type != null) {
                    if (type == 1) {
                        if (flag == 0 || flag == 4 || flag == 2 || flag == 5) {
                            intent.setClass(mContext, AceEnterActivityV2.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        } else if (flag == 1) {
                            intent.setClass(mContext, DataVerificationActivity.class);
                            startActivity(intent);
                        } else if (flag == 3) {
                            intent.setClass(mContext, VerifyFailActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }

                    } else {
                        XiaoshiApplication.Otoast("你已注册过专家");
                    }
                } else {
                    intent.setClass(mContext, AceEnterActivityV2.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;
            case R.id.rl_skill:
                //我的技能
                it.setClass(getActivity(), DataListActivity.class);
                // apitype tells DataListActivity which list to load. MY_SKILL here, and AFTERSALE
                // and REFUND below, are constants on ListFragment.
                it.putExtra("apitype", ListFragment.MY_SKILL);
                it.putExtra("title", "我的技能");
                startActivity(it);
                break;
            case R.id.rl_zichanjiaoyi:
                //我的交易
                it.setClass(getActivity(), MyTransactionListActivity.class);
                startActivity(it);
                break;
            case R.id.rl_yigoukecheng:
                //已购课程
                it.setClass(getActivity(), TrainBuyActivity.class);
                startActivity(it);
                break;
            case R.id.rl_share:
                ShareSimpleDialog shareDialog = new ShareSimpleDialog(getActivity());
                shareDialog.show();
                break;
            case R.id.tv_shensu:
                it.setClass(getActivity(), DataListActivity.class);
                it.putExtra("apitype", ListFragment.AFTERSALE);
                it.putExtra("title", "维权服务");
                startActivity(it);
                break;
            case R.id.balance:
                it.setClass(getActivity(), MyBanlanceActivity.class);
                startActivity(it);
                break;
            case R.id.rl_set:
                it.setClass(getActivity(), SettingActivity.class);
                startActivity(it);
                break;
            // For OrderListsActivity, type selects the group: 1 here and in the next three cases,
            // 2 for tv_order_more and the three cases after it. The per-state cases also send
            // tabType 0, 1 or 2, while the more links send no tabType.
            case R.id.tv_publish_more:
                //查看更多订单
                intent.setClass(mContext, OrderListsActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_daizhifu:
                //待支付
                intent.setClass(mContext, OrderListsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("tabType", 0);
                startActivity(intent);
                break;
            case R.id.tv_shenhezhong:
                //审核中
                intent.setClass(mContext, OrderListsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("tabType", 1);
                startActivity(intent);
                break;
            case R.id.tv_daifuwu:
                //待服务
                intent.setClass(mContext, OrderListsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("tabType", 2);
                startActivity(intent);
                break;
            case R.id.tv_tuikuan:
                it.setClass(getActivity(), DataListActivity.class);
                it.putExtra("apitype", ListFragment.REFUND);
                it.putExtra("title", "申诉服务");
                startActivity(it);
                break;
            case R.id.tv_order_more:
                //查看更多订单
                intent.setClass(mContext, OrderListsActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.tv_buchajia:
                //待补充价格
                intent.setClass(mContext, OrderListsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("tabType", 0);
                startActivity(intent);
                break;
            case R.id.tv_daiqueren:
                //待确认
                intent.setClass(mContext, OrderListsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("tabType", 1);
                startActivity(intent);
                break;
            case R.id.tv_daipingjia:
                //待评价
                intent.setClass(mContext, OrderListsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("tabType", 2);
                startActivity(intent);
                break;
            // Registered views with no case here, such as rl_wallet, the badges and the service
            // texts, arrive here after the login check and open nothing.
            default:


                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy means the registration spans the
        // fragment's whole lifetime, not just that of its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate; without it, the default bus would keep a
        // reference to this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    // 服务器返回的逗号分隔的各状态数量
    String[] myReleases;
    String[] myOrders;
    int count;

    /**
     * Overrides BaseFragment to give this page a fixed name string.
     */
    @Override
    public String getPagename() {
        return "首页-我的";
    }
}
