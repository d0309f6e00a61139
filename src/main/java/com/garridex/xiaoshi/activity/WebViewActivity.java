/*
 * Hosts an in-app web page. The URL from the launching intent is routed through HttpManager and
 * loaded into a WebView, and its query string is split into a map. Page script can call back into
 * the activity through an object registered as "android", which opens detail screens, starts
 * sharing, or hands an order over to the refund screen. A navigation client keeps links on the
 * same host inside the WebView and sends the rest to other apps. A chrome client drives the
 * progress bar, the header title, full-screen video and file inputs. File inputs open a
 * camera-or-gallery dialog, and the result returns through onActivityResult to whichever upload
 * callback is pending.
 */
package com.garridex.xiaoshi.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.CommonShareDialog;
import com.garridex.xiaoshi.net.Constants;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.utils.FileUtils;
import com.garridex.xiaoshi.utils.NetUtil;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * H5
 */

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown while a page loads. It is hidden when the page finishes, on any load error, or by
     * mHandler once the timeout passes with the page still unfinished.
     */
    ProgressBar progressbar;
    /**
     * Pending callback from the older openFileChooser path. It is non-null while a pick is in
     * progress and is reset to null after the result or a cancel.
     */
    ValueCallback<Uri> mUploadMessage;
    private RelativeLayout top;
    private WebView noticesWebView = null;
    /**
     * Raw URL from the launching intent. It is passed through HttpManager.route both before
     * loading and when hosts are compared in shouldOverrideUrlLoading.
     */
    private String loadURL = "";
    /**
     * These three are filled only when the intent carries shareUrl, which also makes iv_more
     * visible. onClick hands them to CommonShareDialog.
     */
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareContent = "";
    /**
     * menu, iv_more and rl_message are routed to onClick; back closes the screen directly.
     */
    ImageView back;
    private TextView btn;
    private TextView titleTextview;
    TextView msg_hint;
    ImageView menu;
    RelativeLayout rl_message;
    ImageView iv_more;
    /**
     * Defaults to "1" unless the intent carries an extra of the same name.
     */
    String isDeclarantFlag = "1";

    /**
     * initView must run before initData, because initData uses progressbar, iv_more, titleTextview
     * and noticesWebView, which initView looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        initData();
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void initView() {
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        top = findViewById(R.id.top);
        noticesWebView = (WebView) findViewById(R.id.notices_webview);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        msg_hint = (TextView) findViewById(R.id.msg_hint);
        menu = (ImageView) findViewById(R.id.menu);
        iv_more = (ImageView) findViewById(R.id.iv_more);

        menu.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        rl_message.setOnClickListener(this);

        // JavaScript and DOM storage are on. LOAD_NO_CACHE makes every load go to the network
        // instead of the HTTP cache. Databases, the app cache and geolocation data are kept in
        // private app directories.
        WebSettings webSetting = noticesWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // getDir creates the private directory if it does not exist yet, so the path passed on
        // always names an existing directory.
        String dir = this.getDir("databases", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dir);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSetting.setAppCacheEnabled(false);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        noticesWebView.setHorizontalScrollBarEnabled(false);
        // Mixed-content blocking is set only on API levels above 21. On 21 and below the WebView
        // keeps its platform default.
        if (Build.VERSION.SDK_INT > 21) {
            noticesWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // A single share object serves all four share methods below. Each call overwrites the
        // image path and the target platform before showing the share UI.
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // Every method marked @JavascriptInterface can be called from page script as
        // window.android.<name>. These calls arrive on a WebView background thread, not on the UI
        // thread.
        noticesWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void disagree(String content, String ordercode) {
                // Forwards to disagreeapply, which opens the refund screen and closes this page.
                disagreeapply(content, ordercode);
            }

            @JavascriptInterface
            public void clickPhoto(int uid, int isExpert) {
                // isExpert 0 opens SpecialistDetailsActivity and any other value opens
                // SkillerDetailActivity. The uid goes in the "id" extra as a string, so uid 42
                // becomes "42".
                if (isExpert == 0) {
                    intent.setClass(mContext, SpecialistDetailsActivity.class);
                    intent.putExtra("id", uid + "");
                    startActivity(intent);
                } else {
                    intent.setClass(mContext, SkillerDetailActivity.class);
                    intent.putExtra("id", uid + "");
                    startActivity(intent);
                }
            }

            @JavascriptInterface
            public void moments() {
                // 分享设置
                oks.setImagePath(Constants.imagePath);
                // Shares the image at Constants.imagePath to the platform named by
                // WechatMoments.NAME. The wechat, qq and qzone methods differ from this one only
                // in the platform constant.
                oks.setPlatform(WechatMoments.NAME);
                oks.show(mContext);
            }

            @JavascriptInterface
            public void wechat() {
                // 分享设置
                oks.setImagePath(Constants.imagePath);
                oks.setPlatform(Wechat.NAME);
                oks.show(mContext);
            }

            @JavascriptInterface
            public void qq() {
                // 分享设置
                oks.setImagePath(Constants.imagePath);
                oks.setPlatform(QQ.NAME);
                oks.show(mContext);
            }

            @JavascriptInterface
            public void qzone() {
                // 分享设置
                oks.setImagePath(Constants.imagePath);
                oks.setPlatform(QZone.NAME);
                oks.show(mContext);
            }

        }, "android");

        // This anonymous subclass extends MyWebChromeClient, so it keeps that class's file chooser
        // handling and adds progress, title and full-screen video handling.
        noticesWebView
                .setWebChromeClient(new MyWebChromeClient() {
                    // myView holds the full-screen video view while it replaces the WebView in the
                    // layout. customViewCallback is used to tell the WebView when that view is
                    // hidden.
                    WebChromeClient.CustomViewCallback customViewCallback;
                    private View myView = null;

                    public void onProgressChanged(WebView view, int newProgress) {
                        // At 100 the bar is hidden. Below 100 it is made visible again if it was
                        // hidden, so a later navigation shows progress once more.
                        if (newProgress == 100) {
                            progressbar.setVisibility(View.GONE);
                        } else {
                            if (progressbar.getVisibility() == View.GONE)
                                progressbar.setVisibility(View.VISIBLE);
                            progressbar.setProgress(newProgress);
                        }
                        super.onProgressChanged(view, newProgress);
                    }

                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // Every page title replaces the header text except one specific literal.
                        // For that title, the header keeps whatever the intent's title extra or
                        // the layout set.
                        if (!title.equals("申诉详情")) {
                            titleTextview.setText(title);
                        }
                    }

                    public void onShowCustomView(
                            View view,
                            WebChromeClient.CustomViewCallback customViewCallback) {
                        // Landscape is forced while a video is full screen.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // A second show call while one is already active only hides the earlier
                        // custom view and clears the stored callback. It does not swap in the new
                        // view.
                        if (this.customViewCallback != null) {
                            // 应该是重复调用了onShowCustomView方法，这个是隐藏前一个视频窗口
                            this.customViewCallback.onCustomViewHidden();
                            this.customViewCallback = null;
                        } else {
                            Thread.currentThread()
                                    .getId();
                            // 移除原有的webview，改为全屏显示自定义视图
                            ViewGroup parent = (ViewGroup) noticesWebView
                                    .getParent();
                            parent.getClass().getName();
                            // The WebView is detached and the video view is added to the same
                            // parent in its place. onHideCustomView reverses this through myView's
                            // parent.
                            parent.removeView(noticesWebView);
                            parent.addView(view);
                            myView = view;
                            this.customViewCallback = customViewCallback;
                        }
                    }

                    @Override
                    public void onHideCustomView() {
                        // Orientation is returned to the user's choice first. The layout is then
                        // restored only if a custom view is still recorded in myView.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        Thread.currentThread().getId();
                        if (myView != null) {
                            if (customViewCallback != null) {
                                customViewCallback.onCustomViewHidden();
                                customViewCallback = null;
                            }
                            ViewGroup parent = (ViewGroup) myView.getParent();
                            parent.removeView(myView);
                            parent.addView(noticesWebView);
                            myView = null;
                        }
                    }
                }
                );
        //注意顺序，点击事件会覆盖
        noticesWebView.setWebViewClient(new NoticesWebViewClient());

        // This lookup runs after the chrome client is installed, but before any title can arrive,
        // because loading only starts later in initData.
        titleTextview = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        btn = (TextView) findViewById(R.id.btn);
        // The back icon closes the activity outright. The hardware back key instead walks the
        // WebView history first.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Launches this screen with only the url extra, so there is no share button and no preset
     * title.
     */
    public static void StartH5(Context context, String url) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    /**
     * Same as StartH5 but started for a result. The context must be an Activity, otherwise the
     * cast throws ClassCastException.
     */
    public static void StartH5Result(Context context, String url, int REQCODE) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("url", url);
        ((Activity) context).startActivityForResult(i, REQCODE);
    }

    private void initData() {
        if (getIntent().hasExtra("url")) {
            loadURL = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("shareUrl")) {
            shareUrl = getIntent().getStringExtra("shareUrl");
            shareTitle = getIntent().getStringExtra("shareTitle");
            shareContent = getIntent().getStringExtra("shareContent");
            iv_more.setVisibility(View.VISIBLE);
        }
        // A pair with nothing after "=", such as "flag" or "a=", makes split("=")[1] throw. The
        // catch stops parsing, pairs read before it stay in the map, and loading still goes ahead.
        try {
            if (loadURL.contains("?")) {
                paramsstr = loadURL.split("\\?")[1];
                String[] ps = paramsstr.split("&");
                for (int i = 0; i < ps.length; i++) {
                    map.put(ps[i].split("=")[0], ps[i].split("=")[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page is loaded only when a network is available; otherwise nothing is requested at
        // all.
        if (NetUtil.isNetworkAvailable(this)) {
            progressbar.setVisibility(View.VISIBLE);
            noticesWebView.loadUrl(HttpManager.route(loadURL));
        }
        if (getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            titleTextview.setText(title);
        }

        if (getIntent().hasExtra("isDeclarantFlag")) {
            isDeclarantFlag = getIntent().getStringExtra("isDeclarantFlag");
        }
    }

    /**
     * Only the first key-down of a back press is examined. If the WebView has history it goes back
     * and the event is consumed; otherwise normal activity back handling runs.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (noticesWebView.canGoBack()) {
                noticesWebView.goBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each error callback hides the progress bar and then defers to the default handling. For SSL
     * errors the default handling cancels the load.
     */
    class NoticesWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            progressbar.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Newer WebViews call this request-based overload and older ones call the deprecated one,
         * so both overloads hide the bar.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressbar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }


        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            progressbar.setVisibility(View.GONE);
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            progressbar.setVisibility(View.GONE);
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ifOverride = false;
            // A null URL is left to the WebView by returning false.
            if (url != null) {
                // 只在本应用页面所在的网站内跳转；别的网站交给浏览器打开，不让它调用 android 接口
                if ((url.startsWith("http:") || url.startsWith("https:")) && TextUtils.equals(
                        Uri.parse(url).getHost(), Uri.parse(HttpManager.route(loadURL)).getHost())) {
                    view.loadUrl(url);
                } else {
                    // If no app can handle the intent, startActivity throws, and the empty catch
                    // drops the link silently.
                    ifOverride = true;
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
            return ifOverride;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start schedules a check after timeout milliseconds, which is 10000. If
            // progress is still below 100 then, message code 1 goes to mHandler, which hides the
            // bar. Checks scheduled by earlier pages are not cancelled.
            new Handler(getMainLooper())
                    .postDelayed(
                            new Runnable() {
                                public void run() {
                                    // 超时仍未加载完成则隐藏进度条
                                    if (noticesWebView.getProgress() < 100) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }, timeout);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reveals the WebView and hides the bar, whatever state the page finished in.
            noticesWebView.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
            super.onPageFinished(view, url);

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        /**
         * A back key with history goes back and returns true, so the WebView does not process the
         * key itself. Any other key gets the default decision.
         */
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            boolean res = false;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
                view.goBack();
                res = true;
            } else {
                res = super.shouldOverrideKeyEvent(view, event);
            }
            return res;

        }
    }

    /**
     * iv_more opens the share dialog with the fields from initData; these are empty strings when
     * there was no shareUrl extra. rl_message opens MessageActivity. The menu icon reaches the
     * default case.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                CommonShareDialog dialog = new CommonShareDialog(this, shareTitle, shareContent, shareUrl);
                dialog.show();
                break;
            case R.id.rl_message:
                intent.setClass(mContext, MessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Starts ApplyRefund with type 1 and the order code and content sent by the page. It then
     * finishes this screen, so going back skips it. It is reached from the script thread through
     * disagree.
     */
    public void disagreeapply(String content, String ordercode) {
        try {
            Intent in = new Intent(this, ApplyRefund.class);
            in.putExtra("type", 1);
            in.putExtra("ordercode", ordercode);
            in.putExtra("content", content);
            startActivity(in);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPagename() {
        return null;
    }

    /**
     * Query parameters of loadURL, filled in initData. A key that appears twice keeps its last
     * value, because put overwrites the earlier one.
     */
    Map<String, String> map = new HashMap<>();
    String paramsstr;

    /**
     * Milliseconds after a page start before the progress bar is hidden if loading is still
     * unfinished.
     */
    private long timeout = 10000;
    /**
     * The no-argument Handler is built while the activity is constructed on the main thread, so it
     * runs on the main looper. Code 1 hides the progress bar; any other code does nothing here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                progressbar.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Pauses the WebView's own processing together with the activity; onResume below resumes it
     * again.
     */
    protected void onPause() {
        super.onPause();
        if (noticesWebView != null) {
            noticesWebView.onPause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (noticesWebView != null) {
            noticesWebView.onResume();
        }
    }

    /**
     * The WebView is also paused as soon as finishing starts, before onPause arrives.
     */
    public void finish() {
        super.finish();
        if (noticesWebView != null) {
            noticesWebView.onPause();
        }
    }

    /**
     * 切换屏幕-全屏显示
     */
    public void fullScreen() {
        // Toggles based on the current orientation: portrait switches to landscape and hides the
        // top bar, and anything else switches to portrait and shows it again.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            top.setVisibility(View.GONE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            top.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These request codes let onActivityResult tell a camera capture apart from a gallery pick.
     */
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    /**
     * Pending callback from onShowFileChooser. The cancel listener in selectImage and
     * onActivityResult each answer whichever callback is set, then clear it.
     */
    ValueCallback<Uri[]> mFilePathCallback;

    /**
     * The first file request stores its callback and opens the picker. While an array callback is
     * pending, further requests of that kind return true without storing the new callback, and
     * older-style requests are ignored.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (mFilePathCallback == null) {
                mFilePathCallback = filePathCallback;
                selectImage();
                return true;
            } else {
                return true;
            }
        }

        // 旧版WebView的文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            // Older WebViews call these overloads instead of onShowFileChooser. All three end
            // here, and the accept type and capture arguments are not used.
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                selectImage();
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }

    /**
     * cameraUri and imagePaths name the file the camera app is asked to write. compressPath is
     * where a gallery pick gets compressed to.
     */
    Uri cameraUri;
    int count;
    String imagePaths;
    String compressPath = "";

    /**
     * Requires mounted external storage; otherwise it returns without answering the pending
     * callback. Choosing item 0 opens the camera and item 1 opens the gallery.
     */
    protected final void selectImage() {
        if (!checkSDcard()) {
            return;
        }
        String[] selectPicTypeStr = {"拍照", "相册"};

        new AlertDialog.Builder(this).setItems(selectPicTypeStr,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        switch (which) {
                            // 相机拍摄
                            case 0:
                                openCarcme();
                                break;
                            // 手机相册
                            case 1:
                                chosePic();
                                break;
                            default:
                                break;
                        }
                        // compressPath is recomputed only after the chosen intent has started. Its
                        // result arrives later through onActivityResult on this same thread, so
                        // the path is set by then.
                        compressPath = Utils
                                .getPicCachePath(WebViewActivity.this);
                        new File(compressPath).mkdirs();
                        compressPath = compressPath + "compress.jpg";
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling the dialog answers the pending callback and clears it, so the page's
                // next file input can open the picker again.
                if (mFilePathCallback != null) {
                    Uri[] uris = new Uri[]{Uri.parse("")};
                    mFilePathCallback.onReceiveValue(uris);
                    mFilePathCallback = null;
                } else {
                    mUploadMessage.onReceiveValue(Uri.parse(""));
                    mUploadMessage = null;
                }

            }
        }).show();
    }

    /**
     * Builds a timestamped jpg path in the picture cache. It creates the parent directory, or
     * deletes a leftover file of the same name, then asks the camera app to write there through
     * EXTRA_OUTPUT. cameraUri keeps that target for onActivityResult.
     */
    private void openCarcme() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        imagePaths = Utils.getPicCachePath(this)
                + System.currentTimeMillis() + ".jpg";
        File vFile = new File(imagePaths);
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        cameraUri = Uri.fromFile(vFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * Registers the capture file with the media store. onActivityResult calls this for any
     * REQ_CAMERA result without checking resultCode.
     */
    private void afterOpenCamera() {
        File f = new File(imagePaths);
        addImageGallery(f);
    }

    // 使刚拍摄的相片在图库中可见
    private void addImageGallery(File file) {
        // Inserts a row holding the absolute file path and the JPEG MIME type into the external
        // images table.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Deletes whatever file the current compressPath names, then opens an untitled chooser of apps
     * that can pick from the image media store.
     */
    private void chosePic() {
        FileUtils.delFile(compressPath);
        Intent innerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        String IMAGE_UNSPECIFIED = "image/*";
        innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, REQ_CHOOSE);
    }

    /**
     * Resolves the picked content URI to a file path through the DATA column. It accepts only
     * paths ending in .png, .PNG, .jpg or .JPG, compresses the file to compressPath and returns
     * the new file's URI. Anything else shows a toast and returns null; for example, photo.jpeg is
     * rejected.
     */
    private Uri afterChosePic(Intent data) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // 查询所选图片在媒体库中的文件路径
            CursorLoader cursorLoader = new CursorLoader(this,
                    data.getData(), proj, null, null, null);
            // loadInBackground runs the query synchronously on the calling thread here, which is
            // the main thread.
            Cursor cursor = cursorLoader.loadInBackground();
            if (cursor == null) {
                Toast.makeText(this, "上传的图片仅支持png或jpg格式",
                        Toast.LENGTH_SHORT).show();
                return null;
            }
            cursor.moveToFirst();
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.getString(column_index);
            if (path == null
                    || !(path.endsWith(".png") || path.endsWith(".PNG")
                    || path.endsWith(".jpg") || path.endsWith(".JPG"))) {
                Toast.makeText(this, "上传的图片仅支持png或jpg格式",
                        Toast.LENGTH_SHORT).show();
            } else {
                File newFile = FileUtils.compressFile(path, compressPath);
                return Uri.fromFile(newFile);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * A camera result always yields cameraUri, while a gallery result needs a non-null data
     * intent. A non-null uri goes to the array callback if one is set, otherwise to the single-URI
     * callback. Both callbacks are then cleared, whatever the outcome.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri = null;
        if (requestCode == REQ_CAMERA) {
            afterOpenCamera();
            uri = cameraUri;
        } else if (requestCode == REQ_CHOOSE && intent != null) {
            uri = afterChosePic(intent);
        }
        if (uri != null) {
            if (mFilePathCallback != null) {
                Uri[] uris = new Uri[]{uri};
                mFilePathCallback.onReceiveValue(uris);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(uri);
            }
        }
        mFilePathCallback = null;
        mUploadMessage = null;
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 检查存储卡是否已挂载
     *
     * @return 已挂载返回true
     */
    public final boolean checkSDcard() {
        // Returns true only when the external storage state is MEDIA_MOUNTED. A read-only mount
        // also returns false and shows the toast.
        boolean flag = true;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能",
                    Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }

    /**
     * OkHttp callback, which runs on an OkHttp worker thread. A failure reports the network as
     * unavailable through XiaoshiApplication. A response whose body string is non-null finishes
     * this screen and shows a success toast.
     */
    Callback callback = new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            XiaoshiApplication.netnotavailable();

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String data = HttpUtils.getString(response);
            if (data != null) {
                finish();
                XiaoshiApplication.Otoast("提交成功");
            }

        }
    };

    /**
     * Public request code 1, distinct from REQ_CAMERA (2) and REQ_CHOOSE (3). onActivityResult
     * here acts only on 2 and 3.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;

}
