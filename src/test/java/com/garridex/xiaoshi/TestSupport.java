/*
 * Helpers the Robolectric tests share for driving the app. They start the StubServer, pump the
 * main looper until network answers arrive, read and tap views, prepare files and picked pictures,
 * and log a user in and out. Answers come from worker threads and reach the main looper, so
 * waitFor and settle alternate idling it with short real sleeps. login fills the app's static
 * UserInfo. logout undoes that only after stopping screen timers and waiting out requests still in
 * flight.
 */
package com.garridex.xiaoshi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import me.yokeyword.indexablerv.city.PickCityActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server, waiting for answers, a logged-in user. */
public class TestSupport {

    /** Starts the stand-in server once per JVM and points the app at it. */
    public static String server() {
        return StubServer.start();
    }

    /** Runs the main looper until the condition holds (answers come from worker threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // assertTrue throws an AssertionError, which is not an Exception, so a timeout
                // reaches the caller as the plain "timed out" failure instead of being wrapped
                // below.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives worker threads real time to post their answers before the next
                // idle.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception thrown by the condition itself fails the test.
            throw new AssertionError(e);
        }
        // One more idle runs whatever was posted along with the answer that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a list shows (laid out), not those its adapter holds before they are laid out. */
    public static int rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets a layout pass run
        // With 20 items in the adapter and 6 rows laid out this gives 6; a list with no adapter
        // gives 0.
        return list.getAdapter() == null ? 0 : Math.min(list.getAdapter().getItemCount(), list.getChildCount());
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches only a toast whose whole text equals the given one.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Lets pending requests finish: runs the main looper for a while of real time. */
    public static void settle(long ms) {
        // Unlike waitFor there is no condition: it always spends the full time, then idles once
        // more.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first in child order with root checked before its children, so the result
        // is the first match in pre-order; null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views under root; a list or grid's are those of its adapter's rows. */
    public static List<String> texts(View root) {
        // Runs posted UI updates first so the texts read are current.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            // Builds every adapter row with a fresh view, so rows scrolled out of sight count too,
            // and the list's own child views are not read.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
            return out;
        }
        if (root instanceof TextView) {
            // An EditText counts here too, with its current content, and an empty TextView adds an
            // empty string.
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** A file of these bytes in the app's cache folder. */
    public static File file(String name, byte[] bytes) throws IOException {
        // An existing file of the same name is overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** A small JPEG picture in the app's cache folder. */
    public static File picture(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 40 by 30 bitmap written as JPEG at quality 90.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Touches child in the middle, as a finger does. */
    public static void tap(ViewGroup parent, View child) {
        // The child's left and top are in the parent's coordinates, so this is the child's center
        // as the parent sees it.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50ms after the press at the same point, so it is a tap, not a drag.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click from the lift, so this idle runs the click listener before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the album leaves checked when the user picks this picture. */
    public static void pick(File file) {
        String uri = "file://" + file.getAbsolutePath();
        // The same file URI fills both of the first two values, and the checked list belongs to
        // LocalImageHelper's shared instance, so the pick stays until something clears that list.
        LocalImageHelper.getInstance().getCheckedItems().add(new LocalImageHelper.LocalFile(uri, uri, null));
    }

    /** Taps the form's 选择城市, picks the city in PickCityActivity and brings the answer back. */
    public static void pickCity(Activity page, String city) {
        page.findViewById(R.id.chooselocation).performClick();
        // Takes the Intent the click started for a result, which must be the city picker's.
        ShadowActivity.IntentForResult toCity = shadowOf(page).getNextStartedActivityForResult();
        PickCityActivity cities = Robolectric.buildActivity(PickCityActivity.class, toCity.intent).setup().get();
        // The first ListView in the picker's window holds the city names.
        ListView list = find(cities.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item equal to the given name is clicked.
            if (city.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Hands the picker's result code and Intent back to the form as the system would; the
        // assertion then checks that the form's location field shows the city.
        shadowOf(page).receiveResult(toCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals(city, ((TextView) page.findViewById(R.id.location)).getText().toString());
    }

    /** Logs in with an SMS code through the server and stores the user as LoginActivity does. */
    public static User login(String phone) {
        // Makes sure the server runs before the first request.
        server();
        await(new Step() {
            @Override
            public void run(Callback cb) {
                XTools.getVerificationCode(phone, cb);
            }
        });
        // Reads the code the server issued for this phone in the step above, so no SMS is needed.
        final String code = StubServer.lastCode(phone);
        Response response = await(new Step() {
            @Override
            public void run(Callback cb) {
                XAccount.verificationLogin(phone, code, cb);
            }
        });
        // The data object of the login answer, turned into a User through its JSON text.
        JSONObject obj = HttpUtils.getObj(response);
        User user = User.objectFromData(obj.toString());
        // Fills the static UserInfo with the user's id, name, account and token; saveUser and the
        // isLogin flag below then store that state.
        UserInfo.getUserinfo().uid = "" + user.id;
        UserInfo.getUserinfo().userName = user.userName;
        UserInfo.getUserinfo().account = user.account;
        UserInfo.getUserinfo().token = user.token;
        UserInfo.getUserinfo().USER = user;
        UserInfo.saveUser();
        ValueStorage.put("isLogin", true);
        return user;
    }

    /**
     * UserInfo is a static of the app that outlives each test's application. Requests still in
     * flight finish first, so that no answer reaches the main looper after this test's end.
     */
    public static void logout() {
        // Order matters: timers stop first so no tick lands during the wait, requests drain next,
        // and only then is the user state cleared.
        stopCountdowns();
        drain();
        UserInfo.clear();
        ValueStorage.put("isLogin", false);
    }

    /**
     * A screen's code countdown (a Timer that ticks each second for a minute) outlives the test;
     * a tick that reaches a later test's main looper as it starts lays out this test's views there.
     */
    @SuppressWarnings("unchecked")
    private static void stopCountdowns() {
        try {
            // AppManager's private list of open activities is read by reflection and copied, so
            // adding the dialogs leaves AppManager's own list unchanged.
            List<Object> screens = new ArrayList<Object>(
                    (List<Activity>) field(AppManager.getAppManager(), AppManager.class, "activities"));
            screens.addAll(ShadowDialog.getShownDialogs());
            for (Object screen : screens) {
                // getDeclaredFields covers only the screen class's own fields, and only those of
                // exact type Timer; timers held in inherited fields are not found.
                for (Field f : screen.getClass().getDeclaredFields()) {
                    if (f.getType() == Timer.class) {
                        f.setAccessible(true);
                        Timer countdown = (Timer) f.get(screen);
                        if (countdown != null) {
                            // cancel stops further ticks; a tick already running may still finish.
                            countdown.cancel();
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until neither the NoHttp queue nor HttpManager's client has a request in flight. */
    private static void drain() {
        Callable<Boolean> idle = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The static executor behind NoHttp's RequestQueue and HttpManager's static
                // client, both read by reflection.
                ThreadPoolExecutor queue = (ThreadPoolExecutor) field(null, RequestQueue.class, "EXECUTOR");
                OkHttpClient client = (OkHttpClient) field(null, HttpManager.class, "client");
                // Idle means no running or queued NoHttp task and no running okhttp call.
                return queue.getActiveCount() == 0 && queue.getQueue().isEmpty()
                        && client.dispatcher().runningCallsCount() == 0;
            }
        };
        // Five rounds, each followed by a short settle, so a request started by an answer
        // delivered in the previous round is waited for as well.
        for (int i = 0; i < 5; i++) {
            waitFor(idle);
            settle(20);
        }
    }

    /** A field of owner (null for a static field) that type declares, private or not. */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField looks only at type itself, not its superclasses, and a missing name
        // throws NoSuchFieldException.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Wraps one call into the app's net code, which must pass cb on as its okhttp callback.
     */
    public interface Step {
        void run(Callback cb);
    }

    /** Runs an okhttp call of the app's net classes and waits for its answer. */
    public static Response await(Step step) {
        // The callback may run on another thread, so the answer is handed over through an
        // AtomicReference and the latch.
        final AtomicReference<Response> out = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        step.run(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure releases the latch without an answer, so await then returns null.
                latch.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                out.set(response);
                latch.countDown();
            }
        });
        try {
            // No callback within ten seconds fails the test.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return out.get();
    }
}
