/*
 * Stand-in for the two outside servers the app talks to, for tests and the start example only:
 * the app's backend under /tv_api/ and an Xtream-style playlist server under /player_api.php.
 * Every answer is computed from standin-data.json (beside this file) and the request.
 * api/auth/check is a sign-in stand-in (any device is known); api/auth/subs is a billing stand-in:
 * it answers unpaid unless a test's own call sets {@link #paid}.
 */
package com.quadetra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    public final JsonObject data;
    /** Billing stand-in: only a test's own call makes the account paid. */
    public boolean paid;
    public String stripeCustomerId = "not available";
    /** Every path asked, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public StandInServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/com/quadetra/standin/standin-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                JsonElement answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
                byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The playlist server's address, as the backend hands it out (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What AppEndpoint.serverApi points at. */
    public String apiUrl() {
        return baseUrl() + "/tv_api/";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private JsonElement answer(String path, Map<String, String> q) {
        switch (path) {
            case "/tv_api/api/":
                return data.getAsJsonArray("settings");
            case "/tv_api/api/auth/check":
                return empty(q.get("mac")) ? new JsonArray() : list(data.getAsJsonObject("device"));
            case "/tv_api/api/auth/subs":
                return subscription(q.get("client"));
            case "/tv_api/api/auth/playlist":
                return playlist(q.get("userId"));
            case "/tv_api/api/auth/update/":
                JsonObject update = new JsonObject();
                update.add("version_number", data.get("latest_version"));
                return list(update);
            case "/tv_api/api/auth/heartbeat":
                JsonObject beat = new JsonObject();
                beat.addProperty("mac", q.get("mac"));
                beat.addProperty("seen", System.currentTimeMillis() / 1000);
                return list(beat);
            case "/tv_api/api/auth/message":
                JsonArray messages = new JsonArray();
                for (JsonElement m : data.getAsJsonArray("messages")) {
                    String to = m.getAsJsonObject().get("mac").getAsString();
                    if (to.equals("*") || to.equalsIgnoreCase(q.get("mac"))) {
                        JsonObject message = new JsonObject();
                        message.add("message", m.getAsJsonObject().get("message"));
                        messages.add(message);
                    }
                }
                return messages;
            case "/player_api.php":
                return playerApi(q);
            default:
                return null;
        }
    }

    private JsonElement subscription(String client) {
        JsonObject device = data.getAsJsonObject("device");
        if (client == null || !client.equals(device.get("client_crm").getAsString())) return new JsonArray();
        JsonObject account = data.getAsJsonObject("account");
        JsonObject subs = new JsonObject();
        subs.add("id", account.get("client_crm"));
        for (String key : new String[]{"nick_name", "nick_last", "email_address", "start_date", "end_date",
                "subscryption_name", "device_ip", "stripe_subscription_id", "demo"}) {
            subs.add(key, account.get(key));
        }
        subs.add("user_name", device.get("client_user"));
        subs.add("user_pass", device.get("client_pass"));
        subs.add("otp_code", device.get("client_otp"));
        subs.add("otp_activated", device.get("client_otp_active"));
        subs.addProperty("active_account", paid);
        subs.addProperty("enable_popcorn", paid);
        subs.addProperty("stripe_customer_id", stripeCustomerId);
        return list(subs);
    }

    private JsonElement playlist(String userId) {
        JsonArray found = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("playlists")) {
            JsonObject playlist = p.getAsJsonObject();
            if (playlist.get("user_id").getAsString().equals(userId)) {
                JsonObject answer = new JsonObject();
                answer.add("id", playlist.get("id"));
                answer.add("xuser", playlist.get("xuser"));
                answer.add("xpass", playlist.get("xpass"));
                answer.addProperty("xserver", baseUrl());
                found.add(answer);
            }
        }
        return found;
    }

    /** The Xtream user for these credentials, or null. */
    private JsonObject xtreamUser(Map<String, String> q) {
        for (JsonElement u : data.getAsJsonArray("xtream_users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("username").getAsString().equals(q.get("username"))
                    && user.get("password").getAsString().equals(q.get("password"))) {
                return user;
            }
        }
        return null;
    }

    private JsonElement playerApi(Map<String, String> q) {
        JsonObject user = xtreamUser(q);
        String action = q.get("action");
        if (action == null) {
            JsonObject userInfo = new JsonObject();
            if (user == null) {
                userInfo.addProperty("auth", 0);
            } else {
                long expires = LocalDate.parse(user.get("exp_date").getAsString()).atStartOfDay()
                        .toEpochSecond(ZoneOffset.UTC);
                userInfo.addProperty("username", q.get("username"));
                userInfo.addProperty("auth", 1);
                userInfo.addProperty("status", expires > System.currentTimeMillis() / 1000 ? "Active" : "Expired");
                userInfo.addProperty("exp_date", expires);
            }
            JsonObject info = new JsonObject();
            info.add("user_info", userInfo);
            return info;
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static JsonArray list(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }
}
