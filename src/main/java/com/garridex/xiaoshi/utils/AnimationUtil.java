/*
 * Builds vertical slide animations for a view, each lasting duration milliseconds.
 * moveToViewBottom moves the view down by its own height and moveToViewLocation brings it back up
 * from there, so a 300 px tall view travels 300 px in 500 ms.
 */
package com.garridex.xiaoshi.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil
{

    /**
     * Read only when each animation is built, so changing it affects only animations created
     * afterwards.
     */
    public static long duration = 500;

    public static TranslateAnimation moveToViewBottom()
    {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(duration);

        return mHiddenAction;
    }


    public static TranslateAnimation moveToViewLocation()
    {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(duration);
        return mHiddenAction;
    }
}
