/*
 * Callback that maps an adapter position to the name of its group.
 */
package com.garridex.xiaoshi.widget.stickydecoration.listener;

public interface GroupListener {
    String getGroupName(int position);
}
