/*
 * Connects to Touch Portal over a local socket, pairs, then turns each incoming action message
 * into Spotify Web API calls and sends playback states and choice lists back as JSON lines. main
 * builds the SpotifyApi from a properties file and reads lines until the stream ends or onMessage
 * returns false, while a single-thread scheduler calls refresh every five seconds. onMessage and
 * refresh are synchronized on the plug-in, so the reader thread and the timer take turns on the
 * shared sent and imageUrls maps and on volumeBeforeMute. Every action ends with a refresh, and
 * send drops a state or choice update whose value equals the last one sent for that ID.
 */
package com.github.PriraTor.TouchPortal.Spotify;

import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPluginConstants.BaseCategory.Actions;
import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPluginConstants.BaseCategory.Events;
import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPluginConstants.BaseCategory.States;
import com.google.gson.*;
import se.michaelthelin.spotify.SpotifyApi;
import se.michaelthelin.spotify.model_objects.miscellaneous.CurrentlyPlayingContext;
import se.michaelthelin.spotify.model_objects.miscellaneous.Device;
import se.michaelthelin.spotify.model_objects.specification.*;

import java.io.*;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The plug-in's process: pairs with Touch Portal, runs the actions of the category "Spotify" as
 * Spotify Web API calls and sends the current playback back as states and choice lists.
 */
public class TouchPortalSpotifyPlugin {
    /** Touch Portal's plug-in port on this machine. */
    public static final int TOUCH_PORTAL_PORT = 12136;
    /** How often the states and choice lists are read again, in milliseconds. */
    private static final long REFRESH_PERIOD = 5000;

    private final SpotifyApi spotifyApi;
    /**
     * Created in main with autoflush on, so each println goes out at once as one message line.
     */
    private final PrintWriter touchPortal;
    /** The last value sent for each state and choice list ID, so that only changes are sent. */
    private final Map<String, JsonElement> sent = new HashMap<>();
    /** The image URL behind each image state's last value. */
    private final Map<String, String> imageUrls = new HashMap<>();
    /**
     * The volume that Unmute restores; it stays at the Set Volume action's default until a Mute at
     * a volume above zero records the real one.
     */
    private int volumeBeforeMute = Integer.parseInt(Actions.PlayerSetVolume.Volume.DEFAULT_VALUE);

    TouchPortalSpotifyPlugin(SpotifyApi spotifyApi, PrintWriter touchPortal) {
        this.spotifyApi = spotifyApi;
        this.touchPortal = touchPortal;
    }

