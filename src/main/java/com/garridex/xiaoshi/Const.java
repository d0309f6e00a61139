/*
 * Holds the app's shared constants: platform name keys, media length limits, numeric codes for
 * notice kinds and order statuses, a lookup from screen class names to Chinese titles, and two
 * helpers that build Fresco image controllers from a URI string. All fields are static and final
 * and need no setup. The two helpers share no state, so they can be called in any order from any
 * screen.
 */
package com.garridex.xiaoshi;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class Const {
    /**
     * Platform name keys. The value of SINA is "weibo", not "sina", so compare against the
     * constant and never against its name.
     */
    public static final String WEIXIN = "weixin"; //微信
    public static final String SINA = "weibo"; //微博
    public static final String QQ = "QQ"; //QQ
    /**
     * A plain string key whose value matches its name.
     */
    public static final String OnlyWifi = "OnlyWifi";
    //阿里appId
    public static final String ALI_APPID = "YOUR_ALI_APPID";
    //阿里签名
    public static final String ALI_RSA_PRIVATE = "YOUR_ALI_RSA_PRIVATE_KEY";
    //阿里交易签名
    public static final String ALI_RSA2_PRIVATE ="YOUR_ALI_RSA2_PRIVATE_KEY";
    /**
     * 30 * 1000 gives 30000, which is 30 seconds if read as milliseconds.
     */
    public static final int MAX_AUDIO_LENGTH = 30 * 1000;
    /**
     * 15 * 1000 gives 15000, half the audio limit under the same unit.
     */
    public static final int MAX_VIDEO_LENGTH = 15 * 1000;
    /**
     * isLogin and data are string keys whose values equal their names.
     */
    public static final String isLogin = "isLogin";
    public static final String data = "data";
    /**
     * The first page number is 1, not 0.
     */
    public static final int startpage = 1;
    /**
     * The image, audio and video codes are 1, 2 and 3, so 0 matches none of them.
     */
    public static final int MEDIA_TYPE_IMG = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;
    //通知大类
    public static final int NOTICE_TYPE_SERVICE = 1;
    /**
     * The top-level notice categories run from 1 to 4. The SMALLTYPE codes below run separately
     * from 1 to 10, so a number such as 2 means different things depending on which of the two
     * fields it came from.
     */
    public static final int NOTICE_TYPE_ORDER = 2;
    public static final int NOTICE_TYPE_VERIFY = 3;
    public static final int NOTICE_TYPE_APPEAL = 4;
    //service通知标识
    public static final int NOTICE_CUSTOMER_SERVICE_SMALLTYPE = 1;
    //我的钱包notice通知标识
    public static final int NOTICE_MY_WALLET_SMALLTYPE = 2;
    //提醒确认notice通知标识
    public static final int NOTICE_REMIND_SMALLCONFIRM_SMALLTYPE = 3;
    //订单状态更改标识
    public static final int NOTICE_ORDER_STATUS_SMALLTYPE = 4;
    //审核结果标识
    public static final int NOTICE_CHECK_RESULT_SMALLTYPE = 5;
    //会员等级标识
    public static final int NOTICE_MEMBER_LEVEL_SMALLTYPE = 6;
    //接受采纳标识
    public static final int NOTICE_COUPLE_SMALLTYPE = 7;
    //代金券标识
    public static final int NOTICE_COUPONS_SMALLTYPE = 8;
    //支付通知Type
    public static final int NOTICE_PAY_SMALLTYPE = 9;
    //申述通知
    public static final int NOTICE_APPLY_SMALLTYPE = 10;

    //订单状态
    public static final int REQUIREMENT_STATUS_TOCLINCH = 0;//报名中
    /**
     * Order status codes run without gaps from 0 to 19. Each trailing comment gives the Chinese
     * meaning of its code.
     */
    public static final int REQUIREMENT_STATUS_UNPAY = 1;//未支付
    public static final int REQUIREMENT_STATUS_PAYFAILUR = 2;//支付失败
    public static final int REQUIREMENT_STATUS_VERIFY = 3;//待审核
    public static final int REQUIREMENT_STATUS_VERIFYFAILUR = 4;//审核失败
    public static final int REQUIREMENT_STATUS_WAIT = 5;//等待中
    public static final int REQUIREMENT_STATUS_CANCEL = 6;//已取消
    public static final int REQUIREMENT_STATUS_RECOMMITE = 7;//重新发布
    public static final int REQUIREMENT_STATUS_UNPUBLISH = 8;//刚创建，未发布 (request)
    public static final int REQUIREMENT_STATUS_WAITQUOTE = 9;//等待报价
    public static final int REQUIREMENT_STATUS_WAITDOWN = 10;//等待下单
    public static final int REQUIREMENT_STATUS_DIFFPRICE = 11;//差价订单
    public static final int REQUIREMENT_STATUS_DIFFPRICEFAILUR = 12;//差价失败
    public static final int REQUIREMENT_STATUS_UNCONFIRM = 13;//未确认
    public static final int REQUIREMENT_STATUS_UNDO = 14;//等待进行
    public static final int REQUIREMENT_STATUS_DOING = 15;//进行中
    public static final int REQUIREMENT_STATUS_DONE = 16;//已完成
    public static final int REQUIREMENT_STATUS_CONFIRMED = 17;//已确认
    public static final int REQUIREMENT_STATUS_UNCONMMENT = 18;//未评价
    public static final int REQUIREMENT_STATUS_CONMMENTED = 19;//已完成评价
    /**
     * END is 30, which leaves 20 to 29 unused, so code that steps through statuses by adding one
     * never reaches it from 19.
     */
    public static final int REQUIREMENT_STATUS_END = 30;

    /**
     * Upper bound of 12 on tags.
     */
    public static final int TAG_MAX = 12;

    /**
     * Upper bound of 9 on pictures.
     */
    public static final int PIC_NUM = 9;

    /**
     * WeChat app id string. Nothing in this class reads it.
     */
    public static final String WX_APPID = "YOUR_WX_APPID";

    /**
     * Maps a screen's simple class name to its Chinese title, built with an anonymous HashMap
     * subclass and an instance initializer. The field is final but the map is mutable. get on a
     * name that is not listed returns null, while DataListActivity and ListFragment return an
     * empty string, so a caller can tell a known screen with no title from an unknown one.
     */
    public static final Map<String, String> ClassName = new HashMap<String, String>() {
        {
            put("AddEvidenceActivity", "添加凭证");
            put("ApplyRefund", "申诉");
            put("AttentionActivity", "我的关注");
            put("BillActivity", "账单");
            put("BindThirdActivity", "绑定支付宝/微信");
            put("ChangePhoneActivity", "更改手机号");
            put("ChatActivity", "聊天页面");
            put("CommentActivity", "评论页面");
            put("DataListActivity", "");
            put("EditeInfoActivity", "修改个人信息");
            put("FrozenBalancActivity", "挂失");
            put("ImageBrowserActivity", "图片浏览");
            put("ImageVerifyActivity", "图片验证码");
            put("LoginActivity", "登录");
            put("MainActivity", "首页");
            put("MessageActivity", "消息通知");
            put("MoneyActivity", "充值/提现");
            put("MyBanlanceActivity", "我的钱包");
            put("MyInfoActivity", "个人信息");
            put("MyskillActivity", "我的技能");
            put("OrderDetailActivity", "订单详情");
            put("PasswordManageActivity", "支付密码管理");
            put("PayActivity", "支付");
            put("PublishRequirementActivity", "编辑需求");
            put("PublishSkillActivity", "发布技能");
            put("RealVerifyActivity", "身份认证");
            put("RequirementDetailActivity", "需求详情");
            put("SafeCenterActivity", "安全中心");
            put("SearchActivity", "搜索");
            put("SetPasswordActivity", "设置密码");
            put("SettingActivity", "设置");
            put("SkillDetailActivity", "技能详情");
            put("SkillerDetailActivity", "技能者主页");
            put("SMScodeVerifyActivity", "短信验证");
            put("SplashActivity", "闪屏");
            put("SystemNotifyActivity", "系统通知");
            put("UnFrozenActivity", "解除挂失");
            put("UnFrozenVerifyActivity", "解除挂失验证");
            put("UploadMoneyActivity", "充值");
            put("WebViewActivity", "H5");
            put("WithdrawActivity", "提现");
            put("AttentionFragment", "首页关注");
            put("AttentionpagerFragement", "关注");
            put("DiscoverFragment", "首页发现");
            put("ListFragment", "");
            put("MyFragment", "首页我的");
            put("PublishFragment", "首页发布");
    }};

    /**
     * Builds a controller from an ImageRequest that ImageRequest.fromUri parses from the string,
     * with no listener attached.
     */
    public static DraweeController getController(String uri) {
        DraweeController controller = Fresco.newDraweeControllerBuilder().
                setImageRequest(ImageRequest.fromUri(uri)).
                build();
        return controller;
    }

    /**
     * Unlike the one-argument version, this passes the raw string through setUri and attaches the
     * listener, which then gets the controller's load callbacks.
     */
    public static DraweeController getController(String uri, BaseControllerListener controllerListener) {
        DraweeController controller = Fresco.newDraweeControllerBuilder().
                setControllerListener(controllerListener).
                setUri(uri).build();
        return controller;
    }
}
