package com.garridex.xiaoshi.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.ValueStorage;

/**
 * 当前用户的钱包信息
 * <p>
 * One shared instance, kept in ValueStorage under "walletinfo" like UserInfo keeps the user.
 */
public class WalletInfo {
    private static final String KEY = "walletinfo";

    private static WalletInfo walletInfo;

    public String balance = "";
    /**
     * 1: 已设置支付密码
     */
    public int setPwdFlag;
    /**
     * 1: 已挂失 (冻结)
     */
    public int lossflag;
    public int withdrawCount;
    public int realNameFlag;
    public int aliBindFlag;
    public Wallet wallet;

    /**
     * Loads from storage on first access, then returns the same instance; never null.
     */
    public static WalletInfo getWalletInfo() {
        if (walletInfo == null) {
            String str = ValueStorage.getString(KEY);
            if (!TextUtils.isEmpty(str)) {
                try {
                    walletInfo = new Gson().fromJson(str, WalletInfo.class);
                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
            }
            if (walletInfo == null) {
                walletInfo = new WalletInfo();
            }
        }
        return walletInfo;
    }

    /**
     * Stores the current instance, so the next start sees the same flags.
     */
    public static void save() {
        ValueStorage.put(KEY, new Gson().toJson(getWalletInfo()));
    }
}
