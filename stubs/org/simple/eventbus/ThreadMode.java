// Stand-in (replacement) for AndroidEventBus's org.simple.eventbus.ThreadMode, written for this
// project: the thread a @Subscriber method runs on.
package org.simple.eventbus;

public enum ThreadMode {
    /** The Android main looper; posted to it unless the event is posted there already. */
    MAIN,
    /** The thread that called post. */
    POST,
    /** A background thread. */
    ASYNC
}
