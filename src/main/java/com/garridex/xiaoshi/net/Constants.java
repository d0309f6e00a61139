package com.garridex.xiaoshi.net;

import android.os.Environment;

/**
 * 分享内容与 H5 页面地址
 */
public class Constants {

    /** H5 页面都在服务器的 /app/html 下 */
    private static final String H5 = HttpManager.host + "/app/html";

    /** 默认分享 */
    public static String title = "小事：身边的小事，找身边的人";
    public static String text = "发布需求、接单赚钱，身边的达人帮你搞定各种小事。";
    public static String linkUrl = H5 + "/share/download.html";
    /** 分享缩略图 */
    public static String imageUrl = HttpManager.host + "/app/img/share_logo.png";
    /** 本地分享图片（答题分享卡片），ImageUtils.saveBitmapToSDCard(bitmap, "share") 写到这里 */
    public static String imagePath = Environment.getExternalStorageDirectory().getPath() + "/xiaoshi/share.jpg";

    /** 红包分享，链接后接需求 id */
    public static String redpackagetitle = "小事红包：帮个小忙，领个红包";
    public static String redpackagelinkUrl = H5 + "/share/redPackage.html?requirementId=";

    /** 复活卡数量，答题准备页取到后在答题页显示 */
    public static String resurrectionCardNumber = "0";

    /** 用户协议 */
    public static String USERPROTOCOL = H5 + "/mine/userProtocol.html";
    /** 版权信息 */
    public static String COPYRIGHTINFORMATION = H5 + "/mine/copyright.html";
    /** 订单申诉，后接 XiaoshiHtml.getParamsString(map) */
    public static String ORDERAPPEALS = H5 + "/order/orderAppeals.html";
}
