/*
 * Login gates built on the stored "isLogin" boolean, which counts as false when absent. Each
 * returns true when the user is not logged in and false otherwise. The first three also start a
 * login screen or dialog in the true case.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;
import android.content.Intent;

import com.garridex.xiaoshi.activity.LoginActivity;
import com.garridex.xiaoshi.widget.LoginDialog;

public class UserUtils {
    /**
     * Opens LoginActivity as a separate screen; the caller learns nothing of the outcome.
     */
    public static boolean toLoginActivity(Context context){
        if(!ValueStorage.getBoolean("isLogin",false)){
            Intent it = new Intent(context, LoginActivity.class);
            context.startActivity(it);
            return true;
        }else {
            return false;
        }
    }
    public static boolean toLogin(Context context){
        if(!ValueStorage.getBoolean("isLogin",false)){
            // The success listener is empty, so the caller is not told when login finishes.
            new LoginDialog(context, new LoginDialog.LoginListener() {
                @Override
                public void onSuccess() {

                }
            }).show();
            return true;
        }else {
            return false;
        }
    }
    /**
     * 是否登录?
     * true 未登录 弹出登录框
     * false 已经登录
     */
    public static boolean toLoginForResult(Context context, LoginDialog.LoginListener listener){
        if(!ValueStorage.getBoolean("isLogin",false)){
            new LoginDialog(context, listener).show();
            return true;
        }else {
            return false;
        }
    }
    /**
     * Only checks, starting no screen; true means not logged in.
     */
    public static boolean isLoginActivity(Context context){
        if(!ValueStorage.getBoolean("isLogin",false)){
            return true;
        }else {
            return false;
        }
    }
}
