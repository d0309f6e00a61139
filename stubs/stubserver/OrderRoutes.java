// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: orders, refunds and appraisals ([I]).
package stubserver;

public final class OrderRoutes {

    private OrderRoutes() {
    }

    static void install() {
    }
}
