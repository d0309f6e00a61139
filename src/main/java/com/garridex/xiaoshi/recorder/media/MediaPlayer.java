package com.garridex.xiaoshi.recorder.media;

/**
 * 播放需求语音用的播放器；与系统 MediaPlayer 相同，调用方按系统的接口使用
 * （setDataSource、prepareAsync、setOnCompletionListener 等）。
 */
public class MediaPlayer extends android.media.MediaPlayer {
}
