// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: the handler of one path. It returns the envelope's data (a Map, List, String,
// number or null), or a Raw answer, or throws Refused.
package stubserver;

public interface Route {

    Object handle(Req req) throws Exception;
}
