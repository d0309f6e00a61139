// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: the asset market ([M]).
package stubserver;

public final class AssetRoutes {

    private AssetRoutes() {
    }

    static void install() {
    }
}
