// Stand-in for the school's server (not to be had here): answers the routes the app calls, from
// the users and classes in stubs/server/school-data.json, on 127.0.0.1 at the port of the
// "school.server" setting, and keeps what it receives in `received` for tests to read back.
package school;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolServer {
    /** One line a request the server acted on, e.g. "token 1 abc", "numbers ana key-101", "attendance 101 850123 1". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject data;
    private final HttpServer server;

    public static SchoolServer start() throws IOException {
        return new SchoolServer(URI.create(System.getProperty("school.server")).getPort());
    }

    public SchoolServer(int port) throws IOException {
        try (FileReader reader = new FileReader("stubs/server/school-data.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/school/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /school/json/{route}/{appId}/{id}, or /school/setup/disableUser/{route} with a form
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        boolean json = path[2].equals("json");
        String route = json ? path[3] : path[path.length - 1];
        String appId = json && path.length > 4 ? path[4] : form.get("appId");
        String id = json && path.length > 5 ? path[5] : form.get("app_user_id"); // the token, for getAndroidRegId
        JsonObject user = findUser(id, exchange.getRequestHeaders().getFirst("publicKey"));
        JsonObject answer = new JsonObject();
        if (!data.get("appId").getAsString().equals(appId)) {
            answer.addProperty("message", "Unknown school");
        } else if (route.equals("getAndroidRegId")) {
            received.add("token " + appId + " " + id);
            answer.addProperty("status", true);
        } else if (route.equals("getStudentMobileNumber")) {
            for (JsonElement each : data.getAsJsonArray("users")) {
                JsonObject known = each.getAsJsonObject();
                if (known.get("userName").getAsString().equals(form.get("userName"))) {
                    received.add("numbers " + form.get("userName") + " " + exchange.getRequestHeaders().getFirst("publicKey"));
                    JsonObject numbers = new JsonObject();
                    for (String key : new String[]{"mobile_number", "father_mobile_number", "mother_mobile_number"}) {
                        if (known.has(key)) numbers.add(key, known.get(key));
                    }
                    answer.addProperty("status", true);
                    answer.add("data", numbers);
                }
            }
            if (!answer.has("status")) answer.addProperty("message", "No student was found with this user name");
        } else if (user == null) {
            answer.addProperty("message", "Unknown user or key");
        } else if (route.equals("notificationSeen")) {
            received.add("seen " + id);
            answer.addProperty("status", true);
        } else if (route.equals("getOnlineClasses")) {
            answer.addProperty("status", true);
            answer.add("data", user.getAsJsonArray("classes"));
        } else if (route.equals("onlineClassAttendance")) {
            for (JsonElement onlineClass : user.getAsJsonArray("classes")) {
                if (onlineClass.getAsJsonObject().get("meeting_id").getAsString().equals(form.get("meeting_id"))) {
                    received.add("attendance " + id + " " + form.get("meeting_id") + " " + form.get("is_online_class_attendance"));
                    answer.addProperty("status", true);
                }
            }
            if (!answer.has("status")) answer.addProperty("message", "No such class for this student");
        }
        if (!answer.has("status")) answer.addProperty("status", false);
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject findUser(String appUserId, String publicKey) {
        for (JsonElement each : data.getAsJsonArray("users")) {
            JsonObject user = each.getAsJsonObject();
            if (user.get("app_user_id").getAsString().equals(appUserId) && user.get("publicKey").getAsString().equals(publicKey)) {
                return user;
            }
        }
        return null;
    }
}
