/*
 * Part of the replacement school server: the practice's answer sheet and self-marking. Attachments
 * recorded with attachment/add_batch are kept in the practice's "attachments"; a correction keeps
 * its pictures (which must be recorded attachments) with the student's answers and finishes them
 * (4 -> 5); self-marking keeps the marks by question number and leaves the answers done (5) when
 * every question is right, else to be corrected (4).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

class MarkingApi {

    static void register(SchoolServer server) {
        JsonObject practice = server.data.getAsJsonObject("practice");
        practice.add("attachments", new JsonArray());
        server.on("attachment/add_batch", params -> addBatch(server, practice, params));
        server.on("exercise_new/correct", params -> correct(practice, params));
        server.on("exercise_new/marking_myself", params -> markMyself(practice, params));
    }

    private static Map<String, Object> addBatch(SchoolServer server, JsonObject practice, Map<String, String> params) {
        JsonElement batch = JsonParser.parseString(params.getOrDefault("attachment", ""));
        if (!batch.isJsonObject() || batch.getAsJsonObject().getAsJsonArray("attachment").size() == 0) {
            return SchoolServer.fail("没有附件");
        }
        JsonArray attachments = batch.getAsJsonObject().getAsJsonArray("attachment");
        for (JsonElement e : attachments) {
            if (server.file(e.getAsJsonObject().get("attach").getAsString()) == null) {
                return SchoolServer.fail("附件不存在");
            }
        }
        for (JsonElement e : attachments) {
            JsonObject attachment = e.getAsJsonObject();
            attachment.addProperty("hash", params.getOrDefault("hash", ""));
            attachment.addProperty("oss_id", params.getOrDefault("oss_id", ""));
            attachment.addProperty("status", params.getOrDefault("status", ""));
            practice.getAsJsonArray("attachments").add(attachment);
        }
        return SchoolServer.ok(null);
    }

    /** The student's answers to the exercise in the given state, or null. */
    private static JsonObject answers(JsonObject practice, String exerciseId, int status) {
        JsonObject exercise = PracticeApi.find(practice, exerciseId);
        if (exercise == null || PracticeApi.studentStatus(practice, exercise) != status) {
            return null;
        }
        return practice.getAsJsonObject("answers").getAsJsonObject(exerciseId);
    }

    private static Map<String, Object> correct(JsonObject practice, Map<String, String> params) {
        JsonObject answer = answers(practice, params.get("exercise_id"), 4);
        if (answer == null) {
            return SchoolServer.fail("当前不可订正");
        }
        String pictures = params.getOrDefault("answer_pic", "");
        if (pictures.isEmpty()) {
            return SchoolServer.fail("请上传订正图片");
        }
        JsonArray correct = new JsonArray();
        for (String key : pictures.split(",")) {
            boolean recorded = false;
            for (JsonElement e : practice.getAsJsonArray("attachments")) {
                recorded |= e.getAsJsonObject().get("attach").getAsString().equals(key);
            }
            if (!recorded) {
                return SchoolServer.fail("附件不存在");
            }
            correct.add(key);
        }
        answer.add("correct", correct);
        answer.addProperty("status", 5);
        return SchoolServer.ok(null);
    }

    private static Map<String, Object> markMyself(JsonObject practice, Map<String, String> params) {
        JsonObject answer = answers(practice, params.get("exercise_id"), 8);
        if (answer == null) {
            return SchoolServer.fail("当前不可自批");
        }
        JsonObject exercise = PracticeApi.find(practice, params.get("exercise_id"));
        Map<String, Integer> subjective = new LinkedHashMap<>();
        for (JsonElement e : exercise.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject();
            if (!PracticeApi.isObjective(question)) {
                for (JsonElement leaf : question.has("child") ? question.getAsJsonArray("child") : single(question)) {
                    subjective.put(leaf.getAsJsonObject().get("number").getAsString(), leaf.getAsJsonObject().get("score").getAsInt());
                }
            }
        }
        JsonObject marks = new JsonObject();
        for (JsonElement e : JsonParser.parseString(params.getOrDefault("error_data", "[]")).getAsJsonArray()) {
            JsonObject mark = e.getAsJsonObject();
            String number = mark.get("number").getAsString();
            int color = mark.get("color").getAsInt();
            String score = mark.has("score") ? mark.get("score").getAsString() : "";
            if (!subjective.containsKey(number) || color < 0 || color > 3) {
                return SchoolServer.fail("批阅数据有误");
            }
            if (!score.isEmpty() && (Double.parseDouble(score) < 0 || Double.parseDouble(score) > subjective.get(number))) {
                return SchoolServer.fail("分值超出范围");
            }
            if (color != 0 || !score.isEmpty()) {
                mark.addProperty("score", score);
                marks.add(number, mark);
            }
        }
        if (marks.size() != subjective.size()) {
            return SchoolServer.fail("主观题尚未批完");
        }
        answer.add("marks", marks);
        PracticeApi.Marks marked = new PracticeApi.Marks(practice, exercise);
        answer.addProperty("status", marked.right == marked.objective ? 5 : 4);
        return SchoolServer.ok(null);
    }

    private static JsonArray single(JsonObject question) {
        JsonArray one = new JsonArray();
        one.add(question);
        return one;
    }
}
