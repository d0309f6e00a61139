/*
 * Runs one live quiz session screen. On creation it binds views, reads the resurrection-card
 * count, card code and bonus from the launching intent, subscribes to chat room messages, and asks
 * the server when the show starts. Server replies and chat room message extensions are both parsed
 * into Answer objects and passed to showAnswer, which acts on the type: 1 updates the online
 * count, 2 shows a question with a countdown, 3 reveals the right answer and vote shares, 4 ends
 * the game, and 5 updates a card count. Picking a radio option posts the choice through invite.
 * The shared field iswatch is 1 while the user may answer; 2 and 3 block answering and change how
 * results are labelled.
 */
package com.garridex.xiaoshi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.AnswerCompleteDialog;
import com.garridex.xiaoshi.dialog.AnswerShareDialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Answer;
import com.garridex.xiaoshi.model.AnswerInit;
import com.garridex.xiaoshi.model.Pepole;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.Constants;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.ImageUtils;
import com.garridex.xiaoshi.utils.KeywordUtil;
import com.garridex.xiaoshi.view.AdCountView;
import com.garridex.xiaoshi.view.ZProgressBar;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Handles clicks for the back and share icons. Quiz answers arrive through the radio group
 * listener installed in setData, not through onClick.
 */
public class AnswerActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton rb_answer1;
    private RadioButton rb_answer2;
    private RadioButton rb_answer3;
    private RadioGroup rg_answer;
    /**
     * The option chosen for the current question: "-1" means nothing is chosen, and "0" to "2" are
     * option positions. It is reset to "-1" by each type 2 message and compared with rightAnswer
     * when type 3 arrives.
     */
    String index = "-1";
    AnswerCompleteDialog completeDialog;
    private TextView tv_answer_status;
    AdCountView ad_count_view;
    private ImageView iv_answer_tou;
    private TextView tv_answer_num;
    private TextView tv_answer_title;
    ZProgressBar roundProgressbar1;
    ZProgressBar roundProgressbar2;
    ZProgressBar roundProgressbar3;
    private ImageView back;
    private ImageView iv_share;
    private TextView tv_people;
    private TextView tv_fuhuoka;
    private LinearLayout ll_answer_title;
    private RelativeLayout rl_answer1;
    private RelativeLayout rl_answer2;
    private RelativeLayout rl_answer3;
    private TextView tv_bonus;
    private LinearLayout ll_answer;
    private TextView tv_answer1;
    private TextView tv_peple1;
    private TextView tv_answer2;
    private TextView tv_peple2;
    private TextView tv_answer3;
    private TextView tv_peple3;
    /**
     * Holds the last Answer parsed from a chat room message. quizAnswering uses its own local
     * Answer and does not touch this field.
     */
    Answer answer;
    private ImageView iv_fuhuo;
    private TextView tv_daojishi;
    /**
     * Countdown for the question currently shown. A new one is created for each type 2 message,
     * and only the latest one is cancelled in onDestroy.
     */
    CountDownTimer timer;
    private RelativeLayout rl_answer;
    /**
     * Starts from the intent extra and is decremented locally each time a wrong or missing answer
     * is forgiven in showAnswer.
     */
    int resurrectionCardAvailableAmount;
    int bonus;
    /**
     * Invite or card code that the share dialog receives.
     */
    String resurrectionCardNumber;
    /**
     * Taken from the latest type 2 message and sent with every answer. It stays null until the
     * first question has arrived.
     */
    String showId;
    private CountdownView ecdt_close_time;
    private LinearLayout ll_daojishi;
    /**
     * Value 1 means an active player, and only that value enables the options, sends a timeout
     * answer, spends a card or shows the wrong-answer dialog. Value 2 is set when the show had
     * already begun on entry or the user is not a challenger. Value 3 is set after an unforgiven
     * wrong answer or a server reply with code 300.
     */
    int iswatch=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_answer);
        // Registration here is paired with unregister in onDestroy. Without the pairing, the bus
        // would keep delivering to a destroyed activity.
        EventBus.getDefault().register(this);
        // The order matters. setData and quizShowInit write into the views, so initView must bind
        // them first.
        initView();
        setData();
        quizShowInit();
    }

    private void initView() {
        roundProgressbar1 = findViewById(R.id.roundProgressbar1);
        roundProgressbar2 = findViewById(R.id.roundProgressbar2);
        roundProgressbar3 = findViewById(R.id.roundProgressbar3);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        iv_share = findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        iv_fuhuo = findViewById(R.id.iv_fuhuo);
        ecdt_close_time = findViewById(R.id.ecdt_close_time);
        ll_daojishi = findViewById(R.id.ll_daojishi);
        iv_answer_tou = findViewById(R.id.iv_answer_tou);
        tv_answer_num = findViewById(R.id.tv_answer_num);
        tv_answer_title = findViewById(R.id.tv_answer_title);
        tv_people = findViewById(R.id.tv_people);
        tv_fuhuoka = findViewById(R.id.tv_fuhuoka);
        ll_answer_title = findViewById(R.id.ll_answer_title);
        rl_answer1 = findViewById(R.id.rl_answer1);
        rl_answer2 = findViewById(R.id.rl_answer2);
        rl_answer3 = findViewById(R.id.rl_answer3);
        tv_bonus = findViewById(R.id.tv_bonus);
        ll_answer = findViewById(R.id.ll_answer);
        rb_answer1 = findViewById(R.id.rb_answer1);
        rb_answer2 = findViewById(R.id.rb_answer2);
        rb_answer3 = findViewById(R.id.rb_answer3);
        rg_answer = findViewById(R.id.rg_answer);
        tv_answer_status = findViewById(R.id.tv_answer_status);
        rl_answer = findViewById(R.id.rl_answer);
        ad_count_view = findViewById(R.id.ad_count_view);
        rl_answer1.setOnClickListener(this);
        rl_answer2.setOnClickListener(this);
        rl_answer3.setOnClickListener(this);
        tv_answer1 = findViewById(R.id.tv_answer1);
        tv_peple1 = findViewById(R.id.tv_peple1);
        tv_answer2 = findViewById(R.id.tv_answer2);
        tv_peple2 = findViewById(R.id.tv_peple2);
        tv_answer3 = findViewById(R.id.tv_answer3);
        tv_peple3 = findViewById(R.id.tv_peple3);
        tv_daojishi = findViewById(R.id.tv_daojishi);
    }

    private void setData() {
        // The chat room observer is switched on here and off with false in onDestroy. Every
        // incoming message batch reaches incomingChatRoomMsg, which is a field initialised before
        // onCreate runs.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, true);
        // Each extra is optional. A missing extra leaves the default of 0 or null, and the related
        // view keeps its layout content.
        if (getIntent().hasExtra("resurrectionCardAvailableAmount")) {
            resurrectionCardAvailableAmount = getIntent().getIntExtra("resurrectionCardAvailableAmount", 0);
            tv_fuhuoka.setText("复活卡 " + resurrectionCardAvailableAmount);
            // A coloured heart means at least one card remains. A grey heart means none are left.
            if (resurrectionCardAvailableAmount > 0) {
                iv_fuhuo.setImageResource(R.mipmap.img_answer_xin);
            } else {
                iv_fuhuo.setImageResource(R.mipmap.img_answer_xin_gray);
            }
        }
        if (getIntent().hasExtra("resurrectionCardNumber")) {
            resurrectionCardNumber = getIntent().getStringExtra("resurrectionCardNumber");
        }
        if (getIntent().hasExtra("bonus")) {
            bonus = getIntent().getIntExtra("bonus", 0);
            tv_bonus.setText("答对12道题，瓜分" + bonus + "现金");
        }
        // Each check change lands here, including the clearCheck calls below. Those report -1,
        // which falls into the default branch and does nothing.
        rg_answer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_answer1:
                        rb_answer1.setBackground(getResources().getDrawable(R.drawable.bg_999999_5_round_hollow));
                        // Disabling every option right after the first choice allows only one
                        // answer per question. The options are re-enabled only when the next type
                        // 2 message arrives while iswatch is 1.
                        disableRadioGroup();
                        index = "0";
                        invite(index);
                        // Clearing the check lets the same button be picked again for the next
                        // question. Without it, a repeated choice of that option would not fire
                        // the listener.
                        rg_answer.clearCheck();
                        break;
                    case R.id.rb_answer2:
                        rb_answer2.setBackground(getResources().getDrawable(R.drawable.bg_999999_5_round_hollow));
                        disableRadioGroup();
                        index = "1";
                        invite(index);
                        rg_answer.clearCheck();
                        break;
                    case R.id.rb_answer3:
                        disableRadioGroup();
                        rb_answer3.setBackground(getResources().getDrawable(R.drawable.bg_999999_5_round_hollow));
                        index = "2";
                        invite(index);
                        rg_answer.clearCheck();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Disables each child of the radio group, which covers all three options.
     */
    public void disableRadioGroup() {
        for (int i = 0; i < rg_answer.getChildCount(); i++) {
            rg_answer.getChildAt(i).setEnabled(false);
        }
    }

    public void enableRadioGroup() {
        // Clears any previous choice before enabling the options, so the next question starts with
        // nothing selected.
        rg_answer.clearCheck();
        for (int i = 0; i < rg_answer.getChildCount(); i++) {
            rg_answer.getChildAt(i).setEnabled(true);
        }
    }


    /**
     * 注释：quizShow/init 答题初始化ok
     */
    private void quizShowInit() {
        // Posts the uid, or an empty object when no uid is stored, to learn the show's timing. For
        // example, showTime 1000 and nowTime 400 leave 600 ms, which runs on the countdown view,
        // and the user stays a player. A difference of zero or less means the show is already on,
        // so the status reads watch and the current question is fetched at once.
        final String url = HttpManager.xiaoshiApi + "/quizShow/init";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // A failure while building the JSON is only printed. The request is still sent afterwards.
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            }
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Always goes to the network, so a cached reply never stands in for live show state.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        if (jsonObject.containsKey("data")) {
                            AnswerInit answerInit = JSON.parseObject(jsonObject.getJSONObject("data").toString(), AnswerInit.class);
                            // Both times come from the same server reply, so the difference does
                            // not depend on the device clock.
                            if (answerInit.showTime - answerInit.nowTime <= 0) {
                                tv_answer_status.setText("观看");
                                // This value is provisional. quizAnswering sets iswatch again from
                                // isChallenger once its reply arrives.
                                iswatch=2;
                                quizAnswering();
                            } else {
                                ll_daojishi.setVisibility(View.VISIBLE);
                                ecdt_close_time.start(answerInit.showTime - answerInit.nowTime);
                                iswatch=1;
                            }
                        }
                    } else {
                        // Any code other than 200 just shows the server message. Nothing else on
                        // the screen changes.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }


    /**
     * 注释：quizShow/answering  答题中ok
     */
    private void quizAnswering() {
        // Fetches the question currently running, for a user who joins after the start. The reply
        // is handled exactly like a chat room message through showAnswer.
        final String url = HttpManager.xiaoshiApi + "/quizShow/answering";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            }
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
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        if (jsonObject.containsKey("data")) {
                            Answer answer = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Answer.class);
                            // An isChallenger value of "0" means the user may only watch. The
                            // dialog opens in mode 3 and answering stays blocked. Any other value
                            // makes the user a player again.
                            if (answer.isChallenger.equals("0")) {
                                completeDialog = new AnswerCompleteDialog(AnswerActivity.this, 3, null);
                                completeDialog.show();
                                iswatch=2;
                            }else {
                                iswatch=1;
                            }
                            // Runs after iswatch is set, because showAnswer decides from iswatch
                            // whether to enable the options.
                            showAnswer(answer);
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * 注释：quizShow/answer 点击提交
     */
    private void invite(String index) {
        // Submits the chosen index with the current showId. The timer's onFinish also calls it
        // with "-1" when a player picked nothing.
        final String url = HttpManager.xiaoshiApi + "/quizShow/answer";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            }
            jsonObject.put("answer", index);
            jsonObject.put("showId", showId);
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
                    int code = jsonObject.getIntValue("code");
                    jsonObject.getString("msg");
                    // A reply code of 300 turns the user into an eliminated viewer, so later
                    // questions stay locked. Other codes, including failures, change nothing here.
                    if (code == 300) {
                        iswatch=3;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Share opens the share dialog with the card code from the intent.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_share:
                AnswerShareDialog dialog=new AnswerShareDialog(this,resurrectionCardNumber);
                dialog.show();
                break;
        }
    }

    /**
     * Ensures the wrong-answer dialog, mode 2, appears at most once during the activity's life,
     * even across several wrong rounds.
     */
    boolean isWrong = false;
    /**
     * Ignores a null answer and any type outside 1 to 5. Each branch updates only the views for
     * its own stage of the round.
     */
    private void showAnswer(Answer answer) {
        if (answer != null) {
            if (answer.type.equals("1")) {
                tv_people.setText(answer.onlinePeople + "人");
            } else if (answer.type.equals("2")) {
                // Only a player gets live options. Watchers and eliminated users see the question
                // with the options disabled.
                if(iswatch==1){
                    enableRadioGroup();
                }else {
                    disableRadioGroup();
                }
                // Restores the filled background on all three options, replacing the hollow one
                // marked on the previous choice.
                rb_answer1.setBackground(getResources().getDrawable(R.drawable.bg_999999_5_round_solid));
                rb_answer2.setBackground(getResources().getDrawable(R.drawable.bg_999999_5_round_solid));
                rb_answer3.setBackground(getResources().getDrawable(R.drawable.bg_999999_5_round_solid));
                // Resets the choice so a new question starts unanswered. This makes the timeout
                // send "-1" if the user does nothing.
                index = "-1";
                ll_answer.setVisibility(View.GONE);
                ll_daojishi.setVisibility(View.GONE);
                rl_answer.setVisibility(View.VISIBLE);
                rg_answer.setVisibility(View.VISIBLE);
                ad_count_view.setVisibility(View.VISIBLE);
                tv_answer_status.setTextColor(getResources().getColor(R.color.common_ff7800));
                showId = answer.showId;
                tv_answer_num.setText(answer.round + ".");
                tv_answer_title.setText(answer.question);
                // The answers field is itself a JSON array string, and its first three entries
                // label the three options.
                List<String> answers = JSON.parseArray(answer.answers, String.class);
                if (answers != null && answers.size() > 0) {
                    rb_answer1.setText(answers.get(0));
                    rb_answer2.setText(answers.get(1));
                    rb_answer3.setText(answers.get(2));
                }
                // Both values are millisecond strings. For example, endTime 20000 and nowTime
                // 10000 give newTime 10000 and a 10500 ms timer that ticks each second. The extra
                // 500 ms makes the first tick read 10 instead of 9.
                long endTime = Long.parseLong(answer.endTime);
                long nowTime = Long.parseLong(answer.nowTime);
                long newTime = endTime - nowTime;
                timer = new CountDownTimer(newTime + 500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv_answer_status.setText("" + millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        tv_answer_status.setText("0");
                        // Only a player who picked nothing sends the automatic "-1" answer when
                        // time runs out. Watchers, and anyone who already chose, send nothing.
                        if (index.equals("-1")&&iswatch==1) {
                            invite(index);
                        }
                    }
                }.start();
                // The ring countdown starts only when the deadline has not already passed.
                if (newTime >= 0) {
                    ad_count_view.setTime(newTime + 500);
                    ad_count_view.start();
                }
            } else if (answer.type.equals("3")) {
                // The result view replaces the radio options with read-only rows that show text,
                // voter counts and progress rings.
                rg_answer.setVisibility(View.GONE);
                ll_daojishi.setVisibility(View.GONE);
                ad_count_view.setVisibility(View.GONE);
                rl_answer.setVisibility(View.VISIBLE);
                ll_answer.setVisibility(View.VISIBLE);
                tv_answer_num.setText(answer.round + ".");
                tv_answer_title.setText(answer.question);
                List<String> answers = JSON.parseArray(answer.answers, String.class);
                if (answers != null && answers.size() > 0) {
                    tv_answer1.setText(answers.get(0));
                    tv_answer2.setText(answers.get(1));
                    tv_answer3.setText(answers.get(2));
                }
                // answersStat is a JSON array of per-option entries holding a voter count and a
                // fractional share.
                List<Pepole> pepoles = JSON.parseArray(answer.answersStat, Pepole.class);
                if (pepoles != null && pepoles.size() > 0) {
                    tv_peple1.setText(pepoles.get(0).people);
                    tv_peple2.setText(pepoles.get(1).people);
                    tv_peple3.setText(pepoles.get(2).people);
                    // The correct option's ring turns orange and the other two turn grey. A wrong
                    // player choice is later recoloured red.
                    if (answer.rightAnswer.equals("0")) {
                        roundProgressbar1.setProgressColor(getResources().getColor(R.color.common_ff7800));
                        roundProgressbar2.setProgressColor(getResources().getColor(R.color.common_e2e2e2));
                        roundProgressbar3.setProgressColor(getResources().getColor(R.color.common_e2e2e2));
                    } else if (answer.rightAnswer.equals("1")) {
                        roundProgressbar1.setProgressColor(getResources().getColor(R.color.common_e2e2e2));
                        roundProgressbar2.setProgressColor(getResources().getColor(R.color.common_ff7800));
                        roundProgressbar3.setProgressColor(getResources().getColor(R.color.common_e2e2e2));
                    } else if (answer.rightAnswer.equals("2")) {
                        roundProgressbar1.setProgressColor(getResources().getColor(R.color.common_e2e2e2));
                        roundProgressbar2.setProgressColor(getResources().getColor(R.color.common_e2e2e2));
                        roundProgressbar3.setProgressColor(getResources().getColor(R.color.common_ff7800));
                    }
                    // A wrong (or missing) answer of a player uses up a card while cards remain;
                    // iswatch stays as it was and no wrong dialog appears.
                    if (resurrectionCardAvailableAmount > 0 && iswatch == 1 && !answer.rightAnswer.equals(index)) {
                        resurrectionCardAvailableAmount--;
                        tv_fuhuoka.setText("复活卡 " + resurrectionCardAvailableAmount);
                        if (resurrectionCardAvailableAmount > 0) {
                            iv_fuhuo.setImageResource(R.mipmap.img_answer_xin);
                        } else {
                            iv_fuhuo.setImageResource(R.mipmap.img_answer_xin_gray);
                        }
                    } else {
                        // This branch is reached when no card can be used: the user has no cards,
                        // is not a player, or answered right.
                        if (!answer.rightAnswer.equals(index)) {
                            // The dialog appears only for a player, and only on the first wrong
                            // result.
                            if (!isWrong&&iswatch==1) {
                                completeDialog = new AnswerCompleteDialog(this, 2, answer);
                                completeDialog.show();
                                isWrong = true;
                            }
                            // Only a player sees the wrong label and a red ring on the picked
                            // option. Watchers get a neutral answer label instead.
                            if(iswatch==1){
                                tv_answer_status.setText("错误");
                                tv_answer_status.setTextColor(getResources().getColor(R.color.common_f24d4d));
                                if (index.equals("0")) {
                                    roundProgressbar1.setProgressColor(getResources().getColor(R.color.common_f24d4d));
                                } else if (index.equals("1")) {
                                    roundProgressbar2.setProgressColor(getResources().getColor(R.color.common_f24d4d));
                                } else if (index.equals("2")) {
                                    roundProgressbar3.setProgressColor(getResources().getColor(R.color.common_f24d4d));
                                }
                            }else {
                                tv_answer_status.setText("答案");
                                tv_answer_status.setTextColor(getResources().getColor(R.color.common_ff7800));
                            }
                            // Every unforgiven miss ends play, including for watchers, so iswatch
                            // moves from 2 to 3. The options then stay disabled on later
                            // questions.
                            iswatch=3;
                        } else {
                            if(iswatch==1) {
                                tv_answer_status.setText("正确");
                                tv_answer_status.setTextColor(getResources().getColor(R.color.common_ff7800));
                            }else {
                                tv_answer_status.setText("答案");
                                tv_answer_status.setTextColor(getResources().getColor(R.color.common_ff7800));
                            }
                        }
                    }
                    // Shares arrive as decimal strings and are turned into whole percentages. For
                    // example, "0.35" loses its "0." and becomes 35, while "1.00", which does not
                    // contain "0.", becomes 100.
                    String percentage1 = pepoles.get(0).percentage;
                    String percentage2 = pepoles.get(1).percentage;
                    String percentage3 = pepoles.get(2).percentage;
                    if (percentage1.contains("0.")) {
                        percentage1 = percentage1.replace("0.", "");

                    } else if (percentage1.contains("1.00")) {
                        percentage1 = "100";
                    }

                    if (percentage2.contains("0.")) {
                        percentage2 = percentage2.replace("0.", "");

                    } else if (percentage2.contains("1.00")) {
                        percentage2 = "100";
                    }

                    if (percentage3.contains("0.")) {
                        percentage3 = percentage3.replace("0.", "");

                    } else if (percentage3.contains("1.00")) {
                        percentage3 = "100";
                    }
                    // Integer.parseInt expects the stripped strings to contain digits only.
                    roundProgressbar1.setAnimProgress(Integer.parseInt(percentage1));
                    roundProgressbar2.setAnimProgress(Integer.parseInt(percentage2));
                    roundProgressbar3.setAnimProgress(Integer.parseInt(percentage3));
                }
            } else if (answer.type.equals("4")) {//通关
                // Posts an event tagged "answerpre" to any subscriber on the bus, whether or not
                // the user is still playing.
                EventBus.getDefault().post(new MyEvent(),"answerpre");
                if(iswatch==1) {
                    // For a player who finished, a share card is inflated without a parent, filled
                    // with the invite code, the pass total and the bonus, then drawn to a bitmap.
                    View view = LayoutInflater.from(this).inflate(R.layout.act_answer_pre2, null);
                    view.setDrawingCacheEnabled(true);
                    TextView tv_nick = view.findViewById(R.id.tv_nick);
                    TextView tv_invite = view.findViewById(R.id.tv_invite);
                    TextView tv_people = view.findViewById(R.id.tv_people);
                    TextView tv_price = view.findViewById(R.id.tv_price);
                    tv_invite.setText(Constants.resurrectionCardNumber);
                    if (answer != null) {
                        tv_people.setText("用户昵称打败了" + answer.passTotal + "人");
                        tv_price.setText("赢得" + answer.personalBonus);
                    }
                    // The user's name is highlighted in orange inside the invite line.
                    tv_nick.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#ff7800"), "使用" + UserInfo.getUserinfo().userName + "邀请码", UserInfo.getUserinfo().userName));
                    // The view is never attached to a window, so it must be measured and laid out
                    // here. Without this step its drawing cache would have no size to render.
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    // The image is saved under the name "share" before the completion dialog in
                    // mode 1 is shown.
                    ImageUtils.saveBitmapToSDCard(view.getDrawingCache(), "share");
                    completeDialog = new AnswerCompleteDialog(this, 1, answer);
                    completeDialog.show();
                }else {
                    // A watcher or eliminated user does not get a share card. This screen closes
                    // and the ranking page opens in a web view.
                    finish();
                    WebViewActivity.StartH5(this,"http://www.quizapp.example/app/html/question/rank.html?type=1");
                }
            }else if(answer.type.equals("5")){//复活卡变更
                // Applies only when the message's uid matches the signed-in user. It updates the
                // label only, leaving the resurrectionCardAvailableAmount field and the heart icon
                // as they were.
                if(!TextUtils.isEmpty(UserInfo.getUserinfo().uid)&&UserInfo.getUserinfo().uid.equals(answer.uid)){
                    tv_fuhuoka.setText("复活卡 " + answer.resurrectionCardAvailableAmount);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Both subscriptions are undone here. Cancelling the timer stops a pending onFinish from
        // sending an answer after the screen is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, false);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Each message that carries a remote extension map is turned into JSON text and parsed back as
     * an Answer. A parse error is printed, and the loop moves on to the next message.
     */
    Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            for (ChatRoomMessage message : messages) {
                if (message != null && message.getRemoteExtension() != null) {
                    try {
                        answer = JSON.parseObject(JSON.toJSONString(message.getRemoteExtension()), Answer.class);
                        if (answer != null) {
                            showAnswer(answer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public String getPagename() {
        return null;
    }

}
