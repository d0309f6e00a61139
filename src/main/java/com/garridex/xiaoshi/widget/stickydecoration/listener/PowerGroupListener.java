/*
 * Callback that gives both a group name and a View for each adapter position.
 */
package com.garridex.xiaoshi.widget.stickydecoration.listener;

import android.view.View;

public interface PowerGroupListener {
    String getGroupName(int position);

    View getGroupView(int position);
}
