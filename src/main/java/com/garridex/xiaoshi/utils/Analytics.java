/*
 * Reports custom analytics events through the Umeng MobclickAgent SDK and holds the string ids
 * passed to it, grouped by screen of the app. Callers pass one constant as keyId, with or without
 * a map of attributes. Both overloads report against the context from
 * XiaoshiApplication.getInstance(), so no caller has to pass its own. The string values are what
 * show up in the analytics reports, so a changed value starts counting under a new event id.
 */
package com.garridex.xiaoshi.utils;

import com.umeng.analytics.MobclickAgent;
import com.garridex.xiaoshi.XiaoshiApplication;

import java.util.HashMap;

/**
 * Holds only static members. The string-literal constants are compile-time constants, so Java
 * copies their values into calling classes, and an edited value reaches those callers only once
 * they are recompiled.
 */
public class Analytics
{

    /**
     * 添加自定义统计事件
     */
    public static void addEvent(String keyId)
    {
        // Uses the application object as the context, so an event can be sent from a service, a
        // view or a utility class as well as from an Activity.
        MobclickAgent.onEvent(XiaoshiApplication.getInstance(), keyId);
    }

    public static void addEvent(String keyId, HashMap<String, String> map)
    {
        // Sends the same event id as the one-argument form, with each key/value pair of the map
        // attached as an attribute. For example, find_detail_page with {"id": "12"} lets reports
        // split one event by id.
        MobclickAgent.onEvent(XiaoshiApplication.getInstance(), keyId, map);
    }

    //登陆
    public static final String account_msg_code = "account_msg_code";//获取短信验证码
    /**
     * Here, as in most groups below, each value repeats its field name exactly, so the name found
     * in the code is the name seen in the reports.
     */
    public static final String account_login = "account_login";//免费注册或直接登录
    public static final String account_logout = "account_logout";//用户退出

    //发单
    public static final String public_demand_price = "public_demand_price";//悬赏价格input
    /**
     * The three category ids use the suffixes skill, life and entertainment, which also appear
     * under find_, attention_demand_, ming_skill_add_ and ming_skill_edit_. The same category is
     * thus counted separately on each screen.
     */
    public static final String public_demand_skill = "public_demand_skill";//IT人才
    public static final String public_demand_life = "public_demand_life";//生活服务
    public static final String public_demand_entertainment = "public_demand_entertainment";//陪伴娱乐
    public static final String public_demand_title = "public_demand_title";//需标题input
    public static final String public_demand_desc = "public_demand_desc";//需求描述input
    public static final String public_demand_pic = "public_demand_pic";//照片
    public static final String public_demand_audio = "public_demand_audio";//音频
    public static final String public_demand_video = "public_demand_video";//视频
    public static final String public_demand_date = "public_demand_date";//期望交付时间
    public static final String public_demand_location = "public_demand_location";//所在地
    public static final String public_demand_commit = "public_demand_commit";//发布
    /**
     * The pay page, pay, wallet, weixinPay, aliPay and paid page ids come back under the
     * demand_order_ and mine_demand_ prefixes, so the same payment choice is told apart by the
     * screen it was made on.
     */
    public static final String public_demand_pay_page = "public_demand_pay_page";//发单支付页
    public static final String public_demand_pay = "public_demand_pay";//支付
    public static final String public_demand_wallet = "public_demand_wallet";//钱包支付
    public static final String public_demand_weixinPay = "public_demand_weixinPay";//微信支付
    public static final String public_demand_aliPay = "public_demand_aliPay";//支付宝支付
    public static final String public_demand_paid_page = "public_demand_paid_page";//支付完成页

    //找才
    public static final String find_category = "find_category_";//找才页+id

    /**
     * find_category just above is a prefix rather than a complete id. Its trailing underscore
     * separates the appended id, so find_category + "12" gives "find_category_12", and each
     * category page becomes its own event.
     */
    public static final String find_recommend = "find_recommend";//推荐
    public static final String find_skill = "find_skill";//IT人才
    public static final String find_life = "find_life";//生活服务
    public static final String find_entertainment = "find_entertainment";//陪伴娱乐
    public static final String find_serarch = "find_serarch";//搜索标识
    public static final String find_message = "find_message";//消息
    /**
     * The detail screen's audio, video and pic ids reuse the media suffixes of the posting screen
     * under the find_detail_ prefix, so viewing and attaching media are counted apart.
     */
    public static final String find_detail_page = "find_detail_page";//找才详情页
    public static final String find_detail_price = "find_detail_price";//悬赏金额
    public static final String find_detail_user_icon = "find_detail_user_icon";//用户头像
    public static final String find_detail_attention = "find_detail_attention";//关注
    public static final String find_detail_audio = "find_detail_audio";//音频
    public static final String find_detail_video = "find_detail_video";//视频
    public static final String find_detail_pic = "find_detail_pic";//照片
    public static final String find_pricing_page = "find_pricing_page";//报价页
    public static final String find_price_commit = "find_price_commit";//发布

