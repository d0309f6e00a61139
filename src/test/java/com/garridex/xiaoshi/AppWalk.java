/*
 * Walks the app's start-up path in a Robolectric test and prints each screen's visible texts,
 * inputs and clickable images. The order is splash, then the screen it starts, then the screen
 * that one's skip button starts, then that screen's update dialog and each of its four tabs. open
 * builds each next Activity from the Intent its predecessor started, and the print methods walk
 * the view tree depth first.
 */
package com.garridex.xiaoshi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.xiaoshi.activity.SplashActivity;
import com.garridex.xiaoshi.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stand-in server and the app from SplashActivity, as a
 * user does, and prints what each screen it reaches shows, then each of the main screen's four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWalk {

    @Test
    public void walk() {
        System.out.println("server: " + TestSupport.server());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // Advances the main looper's clock by two seconds, so anything the splash posted with a
        // delay up to then runs and its next Activity gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity guide = open(shadowOf(splash).getNextStartedActivity()).get();
        guide.findViewById(R.id.iv_skip).performClick();
        ActivityController<? extends Activity> start = open(shadowOf(guide).getNextStartedActivity());
        Activity main = start.get();
        // the update that the main screen offers at its start: printed, then closed
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        System.out.println("== UpdateDialog");
        print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // the four tabs: 接单, 找才, 发单, 我的
        for (int tab : new int[]{R.id.tab_attention, R.id.tab_find, R.id.tab_publish, R.id.tab_mine}) {
            TextView button = (TextView) main.findViewById(tab);
            button.performClick();
            // Gives the tab's requests half a second of real time to answer before printing.
            TestSupport.settle(500);
            System.out.println("-- tab " + button.getText());
            print(main);
        }
        // Takes the main screen through its teardown so its lifecycle ends inside this test.
        start.pause().stop().destroy();
    }

    /** Starts the activity an Intent names, waits for its answers and prints it. */
    static ActivityController<? extends Activity> open(Intent intent) {
        // setup runs create, start, resume and visible; the class comes from the Intent, so any
        // started Activity can be opened this way.
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(activityClass(intent), intent).setup();
        TestSupport.settle(500);
        print(activity.get());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An Intent naming a class that is not on the test's class path fails the test here.
            throw new AssertionError(e);
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        // A hidden view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        // getId() > 0 excludes views with no id, whose id is -1.
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        // EditText is tested before TextView because it is one; an empty input prints its hint in
        // parentheses.
        if (view instanceof EditText) {
            EditText e = (EditText) view;
            System.out.println(indent + "[input " + id + "] " + (e.length() > 0 ? e.getText() : "(" + e.getHint() + ")"));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, and a clickable text is shown in brackets to mark it as
            // tappable.
            if (text.length() > 0) System.out.println(indent + (view.isClickable() ? "[" + text + "]" : text));
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println(indent + "[image " + id + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry makes this lookup throw, which yields an empty name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
