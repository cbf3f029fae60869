/*
 * Part of the replacement school server: the exercises assigned to a class, their details for one
 * student, and their questions with that student's answers.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ExerciseApi {

    static final int PAGE_SIZE = 10;

    static void register(SchoolServer server) {
        // status 0: all, 1: not handed in (student status 1), 2: handed in.
        server.on("exercise/list", params -> {
            String student = params.get("student_id");
            int status = Integer.parseInt(params.getOrDefault("status", "0"));
            int page = Integer.parseInt(params.getOrDefault("page", "1"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : server.data.getAsJsonArray("exercises")) {
                JsonObject exercise = e.getAsJsonObject();
                int studentStatus = studentOf(exercise, student).get("status_student").getAsInt();
                if (exercise.get("class_id").getAsString().equals(params.get("class_id"))
                        && (status == 0 || (status == 1) == (studentStatus == 1))) {
                    found.add(exercise);
                }
            }
            if (found.isEmpty()) {
                return SchoolServer.noData("暂无练习");
            }
            found.sort(Comparator.comparingLong((JsonObject x) -> x.get("created").getAsLong()).reversed());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonObject exercise : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE),
                    Math.min(found.size(), page * PAGE_SIZE))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("exercise_id", exercise.get("exercise_id").getAsString());
                row.put("course_name", named(server, "courses", exercise.get("course_id")).get("name"));
                row.put("teacher_name", named(server, "teachers", exercise.get("teacher_id")).get("name"));
                row.put("content", exercise.get("content"));
                row.put("end_time", exercise.get("end_time"));
                row.put("status_student", studentOf(exercise, student).get("status_student"));
                rows.add(row);
            }
            Map<String, Object> pagenation = new LinkedHashMap<>();
            pagenation.put("page", page);
            pagenation.put("total", found.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", rows);
            data.put("pagenation", pagenation);
            return SchoolServer.ok(data);
        });
        server.on("exercise/info", params -> {
            JsonObject exercise = find(server, params.get("exercise_id"));
            if (exercise == null) {
                return SchoolServer.fail("没有该练习");
            }
            JsonObject info = exercise.deepCopy();
            info.remove("questions");
            info.remove("students");
            JsonObject teacher = named(server, "teachers", exercise.get("teacher_id"));
            info.add("teacher_name", teacher.get("name"));
            info.add("avatar", teacher.get("avatar"));
            info.addProperty("sex", teacher.has("sex") ? teacher.get("sex").getAsInt() : 0);
            // The request names no student: it is the signed-in one.
            JsonObject mine = studentOf(exercise, String.valueOf(server.data.getAsJsonObject("user")
                    .getAsJsonObject("details").get("student_id")));
            info.add("status_student", mine.get("status_student"));
            info.add("answer", mine.has("answer") ? mine.get("answer") : new JsonArray());
            return SchoolServer.ok(info);
        });
        server.on("exercise/subject_list", params -> {
            JsonObject exercise = find(server, params.get("exercise_id"));
            if (exercise == null) {
                return SchoolServer.fail("没有该练习");
            }
            if (!exercise.has("questions") || exercise.getAsJsonArray("questions").size() == 0) {
                return SchoolServer.noData("暂无题目");
            }
            JsonObject student = studentOf(exercise, params.get("student_id"));
            JsonObject answers = student.has("answers") ? student.getAsJsonObject("answers") : new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement e : exercise.getAsJsonArray("questions")) {
                JsonObject question = e.getAsJsonObject().deepCopy();
                JsonElement answer = answers.get(question.get("number").getAsString());
                question.addProperty("answer", answer == null ? "" : answer.getAsString());
                list.add(question);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("stem", exercise.has("stem") ? exercise.get("stem").getAsString() : "");
            data.put("list", list);
            return SchoolServer.ok(data);
        });
    }

    private static JsonObject find(SchoolServer server, String exerciseId) {
        return SchoolServer.find(server.data.getAsJsonArray("exercises"), "exercise_id", exerciseId);
    }

    private static JsonObject named(SchoolServer server, String key, JsonElement id) {
        for (JsonElement e : server.data.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The student's state in an exercise; one who has done nothing yet has status 1. */
    private static JsonObject studentOf(JsonObject exercise, String studentId) {
        JsonObject students = exercise.getAsJsonObject("students");
        if (students != null && students.has(studentId)) {
            return students.getAsJsonObject(studentId);
        }
        JsonObject none = new JsonObject();
        none.addProperty("status_student", 1);
        return none;
    }
}