    //订单交易(需求方)
    //发布中
    public static final String demand_order_dealing = "demand_order_dealing";//全部订单
    //未中标
    public static final String demand_order_unpay = "demand_order_unpay";//未支付
    //支付页
    public static final String demand_order_pay_page = "demand_order_pay_page";//交易支付页
    //查看应标列表
    public static final String demand_order_pay = "demand_order_pay";//支付
    /**
     * Three ids in this group, demand_order_dealing, demand_order_all and demand_order_complete,
     * carry the same label but sit under different order states. They are separate events and
     * should not be merged or reused for one another.
     */
    public static final String demand_order_weixinPay = "demand_order_weixinPay";//微信支付
    public static final String demand_order_aliPay = "demand_order_aliPay";//支付宝支付
    public static final String demand_order_paid_page = "demand_order_paid_page";//交易支付完成页
    //待签到
    public static final String demand_order_all = "demand_order_all";//全部订单
    /**
     * The cancel ids belong to the state before sign-in, while the appeal ids below belong to the
     * signed-in state, following the section labels above them.
     */
    public static final String demand_order_cancel = "demand_order_cancel";//取消中
    public static final String demand_order_cancel_order = "demand_order_cancel_order";//取消订单
    //已签到
    public static final String demand_order_complete = "demand_order_complete";//全部订单
    public static final String demand_order_appeal = "demand_order_appeal";//申诉中
    //申诉页
    public static final String demand_order_appeal_page = "demand_order_appeal_page";//申诉
    /**
     * The appeal page's description and photo ids share their suffixes with the complaint_refuse_
     * and help_feedback_ ids, and each prefix keeps the screens apart.
     */
    public static final String demand_order_appeal_desc = "demand_order_appeal_desc";//申诉说明
    public static final String demand_order_appeal_pic = "demand_order_appeal_pic";//添加照片
    //提交
    public static final String demand_order_appeal_commit = "demand_order_appeal_commit";//提交申诉
    //联络云服务
    public static final String demand_order_appeal_contact = "demand_order_appeal_contact";//联络云服务
    /**
     * The contact and phone ids share the demand_order_appeal_ prefix even though they follow the
     * separate contact label, so a filter on that prefix picks them up along with the appeal ids.
     */
    public static final String demand_order_appeal_phone = "demand_order_appeal_phone";//拨打电话
    //已成交
    public static final String demand_order_appeal_cost = "demand_order_appeal_cost";//需求成本
    public static final String demand_order_wallet = "demand_order_wallet";//钱包

    //申诉处理
    public static final String complaint_refuse = "complaint_refuse";//拒绝申诉
    /**
     * complaint_refuse and complaint_refuse_page carry the same label but are two ids: one for the
     * refuse choice, the other listed under the page for filling in the refusal reason.
     */
    public static final String complaint_agree = "complaint_agree";//同意申诉
    //填写拒绝原因
    public static final String complaint_refuse_page = "complaint_refuse_page";//拒绝申诉
    public static final String complaint_refuse_desc = "complaint_refuse_desc";//申诉说明
    public static final String complaint_refuse_pic = "complaint_refuse_pic";//添加照片
    //提交
    public static final String complaint_refuse_commit = "complaint_refuse_commit";//提交
    //放弃申诉
    public static final String complaint_drop = "complaint_drop";//放弃申诉


    //接单
    public static final String attention_attention = "attention_attention";//联络中
    public static final String attention_genius = "attention_genius";//与你共事
    //需求详情关注页
    public static final String attention_demand_skill = "attention_demand_skill";//联络中——IT人才
    /**
     * Category ids for the follow screen on the requirement detail. The search id here differs
     * from find_serarch, so searches from the two screens are counted separately.
     */
    public static final String attention_demand_life = "attention_demand_life";//生活服务
    public static final String attention_demand_entertainment = "attention_demand_entertainment";//陪伴娱乐
    public static final String attention_demand_search = "attention_demand_search";//搜索（需求详情页）

    //订单交易(提供方)
    //初始页签
    public static final String skill_order_dealing = "skill_order_dealing";//全部订单
    /**
     * skill_order_dealing and skill_order_all share a label, but one belongs to the first tab set
     * and the other to the set shown after an order is confirmed.
     */
    public static final String skill_order_confirm = "skill_order_confirm";//需确认
    //一级页签(确认订单成功后)
    public static final String skill_order_all = "skill_order_all";//全部订单
    public static final String skill_order_cancel = "skill_order_cancel";//取消中
    /**
     * No label is given here. The value follows the skill_order_ prefix of the provider-side order
     * tabs.
     */
    public static final String skill_order_complete = "skill_order_complete";

