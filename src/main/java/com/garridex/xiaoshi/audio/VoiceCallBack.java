/*
 * Base listener with empty hooks, so subclasses override only the recording-finished or
 * playback-stopped event they need.
 */
package com.garridex.xiaoshi.audio;

public abstract class VoiceCallBack {
    public void recFinish(String path) {

    }
    public  void stopplay(){

    };
}
