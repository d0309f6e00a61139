// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: the Discover page ([Q]). Its banners (/banner/getBanner), requirements
// (/demand/index/list), assets, experts, courses and headlines are served by the areas that keep
// them; this class serves the Q&A strip: /qa/hpQaList, the most answered questions first (the
// questions asked through /qa/add, AnswerRoutes.questionRows).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DiscoverRoutes {

    private DiscoverRoutes() {
    }

    static void install() {
        StubServer.route("/qa/hpQaList", DiscoverRoutes::hpQaList);
    }

    /** uid (optional), currentPage, pageSize: {dataList: [{id, title, content, media, createDate, answerCount}], total}. */
    private static Object hpQaList(Req req) {
        List<Map<String, Object>> all = AnswerRoutes.questionRows(1, req.str("uid"));
        int current = Math.max(1, req.integer("currentPage", 1));
        int size = Math.max(1, req.integer("pageSize", 10));
        int from = Math.min(all.size(), (current - 1) * size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        data.put("total", all.size());
        return data;
    }
}
