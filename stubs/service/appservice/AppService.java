/*
 * Stand-in for the app service behind Globals.strURL and Globals.url_gcm, for the tests and the start:
 * a small HTTP server on 127.0.0.1 that answers GET .../app_link/<list>/<app id> from its data file
 * (apps.json beside this folder; "{service}" there stands for the server's own address) and
 * takes POST .../Gstore/apps with app_id and device_token.
 */
package appservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppService {

    public static final File DATA_FILE = new File("stubs/service/apps.json");

    private final HttpServer server;
    private final JSONObject apps;
    private final List<String> deviceTokens = new CopyOnWriteArrayList<>();

    public AppService() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String data = new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8);
        apps = new JSONObject(data.replace("{service}", baseUrl()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that Globals.strURL points at; Globals.url_gcm is this plus "Gstore/apps". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service/";
    }

    /** The device tokens that were taken, in order. */
    public List<String> deviceTokens() {
        return deviceTokens;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/Gstore/apps")) {
                reply = takeToken(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                reply = appList(path);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject takeToken(String form) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String appId = fields.get("app_id");
        String token = fields.get("device_token");
        boolean taken = appId != null && !appId.isEmpty() && token != null && !token.isEmpty();
        if (taken) {
            deviceTokens.add(token);
        }
        return new JSONObject().put("status", taken);
    }

    private JSONObject appList(String path) throws JSONException {
        int at = path.indexOf("/app_link/");
        String[] listAndApp = at < 0 ? new String[0] : path.substring(at + "/app_link/".length()).split("/");
        JSONObject app = listAndApp.length == 2 ? apps.optJSONObject(listAndApp[1]) : null;
        JSONArray list = app == null ? null : app.getJSONObject("lists").optJSONArray(listAndApp[0]);
        if (list == null) {
            return new JSONObject().put("status", false);
        }
        return new JSONObject().put("status", true)
                .put("privacy_link", app.getString("privacy_link"))
                .put("ac_link", app.getString("ac_link"))
                .put("data", list);
    }
}
