// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: search and classification ([P]).
package stubserver;

public final class SearchRoutes {

    private SearchRoutes() {
    }

    static void install() {
    }
}
