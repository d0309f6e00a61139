/*
 * Shows the requirement behind a chat as a header card and drives its order workflow from one
 * action button. setview stores the chat partner, the requirement id and the role, then calls
 * update. update fetches the requirement on an OkHttp thread, writes it to req and isskill, and
 * posts the card refresh to the UI thread, so the hosting context must be an Activity. Button taps
 * go to a quote dialog, to clinchadeal, or to modifystatus, which either advances the order status
 * on the server or opens PayDialog; suborder then hands the server's payment data to the Alipay or
 * WeChat SDK. Background results reach the UI through handler, and most successful steps end by
 * calling update again.
 */
package com.garridex.xiaoshi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.ChatActivity;
import com.garridex.xiaoshi.activity.CommentActivity;
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.alipay.PayResult;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.model.Chat;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.widget.PayDialog;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTopView extends RelativeLayout {

    private TextView finalprice;
    private TextView tv_time;
    /**
     * Null until the first update response arrives; every click handler and payment step reads it.
     */
    Requirement req;
    Context context;
    private SimpleDraweeView img;
    private TextView title;
    private TextView price;
    private TextView btn;
    private TextView hint;
    /**
     * Role flag set by setview, then overwritten on each update response: it is true when the
     * current user's uid differs from req.uid.
     */
    boolean isskill;

    /**
     * Payment channel chosen in PayDialog; suborder treats 1 as Alipay and 2 as WeChat.
     */
    int paytype;
    private RelativeLayout imglayout;
    private ImageView ivplay;

    /**
     * Message what values that handler switches on; background threads use them to hand results to
     * the UI thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int WX_PAY_SUCCESS = 3;
    private static final int WX_PAY_FAILUR = 4;
    private static final int GO_PAY = 0;

    /**
     * Code-only constructor: no XML inflation happens here, so onFinishInflate is called directly
     * to inflate the layout and bind the views.
     */
    public ChatTopView(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    /**
     * Used by XML inflation; the framework calls onFinishInflate afterwards, and that call builds
     * the content.
     */
    public ChatTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        // Inflates view_chattop into this layout and binds the children before setview can be
        // called, because update writes to these fields.
        LayoutInflater.from(context).inflate(R.layout.view_chattop, this);
        initveiw();
        super.onFinishInflate();
    }

    private void initveiw() {
        img = (SimpleDraweeView) findViewById(R.id.img);
        imglayout = (RelativeLayout) findViewById(R.id.imglayout);
        ivplay = (ImageView) findViewById(R.id.ivplay);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        finalprice = (TextView) findViewById(R.id.finalprice);
        btn = (TextView) findViewById(R.id.btn);
        hint = (TextView) findViewById(R.id.hint);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Hidden until update finds a label for the current status, so the button cannot be tapped
        // before req exists.
        btn.setVisibility(GONE);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the label set by ViewUtils.getbtnname: the quote label
                // opens the quote dialog and refreshes on OK, the deal label calls clinchadeal,
                // and any other label goes to modifystatus.
                if (btn.getText().toString().equals("确认报价")) {
                    ToastUtils.QuoteDialog(context, req.requirementId, new ToastUtils.CustomDialogClickListener() {
                        @Override
                        public void onOkClicked() {
                            super.onOkClicked();
                            update();
                        }
                    });
                } else if (btn.getText().toString().equals("成交")) {
                    clinchadeal();

                } else {
                    modifystatus(req.orderCode, req.status);
                }
            }
        });
        // Tapping anywhere else on the card opens the requirement detail and passes the id as a
        // string; nothing happens before the first update has set req.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(req!=null){
                    Intent it = new Intent(context, RequirementDetailActivity.class);
                    it.putExtra("id", ""+req.requirementId);
                    context.startActivity(it);
                }
            }
        });
    }

    /**
     * Maps the current status and role to the next status. Statuses 1, 2, 11 and 12 open the pay
     * dialog for the non-skill side (type 1 for 1 or 2, type 2 for 11 or 12) and return without a
     * status request. A value of -1 means no request is sent, and a role that may not act returns
     * early. Example: status 13 with isskill true sends 15; status 16 with isskill false sends 17.
     */
    public void modifystatus(String ordercode, int status) {
        int tostatus = 0;
        switch (status) {
            case 1:
            case 2:
            case 11:
            case 12:
                if (!isskill) {
                    int type=1;
                    if(status==1||req.status==2)
                        type=1;
                    else  if(status==11||req.status==12){
                        type=2;
                    }
                    showpaychoose(type);
                }
                return;
            case 13:
                if (isskill) {
                    tostatus = 15;
                } else return;
                break;
            case 14:
                tostatus = -1;
                break;
            case 15:
                if (isskill) {
                    tostatus = 16;
                } else return;
                break;
            case 16:
                if (!isskill) {
                    tostatus = 17;
                } else return;
                break;
            // Status 17 only opens CommentActivity, and only for the non-skill side, passing the
            // order code and req with orderType set to 1; no status request is sent.
            case 17:
                tostatus = -1;

                if (!isskill) {
                    Intent it = new Intent(context, CommentActivity.class);
                    req.orderType = 1;
                    it.putExtra("ordercode", req.orderCode);
                    it.putExtra("data",req);
                    context.startActivity(it);
                }
                break;
            case 18:
                tostatus = -1;
                break;
            case 19:
                tostatus = -1;
                break;
            // Any status not listed leaves tostatus at 0, and that value is sent as it is.
            default:
                break;
        }
        // Only a non-null response body triggers a refresh, so the button and hint then follow the
        // server's new status.
        if (tostatus != -1) {
            Xrequirement.modifyOrderStatus(ordercode, UserInfo.getUserinfo().uid, tostatus, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    XiaoshiApplication.netnotavailable();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = HttpUtils.getString(response);
                    if (s != null) {
                        update();
                    }
                }
            });
        }
    }

    /**
     * Asks the server to close the deal between the current user and touid for this requirement.
     */
    void clinchadeal() {
        Xrequirement.clinchADeal("" + req.requirementId, UserInfo.getUserinfo().uid, touid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject s = HttpUtils.getObj(response);
                if (s != null) {
                    // The deal made the order: the pay dialog reads its code, and the refresh
                    // labels the button for the order's status.
                    req.orderCode = s.optString("orderCode");
                    update();
                    // When the rewards differ from the expected price, the pay dialog opens
                    // through handler, because this callback runs off the UI thread; GO_PAY always
                    // uses pay type 2.
                    if(!req.rewards.equals(req.expectedPrice)) {
                        handler.sendEmptyMessage(GO_PAY);
                    }
                }
            }
        });
    }

    private void showpaychoose(int type) {
        // Opens PayDialog with the requirement's balance and order code. On confirm, the chosen
        // channel and password are stored in fields, and suborder sends them with the type as a
        // string.
        new PayDialog(context, req.balance, req.orderCode, req.requirementId, "2", false, new PayDialog.ChooseCallback() {
            @Override
            public void topay(int i, String pwd) {
                paytype = i;
                ChatTopView.this.pwd = pwd;
                suborder("" + type);
            }
        }).show();
    }

    /**
     * Cached chat; once it is set, getchat makes no further requests.
     */
    Chat chat;

    /**
     * Fetches the chat between touid and the current user for reqid and posts it to the caller's
     * handler as what 99, with the chat id as obj. Network failures are ignored and parse errors
     * are only printed, so in those cases the caller gets no message.
     */
    public void getchat(final Handler handler) {
        if (chat == null) {
            Xmessage.getSingleChatList(touid, UserInfo.getUserinfo().uid, reqid, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject obj = HttpUtils.getObj(response);
                    if (obj != null) {
                        try {
                            chat = Chat.objectFromData(obj.toString());
                            if (handler != null) {
                                Message msg = new Message();
                                msg.what = 99;
                                msg.obj = chat.id;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * Password from PayDialog, kept between showpaychoose and suborder.
     */
    String pwd;
    String reqid;

    /**
     * Reloads the requirement and redraws the card. The first uid argument is the current user's
     * when isskill is true, otherwise touid. The response thread parses req, recomputes isskill
     * and writes the block state into ChatActivity's static fields; only then is the UI work
     * posted to the Activity's UI thread.
     */
    private void update() {
        final ItemType ti = new ItemType();
        Xmessage.getMsgRequirementInfo(isskill ? UserInfo.getUserinfo().uid : touid, UserInfo.getUserinfo().uid, reqid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject obj = HttpUtils.getObj(response);
                try {
                    if (obj != null) {
                        req = Requirement.objectFromData(obj.toString());
                        isskill = !UserInfo.getUserinfo().uid.equals(req.uid);
                        ChatActivity.isBlocked = req.isBlocked;
                        // If the current user is the blocker, blockBody is stored, otherwise
                        // blockedBody; an empty uid leaves the previous text in place.
                        if (!UserInfo.getUserinfo().uid.isEmpty()) {
                            if (UserInfo.getUserinfo().uid.equals(req.blockerUid)) {
                                ChatActivity.blockedBody = req.blockBody;
                            } else {
                                ChatActivity.blockedBody = req.blockedBody;
                            }
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (req.media != null && req.media.size() > 0) {
                                    // getviewtype fills ti.medias and returns the layout case, and
                                    // only the first item is used. Case 1 shows the play icon with
                                    // the thumbnail, cases 2 to 4 show the url image, and case 5
                                    // hides the image block. An empty path hides only the image.
                                    switch (ListFragment.getviewtype(ti, req.media)) {
                                        case 1:
                                            if (!TextUtils.isEmpty(ti.medias.get(0).thumbnail)) {
                                                ivplay.setVisibility(VISIBLE);
                                                imglayout.setVisibility(VISIBLE);
                                                img.setImageURI(HttpManager.geturl(ti.medias.get(0).thumbnail));
                                            } else
                                                img.setVisibility(GONE);
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            if (!TextUtils.isEmpty(ti.medias.get(0).url)) {
                                                imglayout.setVisibility(VISIBLE);
                                                img.setImageURI(HttpManager.geturl(ti.medias.get(0).url));
                                            } else
                                                img.setVisibility(GONE);
                                            break;
                                        case 5:
                                            imglayout.setVisibility(GONE);
                                            break;
                                    }
                                }
                                title.setText(req.title);
                                tv_time.setText(TimeUtil.convertHHTime(Long.valueOf(req.createTime)));
                                // From status 10 on, the rewards value is struck through and
                                // expectedPrice is shown as the final price. For example, status
                                // 11 with rewards 100 and expectedPrice 80 shows ¥ 100 crossed out
                                // next to ¥ 80.
                                if (req.status >= 10) {
                                    price.setText(XiaoshiApplication.getspantext("¥ " + req.rewards, 1));
                                    finalprice.setText(XiaoshiApplication.getspantext("¥ " + req.expectedPrice, 1));
                                    price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    price.getPaint().setAntiAlias(true);
                                } else {
                                    price.setText(XiaoshiApplication.getspantext("¥ " + req.rewards, 1));
                                }
                                String name = ViewUtils.getbtnname(req.status, isskill, btn);
                                // An empty label hides the button, which removes every button
                                // action for that status and role.
                                if (!TextUtils.isEmpty(name)) {
                                    btn.setText(name);
                                    btn.setVisibility(VISIBLE);
                                } else {
                                    btn.setVisibility(GONE);
                                }
                                ViewUtils.sethinttext(req.status, isskill, "¥ " + req.expectedPrice, hint);
                            }
                        });


                    }
                } catch (Exception e) {
                    // Parse and runtime errors on the response thread go to ExceptionUtils and
                    // leave the card as it was.
                    ExceptionUtils.getException(e);
                }
            }
        });
    }

    /**
     * The chat partner's uid; it is used for the chat lookup, the deal request and, when isskill
     * is false, the requirement fetch.
     */
    String touid;

    /**
     * Entry point for the host: stores the ids and role, then starts the first update. Taps do
     * nothing useful until that update returns, because req stays null until then.
     */
    public void setview(String reqid, String touid, boolean isskill) {

        this.touid = touid;
        this.reqid = reqid;
        this.isskill = isskill;
        update();
    }

    private void suborder(String type) {
        // Copies paytype before the request, so a later choice in another dialog cannot change
        // which SDK handles this response.
        final int sentPaytype = paytype;
        Xrequirement.pay(req.orderCode, "" + paytype, UserInfo.getUserinfo().uid, type, pwd, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject object = HttpUtils.getObj(response);
                try {
                    if (object != null) {
                        // Type 1 hands payId to Alipay and type 2 passes the whole object to
                        // wxpay. Any other value starts no payment but still refreshes. A failed
                        // request is dropped with no message.
                        switch (sentPaytype) {
                            case 1:
                                payV2(object.getString("payId"));
                                break;
                            case 2:
                                wxpay(object);
                                break;
                        }
                        update();
                    }
                } catch (JSONException e) {
                    ExceptionUtils.getException(e);
                }
            }
        });
    }

    /**
     * Created with the constructing thread's Looper, which is the UI thread for a view, so
     * background callbacks use it to reach UI code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GO_PAY:
                    showpaychoose(2);
                    break;
                case SDK_PAY_FLAG:
                    // For an Alipay result, only success refreshes the card; the WeChat codes
                    // below only show a toast.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        update();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WX_PAY_SUCCESS:
                    XiaoshiApplication.Otoast("支付成功");
                    break;
                case WX_PAY_FAILUR:
                    XiaoshiApplication.Otoast("支付失败");
                    break;
            }
        }
    };

    /**
     * Runs the blocking Alipay PayTask on a new thread and returns at once; the result map comes
     * back to handler as SDK_PAY_FLAG.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void wxpay(JSONObject obj) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        try {
            // payId holds a second JSON string whose fields fill the PayReq. If a field is
            // missing, the error is logged and the request is still sent with the fields read so
            // far.
            JSONObject jsObj = new JSONObject(obj.getString("payId"));
            req.appId = jsObj.getString("appid");
            req.partnerId = jsObj.getString("partnerid");
            req.prepayId = jsObj.getString("prepayid");
            req.nonceStr = jsObj.getString("noncestr");
            req.timeStamp = jsObj.getString("timestamp");
            req.packageValue = jsObj.getString("package");
            req.sign = jsObj.getString("sign");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }

        api.sendReq(req);
        // The result arrives through an event handler set statically on WXPayEntryActivity on each
        // call.
        WXPayEntryActivity.setIWXAPIEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp resp) {
                L.d("onPayFinish, errCode = " + resp.errCode);
                // A cancel (-2) shows the cancel toast and, because it is not 0, also posts
                // WX_PAY_FAILUR, so the user sees both messages.
                if (resp.errCode == -2) {
                    XiaoshiApplication.Otoast("已取消支付");
                }
                // type 5 is the WeChat pay response
                if (resp.getType() == 5 && resp.errCode == 0) {
                    handler.sendEmptyMessage(WX_PAY_SUCCESS);
                } else {
                    handler.sendEmptyMessage(WX_PAY_FAILUR);
                }
            }
        });

    }

}
