package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the Spotify Web API, which can't be reached here: an HTTP server on a loopback port
 * that keeps one user's player, Liked Songs and playlists in memory, loaded from stubs/spotify-data.json.
 * It serves only the endpoints that the plug-in calls, in the JSON shapes that spotify-web-api-java reads.
 * Any bearer token is accepted. Start: {@code java -cp <plug-in jar> stubs/SpotifyWebApiStandIn.java PORT}.
 */
public class SpotifyWebApiStandIn {
    private final Map<String, JsonObject> byId = new HashMap<>();
    private final String imageBase;
    /** The user's data as the tests read it back; player holds is_playing, shuffle_state and repeat_state. */
    public final JsonObject data;
    public final JsonObject player;
    /** The track IDs being played, the index of the current one and the context URI, or null for plain tracks. */
    public List<String> playing;
    public int index;
    public String contextUri;

    public SpotifyWebApiStandIn(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of("stubs/spotify-data.json"))).getAsJsonObject();
        for (String list : new String[]{"devices", "artists", "albums", "tracks", "playlists"}) {
            for (JsonElement item : data.getAsJsonArray(list)) {
                byId.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
            }
        }
        player = data.getAsJsonObject("player");
        play(player.get("context_uri").getAsString(), null);
        imageBase = "http://127.0.0.1:" + port + "/images/";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new SpotifyWebApiStandIn(Integer.parseInt(args[0]));
        System.out.println("Spotify Web API stand-in on http://127.0.0.1:" + args[0]);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestMethod() + " " + path;
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String[] ids = query.getOrDefault("ids", "").split(",");
        JsonArray saved = data.getAsJsonArray("saved");
        JsonObject device = activeDevice();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (path.startsWith("/images/")) {
            send(exchange, 200, Files.readAllBytes(Path.of("images/icon-24.png")));
        } else if (auth == null || !auth.matches("Bearer \\S+")) {
            error(exchange, 401, "No token provided");
        } else if (request.equals("GET /v1/me/player")) {
            if (device == null || playing.isEmpty()) {
                send(exchange, 204, null);
                return;
            }
            JsonObject playback = player.deepCopy();
            playback.add("device", device);
            playback.addProperty("currently_playing_type", "track");
            playback.add("item", track(playing.get(index)));
            if (contextUri != null) {
                JsonObject context = new JsonObject();
                context.addProperty("type", contextUri.split(":")[1]);
                context.addProperty("uri", contextUri);
                playback.add("context", context);
            }
            json(exchange, 200, playback);
        } else if (request.equals("GET /v1/me/player/devices")) {
            json(exchange, 200, wrap("devices", data.getAsJsonArray("devices")));
        } else if (request.equals("PUT /v1/me/player") || query.containsKey("device_id")) {
            String id = query.containsKey("device_id") ? query.get("device_id") : body.getAsJsonArray("device_ids").get(0).getAsString();
            if (!byId.containsKey(id) || !byId.get(id).has("volume_percent")) {
                error(exchange, 404, "Device not found");
                return;
            }
            for (JsonElement each : data.getAsJsonArray("devices")) {
                each.getAsJsonObject().addProperty("is_active", each.getAsJsonObject().get("id").getAsString().equals(id));
            }
            if (request.equals("PUT /v1/me/player")) {
                send(exchange, 204, null);
            } else {
                query.remove("device_id");
                playerCommand(exchange, request, query, body);
            }
        } else if (request.startsWith("GET /v1/me/playlists")) {
            JsonArray playlists = new JsonArray();
            for (JsonElement playlist : data.getAsJsonArray("playlists")) {
                playlists.add(playlist(playlist.getAsJsonObject().get("id").getAsString()));
            }
            json(exchange, 200, wrap("items", playlists));
        } else if (path.matches("/v1/playlists/\\w+(/tracks)?")) {
            String id = path.split("/")[3];
            if (!byId.containsKey(id)) {
                error(exchange, 404, "Playlist not found");
                return;
            }
            JsonArray tracks = byId.get(id).getAsJsonArray("tracks");
            if (request.startsWith("GET")) {
                json(exchange, 200, playlist(id));
                return;
            } else if (request.startsWith("POST")) {
                for (String uri : query.get("uris").split(",")) {
                    tracks.add(uri.substring(uri.lastIndexOf(':') + 1));
                }
            } else {
                for (JsonElement track : body.getAsJsonArray("tracks")) {
                    String uri = track.getAsJsonObject().get("uri").getAsString();
                    while (tracks.remove(new JsonPrimitive(uri.substring(uri.lastIndexOf(':') + 1)))) {
                    }
                }
            }
            json(exchange, 200, wrap("snapshot_id", String.valueOf(tracks.hashCode())));
        } else if (request.equals("GET /v1/me/tracks")) {
            JsonArray items = new JsonArray();
            for (JsonElement id : saved) {
                items.add(wrap("track", track(id.getAsString())));
            }
            json(exchange, 200, wrap("items", items));
        } else if (request.equals("GET /v1/me/tracks/contains")) {
            JsonArray contains = new JsonArray();
            for (String id : ids) {
                contains.add(saved.contains(new JsonPrimitive(id)));
            }
            json(exchange, 200, contains);
        } else if (path.equals("/v1/me/tracks")) {
            for (String id : ids) {
                saved.remove(new JsonPrimitive(id));
                if (request.startsWith("PUT")) {
                    saved.add(id);
                }
            }
            send(exchange, 200, null);
        } else {
            playerCommand(exchange, request, query, body);
        }
    }

    /** The player commands, which need an active device. */
    private void playerCommand(HttpExchange exchange, String request, Map<String, String> query, JsonObject body) throws IOException {
        String state = query.getOrDefault("state", "");
        if (activeDevice() == null) {
            error(exchange, 404, "Player command failed: No active device found");
            return;
        }
        switch (request) {
            case "PUT /v1/me/player/play" -> {
                if (body.has("context_uri") || body.has("uris")) {
                    if (!play(body.has("context_uri") ? body.get("context_uri").getAsString() : null, body.getAsJsonArray("uris"))) {
                        error(exchange, 400, "Invalid context uri");
                        return;
                    }
                }
                player.addProperty("is_playing", true);
            }
            case "PUT /v1/me/player/pause" -> player.addProperty("is_playing", false);
            case "POST /v1/me/player/next" -> index = (index + 1) % playing.size();
            case "POST /v1/me/player/previous" -> index = (index + playing.size() - 1) % playing.size();
            case "PUT /v1/me/player/volume" -> {
                int volume = Integer.parseInt(query.get("volume_percent"));
                if (volume < 0 || volume > 100) {
                    error(exchange, 400, "Invalid volume_percent");
                    return;
                }
                activeDevice().addProperty("volume_percent", volume);
            }
            case "PUT /v1/me/player/shuffle" -> player.addProperty("shuffle_state", Boolean.parseBoolean(state));
            case "PUT /v1/me/player/repeat" -> {
                if (!state.matches("track|context|off")) {
                    error(exchange, 400, "Invalid repeat state");
                    return;
                }
                player.addProperty("repeat_state", state);
            }
            default -> {
                error(exchange, 404, "Service not found");
                return;
            }
        }
        send(exchange, 204, null);
    }

    /** Plays a playlist, album or artist URI, or else the given track URIs; false when there is nothing to play. */
    private boolean play(String uri, JsonArray uris) {
        List<String> tracks = new ArrayList<>();
        if (uri != null) {
            String[] parts = uri.split(":");
            if (parts.length == 3 && parts[1].equals("playlist") && byId.containsKey(parts[2])) {
                byId.get(parts[2]).getAsJsonArray("tracks").forEach(id -> tracks.add(id.getAsString()));
            }
            for (JsonElement track : data.getAsJsonArray("tracks")) {
                JsonObject each = track.getAsJsonObject();
                if (parts.length == 3 && (parts[1].equals("album") && each.get("album").getAsString().equals(parts[2])
                        || parts[1].equals("artist") && each.getAsJsonArray("artists").toString().contains('"' + parts[2] + '"'))) {
                    tracks.add(each.get("id").getAsString());
                }
            }
        } else {
            uris.forEach(each -> tracks.add(each.getAsString().substring(each.getAsString().lastIndexOf(':') + 1)));
            tracks.removeIf(id -> !byId.containsKey(id));
        }
        if (tracks.isEmpty()) {
            return false;
        }
        playing = tracks;
        index = 0;
        contextUri = uri;
        return true;
    }

    private JsonObject activeDevice() {
        for (JsonElement device : data.getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("is_active").getAsBoolean()) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    /** An artist, album or track of the data in the Web API's shape, with its URI and, for an album, its image. */
    private JsonObject item(String type, String id) {
        JsonObject item = byId.get(id).deepCopy();
        item.addProperty("type", type);
        item.addProperty("uri", "spotify:" + type + ":" + id);
        item.add("external_urls", wrap("spotify", "https://open.spotify.com/" + type + "/" + id));
        item.add("images", images(id));
        return item;
    }

    private JsonObject track(String id) {
        JsonObject track = item("track", id);
        track.add("album", item("album", track.get("album").getAsString()));
        JsonArray artists = new JsonArray();
        track.getAsJsonArray("artists").forEach(artist -> artists.add(item("artist", artist.getAsString())));
        track.add("artists", artists);
        return track;
    }

    private JsonObject playlist(String id) {
        JsonObject playlist = item("playlist", id);
        JsonArray items = new JsonArray();
        playlist.getAsJsonArray("tracks").forEach(track -> items.add(wrap("track", track(track.getAsString()))));
        playlist.add("tracks", wrap("items", items));
        return playlist;
    }

    private JsonArray images(String id) {
        JsonArray images = new JsonArray();
        images.add(wrap("url", imageBase + id + ".png"));
        return images;
    }

    private static JsonObject wrap(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, value instanceof JsonElement element ? element : new JsonPrimitive(value.toString()));
        return object;
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        json(exchange, status, wrap("error", error));
    }

    private static void json(HttpExchange exchange, int status, JsonElement json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