    //四大页签
    public static final String tab_attention_page = "tab_attention_page";//接单
    /**
     * One id per bottom tab, four in total, and all of them end in _page.
     */
    public static final String tab_find_page = "tab_find_page";//找才
    public static final String tab_public_demand_page = "tab_public_demand_page";//发单
    public static final String tab_mine_page = "tab_mine_page";//我的

    //我的
    //首页
    public static final String mine_user_icon = "mine_user_icon";//用户信息
    public static final String mine_message = "mine_message";//消息
    /**
     * mine_estimate and mine_none_estimate share a label but have different values, so they are
     * reported as two events.
     */
    public static final String mine_estimate = "mine_estimate";//待评价
    public static final String mine_none_estimate = "mine_none_estimate";//待评价
    public static final String mine_wallet = "mine_wallet";//钱包
    public static final String mine_skill = "mine_skill";//我的技能列表
    public static final String mine_demand = "mine_demand";//我的需求
    public static final String mine_setting = "mine_setting";//设置
    public static final String mine_help = "mine_help";//帮助与反馈
    public static final String mine_appeal = "mine_appeal";//申诉处理
    public static final String mine_order = "mine_order";//订单交易
    //用户信息
    public static final String ucenter_user_icon = "ucenter_user_icon";//头像
    /**
     * The user info ids use the ucenter_ prefix instead of mine_, so a report filtered on mine_
     * leaves them out.
     */
    public static final String ucenter_user_brief = "ucenter_user_brief";//姓名简介
    public static final String ucenter_phone = "ucenter_phone";//手机
    public static final String ucenter_pwd = "ucenter_pwd";//修改密码
    //待评价
    public static final String mine_estimated = "mine_estimated";//已评价过
    public static final String mine_estimate_commit = "mine_estimate_commit";//评价

    //待评价进入编辑页面
    public static final String mine_estimated_edit_page = "mine_estimated_edit_page";//编辑页（即选中满意度页面）
    public static final String mine_estimated_desc = "mine_estimated_desc";//描述
    /**
     * A single id covers every star level, so a chosen level can only be told apart through
     * attributes passed with the map overload.
     */
    public static final String mine_estimated_satisfaction_grad = "mine_estimated_satisfaction_grad";//满意度档【一星到五星】
    //添加标签
    public static final String mine_estimated_add_tag = "mine_estimated_add_tag";//添加标签
    //满意度点击与否
    public static final String mine_estimated_click = "mine_estimated_click";//满意度点击与否
    //我的钱包
    //账户
    public static final String wallet_page = "wallet_page";//钱包页
    public static final String wallet_alipay = "wallet_alipay";//绑定支付宝
    public static final String wallet_weixinpay = "wallet_weixinpay";//绑定微信
    //头部安全中心
    public static final String wallet_safe_center_page = "wallet_safe_center_page";//安全中心
    /**
     * Several values below contain a double underscore after wallet_safe, and lookups in the
     * reports must match the values exactly as written.
     */
    public static final String wallet_pwd_manager = "wallet_pwd_manager";//支付密码管理
    public static final String wallet_safe_center = "wallet_safe_center";//安全中心
    public static final String wallet_safe_loss_reporting = "wallet_safe_loss_reporting";//挂失
    public static final String wallet_safe__cancel_loss_reporting = "wallet_safe__cancel_loss_reporting";//解除挂失
    public static final String wallet_safe__cancel_loss_reporting_step1 = "wallet_safe__cancel_loss_reporting_step1";//挂失第一步
    public static final String wallet_safe__cancel_loss_reporting_step2 = "wallet_safe__cancel_loss_reporting_step2";//挂失第二步
    //水珠收支
    public static final String wallet_bill = "wallet_bill";//水珠收支
    /**
     * wallet_bill and wallet_bill_page share a label but are separate ids, one listed on the
     * wallet screen and one for the statement page itself.
     */
    public static final String wallet_bill_page = "wallet_bill_page";//水珠收支
    public static final String wallet_bill_all = "wallet_bill_all";//全部
    public static final String wallet_bill_income = "wallet_bill_income";//收入
    public static final String wallet_bill_pay = "wallet_bill_pay";//支出
    //水珠收支详情页
    public static final String wallet_bill_detail_page = "wallet_bill_detail_page";//水珠收支详情页

