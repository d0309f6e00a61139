/*
 * Shared integer constants: a message interval of 100, and media state codes grouped by hundreds,
 * with 2xx for recording, 3xx for playback and 200 for an unknown state.
 */
package com.garridex.xiaoshi.audio.utils;

public class CommonDefine {

    public static final int MSG_TIME_INTERVAL = 100;

    public static final int MEDIA_STATE_UNDEFINE = 200; // 未知状态

    public static final int MEDIA_STATE_RECORD_STOP = 210; // 录音停止
    public static final int MEDIA_STATE_RECORD_DOING = 220; // 录音进行中
    public static final int MEDIA_STATE_RECORD_PAUSE = 230; // 录音暂停

    public static final int MEDIA_STATE_PLAY_STOP = 310; // 放音停止
    public static final int MEDIA_STATE_PLAY_DOING = 320; // 放音进行中
    public static final int MEDIA_STATE_PLAY_PAUSE = 330; // 放音暂停

}
