// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: requirements (demand): publishing, lists, detail, follows and quotes ([G], [H]).
package stubserver;

public final class DemandRoutes {

    private DemandRoutes() {
    }

    static void install() {
    }
}
