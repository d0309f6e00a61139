/*
 * Checks where the splash screen leads. It builds the splash, advances the main looper two seconds
 * so its delayed start runs, and reads the activity it started. The isfirstin flag in ValueStorage
 * chooses between GuideActivity and MainActivity. The guide's skip stores the flag as false and
 * goes to MainActivity.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Looper;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.ValueStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper clock by two seconds lets the splash's posted start run; without it
        // nothing is started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideAndItsWayOutStoresTheFlag() {
        assertEquals(GuideActivity.class.getName(), afterSplash().getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.iv_skip).performClick();
        // The default of true means the assertion only passes if skip actually stored false.
        assertFalse(ValueStorage.getBoolean("isfirstin", true));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartGoesToMain() {
        // Storing false before the splash is built makes it skip the guide.
        ValueStorage.put("isfirstin", false);
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
