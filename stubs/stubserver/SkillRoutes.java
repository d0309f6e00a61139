// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: skilled people, experts, companies and skills ([J]).
package stubserver;

public final class SkillRoutes {

    private SkillRoutes() {
    }

    static void install() {
    }
}
