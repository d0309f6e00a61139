// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: courses and listening ([N]).
package stubserver;

public final class CourseRoutes {

    private CourseRoutes() {
    }

    static void install() {
    }
}
