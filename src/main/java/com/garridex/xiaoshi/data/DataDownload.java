/*
 * Fetches the signed-in user's profile and wallet and stores them in the UserInfo and WalletInfo
 * singletons. A lazily created singleton keeps a Context and a default DaoSession. Each download
 * method passes the current UserInfo uid to an XAccount call with an OkHttp callback.
 * UserinfoCallback serves both the user-info and my-info requests: it copies each field present in
 * the response, parses the whole body into a User and saves. WalletCallback follows the same
 * pattern for wallet fields and also caches the parsed Wallet under "wallet". Both callbacks do
 * nothing on failure or when HttpUtils.getObj returns null.
 */
package com.garridex.xiaoshi.data;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.model.Wallet;
import com.garridex.xiaoshi.model.WalletInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDownload {
    private Context mContext = null;
    private static DataDownload mDownload = null;

    private DaoSession mDaoSession;

    /**
     * The first call fixes the stored context and session. Later calls return the same instance,
     * whatever context they pass.
     */
    public static DataDownload getInstance(Context context) {
        if (mDownload == null) {
            mDownload = new DataDownload();
            mDownload.mContext = context;
            mDownload.mDaoSession = DaoMaster.getDefaultDaoSession(context);
        }
        return mDownload;
    }

    /**
     * The two requests are independent, and neither callback reads the other's result.
     */
    public void downloadData() {
         downloadUserinfo();
        downloadWalletinfo();


    }


    public void downloadUserinfo() {
        // The uid is read when the call is made, so UserInfo must already hold it.
        XAccount.getUserInfo(UserInfo.getUserinfo().uid, new UserinfoCallback());

    }

    public void downloadWalletinfo() {
        XAccount.getMyWallet(UserInfo.getUserinfo().uid, new WalletCallback());
    }

    /**
     * This request shares UserinfoCallback with downloadUserinfo, so its response updates the same
     * UserInfo fields.
     */
    public void downloadMyinfo() {
        XAccount.getMyInfo(UserInfo.getUserinfo().uid, new UserinfoCallback());

    }


    public class UserinfoCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response responses) {
            // A null result skips every update below.
            JSONObject response = HttpUtils.getObj(responses);
            if (response != null) {
                try {
                    // Each field is written only when its key is present, so keys absent from a
                    // response keep their old values. A present id also triggers the analytics
                    // sign-in and push setup with the new uid.
                    if (response.has("id")) {
                        UserInfo.getUserinfo().uid = response.getString("id");
                        MobclickAgent.onProfileSignIn(UserInfo.getUserinfo().uid);
                        //jpush
                        XiaoshiApplication.setJpush();
                    }
                    if (response.has("token")) UserInfo.getUserinfo().token = response.getString("token");
                    if (response.has("account")) {
                        UserInfo.getUserinfo().account = response.getString("account");
                    }
                    if (response.has("userName")) {
                        UserInfo.getUserinfo().userName = response.getString("userName");
                    }
                    if (response.has("headPortrait")) {
                        String ss = response.getString("headPortrait");
                        // The stored head is the URL HttpManager.getthumurl derives from the raw
                        // value, not the raw value itself.
                        UserInfo.getUserinfo().userHead = HttpManager.getthumurl(ss);
                    }
                    if (response.has("location")) {
                        UserInfo.getUserinfo().location = response.getString("location");
                    }
                    if (response.has("loginType")) UserInfo.getUserinfo().loginType = response.getString("loginType");
                    if (response.has("sex")) UserInfo.getUserinfo().sex = response.getString("sex");
                    if (response.has("birthday")) UserInfo.getUserinfo().birthday = response.getString("birthday");
                    if (response.has("isExistPwd")) UserInfo.getUserinfo().isExistPwd = response.getInt("isExistPwd");

                    // The whole body is also parsed into a User with fastjson. saveUser runs only
                    // if every step above succeeded.
                    UserInfo.getUserinfo().USER = JSON.parseObject(response.toString(), User.class);
                    UserInfo.saveUser();
                } catch (JSONException e) {
                   // A JSONException, for example from getInt on a non-numeric value, skips the
                   // remaining fields, the parse and the save. Fields already set stay changed in
                   // memory.
                   ExceptionUtils.getException(e);
                }
            }
        }
    }


    public class WalletCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response responses) {
            JSONObject response = HttpUtils.getObj(responses);
            if (response != null) {
                try {
                    // Same pattern as the user callback: only keys that are present overwrite the
                    // values in WalletInfo.
                    if (response.has("balance")) WalletInfo.getWalletInfo().balance = response.getString("balance");
                    if (response.has("setPwdFlag")) WalletInfo.getWalletInfo().setPwdFlag = response.getInt("setPwdFlag");
                    if (response.has("lossflag")) WalletInfo.getWalletInfo().lossflag = response.getInt("lossflag");
                    if (response.has("withdrawCount")) WalletInfo.getWalletInfo().withdrawCount = response.getInt("withdrawCount");
                    if (response.has("realNameFlag")) WalletInfo.getWalletInfo().realNameFlag = response.getInt("realNameFlag");
                    if (response.has("aliBindFlag")) WalletInfo.getWalletInfo().aliBindFlag = response.getInt("aliBindFlag");
                    // The full body is parsed into a Wallet and put in the application cache under
                    // "wallet" before WalletInfo.save runs.
                    WalletInfo.getWalletInfo().wallet = Wallet.objectFromData(response.toString());
                    XiaoshiApplication.getInstance().getaCache().put("wallet", WalletInfo.getWalletInfo().wallet);
                    WalletInfo.save();

                } catch (JSONException e) {
                    // A failure here skips the cache write and the save, but fields set earlier in
                    // this method stay changed.
                    ExceptionUtils.getException(e);
                }
            }
        }
    }
}
