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
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class StandInServer {

    public final JsonObject data;
    /** Billing stand-in: only a test's own call makes the account paid. */
    public boolean paid;
    public String stripeCustomerId = "not available";
    /** Every path asked, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private static final DateTimeFormatter GUIDE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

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
            case "/tv_api/api/live/cat":
                return knownPlaylist(q.get("serverAddress"), q)
                        ? data.getAsJsonArray("live_categories") : new JsonArray();
            case "/tv_api/api/season":
            case "/tv_api/api/episode":
                return knownPlaylist(q.get("srv"), q)
                        ? seasonsOrEpisodes(path.endsWith("season"), q.get("serId"), q.get("seasonId")) : new JsonArray();
            case "/tv_api/api/popcorn":
                return popcorn(q.get("type"));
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

    /** Whether the backend is asked about this playlist server with an Xtream user's "user" and "pass". */
    private boolean knownPlaylist(String server, Map<String, String> q) {
        return baseUrl().equals(server) && xtreamUser(q.get("user"), q.get("pass")) != null;
    }

    /** The Xtream user for these credentials, or null. */
    private JsonObject xtreamUser(String username, String password) {
        for (JsonElement u : data.getAsJsonArray("xtream_users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("username").getAsString().equals(username)
                    && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    private JsonElement playerApi(Map<String, String> q) {
        JsonObject user = xtreamUser(q.get("username"), q.get("password"));
        String action = q.get("action");
        if (action == null) {
            // Xtream panels answer a call without action with user_info plus a server_info object,
            // and their user_info holds more fields, such as password, is_trial and
            // max_connections, with exp_date as a string of epoch seconds; this answer has no
            // server_info and gives only username, auth, status and a numeric exp_date.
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
        if (user == null) return new JsonArray();
        switch (action) {
            case "get_live_categories":
                return data.getAsJsonArray("live_categories");
            case "get_live_streams":
                JsonArray channels = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("live_streams")) {
                    JsonObject channel = c.getAsJsonObject().deepCopy();
                    channel.remove("programmes");
                    if (!q.containsKey("category_id") || channel.get("category_id").getAsString().equals(q.get("category_id"))) {
                        channels.add(channel);
                    }
                }
                return channels;
            case "get_short_epg":
                return shortEpg(q.get("stream_id"), q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 4);
            default:
                return null;
        }
    }

    /**
     * The channel's programmes run in a loop from the epoch on; the listing starts with the one running now.
     * Title and description are Base64, times "yyyy-MM-dd HH:mm:ss" in UTC. A channel's "listings", where set,
     * is how many entries its guide holds.
     */
    private JsonObject shortEpg(String streamId, int limit) {
        JsonArray listings = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("live_streams")) {
            JsonObject channel = c.getAsJsonObject();
            JsonArray programmes = channel.getAsJsonArray("programmes");
            if (!channel.get("stream_id").getAsString().equals(streamId) || programmes.size() == 0) continue;
            if (channel.has("listings")) limit = Math.min(limit, channel.get("listings").getAsInt());
            long loop = 0;
            for (JsonElement p : programmes) loop += p.getAsJsonObject().get("minutes").getAsLong() * 60;
            long now = System.currentTimeMillis() / 1000;
            long start = now - now % loop;
            for (int i = 0; listings.size() < limit; i = (i + 1) % programmes.size()) {
                JsonObject programme = programmes.get(i).getAsJsonObject();
                long stop = start + programme.get("minutes").getAsLong() * 60;
                if (stop > now) {
                    // Xtream panels also give each short EPG listing id, epg_id, lang and
                    // channel_id; these listings hold only title, description, start, end and the
                    // two timestamps.
                    JsonObject listing = new JsonObject();
                    listing.addProperty("title", base64(programme.get("title").getAsString()));
                    listing.addProperty("description", base64(programme.get("description").getAsString()));
                    listing.addProperty("start", GUIDE_TIME.format(Instant.ofEpochSecond(start)));
                    listing.addProperty("end", GUIDE_TIME.format(Instant.ofEpochSecond(stop)));
                    listing.addProperty("start_timestamp", String.valueOf(start));
                    listing.addProperty("stop_timestamp", String.valueOf(stop));
                    listings.add(listing);
                }
                start = stop;
            }
        }
        JsonObject epg = new JsonObject();
        epg.add("epg_listings", listings);
        return epg;
    }

    /**
     * The seasons of a series, or the episodes of one of its seasons (their info as a JSON string);
     * [{"id":6619745}] when there are none.
     */
    private JsonArray seasonsOrEpisodes(boolean seasons, String seriesId, String seasonNumber) {
        JsonArray answer = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("series")) {
            if (!s.getAsJsonObject().get("series_id").getAsString().equals(seriesId)) continue;
            for (JsonElement n : s.getAsJsonObject().getAsJsonArray("seasons")) {
                JsonObject season = n.getAsJsonObject().deepCopy();
                JsonArray episodes = (JsonArray) season.remove("episodes");
                if (seasons) {
                    answer.add(season);
                } else if (season.get("season_number").getAsString().equals(seasonNumber)) {
                    for (JsonElement e : episodes) {
                        JsonObject episode = e.getAsJsonObject().deepCopy();
                        episode.addProperty("info", episode.remove("info").toString());
                        answer.add(episode);
                    }
                }
            }
        }
        if (answer.size() == 0) {
            JsonObject none = new JsonObject();
            if (seasons) none.addProperty("id", 6619745);
            else none.addProperty("id", "6619745");
            answer.add(none);
        }
        return answer;
    }

    /** new: newest added first; alphabet: by title; year: newest year first; genre: one entry (id 661974) a genre. */
    private JsonArray popcorn(String type) {
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement m : data.getAsJsonArray("popcorn")) movies.add(m.getAsJsonObject());
        JsonArray answer = new JsonArray();
        if ("genre".equals(type)) {
            TreeSet<String> genres = new TreeSet<>();
            for (JsonObject movie : movies) genres.addAll(Arrays.asList(movie.get("genres").getAsString().split(", ")));
            for (String genre : genres) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", 661974);
                entry.addProperty("imdb_id", "661974");
                entry.addProperty("title", genre);
                entry.addProperty("genres", genre);
                answer.add(entry);
            }
            return answer;
        }
        String key = "new".equals(type) ? "added" : "alphabet".equals(type) ? "title" : "year".equals(type) ? "year" : null;
        if (key == null) return answer;
        Comparator<JsonObject> order = Comparator.comparing(movie -> movie.get(key).getAsString());
        movies.sort("alphabet".equals(type) ? order : order.reversed());
        for (JsonObject movie : movies) answer.add(movie);
        return answer;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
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
