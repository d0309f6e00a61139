// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: thrown by a route to refuse a request; the client gets the envelope with this
// code and message.
package stubserver;

public class Refused extends Exception {

    private static final long serialVersionUID = 1L;

    final int code;

    public Refused(String message) {
        this(400, message);
    }

    public Refused(int code, String message) {
        super(message);
        this.code = code;
    }
}
