/*
 * Drives WebViewActivity under Robolectric against the server from TestSupport.server(), opening
 * pages from the settings screen or from an intent's url extra. load() fetches the page over
 * OkHttp and replays the web engine's callbacks, so the activity's title bar, history and link
 * handling react as they would on a device. fetch() moves every requested URL onto the server's
 * scheme, host and port, keeping only its path and query. The share tests click one platform in a
 * dialog's grid with pick(), wait for the success toast and then read the last share recorded by
 * OnekeyShare.
 */
package com.garridex.xiaoshi.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.SettingActivity;
import com.garridex.xiaoshi.activity.WebViewActivity;
import com.garridex.xiaoshi.dialog.CommonShareDialog;
import com.garridex.xiaoshi.dialog.ShareDialog;
import com.garridex.xiaoshi.dialog.ShareSimpleDialog;
import com.garridex.xiaoshi.net.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.garridex.xiaoshi.TestSupport.server;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** [O]: H5 pages in WebViewActivity, and sharing. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Before
    public void start() {
        // Runs before each test so the activities' URLs already point at the server; the
        // assertions rebuild expected URLs from server() plus a path, so every call must return
        // the same base address.
        server();
    }

    @Test
    public void theHelpPageOpensALinkAndGoesBackThroughItsHistory() throws Exception {
        // 设置's 帮助中心, loaded from the server
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Robolectric only records the intent this click starts, so the test reads it and builds
        // the WebViewActivity from it by hand.
        settings.findViewById(R.id.update).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.notices_webview);
        String help = server() + "/app/html/help/help.html";
        // The help URL is asked of the server itself, not of another host.
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        // The title is set only through onReceivedTitle, which load() fires, so load() must run
        // before title() is read.
        String page = load(web);
        assertEquals("帮助中心", title(activity));

        // the user taps 交易与退款
        String link = HttpUrl.parse(help).resolve(href(page, "交易与退款")).toString();
        // This is what the engine calls on a tap; the client is expected to load the link into the
        // same WebView, so the next load() fetches it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertTrue(load(web).contains("托管"));
        assertEquals("帮助详情", title(activity));

        // load() pushed two history entries, so the first back steps the WebView back to help and
        // the activity stays open.
        back(activity);
        assertEquals(help, web.getUrl());
        assertFalse(activity.isFinishing());
        // With no history left, back now finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndNotInTheAppsPage() throws Exception {
        // The host differs from the server's, yet the last loaded URL below is server() plus the
        // same path, so the activity replaced the host.
        Intent help = new Intent().putExtra("url", "http://www.app-help.example/app/html/help/help.html");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.notices_webview);
        load(web);

        String outside = "https://www.outside.example/page.html";
        // Returning true means the WebView loads nothing, so the last loaded URL stays the help
        // page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
        assertEquals(server() + "/app/html/help/help.html", shadowOf(web).getLastLoadedUrl());
        // Instead, the link is handed to another app through an ACTION_VIEW intent whose data is
        // the link itself.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
    }

    @Test
    public void aPageIsSharedFromItsTitleBar() throws Exception {
        // as AnswerQuestionsDetailsActivity opens an answer page
        String url = Constants.USERPROTOCOL;
        Intent intent = new Intent().putExtra("url", url).putExtra("shareUrl", url)
                .putExtra("shareTitle", "小事用户协议").putExtra("shareContent", "注册前请阅读");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        load((WebView) activity.findViewById(R.id.notices_webview));
        View share = activity.findViewById(R.id.iv_more);
        // With the share extras supplied, the title bar's more icon is visible.
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonShareDialog);
        // Position 0 of the grid is the platform recorded as Wechat.
        pick(dialog, 0);
        // The share finishes asynchronously and reports through a toast, so the recorded share is
        // read only after the toast appears.
        waitForToast("分享成功");
        Map<String, String> shared = OnekeyShare.getLastShareForTest();
        assertEquals("Wechat", shared.get("platform"));
        assertEquals("小事用户协议", shared.get("title"));
        assertEquals(url, shared.get("url"));
        // Picking a platform also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRequirementAndTheAppAreSharedWithLinksTheServerServes() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareDialog requirement = new ShareDialog(host, "帮忙搬家，红包等你拿", "42");
        requirement.show();
        // Position 3 of this dialog's grid is QQ.
        pick(requirement, 3);
        waitForToast("分享成功");
        Map<String, String> shared = OnekeyShare.getLastShareForTest();
        assertEquals("QQ", shared.get("platform"));
        assertEquals("帮忙搬家，红包等你拿", shared.get("text"));
        // The id "42" given to the dialog ends up in the link, since the page served at that link
        // names requirement 42.
        assertTrue(fetch(shared.get("titleUrl")).contains("查看需求 42"));
        // Fetched only so fetch() asserts the image link answers 200.
        fetch(shared.get("imageUrl"));

        // Clears the first share's toast so the next waitForToast cannot match it.
        ShadowToast.reset();
        ShareSimpleDialog app = new ShareSimpleDialog(host);
        app.show();
        // Position 1 of this dialog's grid is WechatMoments.
        pick(app, 1);
        waitForToast("分享成功");
        shared = OnekeyShare.getLastShareForTest();
        assertEquals("WechatMoments", shared.get("platform"));
        assertEquals(Constants.title, shared.get("title"));
        assertTrue(fetch(shared.get("url")).contains("<title>下载小事</title>"));
    }

    /** Clicks a platform of a share dialog's grid. */
    private static void pick(Dialog dialog, int position) {
        // The item view is built from the adapter rather than taken from the grid's children,
        // which need not exist while the grid is not laid out.
        GridView grid = (GridView) dialog.findViewById(R.id.gv_share);
        View item = grid.getAdapter().getView(position, null, grid);
        // The position is passed as the item id as well.
        grid.performItemClick(item, position, position);
    }

    /**
     * Does what the web engine does (Robolectric's WebView loads nothing): fetches the page the
     * WebView was asked for from the stand-in server (its host replaced as the server setting
     * does for the app's requests), enters it in the history and reports its title and end.
     */
    private static String load(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // The page fetched is the URL the activity last asked the WebView to load.
        String url = shadow.getLastLoadedUrl();
        String page = fetch(url);
        shadow.pushEntryToHistory(url);
        // The leading greedy .* makes the regex keep the text of the last title element; a page
        // with no title does not match, so the whole page is passed as the title.
        shadow.getWebChromeClient().onReceivedTitle(web, page.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
        // The end of the page is reported last, after the history entry and the title.
        shadow.getWebViewClient().onPageFinished(web, url);
        return page;
    }

    private static String fetch(String url) throws Exception {
        HttpUrl asked = HttpUrl.parse(url);
        HttpUrl real = HttpUrl.parse(server()).newBuilder()
                .encodedPath(asked.encodedPath()).encodedQuery(asked.encodedQuery()).build();
        Response response = new OkHttpClient().newCall(new Request.Builder().url(real).build()).execute();
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, response.code());
        return response.body().string();
    }

    private static String href(String page, String text) {
        // The greedy prefix takes the href of the last anchor whose text is exactly text, and text
        // is read as a regex, so it must contain no regex metacharacters; with no match the whole
        // page comes back, and &amp; is decoded so query separators survive.
        return page.replaceAll("(?s).*<a href=\"([^\"]*)\">" + text + "</a>.*", "$1").replace("&amp;", "&");
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private static void back(Activity activity) {
        // Both key events are sent because Activity's own back handling runs on the key up that
        // follows a tracked key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
