/*
 * Drives the course screens under Robolectric against a stub server. A course list leads to a
 * detail screen and its free chapters. Paying from the balance with a six-digit pay password
 * unlocks every chapter and shows in the bought list and the bill. A recharge raises the balance
 * inside an open pay dialog, locked chapters are refused by both the screen and the server, and
 * the music service plays, pauses and moves to the next chapter. The helpers poll asynchronous UI
 * state through waitFor, give the shadow media player the lengths of served audio files, and set a
 * pay password over HTTP.
 */
package com.garridex.xiaoshi.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.TestSupport.Step;
import com.garridex.xiaoshi.activity.BillActivity;
import com.garridex.xiaoshi.activity.BillDetailActivity;
import com.garridex.xiaoshi.activity.CourseDetailsActivity;
import com.garridex.xiaoshi.activity.ListenActivity;
import com.garridex.xiaoshi.activity.ListenDetailsActivity;
import com.garridex.xiaoshi.activity.PlayMusicActivity;
import com.garridex.xiaoshi.activity.RechargeableActivity;
import com.garridex.xiaoshi.activity.TrainBuyActivity;
import com.garridex.xiaoshi.fragment.TrainListFragment;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.service.MusicService;
import com.garridex.xiaoshi.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.simple.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountRoutes;
import stubserver.StubServer;
import stubserver.WalletRoutes;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.server;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the stub server in start() and logs out in stop(), so no signed-in user or
 * registered service carries over into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * Titles the stub server gives courses 1 and 2; the listen screen's middle title also embeds
     * them, followed by the chapter count.
     */
    private static final String COURSE1 = "从零开始接单：小事达人入门课";
    private static final String COURSE2 = "小微创业实战：一个人的工作室";

    /**
     * Set only by startMusicService; kept so stop() can unregister it from the shared EventBus
     * default instance, so a later test does not start with it still registered.
     */
    private MusicService service;

    @Before
    public void start() {
        // The server must be up before any screen is built, because the screens request their data
        // once they are set up and the tests only poll for the results.
        server();
    }

    @After
    public void stop() {
        // Null when the test never called startMusicService, so nothing was registered.
        if (service != null) {
            EventBus.getDefault().unregister(service);
        }
        logout();
    }

    @Test
    public void courseListOpensTheDetailAndItsFreeChapters() {
        // A bare FragmentActivity hosts TrainListFragment on its own; commitNow attaches it
        // synchronously, so its views can be found on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TrainListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.lv_list);
        // Three courses are expected from the server; the first row must carry COURSE1 at a price
        // of 9.9.
        waitForRows(list, 3);
        assertEquals(COURSE1, text(list.getChildAt(0), R.id.tv_title2));
        assertEquals("¥9.9", text(list.getChildAt(0), R.id.tv_price2));

        // Under Robolectric a click launches nothing; the started Intent is only recorded, so the
        // test takes it and builds the detail screen from it by hand.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        CourseDetailsActivity details = Robolectric.buildActivity(CourseDetailsActivity.class, detail).setup().get();
        RecyclerView chapters = waitForRows((RecyclerView) details.findViewById(R.id.rcv_train), 4);
        assertEquals("接单入门", text(details, R.id.tv_todo));
        assertEquals("9.9元 ", text(details, R.id.tv_pay_num));
        // Course 1 is not bought while signed out, so the pay bar stays visible; the first chapter
        // shows the trial icon and the third does not.
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_pay).getVisibility());
        assertEquals("第1讲 认识小事平台", text(chapters.getChildAt(0), R.id.tv_title));
        assertEquals(View.VISIBLE, chapters.getChildAt(0).findViewById(R.id.iv_shiting).getVisibility());
        assertEquals(View.GONE, chapters.getChildAt(2).findViewById(R.id.iv_shiting).getVisibility());

        // The trial entry passes isPay 0, and the listen screen then lists only the two free
        // chapters, although its title still counts all four.
        details.findViewById(R.id.rl_shiting).performClick();
        Intent free = shadowOf(details).getNextStartedActivity();
        assertEquals(0, free.getIntExtra("isPay", -1));
        ListenActivity listen = Robolectric.buildActivity(ListenActivity.class, free).setup().get();
        RecyclerView rows = waitForRows((RecyclerView) listen.findViewById(R.id.rcy_list), 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("试听 《" + COURSE1 + "4讲》", text(listen, R.id.tv_middle_title));
        assertEquals("第2讲 写一份好的技能介绍", text(rows.getChildAt(1), R.id.tv_title));
    }

    @Test
    public void buyingFromTheBalanceOpensAllChaptersAndListsTheCourse() throws Exception {
        // A fresh account gets a known pay password and a balance of 50; the password must exist
        // first, because the purchase asks for it.
        User user = login("13770000002");
        setPayPassword(user, "135790");
        AccountRoutes.addBalance("" + user.id, 50);

        TrainBuyActivity none = Robolectric.buildActivity(TrainBuyActivity.class).setup().get();
        // Before the purchase, the bought-courses screen shows only its empty view.
        waitFor(visible(none.findViewById(R.id.tv_empty)));

        Intent intent = new Intent().putExtra("courseId", 2);
        CourseDetailsActivity details = Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
        waitForRows((RecyclerView) details.findViewById(R.id.rcv_train), 3);
        details.findViewById(R.id.rl_pay).performClick();
        // The pay dialog fills in its amounts asynchronously, so its text is polled: course 2
        // costs 29.0 and the balance reads 50.0.
        final Dialog pay = ShadowDialog.getLatestDialog();
        waitFor(textIs(pay.findViewById(R.id.tv_pay), "29.0元  /  确认支付"));
        assertEquals("50.0元", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());

        pay.findViewById(R.id.tv_pay).performClick();
        // Confirming opens a second dialog holding the password field; each digit is sent as a key
        // press, e.g. '7' gives KEYCODE_0 + 7, which is KEYCODE_7 because the digit key codes are
        // consecutive.
        View password = ShadowDialog.getLatestDialog().findViewById(R.id.pwd_one);
        for (char c : "135790".toCharArray()) {
            password.onKeyDown(KeyEvent.KEYCODE_0 + (c - '0'), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        waitForToast("支付成功");
        // Success hides the pay bar on the same detail screen, without it being rebuilt.
        waitFor(gone(details.findViewById(R.id.rl_pay)));

        // Once the course is bought, the course-content entry lists all three chapters, and the
        // title has no 试听 prefix.
        details.findViewById(R.id.rl_kechengneirong).performClick();
        Intent all = shadowOf(details).getNextStartedActivity();
        ListenActivity listen = Robolectric.buildActivity(ListenActivity.class, all).setup().get();
        waitForRows((RecyclerView) listen.findViewById(R.id.rcy_list), 3);
        assertEquals("《" + COURSE2 + "3讲》", text(listen, R.id.tv_middle_title));

        TrainBuyActivity bought = Robolectric.buildActivity(TrainBuyActivity.class).setup().get();
        // The bought list now holds course 2, with its paid marker visible.
        RecyclerView list = waitForRows((RecyclerView) bought.findViewById(R.id.lv_list), 1);
        assertEquals(COURSE2, text(list.getChildAt(0), R.id.tv_title2));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_pay).getVisibility());

        // its bill shows the course with its price and when it was bought
        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        RecyclerView billRows = bills.findViewById(R.id.recyclerview);
        // The bill list loads asynchronously; the purchase must be its only bill.
        waitFor(() -> billRows.getChildCount() == 1);
        billRows.getChildAt(0).performClick();
        BillDetailActivity bill = Robolectric.buildActivity(BillDetailActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
        View course = bill.findViewById(R.id.req);
        waitFor(textIs(course.findViewById(R.id.title), COURSE2));
        assertEquals("¥ 29.0", text(course, R.id.price));
        // 刚刚 is expected because the bill was created moments before it is shown.
        assertEquals("刚刚", text(course, R.id.time));

        // the balance left shows when paying for another course
        CourseDetailsActivity other = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent().putExtra("courseId", 3)).setup().get();
        waitForRows((RecyclerView) other.findViewById(R.id.rcv_train), 2);
        other.findViewById(R.id.rl_pay).performClick();
        // 50 minus 29 leaves 21.0, which shows that the server deducted the price from the
        // balance.
        waitFor(textIs(ShadowDialog.getLatestDialog().findViewById(R.id.tv_price), "21.0元"));
    }

    @Test
    public void aRechargeFromThePayDialogShowsTheNewBalance() throws Exception {
        User user = login("13770000009");
        // A balance of 10 against course 2's price of 29, so the dialog flags the balance as not
        // enough.
        AccountRoutes.addBalance("" + user.id, 10);
        CourseDetailsActivity details = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent().putExtra("courseId", 2)).setup().get();
        waitForRows((RecyclerView) details.findViewById(R.id.rcv_train), 3);
        details.findViewById(R.id.rl_pay).performClick();
        final Dialog pay = ShadowDialog.getLatestDialog();
        waitFor(textIs(pay.findViewById(R.id.tv_price), "10.0元 不足支付"));

        // 充值 through WeChat, reported paid to the server and then to the app
        pay.findViewById(R.id.tv_chongzhi).performClick();
        // The recharge screen is built from the Intent that the dialog's recharge button started
        // from the detail screen.
        RechargeableActivity recharge = Robolectric.buildActivity(RechargeableActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        recharge.findViewById(R.id.rl_weixin).performClick();
        ((EditText) recharge.findViewById(R.id.et_money)).setText("50");
        recharge.findViewById(R.id.tv_publish).performClick();
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null); // the WeChat request is out, its pay handler set
        WalletRoutes.notifyPaidForTest("" + user.id);
        // Building WXPayEntryActivity with a delivered pay response for code 0 stands in for
        // WeChat handing control back to the app.
        Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.deliverPayRespForTest(XiaoshiApplication.getInstance(), 0)).setup();
        // 10 plus the recharged 50 gives the 60.0 that the still-open pay dialog must now show.
        waitFor(textIs(pay.findViewById(R.id.tv_price), "60.0元"));
        // The dialog is still open at the end; dismissing it leaves no showing dialog behind.
        pay.dismiss();
    }

    @Test
    public void aChapterNotBoughtIsNotOpened() {
        // Signed out, course 1 is unbought, and its third chapter is not among the free ones.
        CourseDetailsActivity details = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent().putExtra("courseId", 1)).setup().get();
        RecyclerView chapters = waitForRows((RecyclerView) details.findViewById(R.id.rcv_train), 4);
        // The screen itself refuses the locked chapter with a toast and starts no activity.
        chapters.getChildAt(2).performClick();
        waitForToast("请购买后再试听");
        assertNull(shadowOf(details).getNextStartedActivity());

        // the server refuses it too, as the chapter screen shows
        Intent locked = new Intent().putExtra("courseId", 1).putExtra("chapterId", 103);
        // Chapter 103 is opened directly, which skips the list's check, so only the server's
        // answer can produce this toast.
        Robolectric.buildActivity(ListenDetailsActivity.class, locked).setup();
        waitForToast("请购买后再收听");
    }

    @Test
    public void playPauseAndNextChapterInTheMusicService() {
        // Called first so the audio lengths are registered before any play request.
        startMusicService();
        CourseDetailsActivity details = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent().putExtra("courseId", 1)).setup().get();
        RecyclerView chapters = waitForRows((RecyclerView) details.findViewById(R.id.rcv_train), 4);
        // The first row's play icon starts chapter 101 and shows the bottom player bar with its
        // title and the 00:04 length read from the decoded file.
        chapters.getChildAt(0).findViewById(R.id.iv_play).performClick();
        waitUntilPlaying(101);
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_play).getVisibility());
        assertEquals("第1讲 认识小事平台", text(details, R.id.tv_chapters_title2));
        assertEquals("00:04", text(details, R.id.tv_time2));

        details.findViewById(R.id.iv_play_b).performClick();
        // The bar's button pauses at once, so the check needs no waiting.
        assertFalse(MusicService.getMediaPlayer().isPlaying());

        ((MusicService.MyBinder) service.onBind(new Intent())).nextMusic();
        waitFor(textIs(details.findViewById(R.id.tv_chapters_title2), "第2讲 写一份好的技能介绍"));
        waitUntilPlaying(102);
    }

    @Test
    public void chapterScreenPlaysAndThePlayerScreenGoesToTheNext() {
        startMusicService();
        Intent chapter = new Intent().putExtra("courseId", 1).putExtra("chapterId", 101);
        ListenDetailsActivity listen = Robolectric.buildActivity(ListenDetailsActivity.class, chapter).setup().get();
        waitFor(textIs(listen.findViewById(R.id.tv_chapters_title), "第1讲 认识小事平台"));
        // 试听 marks the chapter as a free trial; 00:04 is the length registered by decode.
        assertEquals("试听", text(listen, R.id.tv_title));
        assertEquals("00:04", text(listen, R.id.tv_time));
        listen.findViewById(R.id.iv_play).performClick();
        waitUntilPlaying(101);

        // The up arrow opens the full player screen, whose class is checked before it is built.
        listen.findViewById(R.id.iv_up).performClick();
        Intent open = shadowOf(listen).getNextStartedActivity();
        assertEquals(PlayMusicActivity.class.getName(), open.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(PlayMusicActivity.class, open).setup().get();
        // Once the player screen opens, playback is expected to be paused, with the player dialog
        // showing chapter 1 and its length.
        assertFalse(MusicService.getMediaPlayer().isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("第1讲 认识小事平台", ((TextView) dialog.findViewById(R.id.tv_chapters_title3)).getText().toString());
        assertEquals("00:04", ((TextView) dialog.findViewById(R.id.tv_time_end)).getText().toString());

        // Next moves from 101 to 102; pressing it again would reach the unbought third chapter.
        dialog.findViewById(R.id.iv_next).performClick();
        waitFor(textIs(dialog.findViewById(R.id.tv_chapters_title3), "第2讲 写一份好的技能介绍"));
        // the next after that is the third, not bought
        dialog.findViewById(R.id.iv_next).performClick();
        waitForToast("请购买后再收听");
        // The down arrow closes the player screen.
        dialog.findViewById(R.id.iv_down).performClick();
        assertTrue(player.isFinishing());
    }

    /** The service that the app starts, and a device that decodes course 1's free audio. */
    private void startMusicService() {
        // Robolectric records started services instead of running them, so the test checks that
        // the app asked for MusicService and then creates the instance itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MusicService.class).create().get();
        decode(audio(101));
        decode(audio(102));
    }

    /**
     * Polls until the shared static player reports playing, then checks that it holds this
     * chapter's URL and not another.
     */
    private static void waitUntilPlaying(int chapterId) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicService.getMediaPlayer().isPlaying();
            }
        });
        assertEquals(DataSource.toDataSource(audio(chapterId)), shadowOf(MusicService.getMediaPlayer()).getDataSource());
    }

    private static String audio(int chapterId) {
        // E.g. chapter 101 maps to base + /course/files/chapter101.mp3 on the stub server.
        return StubServer.base() + "/course/files/chapter" + chapterId + ".mp3";
    }

    /** The device's decoder: fetches the file the server serves and tells the player how long it is. */
    private static void decode(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The content type is checked so the helper fails at once if the server does not serve
            // the file as MP3.
            assertEquals("audio/mpeg", connection.getContentType());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The whole body is read into memory, because only its size is used.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // Whole frames times 1152, times 1000 as a long, over 44100; e.g. 416 bytes give 4
            // frames, 4 × 1152 × 1000 / 44100 = 104 ms, and a trailing partial frame is dropped.
            int millis = (int) (out.size() / 104 * 1152 * 1000L / 44100); // 104-byte MP3 frames
            // Registering the length under the URL's data source lets the shadow player report a
            // duration, which the screens show as 00:04.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));
        } catch (java.io.IOException e) {
            // An unreachable file fails the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Sets the pay password through the server's SMS code, as SetPayPwdDialog does. */
    private static void setPayPassword(User user, String pwd) {
        // A verification code is requested first, then read back from the stub server and posted
        // with an empty old password; each request runs through await before the next one is sent.
        final String phone = user.account;
        await(new Step() {
            @Override
            public void run(Callback cb) {
                XTools.getVerificationCode(phone, cb);
            }
        });
        final Request request = new Request.Builder().url(StubServer.base() + "/wallet/modifyPayPwd")
                .post(new FormBody.Builder().add("uid", "" + user.id).add("oldPwd", "")
                        .add("newPwd", pwd).add("verificationCode", StubServer.lastCode(phone)).build()).build();
        await(new Step() {
            @Override
            public void run(Callback cb) {
                new OkHttpClient().newCall(request).enqueue(cb);
            }
        });
    }

    /** Waits for the rows to come, then lets frames pass until the list has laid them out. */
    private static RecyclerView waitForRows(final RecyclerView list, final int rows) {
        // First waits until the adapter holds enough items, then idles the main looper in 16 ms
        // frames, at most 50 or about 800 ms, until that many rows are laid out as children.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
            }
        });
        for (int i = 0; i < 50 && list.getChildCount() < rows; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Asserting here gives a clear failure instead of a null child later.
        assertTrue(list.getChildCount() >= rows);
        return list;
    }

    private static Callable<Boolean> textIs(final View view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Read again on each poll, so the text may change between calls; the view must be
                // a TextView.
                return text.equals(((TextView) view).getText().toString());
            }
        };
    }

    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    private static Callable<Boolean> gone(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.GONE;
            }
        };
    }

    /**
     * The two overloads read a TextView's text from a whole screen or from a single row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
