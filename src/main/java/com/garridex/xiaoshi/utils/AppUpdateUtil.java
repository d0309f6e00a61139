/*
 * Checks a server for a newer app version and, when the reply's status calls for it, offers the
 * user a dialog that starts and binds a download service. One shared instance holds the context,
 * the parsed VersionInfo and the service binding; getInstance must run first, then
 * checkNewAppVersion, and destory releases everything. The OkHttp callback parses the reply off
 * the UI thread and hands display work to a Handler. showAlert is a second route to the same
 * download, confirmed through a custom dialog.
 */
package com.garridex.xiaoshi.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.garridex.xiaoshi.dialog.UpdateDialog;
import com.garridex.xiaoshi.dialog.UpdateDialog.UpdateImpl;
import com.garridex.xiaoshi.model.VersionInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.service.DownloadService;
import com.garridex.xiaoshi.service.DownloadService.DownloadBinder;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.ToastUtils.CustomDialogClickListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class AppUpdateUtil {
    /**
     * Shared instance, set back to null by destory so the next getInstance builds a fresh one.
     */
    private static AppUpdateUtil appUpdateUtil = null;
    /**
     * Static, so it outlives the instance; only set, to true, when the user confirms the dialog in
     * showAlert.
     */
    private static boolean haveNewVersion = false;
    private Context context;
    private VersionInfo mVersionInfo = null;
    private boolean isUpdating = false;
    private boolean isDownloaded = false;
    public boolean needToast=false;

    /**
     * The context is stored only when the instance is created; a context passed on later calls is
     * ignored until destory clears the instance.
     */
    public static AppUpdateUtil getInstance(Context context) {
        if (appUpdateUtil == null) {
            appUpdateUtil = new AppUpdateUtil();
            appUpdateUtil.context = context;
        }

        return appUpdateUtil;
    }

    public void checkNewAppVersion() {
        XTools.checkUpdate(callback);
    }



    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the instance. This lets the network callback move dialog work onto that thread. What
     * 0 shows the update dialog; what 1 does nothing.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final UpdateDialog updateDialog = new UpdateDialog(context,
                            mVersionInfo);
                    updateDialog.show();
                    updateDialog.setUpdateImpl(new UpdateImpl() {

                        @Override
                        public void sure() {
                            updateDialog.dismiss();
                            Intent it = new Intent(context,
                                    DownloadService.class);
                            it.putExtra("versionInfo", mVersionInfo);
                            it.putExtra("updateUrl", mVersionInfo.getUpdateUrl());
                            // Remembered so destory unbinds through the same context that did the
                            // bind.
                            binderServiceContext = context;
                            // Started as well as bound, so the service can keep running after
                            // unbind; destory stops it only when the binder reports it canceled.
                            context.startService(it);
                            context.bindService(it, conn, Context.BIND_AUTO_CREATE);
                        }
                    });
                    break;
                case 1:
                    break;
            }
        }
    }

    private MyHandler myHandler = new MyHandler();

    private Callback callback = new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            if(needToast){
                L.d("没有获取到更新信息");
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (response != null && response.body() != null) {
                    JSONObject object = HttpUtils.getObj(response);
                    // Replaces the previous mVersionInfo, which the dialog and the download intent
                    // read later.
                    mVersionInfo = JSON.parseObject(object.toString(), VersionInfo.class);
                    if (mVersionInfo != null) {
                        int isUpdate = mVersionInfo.getStatus();
                        switch (isUpdate) {
                            case 0:
                                break;
                            case 1:
                                myHandler.sendEmptyMessage(0);
                                break;
                            case 2:
                                myHandler.sendEmptyMessage(0);
                                break;
                        }
                    }
                } else {
                    L.d("没有获取到更新信息");
                }
            } catch (Exception e) {
                ExceptionUtils.getException(e);
                L.d("没有获取到更新信息");
            }
        }
    };

    /**
     * Casts context to Activity to reach its UI thread, so this needs an Activity context. It
     * passes !force and force to ToastUtils.customDialog. On OK it sets haveNewVersion and starts
     * the download with getUpGradeUrl, where the handler route uses getUpdateUrl.
     */
    protected void showAlert(String des, String content, final boolean force) {

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtils.customDialog(context, !force, des, content, force,
                        new CustomDialogClickListener() {
                            @Override
                            public void onOkClicked() {
                                super.onOkClicked();
                                haveNewVersion = true;
                                Intent it = new Intent(context,
                                        DownloadService.class);
                                it.putExtra("versionInfo", mVersionInfo);
                                it.putExtra("updateUrl", mVersionInfo.getUpGradeUrl());
                                binderServiceContext = context;
                                context.startService(it);
                                context.bindService(it, conn, Context.BIND_AUTO_CREATE);
                            }

                            @Override
                            public void onCancelClicked() {
                                super.onCancelClicked();
                            }
                        });
            }
        });

    }

    private Context binderServiceContext=null;
    /**
     * Unbinds only if the connection reported a bind, and stops the service only if the binder
     * says the download was canceled. Each step catches its own exception so the second still
     * runs. Clearing the fields and the static instance ends this object's use.
     */
    public void destory() {
        Context ct=context;
        if(binderServiceContext!=null){
            ct=binderServiceContext;
        }
        try {
            if (isBinded){
                System.out.println(" onDestroy   unbindservice");
                ct.unbindService(conn);
            }
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        try {
            if (binder != null && binder.isCanceled()) {
                System.out.println(" onDestroy  stopservice");
                Intent it = new Intent(ct, DownloadService.class);
                ct.stopService(it);
            }
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        context = null;
        binderServiceContext=null;
        appUpdateUtil = null;
    }

    public static boolean isHaveNewVersion() {
        return haveNewVersion;
    }


    private boolean isBinded;
    private DownloadBinder binder;
    /**
     * Holds the binder and bound state that destory reads; isBinded turns false only on an
     * unexpected disconnect.
     */
    private ServiceConnection conn=new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // The cast holds only if DownloadService returns a DownloadBinder from onBind.
            binder = (DownloadBinder) service;
            System.out.println("服务启动!!!");
            isBinded = true;
        }
    };

    public VersionInfo getmVersionInfo() {
        return mVersionInfo;
    }


    /**
     * Plain flags read and written through these accessors.
     */
    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }
}
