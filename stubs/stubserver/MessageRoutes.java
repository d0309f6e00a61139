// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: messages and notices ([K]).
package stubserver;

public final class MessageRoutes {

    private MessageRoutes() {
    }

    static void install() {
    }
}