    //我的技能
    public static final String ming_skill_publish = "ming_skill_publish";//发布技能
    //添加技能
    public static final String ming_skill_add_page = "ming_skill_add_page";//添加技能页
    public static final String ming_skill_add_skill = null;
    /**
     * Skill ids use the ming_skill_ prefix in both name and value, so a report filtered on mine_
     * does not include them.
     */
    public static final String ming_skill_add_life = "ming_skill_add_life";//生活服务
    public static final String ming_skill_add_entertainment = "ming_skill_add_entertainment";//陪伴娱乐
    public static final String ming_skill_add_desc = "ming_skill_add_desc";//描述
    public static final String ming_skill_add_tag = "ming_skill_add_tag";//添加标签
    public static final String ming_skill_add_pic = "ming_skill_add_pic";//照片
    public static final String ming_skill_add_audio = "ming_skill_add_audio";//音频
    public static final String ming_skill_add_video = "ming_skill_add_video";//视频
    public static final String ming_skill_add_commit = "ming_skill_add_commit";//提交
    //技能详情
    public static final String ming_skill_detail_page = "ming_skill_detail_page";//技能详情页
    public static final String ming_skill_detail_edit = "ming_skill_detail_edit";//编辑
    public static final String ming_skill_detail_delete = "ming_skill_detail_delete";//删除
    public static final String ming_skill_detail_shelve = "ming_skill_detail_shelve";//上架
    public static final String ming_skill_detail_unShelve = "ming_skill_detail_unShelve";//下架
    //编辑技能
    public static final String ming_skill_edit_page = "ming_skill_edit_page";//编辑技能页
    /**
     * The edit ids repeat the add-page suffixes with edit_ in place of add_, so adding and editing
     * the same field are reported separately.
     */
    public static final String ming_skill_edit_life = "ming_skill_edit_life";//生活服务
    public static final String ming_skill_edit_entertainment = "ming_skill_edit_entertainment";//陪伴娱乐
    public static final String ming_skill_edit_desc = "ming_skill_edit_desc";//描述
    public static final String ming_skill_edit_tag = "ming_skill_edit_tag";//添加标签
    public static final String ming_skill_edit_pic = "ming_skill_edit_pic";//照片
    public static final String ming_skill_edit_audio = "ming_skill_edit_audio";//音频
    public static final String ming_skill_edit_video = "ming_skill_edit_video";//视频
    public static final String ming_skill_edit_commit = "ming_skill_edit_commit";//提交

    //我的需求
    public static final String mine_demand_all = "mine_demand_all";//全部
    /**
     * One id per status tab of the user's demand list.
     */
    public static final String mine_demand_checking = "mine_demand_checking";//审核中
    public static final String mine_demand_check_failure = "mine_demand_check_failure";//审核失败
    public static final String mine_demand_unpay = "mine_demand_unpay";//未支付
    public static final String mine_demand_unservice = "mine_demand_unservice";//未服务
    public static final String mine_demand_cancel = "mine_demand_cancel";//已取消
    //编辑重新发布
    public static final String mine_demand_reedit = "mine_demand_reedit";//编辑并重新发布
    public static final String mine_demand_reedit_publish = "mine_demand_reedit_publish";//重新发布
    //支付
    public static final String mine_demand_pay = "mine_demand_pay";//支付
    /**
     * Payment ids for a demand paid from the user's own demand list, kept apart from the
     * posting-flow and order-flow payment ids.
     */
    public static final String mine_demand_wallet = "mine_demand_wallet";//钱包支付
    public static final String mine_demand_weixinPay = "mine_demand_weixinPay";//微信支付
    public static final String mine_demand_aliPay = "mine_demand_aliPay";//支付宝支付

    public static final String mine_demand_pay_page = "mine_demand_pay_page";//支付界面
    public static final String mine_demand_paid_page = "mine_demand_paid_page";//支付完成界面

    //取消发布
    public static final String mine_demand_cancel_publish = "mine_demand_cancel_publish";//取消发布

    //设置
    //设置页
    public static final String mine_setting_page = "mine_setting_page";//设置页
    //关于
    public static final String mine_setting_about_page = "mine_setting_about_page";//关于
    //服务协议
    public static final String mine_setting_agreement_page = "mine_setting_agreement_page";//服务协议

    //帮助与反馈
    public static final String help_page = "help_page";//帮助与反馈
    /**
     * One id per help topic, each ending in _related.
     */
    public static final String help_money_related = "help_money_related";//资金相关
    public static final String help_check_related = "help_check_related";//验收相关
    public static final String help_complaint_related = "help_complaint_related";//申诉相关
    public static final String help_content_related = "help_content_related";//内容相关
    //意见反馈
    public static final String help_feedback = "help_feedback";//意见反馈
    //意见反馈提交页面
    public static final String help_feedback_page = "help_feedback_page";//意见反馈提交页
    /**
     * The feedback page's ids follow the order of the form: the description, then photos, then
     * submission.
     */
    public static final String help_feedback_desc = "help_feedback_desc";//意见反馈说明
    public static final String help_feedback_pic = "help_feedback_pic";//添加照片
    public static final String help_feedback_commit = "help_feedback_commit";//提交意见反馈

    //id用户
    public static final String user_page = "user_page";//id用户详情页

}
