/*
 * Builds ready-made view animations: a staggered rise-and-fade for menu items and a short
 * horizontal shake.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 常用动画
 */
public class AnimationCreator {

    /**
     * A menu item rising into place with a fade; later items (higher index) travel a little
     * further, so a row of items revealed one after another fans out.
     */
    public static Animation createItemOutAnimation(Context context, int index, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        // false gives each child its own interpolator, so the overshoot applies only to the
        // movement, not to the fade.
        AnimationSet set = new AnimationSet(false);
        // The start offset in dp is turned into pixels by density. At index 2 and density 3 the
        // item starts 100 dp, that is 300 px, below its place.
        TranslateAnimation translate = new TranslateAnimation(0, 0, (60 + 20 * index) * density, 0);
        translate.setInterpolator(new OvershootInterpolator(1.5f));
        // The move runs three times duration and the fade twice, so the item is fully visible
        // before it settles.
        translate.setDuration(duration * 3);
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(duration * 2);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        return set;
    }

    /**
     * A short horizontal shake, used to draw the eye to a warning.
     */
    public static Animation shakeAnimation() {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator(5) swings the 10 px offset back and forth five times within the 500
        // ms.
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        return shake;
    }
}
