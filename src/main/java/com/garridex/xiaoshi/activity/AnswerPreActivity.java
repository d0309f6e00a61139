/*
 * Shows the lobby screen before a live quiz round and switches the user into the answer screen
 * when the round starts. On creation it fills in the user's avatar and posts to the quiz init
 * endpoint. The response fills the prize, start time, revive-card count and invite code, and
 * starts a one-second countdown timer whose label and button change as the start time nears. The
 * same response is used to render an off-screen share image to storage and to enter the round's
 * chat room. An accepted invite code or an "answerpre" event bus post re-runs the init request,
 * which replaces the running timer.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.AnswerShareDialog;
import com.garridex.xiaoshi.dialog.InvitationCodeDialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.AnswerInit;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.Constants;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.ImageUtils;
import com.garridex.xiaoshi.utils.KeywordUtil;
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

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 竞答预热
 */
public class AnswerPreActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private SimpleDraweeView head;
    private TextView tv_price, tv_resurrection_card, tv_activity_rules, tv_time, tv_answer, tv_resurrection_card_more, tv_winner_list, tv_invite, tv_title, tv_time_text;
    private LinearLayout ll_jiangjin;
    /**
     * Invite code used for the share image, the rules page and the answer screen extras; it keeps
     * this initial value until an init response with code 200 overwrites it.
     */
    String resurrectionCardNumber = "00000000";
    /**
     * Copied from the init response only to be forwarded as an extra when AnswerActivity is
     * launched, along with bonus.
     */
    int resurrectionCardAvailableAmount;
    int bonus;
    String path = null;
    ImageView iv_answer_money;
    CountdownView ecdt_close_time;
    /**
     * Whole minutes from the server's "now" to the show time, truncated by integer division, so
     * 359,999 ms gives 5, not 6.
     */
    long timeType;//时间差
    /**
     * At most one countdown runs at a time: each init response cancels the previous timer before
     * creating a new one, and onDestroy cancels the last.
     */
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_answer_pre);
        initView();
        setData();
        // The event bus is registered after the first request is sent; the request is
        // asynchronous, so the response callback runs after this method returns.
        quizShowInit();
        EventBus.getDefault().register(this);

    }

    /**
     * Binds every view and routes clicks on most of them to onClick; tv_title, iv_answer_money and
     * ecdt_close_time are display-only.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        head = (SimpleDraweeView) findViewById(R.id.head);
        head.setOnClickListener(this);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setOnClickListener(this);
        ll_jiangjin = (LinearLayout) findViewById(R.id.ll_jiangjin);
        ll_jiangjin.setOnClickListener(this);
        tv_time_text = (TextView) findViewById(R.id.tv_time_text);
        tv_time_text.setOnClickListener(this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);
        tv_answer = (TextView) findViewById(R.id.tv_answer);
        tv_answer.setOnClickListener(this);
        tv_resurrection_card = (TextView) findViewById(R.id.tv_resurrection_card);
        tv_resurrection_card.setOnClickListener(this);
        tv_resurrection_card_more = (TextView) findViewById(R.id.tv_resurrection_card_more);
        tv_resurrection_card_more.setOnClickListener(this);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_invite.setOnClickListener(this);
        tv_winner_list = (TextView) findViewById(R.id.tv_winner_list);
        tv_winner_list.setOnClickListener(this);
        tv_activity_rules = (TextView) findViewById(R.id.tv_activity_rules);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_answer_money = (ImageView) findViewById(R.id.iv_answer_money);
        ecdt_close_time = (CountdownView) findViewById(R.id.ecdt_close_time);
        tv_activity_rules.setOnClickListener(this);

    }

    /**
     * Fills the avatar straight away from the cached user info, before the server has answered.
     */
    private void setData() {
        head.setImageURI(UserInfo.getUserinfo().userHead);
    }


    /**
     * Posts the uid to the init endpoint and, on a code of 200 with a data object, rebuilds the
     * whole screen state from the AnswerInit it contains. Any other code shows the server's msg as
     * a toast. An unparseable body leaves the screen unchanged.
     */
    private void quizShowInit() {
        String url = HttpManager.xiaoshiApi + "/quizShow/init";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            JSONObject jsonObject = new JSONObject();
            // The uid key is only added when non-empty, so a signed-out user sends an empty JSON
            // object.
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Forces a network round trip so stale cached start times or card counts are never shown.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    final int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        if (jsonObject.containsKey("data")) {                           //1.把JSON字符串转化为json对象
                            // The data object is serialized again and then parsed into AnswerInit,
                            // so all fields below come from that one snapshot.
                            final AnswerInit answerInit = JSON.parseObject(jsonObject.getJSONObject("data").toString(), AnswerInit.class);
                            tv_title.setText(answerInit.slogan);
                            ImageLoader.getInstance().displayImage(answerInit.bonusImg, iv_answer_money);
                            tv_time.setText(TimeUtil.convertHHTime(answerInit.showTime));
                            tv_price.setText(answerInit.bonus + "");
                            // The label shows the total card amount, while the available amount is
                            // the one passed on to the answer screen.
                            tv_resurrection_card.setText("复活卡 " + answerInit.resurrectionCardAmount);
                            // Stored in the shared Constants, so the answer screen's share card
                            // can print the invitation code without this activity.
                            Constants.resurrectionCardNumber = answerInit.resurrectionCardNumber;
                            resurrectionCardNumber = answerInit.resurrectionCardNumber;

                            resurrectionCardAvailableAmount = answerInit.resurrectionCardAvailableAmount;
                            bonus = answerInit.bonus;
                            // A red heart is shown when the user has at least one card and a gray
                            // one otherwise. setBounds is required because setCompoundDrawables
                            // draws nothing for a drawable with empty bounds.
                            if (answerInit.resurrectionCardAmount > 0) {
                                Drawable nav_up = getResources().getDrawable(R.mipmap.img_answer_xin);
                                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                                tv_resurrection_card.setCompoundDrawables(nav_up, null, null, null);
                            } else {
                                Drawable nav_up = getResources().getDrawable(R.mipmap.img_answer_xin_gray);
                                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                                tv_resurrection_card.setCompoundDrawables(nav_up, null, null, null);
                            }
                            // The invite entry is hidden when isNewbie is 0 and shown for any
                            // other value.
                            if (answerInit.isNewbie == 0) {
                                tv_invite.setVisibility(View.GONE);
                            } else {
                                tv_invite.setVisibility(View.VISIBLE);
                            }
                            timeType = (answerInit.showTime - answerInit.nowTime) / 1000 / 60;
                            Logger.e("timeType:" + timeType);

                            // Whole hours until the show, e.g. 90,000,000 ms gives 25 hours, so
                            // the day label below reads "明天"; 200,000,000 ms gives 55 hours, which
                            // falls through to a month/day date.
                            long timeHH = (answerInit.showTime - answerInit.nowTime) / 1000 / 60 / 60;
                            Logger.e("timeHH:" + timeHH);
                            if (timeHH <= 24) {
                                tv_time_text.setText("今天");
                            } else if (timeHH > 24 && timeHH <= 48) {
                                tv_time_text.setText("明天");
                            } else {
                                tv_time_text.setText(TimeUtil.convertMMddTime(answerInit.showTime));
                            }
                            // Picks the button state from the minute gap: with 1,500,000 ms left
                            // timeType is 25, giving "准备答题" on gray. At 6 or fewer minutes the
                            // static time is swapped for the live countdown view and the button
                            // turns active.
                            if (timeType > 30) {
                                tv_answer.setText("准时进场 答题赢钱");
                                tv_answer.setBackground(getResources().getDrawable(R.drawable.bg_round_gray));
                            } else if (timeType > 6 && timeType < 30) {
                                tv_answer.setText("准备答题");
                                tv_answer.setBackground(getResources().getDrawable(R.drawable.bg_round_gray));
                            } else if (timeType <= 6) {
                                tv_answer.setText("马上进入答题");
                                tv_time_text.setText("距离活动开始");
                                ecdt_close_time.setVisibility(View.VISIBLE);
                                tv_time.setVisibility(View.GONE);
                                tv_answer.setBackground(getResources().getDrawable(R.drawable.bg_round_master));
                                // The countdown view starts from the gap plus 500 ms, the same
                                // span the timer below uses, so both reach zero together.
                                ecdt_close_time.start(answerInit.showTime - answerInit.nowTime + 500);

                            }
                            if (timer != null) {
                                timer.cancel();
                            }
                            // Ticks once a second for the whole gap plus 500 ms. Each tick repeats
                            // the minute bands from the remaining time, so the button moves from
                            // gray to active without another request.
                            timer = new CountDownTimer(answerInit.showTime - answerInit.nowTime + 500, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    long time = millisUntilFinished / 1000 / 60;
                                    // The day label on each tick is taken from the response's
                                    // fixed showTime and nowTime, not from millisUntilFinished, so
                                    // it matches the one set before the timer started.
                                    long timeHH = (answerInit.showTime - answerInit.nowTime) / 1000 / 60 / 60;
                                    if (timeHH <= 24) {
                                        tv_time_text.setText("今天");
                                    } else if (timeHH > 24 && timeHH <= 48) {
                                        tv_time_text.setText("明天");
                                    } else {
                                        tv_time_text.setText(TimeUtil.convertMMddTime(answerInit.showTime));
                                    }
                                    if (time > 30) {
                                        tv_answer.setText("准时进场 答题赢钱");
                                        tv_answer.setBackground(getResources().getDrawable(R.drawable.bg_round_gray));
                                    } else if (time > 6 && time < 30) {
                                        tv_answer.setText("准备答题");
                                        tv_answer.setBackground(getResources().getDrawable(R.drawable.bg_round_gray));
                                    } else if (time <= 6) {
                                        tv_answer.setText("马上进入答题");
                                        tv_time_text.setText("距离活动开始");
                                        ecdt_close_time.setVisibility(View.VISIBLE);
                                        tv_time.setVisibility(View.GONE);
                                        tv_answer.setBackground(getResources().getDrawable(R.drawable.bg_round_master));
                                        // Restarts the countdown view from the timer's own
                                        // remaining time on every tick in the last six minutes,
                                        // keeping the two aligned.
                                        ecdt_close_time.start(millisUntilFinished);
                                    }
                                    // When the remaining time, in whole seconds, reads 10, the
                                    // answer screen is opened with the code, available cards and
                                    // bonus. REORDER_TO_FRONT brings an existing AnswerActivity
                                    // instance forward rather than stacking a second one.
                                    if (millisUntilFinished / 1000 == 10) {
                                        intent.putExtra("resurrectionCardNumber", resurrectionCardNumber);
                                        intent.putExtra("resurrectionCardAvailableAmount", resurrectionCardAvailableAmount);
                                        intent.putExtra("bonus", bonus);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        intent.setClass(mContext, AnswerActivity.class);
                                        startActivity(intent);
                                    }

                                }

                                // Once the show time has passed, the button switches to
                                // spectating, which onClick still accepts as a reason to open the
                                // answer screen.
                                public void onFinish() {
                                    tv_answer.setText("观战高手答题");
                                    tv_answer.setBackground(getResources().getDrawable(R.drawable.bg_round_master));
                                }
                            }.start();
                            //-----------------------------------------分享图
                            View view = LayoutInflater.from(AnswerPreActivity.this).inflate(R.layout.act_answer_pre1, null);
                            // The share layout is inflated without a parent and never shown. The
                            // drawing cache is enabled so its pixels can be read after a manual
                            // measure and layout.
                            view.setDrawingCacheEnabled(true);
                            SimpleDraweeView head = (SimpleDraweeView) view.findViewById(R.id.head);
                            TextView tv_nick = (TextView) view.findViewById(R.id.tv_nick);
                            TextView tv_invite = (TextView) view.findViewById(R.id.tv_invite);
                            head.setImageURI(UserInfo.getUserinfo().userHead);
                            tv_invite.setText(resurrectionCardNumber);
                            tv_nick.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#ff7800"), "使用" + UserInfo.getUserinfo().userName + "邀请码", UserInfo.getUserinfo().userName));
                            // UNSPECIFIED in both directions lets the layout take its natural
                            // size. Without this measure and the layout call after it, the view
                            // would have zero size and the cache would hold no bitmap.
                            view.measure(View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                            // Writes the rendered card to storage under the name "share", carrying
                            // the current invite code and nickname.
                            ImageUtils.saveBitmapToSDCard(view.getDrawingCache(), "share");
//----------------------------------云信接口加入聊天室
                            final EnterChatRoomData data = new EnterChatRoomData(answerInit.roomId);
                            NIMClient.getService(ChatRoomService.class).getEnterErrorCode(answerInit.roomId);
                            NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, answerInit.tryNum).setCallback(new RequestCallback<EnterChatRoomResultData>() {
                                @Override
                                public void onSuccess(EnterChatRoomResultData result) {
                                    Logger.e("result:登录成功");
                                }

                                @Override
                                public void onFailed(int code) {
                                    Logger.e("code:" + code);
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    Logger.e("exception:" + exception.getMessage());

                                }
                            });
                        }
                    } else {
                        // Non-200 responses surface the server's msg as a toast and leave every
                        // field and the running timer as they were.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Posts the typed invite code with the uid. On code 200 it shows the server's message and
     * re-runs quizShowInit, so new card counts and a fresh timer replace the current ones;
     * otherwise it only shows the message.
     */
    private void invite(String resurrectionCardNumber) {
        String url = HttpManager.xiaoshiApi + "/quizShow/invite";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            // The code is sent exactly as the dialog passed it, including when it is empty.
            jsonObject.put("resurrectionCardNumber", resurrectionCardNumber);
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    final int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        XiaoshiApplication.Otoast(msg);
                        quizShowInit();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks on views bound in initView but not listed here, such as
        // the price or time text, do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The avatar opens the balance screen through the shared intent inherited from the
            // base activity, the same object the answer-screen launches fill with extras.
            case R.id.head:
                intent.setClass(mContext, MyBanlanceActivity.class);
                startActivity(intent);
                break;
            // Opens the share dialog with the invite code as it stands now, which is the initial
            // value if init has not yet succeeded.
            case R.id.tv_resurrection_card_more:
                AnswerShareDialog dialog1 = new AnswerShareDialog(this, resurrectionCardNumber);
                dialog1.show();
                break;
            // The dialog hands the entered code back through its callback, which calls invite.
            case R.id.tv_invite:
                InvitationCodeDialog dialog = new InvitationCodeDialog(this);
                dialog.setInvitationCodeImpl(new InvitationCodeDialog.InvitationCodeImpl() {
                    @Override
                    public void setCode(String code) {
                        invite(code);
                    }
                });
                dialog.show();
                break;
            case R.id.tv_winner_list:
                WebViewActivity.StartH5(this, "http://www.quizapp.example/app/html/question/rank.html?type=0");
                break;
            case R.id.tv_activity_rules:
                // The rules page receives the current invite code as its code query parameter.
                WebViewActivity.StartH5(this, "http://www.quizapp.example/app/html/question/shareActivity.html?code=" + resurrectionCardNumber);
                break;
            case R.id.tv_answer:
                // The button only acts in the last six minutes or after the show time, detected by
                // comparing its current label with the two texts the timer sets in those states.
                if (tv_answer.getText().equals("马上进入答题") || tv_answer.getText().equals("观战高手答题")) {
                    intent.putExtra("resurrectionCardNumber", resurrectionCardNumber);
                    intent.putExtra("resurrectionCardAvailableAmount", resurrectionCardAvailableAmount);
                    intent.putExtra("bonus", bonus);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(mContext, AnswerActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void showShare() {
    }

    /**
     * Any "answerpre" event bus post reloads the init data on the posting thread.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "answerpre")
    private void answerpre(MyEvent event) {
        quizShowInit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling the timer stop later events and ticks from touching this
        // destroyed screen or launching the answer screen from it.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public String getPagename() {
        return null;
    }
}
