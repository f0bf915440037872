/*
 * Runs the plug-in's main on its own thread against the HTTP server of SpotifyWebApiStandIn, while
 * the test binds Touch Portal's port and speaks Touch Portal's side of the protocol. start begins
 * each test with a new server on a new port, reads the pair line, then leaves a background thread
 * to store every later message's value by ID in received, and sends info so the first states come
 * at once. Tests send action messages with act and poll the server's data or received with await,
 * because the plug-in answers on its own threads. stop sends closePlugin so that main returns
 * before the port is closed for the next test.
 */
package com.github.PriraTor.TouchPortal.Spotify;

import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPluginConstants.BaseCategory.Actions;
import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPluginConstants.BaseCategory.States;
import com.google.gson.*;
import org.junit.jupiter.api.*;
import stubs.SpotifyWebApiStandIn;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.*;

import static org.junit.jupiter.api.Assertions.*;

/** Starts the plug-in through main against the Spotify Web API stand-in; the test plays Touch Portal. */
class TouchPortalSpotifyPluginTest {
    /**
     * Raised before each test, so the servers get ports 18101, 18102 and so on, one per test.
     */
    private static int port = 18100;
    private SpotifyWebApiStandIn spotify;
    private ServerSocket touchPortal;
    private Thread plugin;
    private String pair;
    private PrintWriter toPlugin;
    /** The last value the plug-in sent for each state and choice list ID; a list as JSON. */
    private final Map<String, String> received = new ConcurrentHashMap<>();

    @BeforeEach
    void start() throws Exception {
        spotify = new SpotifyWebApiStandIn(++port);
        // Any token works, since the server checks only the header's form; apiUrl sends the
        // plug-in's API calls to the server's port over plain http.
        Path settings = Files.writeString(Files.createTempFile("settings", ".properties"), "accessToken=token\napiUrl=http://127.0.0.1:" + port);
        // Bound before main starts, so the plug-in's connect finds it; stop closes it to free the
        // fixed port for the next test.
        touchPortal = new ServerSocket(TouchPortalSpotifyPlugin.TOUCH_PORTAL_PORT);
        // An exception from main fails only this thread, so the tests notice it through missing
        // messages or a plug-in that is still alive.
        plugin = new Thread(() -> assertDoesNotThrow(() -> TouchPortalSpotifyPlugin.main(new String[]{settings.toString()})));
        plugin.start();
        Socket socket = touchPortal.accept();
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // The first line is read here as the pair message, before the background thread takes over
        // the reader.
        pair = reader.readLine();
        // Choice lists are kept as JSON text, e.g. ["Morning Mix","Evening Chill"]; states as
        // plain strings.
        new Thread(() -> reader.lines().map(line -> JsonParser.parseString(line).getAsJsonObject()).forEach(message -> received.put(
                message.get("id").getAsString(), message.get("value").isJsonArray() ? message.get("value").toString() : message.get("value").getAsString()))).start();
        toPlugin = new PrintWriter(socket.getOutputStream(), true);
        // Makes the plug-in refresh at once, so the tests need not wait for the five-second timer.
        toPlugin.println("{\"type\":\"info\"}");
    }

    @AfterEach
    void stop() throws Exception {
        toPlugin.println("{\"type\":\"closePlugin\",\"pluginId\":\"" + TouchPortalSpotifyPluginConstants.ID + "\"}");
        // main returns after reading closePlugin; the join gives it at most five seconds.
        plugin.join(5000);
        touchPortal.close();
    }

    /** Sends an action, given by its ID, or by its data's ID and value. */
    private void act(String id, String... value) {
        // The actionId is the part of the data ID before ".data."; an ID without ".data." is sent
        // whole with an empty data array. The value is inserted without escaping.
        toPlugin.println("{\"type\":\"action\",\"actionId\":\"" + id.split("\\.data\\.")[0] + "\",\"data\":["
                + (value.length == 0 ? "" : "{\"id\":\"" + id + "\",\"value\":\"" + value[0] + "\"}") + "]}");
    }

