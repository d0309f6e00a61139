/*
 * Reports connectivity through Android's ConnectivityManager: whether Wi-Fi is connected, whether
 * any network is connected, and a readable name for the active network. Naming takes two steps:
 * the Context overload answers "WIFI" for Wi-Fi, passes a mobile network's subtype to the int
 * overload, and sends every other case to that overload with NETWORK_TYPE_UNKNOWN. The int
 * overload maps TelephonyManager type codes to labels. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.garridex.xiaoshi.recorder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * True only when the Wi-Fi network entry reports connected; a connected mobile network alone
     * does not make this true.
     */
    public static boolean isWifiAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return netInfo.isConnected();
    }

    /**
     * 获得网络是否可用。<br>
     * <br>
     * 如果只有数据流量，此方法返回true。<br>
     * 如果wifi未连接或不可用但有数据流量，此方法返回true。<br>
     *
     * @param context 上下文
     * @return true表示网络已连接可用，否则为false
     */
    public static boolean isNetworkAvailable(Context context) {
        // Starts false, so a missing manager, a null array or any exception during the scan all
        // end in false.
        boolean bIsOK = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            try {
                // Scans every network entry and stops at the first connected one, so Wi-Fi, mobile
                // or any other type makes the result true.
                NetworkInfo[] netinfo = manager.getAllNetworkInfo();
                if (netinfo != null) {
                    for (NetworkInfo element : netinfo) {
                        if (element.isConnected()) {
                            bIsOK = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                //swallow the error
            }
        }
        return bIsOK;
    }

    /**
     * A null context, a missing manager, no active network, or an active type other than Wi-Fi and
     * mobile all fall through to the final return and give "UNKNOWN".
     */
    public static String getNetworkTypeName(final Context context) {
        if (context != null) {
            final ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr != null) {
                final NetworkInfo info = connectMgr.getActiveNetworkInfo();
                if (info != null) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_WIFI: {
                            return "WIFI";
                        }
                        case ConnectivityManager.TYPE_MOBILE: {
                            // For mobile, the subtype picks the label; for example an LTE subtype
                            // gives "LTE".
                            return getNetworkTypeName(info.getSubtype());
                        }
                    }
                }
            }
        }
        return getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    /**
     * Maps a TelephonyManager network type code to a display label; any code not listed here, as
     * well as NETWORK_TYPE_UNKNOWN, gives "UNKNOWN".
     */
    public static String getNetworkTypeName(final int networkType) {
        final String networkTypeName;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeName = "CDMA - 1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeName = "CDMA - eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeName = "CDMA - EvDo rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeName = "CDMA - EvDo rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeName = "CDMA - EvDo rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeName = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeName = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeName = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeName = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeName = "iDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeName = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeName = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // pass through
            default:
                networkTypeName = "UNKNOWN";
        }
        return networkTypeName;
    }
}
