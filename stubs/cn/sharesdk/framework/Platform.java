// Stand-in for ShareSDK's Platform (third-party sign-in). authorize() signs in a user of this
// platform made by the stand-in: its id and token are made once per platform name and stay the
// same for the whole process. onComplete arrives on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;

    private static final Map<String, String[]> USERS = new HashMap<>();

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Ignored here, whereas ShareSDK's own SSOSetting(true) makes sign-in go through the web
     * instead of the platform's app.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, this never fails or is cancelled, so onError and onCancel are never called.
     */
    public void authorize() {
        String[] user;
        synchronized (USERS) {
            user = USERS.get(name);
            if (user == null) {
                String hex = UUID.randomUUID().toString().replace("-", "");
                user = new String[]{name.toLowerCase() + "_" + hex.substring(0, 16), hex.substring(16)};
                USERS.put(name, user);
            }
        }
        db.userId = user[0];
        db.token = user[1];
        db.userName = name + "用户" + user[0].substring(user[0].length() - 4);
        db.userGender = "m";
        db.userIcon = "";
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, res);
                }
            }
        });
    }
}