    /** Waits up to five seconds for the stand-in's or the received state to come to the expected value. */
    private void await(Object expected, Supplier<Object> actual) throws InterruptedException {
        // 100 tries of 50 ms make about five seconds; the final assertEquals reports the last
        // value read.
        for (int i = 0; i < 100 && !expected.equals(read(actual)); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, read(actual));
    }

    private Object read(Supplier<Object> actual) {
        // The server's handle is a synchronized method on the same object, so this read waits for
        // any request in progress and sees a whole state.
        synchronized (spotify) {
            return actual.get();
        }
    }

    /** The active device's name and volume, and whether it plays. */
    private String device() {
        for (JsonElement device : spotify.data.getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("is_active").getAsBoolean()) {
                // E.g. "Desktop 60 true": name, volume and is_playing.
                return device.getAsJsonObject().get("name").getAsString() + " " + device.getAsJsonObject().get("volume_percent") + " " + player("is_playing");
            }
        }
        return null;
    }

    private String player(String key) {
        return spotify.player.get(key).getAsString();
    }

    private String tracks(int playlist) {
        return spotify.data.getAsJsonArray("playlists").get(playlist).getAsJsonObject().get("tracks").toString();
    }

    @Test
    void pairsWithItsIdAndReturnsOnClosePlugin() throws Exception {
        assertEquals(TouchPortalSpotifyPluginConstants.ID, JsonParser.parseString(pair).getAsJsonObject().get("id").getAsString());
        // stop runs again after the test; joining the ended thread returns at once, and closing
        // the closed socket does nothing.
        stop();
        assertFalse(plugin.isAlive());
    }

    @Test
    void playPause() throws Exception {
        act(Actions.PlayerPlayPause.PlayPauseActions.ID, "Play");
        // Play from the paused start makes Desktop play at 60; Toggle then pauses it, since it
        // plays.
        await("Desktop 60 true", this::device);
        act(Actions.PlayerPlayPause.PlayPauseActions.ID, "Toggle");
        await("Desktop 60 false", this::device);
    }

    @Test
    void startPlayingThroughAndTransferToDevice() throws Exception {
        act(Actions.PlayerStartPlayingThroughDevice.Devices.ID, "Phone");
        // Starting through Phone makes it the active device and plays; the transfer keeps it
        // playing on Kitchen Speaker.
        await("Phone 40 true", this::device);
        act(Actions.PlayerTransferPlaybackToDevice.Devices.ID, "Kitchen Speaker");
        await("Kitchen Speaker 80 true", this::device);
    }

    @Test
    void nextAndPreviousTrack() throws Exception {
        act(Actions.PlayerNextTrack.ID);
        await(1, () -> spotify.index);
        act(Actions.PlayerPreviousTrack.ID);
        await(0, () -> spotify.index);
    }

    @Test
    void setVolumeAndStepItWithin0To100() throws Exception {
        act(Actions.PlayerSetVolume.Volume.ID, "40");
        await("Desktop 40 false", this::device);
        act(Actions.PlayerVolumeUp.VolumeStep.ID, "70");
        // 40 + 70 = 110 is held at 100; then 100 - 15 = 85.
        await("Desktop 100 false", this::device);
        act(Actions.PlayerVolumeDown.VolumeStep.ID, "15");
        await("Desktop 85 false", this::device);
    }

    @Test
    void muteUnmuteRemembersTheVolume() throws Exception {
        // Mute at 60 remembers 60; Toggle at volume 0 then unmutes back to 60.
        act(Actions.PlayerMuteUnmute.MuteUnmuteActions.ID, "Mute");
        await("Desktop 0 false", this::device);
        await("Muted", () -> received.get(States.CurrentMuteStatus.ID));
        act(Actions.PlayerMuteUnmute.MuteUnmuteActions.ID, "Toggle");
        await("Desktop 60 false", this::device);
    }

    @Test
    void likeDislike() throws Exception {
        act(Actions.TrackLikeDislike.LikeDislikeActions.ID, "Like");
        // Like appends track1 to the saved IDs; Toggle on the now saved track removes it again.
        await("[\"track2\",\"track5\",\"track1\"]", () -> spotify.data.get("saved").toString());
        await("Liked", () -> received.get(States.CurrentTrackLikeStatus.ID));
        act(Actions.TrackLikeDislike.LikeDislikeActions.ID, "Toggle");
        await("[\"track2\",\"track5\"]", () -> spotify.data.get("saved").toString());
    }

    @Test
    void playlistAndLikedSongsStart() throws Exception {
        act(Actions.PlaylistStart.PlaylistNames.ID, "Evening Chill");
        // A playlist starts as a context; Liked Songs plays a plain URI list, so the context
        // becomes null.
        await("spotify:playlist:playlist2 [track4, track5]", () -> spotify.contextUri + " " + spotify.playing);
        act(Actions.LikedSongsStart.ID);
        await("null [track2, track5]", () -> spotify.contextUri + " " + spotify.playing);
    }

    @Test
    void shuffleAndRepeatModes() throws Exception {
        act(Actions.PlayerShuffleMode.ShuffleModeActions.ID, "Toggle");
        await("true", () -> player("shuffle_state"));
        // Cycle goes from off to context, then to track; Toggle from track goes to off.
        act(Actions.PlayerRepeatMode.RepeatModeActions.ID, "Cycle");
        await("context", () -> player("repeat_state"));
        act(Actions.PlayerRepeatMode.RepeatModeActions.ID, "Cycle");
        await("track", () -> player("repeat_state"));
        await("Repeat Track", () -> received.get(States.CurrentRepeatMode.ID));
        act(Actions.PlayerRepeatMode.RepeatModeActions.ID, "Toggle");
        await("off", () -> player("repeat_state"));
    }

    @Test
    void saveCurrentTrackToAndRemoveItFromPlaylists() throws Exception {
        act(Actions.SaveCurrentTrackToPlaylist.PlaylistNames.ID, "Evening Chill");
        await("[\"track4\",\"track5\",\"track1\"]", () -> tracks(1));
        // Messages are handled in order on one reader thread, so the removal sees the started
        // playlist and removes its first track, track1, from playlist 0.
        act(Actions.PlaylistStart.PlaylistNames.ID, "Morning Mix");
        act(Actions.RemoveCurrentTrackFromCurrentPlaylist.ID);
        await("[\"track2\",\"track4\"]", () -> tracks(0));
    }

    @Test
    void startResourceById() throws Exception {
        // An artist context plays every track naming artist2; a track URI plays alone.
        act(Actions.StartResourceByID.ResourceUri.ID, "spotify:artist:artist2");
        await("[track2, track4, track5]", () -> spotify.playing.toString());
        act(Actions.StartResourceByID.ResourceUri.ID, "spotify:track:track3");
        await("[track3]", () -> spotify.playing.toString());
    }

    @Test
    void harmlessMistakesChangeNothing() throws Exception {
        // Each of these fails inside the plug-in and is only logged: parseInt on "loud" and "1.5",
        // an error answer for 150, no device named "" or "Nowhere", no such playlist, a show URI,
        // and a removal while an album plays. Next Track then shows the plug-in still handles
        // messages.
        act(Actions.PlayerSetVolume.Volume.ID, "loud");
        act(Actions.PlayerSetVolume.Volume.ID, "150");
        act(Actions.PlayerVolumeUp.VolumeStep.ID, "1.5");
        act(Actions.PlayerTransferPlaybackToDevice.Devices.ID, "");
        act(Actions.PlayerStartPlayingThroughDevice.Devices.ID, "Nowhere");
        act(Actions.PlaylistStart.PlaylistNames.ID, "No Such Playlist");
        act(Actions.StartResourceByID.ResourceUri.ID, "spotify:show:show1");
        act(Actions.RemoveCurrentTrackFromCurrentPlaylist.ID);
        act(Actions.PlayerNextTrack.ID);
        await(1, () -> spotify.index);
        // Still the starting state: Desktop at 60, paused, album1 as context.
        assertEquals("Desktop 60 false spotify:album:album1", device() + " " + spotify.contextUri);
        assertEquals("[\"track1\",\"track2\",\"track4\"]", tracks(0));
    }

    @Test
    void statesFollowAStartedPlaylist() throws Exception {
        act(Actions.PlaylistStart.PlaylistNames.ID, "Morning Mix");
        await("Playing", () -> received.get(States.CurrentPlaybackStatus.ID));
        String image;
        // The server returns the same bytes for every image path, so one expected value serves the
        // track and the playlist image.
        try (InputStream bytes = URI.create("http://127.0.0.1:" + port + "/images/album1.png").toURL().openStream()) {
            image = Base64.getEncoder().encodeToString(bytes.readAllBytes());
        }
        String[] ids = {States.CurrentVolume.ID, States.CurrentArtistName.ID, States.CurrentTrackName.ID, States.CurrentTrackAlbumName.ID,
                States.CurrentTrackImage.ID, States.CurrentTrackUrl.ID, States.CurrentPlaylistName.ID, States.CurrentPlaylistImage.ID,
                States.CurrentRepeatMode.ID, States.CurrentShuffleMode.ID, States.CurrentTrackLikeStatus.ID, States.CurrentPlaybackStatus.ID,
                States.CurrentMuteStatus.ID, States.CurrentActiveDevice.ID};
        assertEquals(List.of("60", "The Placeholders", "Sunrise", "First Light", image, "https://open.spotify.com/track/track1", "Morning Mix",
                image, "Off", "Disabled", "Disliked", "Playing", "Unmuted", "Desktop"), Arrays.stream(ids).map(received::get).toList());
    }

    @Test
    void choiceListsCarryDeviceAndPlaylistNames() throws Exception {
        String devices = "[\"Desktop\",\"Phone\",\"Kitchen Speaker\"]";
        String playlists = "[\"Morning Mix\",\"Evening Chill\"]";
        // Waits for the last list refresh sends; since lines arrive in order, the lists sent
        // before it in the same refresh are stored by then.
        await(playlists, () -> received.get(Actions.SaveCurrentTrackToPlaylist.PlaylistNames.ID));
        assertEquals(devices, received.get(Actions.PlayerStartPlayingThroughDevice.Devices.ID));
        assertEquals(devices, received.get(Actions.PlayerTransferPlaybackToDevice.Devices.ID));
        assertEquals(playlists, received.get(Actions.PlaylistStart.PlaylistNames.ID));
    }

    @Test
    void entryTpHoldsEveryIdOfTheConstants() throws Exception {
        // entry.tp is read from the working directory.
        String text = Files.readString(Path.of("entry.tp"));
        JsonObject category = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("categories").get(0).getAsJsonObject();
        for (JsonElement action : category.getAsJsonArray("actions")) {
            String data = action.getAsJsonObject().get("data").toString();
            // Each {$...$} placeholder in an action's format must be the ID of one of that
            // action's data; the part before "$}" of each piece after "{$" is checked.
            for (String token : action.getAsJsonObject().get("format").getAsString().split("\\{\\$")) {
                assertTrue(!token.contains("$}") || data.contains("\"id\":\"" + token.split("\\$}")[0] + "\""), token);
            }
        }
        Set<String> ids = new HashSet<>();
        // Every "id" value anywhere in entry.tp is collected, and the set must equal the
        // constants' IDs in both directions.
        Matcher id = Pattern.compile("\"id\": ?\"([^\"]+)\"").matcher(text);
        while (id.find()) {
            ids.add(id.group(1));
        }
        assertEquals(constantIds(TouchPortalSpotifyPluginConstants.class), ids);
    }

    /** The ID of the class, if it has one, and of every class nested in it. */
    private static Set<String> constantIds(Class<?> constants) throws Exception {
        Set<String> ids = new HashSet<>();
        for (Class<?> nested : constants.getDeclaredClasses()) {
            ids.addAll(constantIds(nested));
        }
        // getFields lists public fields only, so a class counts when it has a public field named
        // ID.
        if (Arrays.stream(constants.getFields()).anyMatch(field -> field.getName().equals("ID"))) {
            ids.add((String) constants.getField("ID").get(null));
        }
        return ids;
    }
}
