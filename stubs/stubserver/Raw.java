// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: a route's answer sent as plain bytes (an image, a stored file) instead of the
// JSON envelope.
package stubserver;

public class Raw {

    final int status;
    final String contentType;
    final byte[] bytes;

    public Raw(String contentType, byte[] bytes) {
        this(200, contentType, bytes);
    }

    public Raw(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
