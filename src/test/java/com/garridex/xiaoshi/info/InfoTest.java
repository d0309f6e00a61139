/*
 * Tests for the update check, the headlines page and company notes. Each test starts the server
 * helper and a bare FragmentActivity host; the headlines and notes fragments are attached to that
 * host. The update test builds MainActivity itself and registers DownloadService's binder with the
 * application, so MainActivity's bind reaches that service. It then runs the service's start
 * command by hand and checks the downloaded apk, the install intent and the finished notification.
 */
package com.garridex.xiaoshi.info;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.MainActivity;
import com.garridex.xiaoshi.activity.PublicNoteActivity;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
import com.garridex.xiaoshi.dialog.UpdateDialog;
import com.garridex.xiaoshi.fragment.BusinessNoteFragment;
import com.garridex.xiaoshi.fragment.TopLineFragment;
import com.garridex.xiaoshi.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.server;
import static com.garridex.xiaoshi.TestSupport.settle;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** [O]: app update, headlines and company notes. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private FragmentActivity host;
    /**
     * Set only by the update test; stays null in the others, so stop() skips it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        server();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(host).clearStartedServices(); // the application's MusicService
    }

    @After
    public void stop() {
        logout();
        // Takes MainActivity through pause, stop and destroy so it does not outlive the test.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void theAppsStartShowsANewerVersionAndDownloadsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The service is only created here; it receives its start intent later, by hand.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Any bindService call for DownloadService gets this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, DownloadService.class), service.get().onBind(null));
        // as SplashActivity starts it; the stand-in's update.json offers 1.1, the app is 1.0
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Waits for the update dialog to appear after MainActivity starts.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("金企点：v 1.1", text(dialog.findViewById(R.id.tv_title)));
        assertEquals("发现新版本 1.1", text(dialog.findViewById(R.id.tv_content)));
        // The update dialog's notes list has two entries.
        assertEquals(2, ((ListView) dialog.findViewById(R.id.lv_list)).getAdapter().getCount());

        // Confirming closes the dialog and starts DownloadService.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(main.get()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the intent is delivered with
        // flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);

        // A one-element array lets the anonymous Callable store the intent it finds.
        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The install screen is read from the application's shadow, not from
                // MainActivity's.
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(app.getCacheDir(), "update/xiaoshi-1.1.apk");
        // The apk in the cache must be as long as the same file fetched straight from the server.
        assertEquals(serverFile("/app/download/xiaoshi-1.1.apk").length, apk.length());
        ZipFile zip = new ZipFile(apk);
        // Opening it as a zip and finding an entry shows the whole archive arrived.
        assertNotNull(zip.getEntry("assets/version.txt"));
        zip.close();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text of the notification posted under id 2001 once the download is done.
        assertEquals("下载完成，点击安装", shadowOf(nm).getNotification(2001)
                .extras.getCharSequence("android.text").toString());
    }

    @Test
    public void headlinesOfACategoryAreListed() {
        // as CommonSearchActivity makes a page per category and its pager shows it
        TopLineFragment page = TopLineFragment.newInstance(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Marks the page visible, as its pager would, before waiting for rows.
        page.setUserVisibleHint(true);
        RecyclerView list = waitForRows((RecyclerView) host.findViewById(R.id.lv_list), 5);
        // Settles after the rows appear, so the count of exactly 5 is checked once nothing more is
        // arriving.
        settle(200);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("行业动态", text(list.getChildAt(0).findViewById(R.id.tv_category)));
        assertTrue(text(list.getChildAt(0).findViewById(R.id.tv_content)).startsWith("同城服务需求持续增长"));
    }

    @Test
    public void companyNotesArePublishedListedAndDeleted() {
        login("13760000001");
        BusinessNoteFragment notes = new BusinessNoteFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notes).commitNow();
        notes.setUserVisibleHint(true);
        RecyclerView list = (RecyclerView) host.findViewById(R.id.lv_list);
        // Waiting for zero rows only waits until an adapter is attached.
        waitForRows(list, 0);

        publish("第一条笔记：开业第一天");
        waitForRows(list, 1);
        publish("第二条笔记：接到第一单");
        waitForRows(list, 2);
        // The newest note is listed first.
        assertEquals("第二条笔记：接到第一单", text(list.getChildAt(0).findViewById(R.id.tv_content)));

        // A long press asks for confirmation in a SureCancelDiaLog; confirming deletes the note.
        list.getChildAt(0).performLongClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(sure instanceof SureCancelDiaLog);
        sure.findViewById(R.id.tv_sure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // Lets the list lay out again before its first child is read.
        settle(200);
        assertEquals("第一条笔记：开业第一天", text(list.getChildAt(0).findViewById(R.id.tv_content)));
    }

    @Test
    public void anEmptyNoteIsNotSent() {
        login("13760000002");
        PublicNoteActivity publish = Robolectric.buildActivity(PublicNoteActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.et_content)).setText("   ");
        publish.findViewById(R.id.tv_publish).performClick();
        waitForToast("请输入笔记内容");
        // The refused page stays open.
        assertFalse(publish.isFinishing());
    }

    /** Opens 写笔记 from the notes page, as its button does, and publishes the text. */
    private void publish(String content) {
        host.findViewById(R.id.tv_add_note).performClick();
        // Takes the intent the notes page started and builds PublicNoteActivity with it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PublicNoteActivity.class.getName(), intent.getComponent().getClassName());
        PublicNoteActivity publish = Robolectric.buildActivity(PublicNoteActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.et_content)).setText(content);
        publish.findViewById(R.id.tv_publish).performClick();
        waitForToast("发布成功");
        assertTrue(publish.isFinishing());
        // Clears the recorded toasts, so the next publish's wait cannot be met by this publish's
        // toast.
        ShadowToast.reset();
    }

    private static RecyclerView waitForRows(final RecyclerView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs both adapter items and attached children, because the tests read rows with
                // getChildAt.
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= rows && list.getChildCount() >= rows;
            }
        });
        return list;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static byte[] serverFile(String path) throws Exception {
        // server() returns the base address; the file is fetched with a synchronous call.
        return new OkHttpClient().newCall(new Request.Builder().url(server() + path).build()).execute().body().bytes();
    }
}
