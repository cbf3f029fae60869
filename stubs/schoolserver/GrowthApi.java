/*
 * Part of the replacement school server: the growth records (mine, my class's, my grade's), their
 * deletion and comments, and the quality report's two comments.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GrowthApi {

    static final int PAGE = 5;

    static void register(SchoolServer server) {
        JsonArray records = server.data.getAsJsonArray("records");
        server.on("micro_blog_new/list_app", params -> list(records, params));
        server.on("micro_blog_new/delete", params -> {
            JsonObject record = SchoolServer.find(records, "id", params.get("id"));
            if (record == null) {
                return SchoolServer.fail("记录不存在");
            }
            records.remove(record);
            return SchoolServer.ok(null);
        });
        server.on("micro_blog_new/comment_list", params -> {
            JsonObject record = SchoolServer.find(records, "comment_index_id", params.get("comment_index_id"));
            if (record == null || record.getAsJsonArray("comments").size() == 0) {
                return SchoolServer.noData("暂无评论");
            }
            JsonObject page = new JsonObject();
            page.add("list", record.getAsJsonArray("comments"));
            return SchoolServer.ok(page);
        });

        JsonArray reports = server.data.getAsJsonArray("diathesis_comments");
        server.on("record/archives_diathesis/connents_info", params -> {
            JsonObject report = report(reports, params);
            JsonObject answer = new JsonObject();
            answer.addProperty("opinion", report.has("opinion") ? report.get("opinion").getAsString() : "");
            answer.addProperty("student_opinion", report.has("student_opinion") ? report.get("student_opinion").getAsString() : "");
            return SchoolServer.ok(answer);
        });
        server.on("record/archives_diathesis/opinion_edit", params -> {
            JsonObject report = report(reports, params);
            report.addProperty("semester_id", params.get("semester_id"));
            report.addProperty("opinion", params.get("opinion"));
            return SchoolServer.ok(null);
        });
        server.on("record/archives_diathesis/student_opinion_edit", params -> {
            report(reports, params).addProperty("student_opinion", params.get("student_opinion"));
            return SchoolServer.ok(null);
        });
    }

    /**
     * The records that match every filter sent (student, class or grade, term, label; recommended
     * only with recommend=1), newest first, one page after last_id; last_id -1 when no more follow.
     */
    private static Map<String, Object> list(JsonArray records, Map<String, String> params) {
        List<JsonObject> matches = new ArrayList<>();
        int recommendTotal = 0;
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            if (matches(record, "student_id", params) && matches(record, "class_id", params)
                    && matches(record, "grade_id", params) && matches(record, "term", params)
                    && (isEmpty(params.get("label_id")) || "0".equals(params.get("label_id"))
                        || matches(record, "label_id", params))) {
                boolean recommended = record.get("recommend").getAsInt() == 1;
                if (recommended) {
                    recommendTotal++;
                }
                if (recommended || !"1".equals(params.get("recommend"))) {
                    matches.add(record);
                }
            }
        }
        matches.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        int lastId = isEmpty(params.get("last_id")) ? 0 : Integer.parseInt(params.get("last_id"));
        JsonArray page = new JsonArray();
        int next = -1;
        for (int i = 0; i < matches.size(); i++) {
            JsonObject record = matches.get(i);
            if (lastId > 0 && record.get("id").getAsInt() >= lastId) {
                continue;
            }
            if (page.size() == PAGE) {
                next = page.get(PAGE - 1).getAsJsonObject().get("id").getAsInt();
                break;
            }
            JsonObject row = record.deepCopy();
            row.addProperty("comment_total", row.remove("comments").getAsJsonArray().size());
            row.addProperty("praise_total", row.getAsJsonArray("praise_names").size());
            page.add(row);
        }
        if (page.size() == 0) {
            return SchoolServer.noData("暂无个性发展记录");
        }
        Map<String, Object> pagenation = new LinkedHashMap<>();
        pagenation.put("last_id", next);
        pagenation.put("show_total", matches.size());
        pagenation.put("recommend_total", recommendTotal);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("list", page);
        answer.put("pagenation", pagenation);
        return SchoolServer.ok(answer);
    }

    private static boolean matches(JsonObject record, String field, Map<String, String> params) {
        String wanted = params.get(field);
        return isEmpty(wanted) || record.get(field).getAsString().equals(wanted);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The student's report for the term, made when there is none yet. */
    private static JsonObject report(JsonArray reports, Map<String, String> params) {
        for (JsonElement element : reports) {
            JsonObject report = element.getAsJsonObject();
            if (report.get("student_id").getAsString().equals(params.get("student_id"))
                    && report.get("term_id").getAsString().equals(params.get("term_id"))) {
                return report;
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("student_id", params.get("student_id"));
        report.addProperty("term_id", params.get("term_id"));
        reports.add(report);
        return report;
    }
}
