/*
 * Keeps one process-wide current-user object in a static field and persists it as JSON text under
 * the key userinfo through ValueStorage. getUserinfo loads lazily, loadLoginUser re-reads storage
 * into the same instance on every call, saveUser writes the fields back, and clear drops both the
 * instance and the stored text. The nested User is stored as its own JSON string and rebuilt with
 * User.objectFromData.
 */
package com.garridex.xiaoshi.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户
 */

public class UserInfo {
    private static UserInfo loginUser;
    public String uid = "";
    public String userName = "";
    public String token = "";
    public String location = "";
    public String userHead = "";
    public String loginType = "";
    public String account = "";
    public String sex = "";
    public String birthday = "";

    public int isExistPwd = 0;//0:没设置密码  1：设置过密码

    /**
     * Reuses the existing instance, so stored values overwrite in-memory ones; when storage is
     * empty the current fields come back untouched.
     */
    public static UserInfo loadLoginUser() {
        if (loginUser == null)
            loginUser = new UserInfo();

        String userStr = ValueStorage.getString("userinfo");
        if (!TextUtils.isEmpty(userStr)) {
            try {
                JSONObject _user = new JSONObject(userStr);
                // The four required keys come first: if one is missing, getString throws and the
                // rest is skipped, so fields assigned before it hold new values while the others
                // keep old ones.
                loginUser.uid = _user.getString("uid");
                loginUser.account = _user.getString("account");
                loginUser.userName = _user.getString("userName");
                loginUser.token = _user.getString("token");

                if (_user.has("userHead"))
                    loginUser.userHead = _user.getString("userHead");

                if (_user.has("location"))
                    loginUser.location = _user.getString("location");

                if (_user.has("loginType"))
                    loginUser.loginType = _user.getString("loginType");

                if (_user.has("sex"))
                    loginUser.sex = _user.getString("sex");

                if (_user.has("birthday"))
                    loginUser.birthday = _user.getString("birthday");

                if (_user.has("isExistPwd"))
                    loginUser.isExistPwd = _user.getInt("isExistPwd");

                // Read last, so a record without USER still fills every other field; saveUser
                // stores the string "null" for a null USER, which Gson reads back as null.
                loginUser.USER = User.objectFromData(_user.getString("USER"));
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }
        }
        return loginUser;

    }

    /**
     * Does nothing while no instance is loaded, so calling it after clear and before getUserinfo
     * writes nothing.
     */
    public static void saveUser() {
        if (loginUser != null) {
            JSONObject _user = new JSONObject();
            try {
                _user.put("uid", loginUser.uid);
                _user.put("token", loginUser.token);
                _user.put("userName", loginUser.userName);
                _user.put("loginType", loginUser.loginType);
                _user.put("userHead", loginUser.userHead);
                _user.put("account", loginUser.account);
                _user.put("location", loginUser.location);
                _user.put("sex", loginUser.sex);
                _user.put("birthday", loginUser.birthday);
                _user.put("isExistPwd", loginUser.isExistPwd);
                _user.put("USER", new Gson().toJson(loginUser.USER));

                ValueStorage.put("userinfo", _user.toString());
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }
        }
    }

    public static UserInfo getUserinfo() {
        if (loginUser == null)
            loadLoginUser();

        return loginUser;
    }


    /**
     * Writing an empty string makes the next loadLoginUser skip parsing, so getUserinfo then
     * returns a new instance with empty fields.
     */
    public static void clear() {
        loginUser = null;
        ValueStorage.put("userinfo", "");
        ValueStorage.put("history", "");
    }

    public User USER;

}
