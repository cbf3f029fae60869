/*
 * Part of the replacement school server: the signed-in student.
 */
package schoolserver;

class UserApi {

    static void register(SchoolServer server) {
        // Sign-in is not rebuilt: it answers the seed's student.
        server.on("user/login", params -> SchoolServer.ok(server.data.get("user")));
    }
}