    /** Runs one action with its data values, by data ID. */
    private void runAction(String actionId, Map<String, String> data) throws Exception {
        // Choices are compared with fixed strings: an unknown value throws
        // IllegalArgumentException, and a missing data entry gives null, on which a switch throws
        // NullPointerException; onMessage logs both.
        switch (actionId) {
            case Actions.PlayerPlayPause.ID -> {
                switch (data.get(Actions.PlayerPlayPause.PlayPauseActions.ID)) {
                    case "Play" -> play();
                    case "Pause" -> spotifyApi.pauseUsersPlayback().build().execute();
                    case "Toggle" -> {
                        CurrentlyPlayingContext playback = playback();
                        // With nothing playing, playback() gives null, so Toggle starts playback
                        // instead of failing.
                        if (playback != null && playback.getIs_playing()) {
                            spotifyApi.pauseUsersPlayback().build().execute();
                        } else {
                            play();
                        }
                    }
                    default -> throw new IllegalArgumentException("unknown choice");
                }
            }
            // The device name picked in Touch Portal is turned back into an ID by listing the
            // devices again; an unknown name throws before any playback call.
            case Actions.PlayerStartPlayingThroughDevice.ID -> spotifyApi.startResumeUsersPlayback()
                    .device_id(deviceId(data.get(Actions.PlayerStartPlayingThroughDevice.Devices.ID))).build().execute();
            // The transfer call takes a JSON array of device IDs, here holding one.
            case Actions.PlayerTransferPlaybackToDevice.ID -> spotifyApi.transferUsersPlayback(
                    json(List.of(deviceId(data.get(Actions.PlayerTransferPlaybackToDevice.Devices.ID))))).build().execute();
            case Actions.PlayerNextTrack.ID -> spotifyApi.skipUsersPlaybackToNextTrack().build().execute();
            case Actions.PlayerPreviousTrack.ID -> spotifyApi.skipUsersPlaybackToPreviousTrack().build().execute();
            // Integer.parseInt throws on values such as "loud" or "1.5", so those actions send
            // nothing; Set Volume passes its number on as given, while the two step actions go
            // through changeVolume, which keeps the result within 0 to 100.
            case Actions.PlayerSetVolume.ID -> setVolume(Integer.parseInt(data.get(Actions.PlayerSetVolume.Volume.ID)));
            case Actions.PlayerVolumeUp.ID -> changeVolume(Integer.parseInt(data.get(Actions.PlayerVolumeUp.VolumeStep.ID)));
            case Actions.PlayerVolumeDown.ID -> changeVolume(-Integer.parseInt(data.get(Actions.PlayerVolumeDown.VolumeStep.ID)));
            case Actions.PlayerMuteUnmute.ID -> {
                String action = data.get(Actions.PlayerMuteUnmute.MuteUnmuteActions.ID);
                // The current volume is read first, so Mute/Unmute throws when nothing is playing.
                int volume = activePlayback().getDevice().getVolume_percent();
                if (action.equals("Toggle")) {
                    // Toggle picks by the current volume: at 0 it unmutes, at any other volume it
                    // mutes.
                    action = volume == 0 ? "Unmute" : "Mute";
                }
                switch (action) {
                    case "Mute" -> {
                        // A Mute while already at 0 keeps the volume remembered earlier, so a
                        // later Unmute does not restore 0.
                        if (volume > 0) {
                            volumeBeforeMute = volume;
                        }
                        setVolume(0);
                    }
                    case "Unmute" -> setVolume(volumeBeforeMute);
                    default -> throw new IllegalArgumentException("unknown choice");
                }
            }
            case Actions.TrackLikeDislike.ID -> {
                // The track is read before the choice is looked at, so this action throws with
                // nothing playing, even for Like.
                String trackId = currentTrack().getId();
                String action = data.get(Actions.TrackLikeDislike.LikeDislikeActions.ID);
                if (action.equals("Toggle")) {
                    // Toggle asks Spotify whether the current track is saved: a saved track is
                    // removed, an unsaved one saved.
                    action = isLiked(trackId) ? "Dislike" : "Like";
                }
                switch (action) {
                    case "Like" -> spotifyApi.saveTracksForUser(trackId).build().execute();
                    case "Dislike" -> spotifyApi.removeUsersSavedTracks(trackId).build().execute();
                    default -> throw new IllegalArgumentException("unknown choice");
                }
            }
            // The playlist is the first one with exactly that name among the user's first 50
            // playlists.
            case Actions.PlaylistStart.ID -> spotifyApi.startResumeUsersPlayback()
                    .context_uri(playlist(data.get(Actions.PlaylistStart.PlaylistNames.ID)).getUri()).build().execute();
            // Liked Songs is played as a plain list of URIs, of at most the first 50 saved tracks.
            case Actions.LikedSongsStart.ID -> spotifyApi.startResumeUsersPlayback().uris(json(Arrays.stream(
                    spotifyApi.getUsersSavedTracks().limit(50).build().execute().getItems()).map(saved -> saved.getTrack().getUri()).toList())).build().execute();
            case Actions.PlayerShuffleMode.ID -> {
                boolean shuffle = switch (data.get(Actions.PlayerShuffleMode.ShuffleModeActions.ID)) {
                    case "Enable" -> true;
                    case "Disable" -> false;
                    // Toggle reads the current shuffle state, so it throws when nothing is
                    // playing.
                    case "Toggle" -> !activePlayback().getShuffle_state();
                    default -> throw new IllegalArgumentException("unknown choice");
                };
                spotifyApi.toggleShuffleForUsersPlayback(shuffle).build().execute();
            }
            case Actions.PlayerRepeatMode.ID -> {
                String action = data.get(Actions.PlayerRepeatMode.RepeatModeActions.ID);
                // Cycle runs off, context, track, off: from off it picks Repeat All, from context
                // Repeat Track, from track Off. Toggle goes from off to Repeat All and from any
                // other state to Off.
                if (action.equals("Cycle") || action.equals("Toggle")) {
                    String repeat = activePlayback().getRepeat_state();
                    action = repeat.equals("off") ? "Repeat All"
                            : action.equals("Cycle") && repeat.equals("context") ? "Repeat Track" : "Off";
                }
                // Touch Portal's choice names map to the Web API's repeat states track, context
                // and off.
                spotifyApi.setRepeatModeOnUsersPlayback(switch (action) {
                    case "Repeat Track" -> "track";
                    case "Repeat All" -> "context";
                    case "Off" -> "off";
                    default -> throw new IllegalArgumentException("unknown choice");
                }).build().execute();
            }
            case Actions.SaveCurrentTrackToPlaylist.ID -> {
                // The playlist is looked up before the current track, so an unknown name throws
                // before playback is read.
                String playlistId = playlist(data.get(Actions.SaveCurrentTrackToPlaylist.PlaylistNames.ID)).getId();
                spotifyApi.addItemsToPlaylist(playlistId, new String[]{currentTrack().getUri()}).build().execute();
            }
            case Actions.RemoveCurrentTrackFromCurrentPlaylist.ID -> {
                CurrentlyPlayingContext playback = activePlayback();
                // Only a playlist context counts; while an album, an artist or a plain track list
                // plays, playlistId gives null and the action throws.
                String playlistId = playlistId(playback);
                if (playlistId == null) {
                    throw new IllegalStateException("no playlist is playing");
                }
                // The body is a JSON array of objects with a "uri" key, built by Gson from the
                // list of maps.
                spotifyApi.removeItemsFromPlaylist(playlistId, json(List.of(Map.of("uri", ((Track) playback.getItem()).getUri())))).build().execute();
            }
            case Actions.StartResourceByID.ID -> {
                // After trimming, a track URI plays as a one-item list, and album, playlist and
                // artist URIs start as a context. \w+ matches letters, digits and underscores
                // only, so any other URI kind, such as spotify:show:..., throws.
                String uri = data.get(Actions.StartResourceByID.ResourceUri.ID).trim();
                if (uri.matches("spotify:track:\\w+")) {
                    spotifyApi.startResumeUsersPlayback().uris(json(List.of(uri))).build().execute();
                } else if (uri.matches("spotify:(album|playlist|artist):\\w+")) {
                    spotifyApi.startResumeUsersPlayback().context_uri(uri).build().execute();
                } else {
                    throw new IllegalArgumentException("not a Spotify album, playlist, artist or track URI: " + uri);
                }
            }
            default -> throw new IllegalArgumentException("unknown action");
        }
    }

