// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: Q&A and the live quiz ([L]).
package stubserver;

public final class AnswerRoutes {

    private AnswerRoutes() {
    }

    static void install() {
    }
}
