/*
 * Assorted helpers: device and version info, display text for phone numbers, counters and times,
 * photo files in the cache, turning a URI into a path, decimal input limits and hex conversion.
 * The methods are mostly independent. The time helpers rely on the MINUTE, HOUR and DAY constants
 * and on TimeUtil, and the device lookups use the application instance from XiaoshiApplication.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.garridex.xiaoshi.XiaoshiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具：设备信息、文字格式、图片路径
 */
public class Utils {
    /**
     * Millisecond units built as long, so DAY and multiples such as 30 * DAY don't overflow int.
     */
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName() {
        Context context = XiaoshiApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ExceptionUtils.getException(e);
            // Any lookup failure gives an empty string rather than null.
            return "";
        }
    }

    /** 设备标识，至少 8 位（也作 DES 密钥） */
    public static String getDeviceID() {
        String id = Settings.Secure.getString(XiaoshiApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The result is padded with '0' to eight characters: "abc" becomes "abc00000", and a
        // missing id gives eight zeros.
        if (id == null) id = "";
        while (id.length() < 8) id += "0";
        return id;
    }

    public static String getModelInfo() {
        return Build.MODEL;
    }

    /** 手机号中间四位隐藏 */
    public static String getHidePhonenum(String phone) {
        if (phone == null || phone.length() < 7) return phone;
        // Keeps the first three and last four characters: "13812345678" becomes "138****5678".
        // Anything shorter than 7 is returned unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** 角标文字，超过 99 显示 99+ */
    public static String getmsgcount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /** 相对时间：刚刚、x分钟前、x小时前、x天前，更早显示日期 */
    public static String DiffTime(long time) {
        long diff = System.currentTimeMillis() - time;
        // A time in the future gives a negative diff and also shows "刚刚".
        if (diff < MINUTE) return "刚刚";
        if (diff < HOUR) return diff / MINUTE + "分钟前";
        // Whole units, rounded down: 90 minutes gives "1小时前". From 30 days on, the plain date is
        // shown.
        if (diff < DAY) return diff / HOUR + "小时前";
        if (diff < 30 * DAY) return diff / DAY + "天前";
        return TimeUtil.convertShortTime(time);
    }

    public static String DiffTimeYMDHM(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String DiffTimeMDHM(long time) {
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** 距离到期的剩余时间；-1 为长期有效 */
    public static String getRemaindTime(long expired) {
        if (expired == -1) return "长期有效";
        long left = expired - System.currentTimeMillis();
        if (left <= 0) return "已过期";
        // Shows days and leftover hours: 25 hours left gives "1天1小时".
        if (left >= DAY) return left / DAY + "天" + left % DAY / HOUR + "小时";
        if (left >= HOUR) return left / HOUR + "小时" + left % HOUR / MINUTE + "分钟";
        // Less than a minute but not yet expired still shows 1 minute.
        return Math.max(1, left / MINUTE) + "分钟";
    }

    public static String getYM() {
        return TimeUtil.convertYYYYMMTime(System.currentTimeMillis());
    }

    public static String getPhotoFileName() {
        // The name goes down to the second, so two photos saved in the same second share a name.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /** 保存图片，返回文件路径 */
    public static String getPhotoDir(Context context, Bitmap bitmap) {
        // getPicCachePath creates the folder. The path is returned even when the write fails, and
        // the error is only logged.
        File file = new File(getPicCachePath(context), getPhotoFileName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        return file.getAbsolutePath();
    }

    public static String getPicCachePath(Context context) {
        File dir = new File(getSDCardCachePath(context), "pic");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getSDCardCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // Falls back to the internal cache when there is no external cache directory.
        if (dir == null) dir = context.getCacheDir();
        return dir.getAbsolutePath();
    }

    /** content:// 或 file:// 转成文件路径 */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        // With no scheme or the file scheme, the path is taken straight from the URI. Other URIs
        // are looked up in the DATA column, giving null when the provider returns no row.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        return null;
    }

    /** 限制输入的小数位数 */
    public static void setPoint(EditText editText, final int decimals) {
        // setFilters replaces any filters already on the field, such as a length limit.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds what the field would hold after this edit, so the check sees the whole
                // value, not just the typed characters.
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                if (dot < 0) return null;
                // Returning "" rejects the edit and null accepts it. With decimals 2, typing 4
                // after "1.23" gives "1.234", three decimal digits, so it is refused. With 0, any
                // dot is refused.
                if (decimals == 0 || result.length() - dot - 1 > decimals) return "";
                return null;
            }
        }});
    }

    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
        // True when some installed app handles the view intent for that URI.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String Byte2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Two upper-case hex digits per byte. & 0xff passes the byte as a value from 0 to 255, so
        // (byte) -1 gives "FF".
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    public static byte[] HexStr2Byte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of hex digits becomes one byte, so "0AFF" gives 10 and -1, since 255 cast
            // to byte is -1. With an odd length, the last digit is dropped.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