    /**
     * Starts the plug-in as Touch Portal does.
     *
     * @param args the path of the settings file: accessToken, and apiUrl (default https://api.spotify.com)
     */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        // args[0] is the settings file; without it, the index access throws before anything
        // connects.
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
            settings.load(reader);
        }
        URI apiUrl = URI.create(settings.getProperty("apiUrl", "https://api.spotify.com"));
        SpotifyApi spotifyApi = SpotifyApi.builder()
                .setScheme(apiUrl.getScheme())
                .setHost(apiUrl.getHost())
                .setPort(apiUrl.getPort() < 0 ? apiUrl.toURL().getDefaultPort() : apiUrl.getPort())
                .setAccessToken(settings.getProperty("accessToken"))
                .build();
        // One timer thread, so refreshes never overlap. It is shut down in finally so that no
        // further refresh is scheduled once reading has stopped.
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        try (Socket socket = new Socket("127.0.0.1", TOUCH_PORTAL_PORT)) {
            TouchPortalSpotifyPlugin plugin = new TouchPortalSpotifyPlugin(spotifyApi,
                    new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8));
            // The pair message is sent before the timer starts, so no refresh can write ahead of
            // it; its null value makes send write it without a "value" key.
            plugin.send("pair", TouchPortalSpotifyPluginConstants.ID, null);
            // With a fixed delay, each refresh starts five seconds after the previous one ends.
            // refresh catches its own exceptions, which matters because a scheduled task that
            // throws is not run again.
            timer.scheduleWithFixedDelay(plugin::refresh, REFRESH_PERIOD, REFRESH_PERIOD, TimeUnit.MILLISECONDS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // The loop body is empty: onMessage does the work and returns false only on this
            // plug-in's closePlugin, and a null line means Touch Portal closed the socket.
            for (String line = reader.readLine(); line != null && plugin.onMessage(line); line = reader.readLine()) {
            }
        } finally {
            timer.shutdown();
        }
    }

    /**
     * Handles one message from Touch Portal.
     *
     * @return false when Touch Portal closes this plug-in
     */
    synchronized boolean onMessage(String line) {
        try {
            JsonObject message = JsonParser.parseString(line).getAsJsonObject();
            // A message without a "type" key throws NullPointerException here, which the catch
            // below logs.
            switch (message.get("type").getAsString()) {
                case "closePlugin" -> {
                    // A closePlugin for another plug-in's ID leaves the loop reading.
                    return !TouchPortalSpotifyPluginConstants.ID.equals(message.get("pluginId").getAsString());
                }
                // An info message triggers a refresh at once, so the states appear without waiting
                // for the timer.
                case "info" -> refresh();
                case "action" -> {
                    Map<String, String> data = new HashMap<>();
                    // Actions without data, such as Next Track, may come with no data array; data
                    // then stays empty.
                    if (message.has("data")) {
                        for (JsonElement entry : message.getAsJsonArray("data")) {
                            data.put(entry.getAsJsonObject().get("id").getAsString(), entry.getAsJsonObject().get("value").getAsString());
                        }
                    }
                    try {
                        runAction(message.get("actionId").getAsString(), data);
                    } finally {
                        // The refresh runs even when the action failed, so the states show what
                        // Spotify reports right afterwards; the action's exception still reaches
                        // the catch below.
                        refresh();
                    }
                }
                default -> {
                }
            }
        } catch (Exception | AssertionError e) {
            // spotify-web-api-java asserts its arguments, e.g. a volume within 0-100, when assertions are on
            System.err.println("Message failed: " + line + ": " + e);
        }
        // Every message except this plug-in's closePlugin, failed ones included, keeps the
        // connection reading.
        return true;
    }

    /** Sends the states and choice lists whose values changed since they were last sent. */
    synchronized void refresh() {
        try {
            CurrentlyPlayingContext playback = playback();
            // With no playback, only the choice lists are sent, and the states keep their last
            // sent values.
            if (playback != null) {
                Track track = (Track) playback.getItem();
                int volume = playback.getDevice().getVolume_percent();
                sendState(States.CurrentVolume.ID, String.valueOf(volume));
                // Artist names are joined with ", ", e.g. "A, B" for a track with two artists.
                sendState(States.CurrentArtistName.ID, Arrays.stream(track.getArtists())
                        .map(ArtistSimplified::getName).collect(Collectors.joining(", ")));
                sendState(States.CurrentTrackName.ID, track.getName());
                sendState(States.CurrentTrackAlbumName.ID, track.getAlbum().getName());
                sendImage(States.CurrentTrackImage.ID, track.getAlbum().getImages());
                sendState(States.CurrentTrackUrl.ID, track.getExternalUrls().get("spotify"));
                String playlistId = playlistId(playback);
                // The playlist is fetched on every refresh for its name and images; when no
                // playlist plays, the name becomes "" and the image state is cleared.
                Playlist playlist = playlistId == null ? null : spotifyApi.getPlaylist(playlistId).build().execute();
                sendState(States.CurrentPlaylistName.ID, playlist == null ? "" : playlist.getName());
                sendImage(States.CurrentPlaylistImage.ID, playlist == null ? null : playlist.getImages());
                // Index 0 stands for the track state, 1 for context, and 2 for any other
                // repeat_state, including off.
                String[] repeatModes = Events.CurrentRepeatMode.VALUE_CHOICES;
                sendState(States.CurrentRepeatMode.ID, switch (playback.getRepeat_state()) {
                    case "track" -> repeatModes[0];
                    case "context" -> repeatModes[1];
                    default -> repeatModes[2];
                });
                // For shuffle, like, playback and mute, index 0 goes with true (shuffling, saved,
                // playing, volume 0) and index 1 with false.
                sendState(States.CurrentShuffleMode.ID, Events.CurrentShuffleMode.VALUE_CHOICES[playback.getShuffle_state() ? 0 : 1]);
                sendState(States.CurrentTrackLikeStatus.ID, Events.CurrentTrackLikeStatus.VALUE_CHOICES[isLiked(track.getId()) ? 0 : 1]);
                sendState(States.CurrentPlaybackStatus.ID, Events.CurrentPlaybackStatus.VALUE_CHOICES[playback.getIs_playing() ? 0 : 1]);
                sendState(States.CurrentMuteStatus.ID, Events.CurrentMuteStatus.VALUE_CHOICES[volume == 0 ? 0 : 1]);
                sendState(States.CurrentActiveDevice.ID, playback.getDevice().getName());
            }
            // The same device names go to both device choice lists; send still compares each list
            // ID on its own.
            sendChoices(Arrays.stream(spotifyApi.getUsersAvailableDevices().build().execute()).map(Device::getName).toList(), Actions.PlayerStartPlayingThroughDevice.Devices.ID, Actions.PlayerTransferPlaybackToDevice.Devices.ID);
            sendChoices(Arrays.stream(playlists()).map(PlaylistSimplified::getName).toList(), Actions.PlaylistStart.PlaylistNames.ID, Actions.SaveCurrentTrackToPlaylist.PlaylistNames.ID);
        } catch (Exception e) {
            // One failing call ends this refresh; the states sent before it stay sent, and the
            // rest are tried again on the next refresh.
            System.err.println("Refresh failed: " + e);
        }
    }

    private void sendState(String id, String value) {
        send("stateUpdate", id, new JsonPrimitive(value));
    }

    private void sendChoices(List<String> names, String... ids) {
        for (String id : ids) {
            send("choiceUpdate", id, json(names));
        }
    }

    /**
     * A list of strings becomes a JSON array of strings, and a list of maps an array of objects.
     */
    private static JsonArray json(List<?> list) {
        return new Gson().toJsonTree(list).getAsJsonArray();
    }

    /** Sends the Base64 of the first image's bytes, fetched again only when its URL changes. */
    private void sendImage(String id, Image[] images) throws Exception {
        // Null or empty images give the URL "", which sends the Base64 of no bytes and so clears
        // the image.
        String url = images == null || images.length == 0 ? "" : images[0].getUrl();
        // imageUrls has no entry before the first send, so the first refresh always sends each
        // image state.
        if (!url.equals(imageUrls.get(id))) {
            try (InputStream image = url.isEmpty() ? InputStream.nullInputStream() : URI.create(url).toURL().openStream()) {
                sendState(id, Base64.getEncoder().encodeToString(image.readAllBytes()));
            }
            // The URL is recorded only after its state was sent, so a failed download is tried
            // again on the next refresh.
            imageUrls.put(id, url);
        }
    }

    /** Writes one message line to Touch Portal; a stateUpdate or choiceUpdate only when its value changed. */
    private void send(String type, String id, JsonElement value) {
        // sent.put stores the new value and returns the old one: sending "60" twice for one ID
        // writes one line. A null value is always written and never stored.
        if (value == null || !value.equals(sent.put(id, value))) {
            JsonObject message = new JsonObject();
            message.addProperty("type", type);
            message.addProperty("id", id);
            if (value != null) {
                message.add("value", value);
            }
            touchPortal.println(message);
        }
    }

    /**
     * Callers take a null result as no playback.
     */
    private CurrentlyPlayingContext playback() throws Exception {
        return spotifyApi.getInformationAboutUsersCurrentPlayback().build().execute();
    }

    /** The current playback, for actions that can't run without one. */
    private CurrentlyPlayingContext activePlayback() throws Exception {
        CurrentlyPlayingContext playback = playback();
        if (playback == null) {
            throw new IllegalStateException("nothing is playing");
        }
        return playback;
    }

    private Track currentTrack() throws Exception {
        return (Track) activePlayback().getItem();
    }

    /** The playlist ID of what plays, or null when no playlist plays. */
    private static String playlistId(CurrentlyPlayingContext playback) {
        // Example: a context URI spotify:playlist:abc gives abc; an album context or none gives
        // null.
        String uri = playback.getContext() == null ? "" : playback.getContext().getUri();
        return uri.startsWith("spotify:playlist:") ? uri.substring(uri.lastIndexOf(':') + 1) : null;
    }

    private boolean isLiked(String trackId) throws Exception {
        // One ID is asked for, so the answer array holds one boolean.
        return spotifyApi.checkUsersSavedTracks(trackId).build().execute()[0];
    }

    private void play() throws Exception {
        spotifyApi.startResumeUsersPlayback().build().execute();
    }

    private void setVolume(int volume) throws Exception {
        spotifyApi.setVolumeForUsersPlayback(volume).build().execute();
    }

    private void changeVolume(int step) throws Exception {
        int volume = activePlayback().getDevice().getVolume_percent() + step;
        // Example: volume 40 with step 70 gives 110, set as 100; then a step of -15 gives 85.
        setVolume(Math.max(0, Math.min(100, volume)));
    }

    /**
     * The first device whose name matches exactly wins; an empty or unknown name throws.
     */
    private String deviceId(String name) throws Exception {
        for (Device device : spotifyApi.getUsersAvailableDevices().build().execute()) {
            if (device.getName().equals(name)) {
                return device.getId();
            }
        }
        throw new IllegalArgumentException("unknown device: " + name);
    }

    private PlaylistSimplified[] playlists() throws Exception {
        // Only the first page, of at most 50 playlists, is read, for both the choice lists and the
        // lookups by name.
        return spotifyApi.getListOfCurrentUsersPlaylists().limit(50).build().execute().getItems();
    }

    private PlaylistSimplified playlist(String name) throws Exception {
        // Exact, case-sensitive match; with duplicate names, the first in the list is used.
        return Arrays.stream(playlists()).filter(playlist -> playlist.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown playlist: " + name));
    }
}
