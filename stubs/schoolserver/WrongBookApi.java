/*
 * Part of the replacement school server: the wrong-question book (the practices and exams of the
 * seed's "wrongbook", each question with its key and the student's answer; a question is wrong
 * where the answer is not the key), a lesson's basic details, and the web pages of the
 * evaluations and the exam reports.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WrongBookApi {

    /** The practice list's page size, which the app counts on. */
    static final int PRACTICE_PAGE = 30;
    static final int EXAM_PAGE = 10;

    static void register(SchoolServer server) {
        JsonObject book = server.data.getAsJsonObject("wrongbook");

        server.on("exercise/errorbook_list", params -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonElement element : book.getAsJsonArray("practices")) {
                JsonObject practice = element.getAsJsonObject();
                if (!same(practice, "course_id", params) || !same(practice, "grade_id", params)) {
                    continue;
                }
                List<Map<String, Object>> numbers = new ArrayList<>();
                for (JsonElement question : practice.getAsJsonArray("questions")) {
                    int mark = mark(question.getAsJsonObject());
                    if (mark != 0) {
                        numbers.add(map("number", question.getAsJsonObject().get("number").getAsString(), "color", mark));
                    }
                }
                if (!numbers.isEmpty()) {
                    rows.add(map("exercise_id", practice.get("exercise_id").getAsInt(), "content", practice.get("content").getAsString(),
                            "created", practice.get("created").getAsLong(), "err_numbers", numbers));
                }
            }
            int page = Integer.parseInt(params.get("page"));
            int from = (page - 1) * PRACTICE_PAGE;
            if (from >= rows.size()) {
                return SchoolServer.noData("暂无错题");
            }
            return SchoolServer.ok(map("list", rows.subList(from, Math.min(from + PRACTICE_PAGE, rows.size())),
                    "pagenation", map("page", page, "total", rows.size())));
        });

        // Exam papers in the order of their ids; last_id is the last id sent, 0 at the start.
        server.on("exam_new/toc/student_error_book_list", params -> {
            int lastId = Integer.parseInt(params.get("last_id"));
            List<Map<String, Object>> rows = new ArrayList<>();
            boolean more = false;
            for (JsonElement element : book.getAsJsonArray("exams")) {
                JsonObject exam = element.getAsJsonObject();
                int id = exam.get("exam_paper_id").getAsInt();
                int errors = wrong(exam).size();
                if (id <= lastId || errors == 0 || !same(exam, "course_id", params) || !same(exam, "exam_type", params)) {
                    continue;
                }
                if (rows.size() == EXAM_PAGE) {
                    more = true;
                    break;
                }
                rows.add(map("exam_paper_id", id, "name", exam.get("name").getAsString(),
                        "date", exam.get("date").getAsLong(), "err_num", errors));
            }
            if (rows.isEmpty()) {
                return SchoolServer.noData("暂无错题");
            }
            int next = more ? (Integer) rows.get(rows.size() - 1).get("exam_paper_id") : -1;
            return SchoolServer.ok(map("list", rows, "pagenation", map("last_id", next)));
        });

        // The wrong questions of one practice (type_id 0) or exam paper (type_id 1).
        server.on("exercise/errorbook_detail", params -> {
            boolean exam = "1".equals(params.get("type_id"));
            JsonObject paper = SchoolServer.find(book.getAsJsonArray(exam ? "exams" : "practices"),
                    exam ? "exam_paper_id" : "exercise_id", params.get("exercise_id"));
            if (paper == null) {
                return SchoolServer.fail("没有这份题目");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonObject question : wrong(paper)) {
                rows.add(map("number", question.get("number").getAsInt(), "content", question.get("content").getAsString(),
                        "answer", question.get("key").getAsString(), "my_answer", question.get("answer").getAsString()));
            }
            return rows.isEmpty() ? SchoolServer.noData("没有错题") : SchoolServer.ok(map("list", rows));
        });

        server.on("teaching/lesson_details_uuke_basic", params -> {
            JsonObject lesson = SchoolServer.find(server.data.getAsJsonArray("lesson_details"), "uuid", params.get("uuid"));
            return lesson == null ? SchoolServer.fail("没有这节课") : SchoolServer.ok(lesson);
        });

        for (String from : new String[]{"parent", "myself", "students", "teacher"}) {
            server.page("app/evaluate/evaluate/" + from + "_info", params -> {
                StringBuilder body = new StringBuilder();
                for (JsonElement element : server.data.getAsJsonArray("evaluations")) {
                    JsonObject evaluation = element.getAsJsonObject();
                    if (from.equals(evaluation.get("from").getAsString()) && same(evaluation, "student_id", params)
                            && same(evaluation, "task_id", params)) {
                        body.append("<h3>").append(evaluation.get("task_name").getAsString()).append("</h3><p>")
                                .append(evaluation.get("name").getAsString()).append("：")
                                .append(evaluation.get("level").getAsString()).append("</p><p>")
                                .append(evaluation.get("content").getAsString()).append("</p>");
                    }
                }
                return html("评价", body.length() == 0 ? "<p>暂无评价</p>" : body.toString());
            });
        }

        // An exam paper's report: the score and a link to each question.
        server.page("app/exam/report", params -> {
            JsonObject exam = SchoolServer.find(book.getAsJsonArray("exams"), "exam_paper_id", params.get("exam_paper_id"));
            if (exam == null) {
                return html("考试", "<p>没有这份试卷</p>");
            }
            JsonArray questions = exam.getAsJsonArray("questions");
            StringBuilder body = new StringBuilder("<h3>" + exam.get("name").getAsString() + "</h3><p>答对"
                    + (questions.size() - wrong(exam).size()) + "/" + questions.size() + "题</p>");
            for (JsonElement element : questions) {
                int number = element.getAsJsonObject().get("number").getAsInt();
                body.append("<p><a href=\"question?exam_paper_id=").append(exam.get("exam_paper_id").getAsInt())
                        .append("&number=").append(number).append("\">第").append(number).append("题</a> ")
                        .append(mark(element.getAsJsonObject()) == 0 ? "正确" : "错误").append("</p>");
            }
            return html(exam.get("name").getAsString(), body.toString());
        });

        server.page("app/exam/question", params -> {
            JsonObject exam = SchoolServer.find(book.getAsJsonArray("exams"), "exam_paper_id", params.get("exam_paper_id"));
            JsonObject question = exam == null ? null : SchoolServer.find(exam.getAsJsonArray("questions"), "number", params.get("number"));
            if (question == null) {
                return html("题目", "<p>没有这道题</p>");
            }
            return html("第" + question.get("number").getAsInt() + "题", "<p>" + question.get("content").getAsString()
                    + "</p><p>正确答案：" + question.get("key").getAsString() + "</p><p>你的答案："
                    + question.get("answer").getAsString() + "</p>");
        });
    }

    /** 0 right; 1 wrong; 2 partly right: some of a multiple-choice key and nothing outside it. */
    static int mark(JsonObject question) {
        String key = question.get("key").getAsString();
        String answer = question.get("answer").getAsString();
        if (answer.equals(key)) {
            return 0;
        }
        if (answer.isEmpty()) {
            return 1;
        }
        for (char choice : answer.toCharArray()) {
            if (key.indexOf(choice) < 0) {
                return 1;
            }
        }
        return 2;
    }

    private static List<JsonObject> wrong(JsonObject paper) {
        List<JsonObject> wrong = new ArrayList<>();
        for (JsonElement question : paper.getAsJsonArray("questions")) {
            if (mark(question.getAsJsonObject()) != 0) {
                wrong.add(question.getAsJsonObject());
            }
        }
        return wrong;
    }

    /** Whether the item's field has the value of the same-named parameter. */
    private static boolean same(JsonObject item, String field, Map<String, String> params) {
        return item.get(field).getAsString().equals(params.get(field));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }
}
