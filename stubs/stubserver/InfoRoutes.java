// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: headlines, company notes and H5 pages ([O]).
package stubserver;

public final class InfoRoutes {

    private InfoRoutes() {
    }

    static void install() {
    }
}
