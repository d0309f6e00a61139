// Stand-in for VCamera's MediaObject (a device: there is no camera here, so it records nothing):
// the recorded parts (none) and their total duration.
package com.yixia.camera.model;

import java.util.LinkedList;

public class MediaObject {

    public static class MediaPart {
        public boolean remove;
        int duration;

        public int getDuration() {
            return duration;
        }
    }

    /**
     * Nothing adds a part here, so it stays empty and getDuration gives 0.
     */
    private final LinkedList<MediaPart> parts = new LinkedList<>();

    public LinkedList<MediaPart> getMedaParts() {
        return parts;
    }

    /** Total duration of the parts, in milliseconds. */
    public int getDuration() {
        int total = 0;
        for (MediaPart part : parts) {
            total += part.getDuration();
        }
        return total;
    }
}
