/*
 * Answers the Spotify Web API endpoints that the plug-in calls from one JSON document kept in
 * memory, changing the player, saved tracks and playlists in place. Unlike Spotify, it returns all
 * saved tracks and all playlists in one page, ignoring limit and offset.
 */
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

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
            data.getAsJsonArray(list).forEach(item -> byId.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject()));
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
        if (path.startsWith("/images/")) {
            // Every image path returns the same file, whatever ID it names.
            send(exchange, 200, Files.readAllBytes(Path.of("images/icon-24.png")));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], StandardCharsets.UTF_8));
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonElement answer;
        int status = 200;
        try {
            // Only the header's form is checked, so any token passes, whereas Spotify answers an
            // invalid or expired token with 401.
            if (auth == null || !auth.matches("Bearer \\S+")) {
                throw new Failure(401, "No token provided");
            }
            answer = answer(exchange.getRequestMethod() + " " + path, query, body);
        } catch (Failure failure) {
            status = failure.status;
            answer = wrap("error", wrap("message", failure.getMessage()));
            answer.getAsJsonObject().getAsJsonObject("error").addProperty("status", status);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, answer == null ? 204 : status, answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The answer to one request, or null for none. */
    private JsonElement answer(String request, Map<String, String> query, JsonObject body) {
        JsonArray saved = data.getAsJsonArray("saved");
        JsonArray answer = new JsonArray();
        String id = request.replaceAll(".*/v1/playlists/(\\w+).*", "$1");
        if (request.equals("GET /v1/me/tracks/contains")) {
            Arrays.stream(query.get("ids").split(",")).forEach(track -> answer.add(saved.contains(new JsonPrimitive(track))));
            return answer;
        } else if (request.equals("GET /v1/me/tracks")) {
            saved.forEach(track -> answer.add(wrap("track", track(track.getAsString()))));
            return wrap("items", answer);
        } else if (request.endsWith(" /v1/me/tracks")) {
            for (String track : query.get("ids").split(",")) {
                saved.remove(new JsonPrimitive(track));
                if (request.startsWith("PUT")) {
                    saved.add(track);
                }
            }
            return null;
        } else if (request.equals("GET /v1/me/playlists")) {
            data.getAsJsonArray("playlists").forEach(playlist -> answer.add(playlist(playlist.getAsJsonObject().get("id").getAsString())));
            return wrap("items", answer);
        } else if (request.contains("/v1/playlists/")) {
            if (!byId.containsKey(id) || !byId.get(id).has("tracks")) {
                throw new Failure(404, "Playlist not found");
            } else if (request.startsWith("GET")) {
                return playlist(id);
            }
            JsonArray tracks = byId.get(id).getAsJsonArray("tracks");
            if (request.startsWith("POST")) {
                // The URIs are read only from the query string; Spotify also accepts them as a
                // uris array in the JSON body, which this ignores.
                Arrays.stream(query.get("uris").split(",")).forEach(uri -> tracks.add(id(uri)));
            } else {
                body.getAsJsonArray("tracks").forEach(track -> tracks.asList().removeIf(
                        each -> each.getAsString().equals(id(track.getAsJsonObject().get("uri").getAsString()))));
            }
            return wrap("snapshot_id", String.valueOf(tracks.hashCode()));
        } else if (request.equals("GET /v1/me/player/devices")) {
            return wrap("devices", data.getAsJsonArray("devices"));
        }
        String deviceId = request.equals("PUT /v1/me/player") ? body.getAsJsonArray("device_ids").get(0).getAsString() : query.get("device_id");
        if (deviceId != null && !(byId.containsKey(deviceId) && byId.get(deviceId).has("volume_percent"))) {
            throw new Failure(404, "Device not found");
        }
        JsonObject device = null;
        for (JsonElement each : data.getAsJsonArray("devices")) {
            if (deviceId != null) {
                each.getAsJsonObject().addProperty("is_active", each.getAsJsonObject().get("id").getAsString().equals(deviceId));
            }
            device = each.getAsJsonObject().get("is_active").getAsBoolean() ? each.getAsJsonObject() : device;
        }
        if (device == null) {
            if (request.equals("GET /v1/me/player")) {
                return null;
            }
            throw new Failure(404, "Player command failed: No active device found");
        }
        String state = query.getOrDefault("state", "");
        switch (request) {
            case "GET /v1/me/player" -> {
                JsonObject playback = player.deepCopy();
                playback.add("device", device);
                playback.addProperty("currently_playing_type", "track");
                playback.add("item", track(playing.get(index)));
                if (contextUri != null) {
                    playback.add("context", wrap("uri", contextUri));
                    playback.getAsJsonObject("context").addProperty("type", contextUri.split(":")[1]);
                }
                return playback;
            }
            case "PUT /v1/me/player/play" -> {
                if ((body.has("context_uri") || body.has("uris"))
                        && !play(body.has("context_uri") ? body.get("context_uri").getAsString() : null, body.getAsJsonArray("uris"))) {
                    throw new Failure(400, "Invalid context uri");
                }
                player.addProperty("is_playing", true);
            }
            case "PUT /v1/me/player/pause" -> player.addProperty("is_playing", false);
            case "POST /v1/me/player/next" -> index = (index + 1) % playing.size();
            case "POST /v1/me/player/previous" -> index = (index + playing.size() - 1) % playing.size();
            case "PUT /v1/me/player/volume" -> {
                int volume = Integer.parseInt(query.get("volume_percent"));
                if (volume < 0 || volume > 100) {
                    throw new Failure(400, "Invalid volume_percent");
                }
                device.addProperty("volume_percent", volume);
            }
            case "PUT /v1/me/player/shuffle" -> player.addProperty("shuffle_state", Boolean.parseBoolean(state));
            case "PUT /v1/me/player/repeat" -> {
                if (!state.matches("track|context|off")) {
                    throw new Failure(400, "Invalid repeat state");
                }
                player.addProperty("repeat_state", state);
            }
            case "PUT /v1/me/player" -> {
            }
            default -> throw new Failure(404, "Service not found");
        }
        return null;
    }

    /** An error answer of the Web API. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Plays a playlist, album or artist URI, or else the given track URIs; false when there is nothing to play. */
    private boolean play(String uri, JsonArray uris) {
        List<String> tracks = new ArrayList<>();
        if (uri == null) {
            uris.forEach(each -> tracks.add(id(each.getAsString())));
            tracks.removeIf(track -> !byId.containsKey(track));
        } else if (uri.startsWith("spotify:playlist:") && byId.containsKey(id(uri))) {
            byId.get(id(uri)).getAsJsonArray("tracks").forEach(track -> tracks.add(track.getAsString()));
        } else if (uri.matches("spotify:(album|artist):\\w+")) {
            // a track names its album and artists by their IDs
            data.getAsJsonArray("tracks").forEach(track -> {
                if (track.toString().contains('"' + id(uri) + '"')) {
                    tracks.add(track.getAsJsonObject().get("id").getAsString());
                }
            });
        }
        if (tracks.isEmpty()) {
            return false;
        }
        playing = tracks;
        index = 0;
        contextUri = uri;
        return true;
    }

    private static String id(String uri) {
        return uri.substring(uri.lastIndexOf(':') + 1);
    }

    /** An artist, album, track or playlist of the data in the Web API's shape, with its URI, web address and image. */
    private JsonObject item(String type, String id) {
        JsonObject item = byId.get(id).deepCopy();
        item.addProperty("type", type);
        item.addProperty("uri", "spotify:" + type + ":" + id);
        item.add("external_urls", wrap("spotify", "https://open.spotify.com/" + type + "/" + id));
        item.add("images", new JsonArray());
        item.getAsJsonArray("images").add(wrap("url", imageBase + id + ".png"));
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

    private static JsonObject wrap(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, value instanceof JsonElement element ? element : new JsonPrimitive(value.toString()));
        return object;
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
