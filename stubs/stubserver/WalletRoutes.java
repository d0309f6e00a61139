// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: wallet, bills, payments and pay passwords ([F]).
package stubserver;

public final class WalletRoutes {

    private WalletRoutes() {
    }

    static void install() {
    }
}
