// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: the Discover page: banners and index lists ([Q]).
package stubserver;

public final class DiscoverRoutes {

    private DiscoverRoutes() {
    }

    static void install() {
    }
}
