/*
 * Part of the replacement school server: the signed-in student and the student's menu.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class UserApi {

    static void register(SchoolServer server) {
        // Sign-in is not rebuilt: it answers the seed's student.
        server.on("user/login", params -> SchoolServer.ok(server.data.get("user")));
        // Each study of the menu comes with the student's courses.
        server.on("user/student_menu", params -> {
            JsonObject menu = server.data.getAsJsonObject("menu").deepCopy();
            JsonArray courses = new JsonArray();
            for (JsonElement course : server.data.getAsJsonArray("courses")) {
                JsonObject entity = new JsonObject();
                entity.add("course_id", course.getAsJsonObject().get("id"));
                entity.add("course_name", course.getAsJsonObject().get("name"));
                courses.add(entity);
            }
            JsonArray studies = new JsonArray();
            for (JsonElement name : menu.getAsJsonArray("studies")) {
                JsonObject study = new JsonObject();
                study.add("name", name);
                study.add("course", courses);
                studies.add(study);
            }
            menu.add("studies", studies);
            return SchoolServer.ok(menu);
        });
    }
}
