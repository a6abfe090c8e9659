/*
 * Stand-in for an IPTV panel's player_api.php, a server that can't be had here. It answers from
 * the catalogue file (stubs/catalogue.json), computing each answer from that data: the login
 * check, the lists of an action filtered by category_id, and get_series_info by series_id.
 */
package panel;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PanelStub {
    private final JSONObject catalogue;
    private final HttpServer server;

    /** Starts the stand-in on a free loopback port. */
    public PanelStub(String catalogueFile) throws Exception {
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(catalogueFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/player_api.php", exchange -> {
            byte[] body;
            try {
                body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    /** The address to save as "url", with no trailing "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private String answer(Map<String, String> q) throws JSONException {
        JSONObject user = new JSONObject(catalogue.getJSONObject("user_info").toString());
        boolean auth = user.getString("username").equals(q.get("username"))
                && user.getString("password").equals(q.get("password"));
        String action = q.get("action");
        if (!auth || action == null) {
            // A successful login here gives only user_info, with auth set to 1, while a real
            // panel's player_api.php also sends a server_info object next to it.
            return new JSONObject().put("user_info", auth ? user.put("auth", 1) : new JSONObject().put("auth", 0)).toString();
        }
        if (action.equals("get_series_info")) {
            JSONObject info = catalogue.getJSONObject("series_info").optJSONObject(q.get("series_id"));
            return info == null ? "[]" : info.toString();
        }
        // get_live_categories -> "live_categories", get_vod_streams -> "vod_streams", get_series -> "series"
        JSONArray all = catalogue.optJSONArray(action.replaceFirst("^get_", ""));
        JSONArray found = new JSONArray();
        String categoryId = q.get("category_id");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (categoryId == null || categoryId.equals(row.optString("category_id"))) found.put(row);
        }
        return found.toString();
    }
}
