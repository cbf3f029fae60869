/*
 * Part of the replacement school server: practice exercises (练习). The seed's "practice" holds
 * the exercises with their questions and answer keys, and the signed-in student's answers by
 * exercise id; set_answer stores answers and the objective ones are marked against the key when
 * read.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PracticeApi {

    static final int PAGE_SIZE = 3;

    static void register(SchoolServer server) {
        JsonObject practice = server.data.getAsJsonObject("practice");
        server.on("exercise_new/list_app_toc", params -> list(server.data, practice, params));
        server.on("exercise_new/student_count", params -> {
            int count = 0;
            for (JsonElement e : practice.getAsJsonArray("exercises")) {
                if (inCourse(e.getAsJsonObject(), params) && isPending(rowStatus(practice, e.getAsJsonObject()))) {
                    count++;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", count);
            return SchoolServer.ok(data);
        });
        server.on("exercise_new/info", params -> {
            JsonObject exercise = find(practice, params.get("exercise_id"));
            return exercise == null ? SchoolServer.fail("练习不存在") : SchoolServer.ok(info(server.data, practice, exercise));
        });
        server.on("exercise_new/my_answers", params -> {
            JsonObject exercise = find(practice, params.get("exercise_id"));
            return exercise == null ? SchoolServer.fail("练习不存在") : SchoolServer.ok(myAnswers(practice, exercise));
        });
        server.on("exercise_new/set_answer", params -> setAnswer(practice, params));
    }

    private static Map<String, Object> list(JsonObject data, JsonObject practice, Map<String, String> params) {
        int status = Integer.parseInt(params.getOrDefault("status", "0"));
        int lastId = Integer.parseInt(params.getOrDefault("last_id", "0"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : practice.getAsJsonArray("exercises")) {
            JsonObject exercise = e.getAsJsonObject();
            int rowStatus = rowStatus(practice, exercise);
            boolean wanted = status == 0 || (status == 1 && isPending(rowStatus))
                    || (status == 2 && (rowStatus == 1 || rowStatus == 5));
            if (wanted && inCourse(exercise, params) && (lastId <= 0 || id(exercise) < lastId)) {
                rows.add(exercise);
            }
        }
        rows.sort((a, b) -> id(b) - id(a));
        if (rows.isEmpty()) {
            return SchoolServer.noData("暂无练习");
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (JsonObject exercise : rows.subList(0, Math.min(PAGE_SIZE, rows.size()))) {
            Map<String, Object> row = header(data, exercise);
            Marks marks = new Marks(practice, exercise);
            row.put("status", rowStatus(practice, exercise));
            row.put("right", marks.right);
            row.put("is_score", exercise.get("is_score").getAsInt());
            row.put("score", num(marks.score));
            row.put("question_score", num(marks.totalScore));
            row.put("if_evaluate", marks.answer == null || !marks.answer.has("if_evaluate") ? "" : marks.answer.get("if_evaluate").getAsString());
            page.add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", page);
        result.put("last_id", rows.size() > PAGE_SIZE ? page.get(page.size() - 1).get("exercise_id") : -1);
        return SchoolServer.ok(result);
    }

    private static int id(JsonObject exercise) {
        return exercise.get("exercise_id").getAsInt();
    }

    private static boolean inCourse(JsonObject exercise, Map<String, String> params) {
        String course = params.getOrDefault("course_id", "0");
        return course.equals("0") || course.equals(exercise.get("course_id").getAsString());
    }

    private static boolean isPending(int status) {
        return status == 3 || status == 4 || status == 8;
    }

    static JsonObject find(JsonObject practice, String exerciseId) {
        return SchoolServer.find(practice.getAsJsonArray("exercises"), "exercise_id", exerciseId);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The exercise's own status: 1 not started, 2 running, 3 ended. */
    private static int exerciseStatus(JsonObject exercise) {
        if (now() < exercise.get("start_time").getAsLong()) {
            return 1;
        }
        return now() > exercise.get("end_time").getAsLong() ? 3 : 2;
    }

    /** The student's status: 3 not answered, else as stored with the answers. */
    static int studentStatus(JsonObject practice, JsonObject exercise) {
        JsonObject answer = practice.getAsJsonObject("answers").getAsJsonObject(exercise.get("exercise_id").getAsString());
        return answer == null ? 3 : answer.get("status").getAsInt();
    }

    /** A list row's status: 6 before the start, else the student's. */
    private static int rowStatus(JsonObject practice, JsonObject exercise) {
        return exerciseStatus(exercise) == 1 ? 6 : studentStatus(practice, exercise);
    }

    static boolean isObjective(JsonObject question) {
        int type = question.get("type_id").getAsInt();
        return type == 1 || type == 2;
    }

    private static Map<String, Object> header(JsonObject data, JsonObject exercise) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("exercise_id", id(exercise));
        row.put("content", exercise.get("content").getAsString());
        for (JsonElement c : data.getAsJsonArray("courses")) {
            if (c.getAsJsonObject().get("id").getAsInt() == exercise.get("course_id").getAsInt()) {
                row.put("course_name", c.getAsJsonObject().get("name").getAsString());
            }
        }
        for (JsonElement t : data.getAsJsonArray("teachers")) {
            if (t.getAsJsonObject().get("id").getAsInt() == exercise.get("teacher_id").getAsInt()) {
                row.put("teacher_name", t.getAsJsonObject().get("name").getAsString());
            }
        }
        row.put("type", exercise.get("type").getAsInt());
        row.put("question_num", exercise.getAsJsonArray("questions").size());
        row.put("start_time", exercise.get("start_time").getAsLong());
        row.put("end_time", exercise.get("end_time").getAsLong());
        return row;
    }

    private static Map<String, Object> info(JsonObject data, JsonObject practice, JsonObject exercise) {
        Map<String, Object> info = header(data, exercise);
        boolean subject = false;
        boolean objective = false;
        for (JsonElement q : exercise.getAsJsonArray("questions")) {
            objective |= isObjective(q.getAsJsonObject());
            subject |= !isObjective(q.getAsJsonObject());
        }
        info.put("status", exerciseStatus(exercise));
        // The info's status_student tells a self-marking (8) as waiting to be marked (1).
        int studentStatus = studentStatus(practice, exercise);
        info.put("status_student", studentStatus == 8 ? 1 : studentStatus);
        info.put("score", exercise.get("is_score").getAsInt() == 1 ? num(new Marks(practice, exercise).totalScore) : "0");
        info.put("answer", exercise.has("answer") ? exercise.get("answer") : new JsonArray());
        info.put("question_type", exercise.get("question_type").getAsInt());
        info.put("answer_show", exercise.get("answer_show").getAsInt());
        info.put("exist_subject", subject && exercise.get("type").getAsInt() != 3 ? 1 : 0);
        info.put("exist_objective", objective ? 1 : 0);
        info.put("resource", exercise.get("resource"));
        return info;
    }

    /**
     * The stored answers marked: objective ones against the key, subjective ones by the student's
     * self-marking ("marks" by number: colour 3 right, 2 half, 1 wrong, and/or a score). is_right
     * is "3", "2" or "1" as the marks' colours; a question with "child" is marked by its children.
     */
    static class Marks {
        final JsonObject answer;
        final Map<String, JsonObject> items = new LinkedHashMap<>();
        /** The questions marked so far: the objective ones and the self-marked ones. */
        int objective;
        int right;
        double score;
        double totalScore;

        Marks(JsonObject practice, JsonObject exercise) {
            answer = practice.getAsJsonObject("answers").getAsJsonObject(exercise.get("exercise_id").getAsString());
            for (JsonElement e : exercise.getAsJsonArray("questions")) {
                JsonObject question = e.getAsJsonObject();
                int type = question.get("type_id").getAsInt();
                JsonObject item = mark(question, type);
                if (question.has("child")) {
                    JsonArray child = new JsonArray();
                    for (JsonElement c : question.getAsJsonArray("child")) {
                        child.add(mark(c.getAsJsonObject(), type));
                    }
                    item.add("child", child);
                }
                item.addProperty("type_id", type);
                items.put(question.get("question_item_id").getAsString(), item);
            }
        }

        private JsonObject mark(JsonObject question, int type) {
            String id = question.get("question_item_id").getAsString();
            String number = question.get("number").getAsString();
            JsonObject given = answer == null || !answer.getAsJsonObject("items").has(id)
                    ? new JsonObject() : answer.getAsJsonObject("items").getAsJsonObject(id);
            String mine = given.has("answer") ? given.get("answer").getAsString() : "";
            int points = question.get("score").getAsInt();
            boolean leaf = !question.has("child");
            String isRight = "";
            double earned = -1;
            if (leaf && answer != null && (type == 1 || type == 2)) {
                boolean ok = mine.equals(question.get("answer").getAsString());
                isRight = ok ? "3" : "1";
                earned = ok ? points : 0;
            } else if (leaf && answer != null && answer.has("marks") && answer.getAsJsonObject("marks").has(number)) {
                JsonObject marked = answer.getAsJsonObject("marks").getAsJsonObject(number);
                int color = marked.get("color").getAsInt();
                String markScore = marked.get("score").getAsString();
                earned = !markScore.isEmpty() ? Double.parseDouble(markScore) : color == 3 ? points : color == 2 ? points / 2.0 : 0;
                isRight = String.valueOf(color != 0 ? color : earned >= points ? 3 : earned > 0 ? 2 : 1);
            }
            if (leaf) {
                totalScore += points;
                objective += type == 1 || type == 2 || earned >= 0 ? 1 : 0;
            }
            if (earned >= 0) {
                right += isRight.equals("3") ? 1 : 0;
                score += earned;
            }
            JsonObject item = new JsonObject();
            item.addProperty("question_item_id", question.get("question_item_id").getAsInt());
            item.addProperty("number", number);
            item.addProperty("uuid", "");
            item.addProperty("option", question.get("option").getAsString());
            item.addProperty("answer", question.get("answer").getAsString());
            item.addProperty("my_answer", mine);
            item.addProperty("is_right", isRight);
            item.addProperty("voice_key", given.has("url") ? given.get("url").getAsString() : "");
            item.addProperty("voice_size", given.has("size") ? given.get("size").getAsString() : "");
            item.addProperty("if_evaluate", answer != null && answer.has("if_evaluate") ? answer.get("if_evaluate").getAsString() : "");
            item.addProperty("my_score", earned >= 0 ? num(earned) : "");
            item.addProperty("score", String.valueOf(points));
            item.addProperty("weike", "");
            return item;
        }
    }

    /** A score as text, without ".0" where it is whole. */
    static String num(double value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static Map<String, Object> myAnswers(JsonObject practice, JsonObject exercise) {
        Marks marks = new Marks(practice, exercise);
        Map<Integer, JsonArray> byType = new LinkedHashMap<>();
        for (JsonObject item : marks.items.values()) {
            byType.computeIfAbsent(item.get("type_id").getAsInt(), k -> new JsonArray()).add(item);
        }
        List<Map<String, Object>> questions = new ArrayList<>();
        for (Map.Entry<Integer, JsonArray> group : byType.entrySet()) {
            Map<String, Object> question = new LinkedHashMap<>();
            question.put("type_id", group.getKey());
            question.put("details", group.getValue());
            questions.add(question);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", studentStatus(practice, exercise));
        result.put("size", marks.answer == null ? 0 : marks.answer.get("size").getAsInt());
        result.put("question_count", marks.objective);
        result.put("right_count", marks.right);
        result.put("err_count", marks.answer == null ? 0 : marks.objective - marks.right);
        result.put("is_score", exercise.get("is_score").getAsInt());
        result.put("percentage", String.valueOf(marks.objective == 0 ? 0 : Math.round(marks.right * 100f / marks.objective)));
        result.put("student_score", num(marks.score));
        result.put("score", num(marks.totalScore));
        result.put("question", questions);
        result.put("correct", marks.answer != null && marks.answer.has("correct") ? marks.answer.get("correct") : new JsonArray());
        JsonArray pictures = new JsonArray();
        for (String key : marks.answer == null || !marks.answer.has("pics") ? new String[0] : marks.answer.get("pics").getAsString().split(",")) {
            if (!key.isEmpty()) {
                JsonObject picture = new JsonObject();
                picture.addProperty("original", key);
                picture.addProperty("postil", "");
                pictures.add(picture);
            }
        }
        JsonObject subject = new JsonObject();
        subject.add("answer", pictures);
        result.put("subject", subject);
        return result;
    }

    /**
     * Stores the answers once. After it a voice answer waits for the teacher (1); subjective
     * answers are self-marked in a daily exercise (8), else marked by the teacher (1); objective
     * answers are done (5) when all are right, else to be corrected (4).
     */
    private static Map<String, Object> setAnswer(JsonObject practice, Map<String, String> params) {
        JsonObject exercise = find(practice, params.get("exercise_id"));
        if (exercise == null) {
            return SchoolServer.fail("练习不存在");
        }
        if (exerciseStatus(exercise) != 2) {
            return SchoolServer.fail("练习不在作答时间内");
        }
        if (studentStatus(practice, exercise) != 3) {
            return SchoolServer.fail("已提交，不可重复作答");
        }
        JsonObject items = new JsonObject();
        for (JsonElement e : JsonParser.parseString(params.getOrDefault("answer_data", "[]")).getAsJsonArray()) {
            items.add(e.getAsJsonObject().get("question_item_id").getAsString(), e);
        }
        boolean subject = false;
        for (JsonElement q : exercise.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            boolean answered = items.has(question.get("question_item_id").getAsString());
            if (isObjective(question) && !answered) {
                return SchoolServer.fail("还有客观题未答完");
            }
            subject |= !isObjective(question);
        }
        int type = exercise.get("type").getAsInt();
        if (type != 3 && subject && params.getOrDefault("answer_pic", "").isEmpty()) {
            return SchoolServer.fail("请上传主观题答案");
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("pics", params.getOrDefault("answer_pic", ""));
        answer.addProperty("size", Integer.parseInt(params.getOrDefault("size", "0")));
        practice.getAsJsonObject("answers").add(exercise.get("exercise_id").getAsString(), answer);
        int status;
        if (type == 3) {
            status = 1;
        } else if (subject) {
            status = type == 1 ? 8 : 1;
        } else {
            Marks marks = new Marks(practice, exercise);
            status = marks.right == marks.objective ? 5 : 4;
        }
        answer.addProperty("status", status);
        return SchoolServer.ok(null);
    }
}
