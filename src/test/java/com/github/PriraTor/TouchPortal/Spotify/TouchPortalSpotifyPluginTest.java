package com.github.PriraTor.TouchPortal.Spotify;

import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPluginConstants.BaseCategory.Actions;
import com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPluginConstants.BaseCategory.States;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.SpotifyWebApiStandIn;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Starts the plug-in through main against the Spotify Web API stand-in; the test plays Touch Portal. */
class TouchPortalSpotifyPluginTest {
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
        Path settings = Files.createTempFile("settings", ".properties");
        Files.writeString(settings, "accessToken=token\napiUrl=http://127.0.0.1:" + port);
        touchPortal = new ServerSocket(TouchPortalSpotifyPlugin.TOUCH_PORTAL_PORT);
        plugin = new Thread(() -> {
            try {
                TouchPortalSpotifyPlugin.main(new String[]{settings.toString()});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        plugin.start();
        Socket socket = touchPortal.accept();
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        pair = reader.readLine();
        new Thread(() -> reader.lines().map(line -> JsonParser.parseString(line).getAsJsonObject())
                .forEach(message -> received.put(message.get("id").getAsString(), message.get("value").isJsonArray()
                        ? message.get("value").toString() : message.get("value").getAsString()))).start();
        toPlugin = new PrintWriter(socket.getOutputStream(), true);
        toPlugin.println("{\"type\":\"info\"}");
    }

    @AfterEach
    void stop() throws Exception {
        toPlugin.println("{\"type\":\"closePlugin\",\"pluginId\":\"" + TouchPortalSpotifyPluginConstants.ID + "\"}");
        plugin.join(5000);
        touchPortal.close();
    }

    /** Sends an action, given by its ID, or by its data's ID and value. */
    private void act(String id, String... value) {
        toPlugin.println("{\"type\":\"action\",\"actionId\":\"" + id.split("\\.data\\.")[0] + "\",\"data\":["
                + (value.length == 0 ? "" : "{\"id\":\"" + id + "\",\"value\":\"" + value[0] + "\"}") + "]}");
    }

    /** Waits up to five seconds for the stand-in's or the received state to come to the expected value. */
    private void await(Object expected, Supplier<Object> actual) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(read(actual)); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, read(actual));
    }

    private Object read(Supplier<Object> actual) {
        synchronized (spotify) {
            return actual.get();
        }
    }

    /** The active device's name and volume. */
    private String device() {
        for (JsonElement device : spotify.data.getAsJsonArray("devices")) {
            JsonObject each = device.getAsJsonObject();
            if (each.get("is_active").getAsBoolean()) {
                return each.get("name").getAsString() + " " + each.get("volume_percent");
            }
        }
        return null;
    }

    private String player(String key) {
        return spotify.player.get(key).getAsString();
    }

    private String data(String list, int index) {
        JsonElement item = spotify.data.getAsJsonArray(list);
        return (index < 0 ? item : item.getAsJsonArray().get(index).getAsJsonObject().get("tracks")).toString();
    }

    @Test
    void pairsWithItsIdAndReturnsOnClosePlugin() throws Exception {
        assertEquals(TouchPortalSpotifyPluginConstants.ID, JsonParser.parseString(pair).getAsJsonObject().get("id").getAsString());
        stop();
        assertFalse(plugin.isAlive());
    }

    @Test
    void playPause() throws Exception {
        act(Actions.PlayerPlayPause.PlayPauseActions.ID, "Play");
        await("true", () -> player("is_playing"));
        act(Actions.PlayerPlayPause.PlayPauseActions.ID, "Toggle");
        await("false", () -> player("is_playing"));
    }

    @Test
    void startPlayingThroughAndTransferToDevice() throws Exception {
        act(Actions.PlayerStartPlayingThroughDevice.Devices.ID, "Phone");
        await("Phone 40 true", () -> device() + " " + player("is_playing"));
        act(Actions.PlayerTransferPlaybackToDevice.Devices.ID, "Kitchen Speaker");
        await("Kitchen Speaker 80", this::device);
    }

    @Test
    void nextAndPreviousTrack() throws Exception {
        act(Actions.PlayerNextTrack.ID);
        await(1, () -> spotify.index);
        act(Actions.PlayerPreviousTrack.ID);
        act(Actions.PlayerPreviousTrack.ID);
        await(2, () -> spotify.index);
    }

    @Test
    void setVolumeAndStepItWithin0To100() throws Exception {
        act(Actions.PlayerSetVolume.Volume.ID, "40");
        await("Desktop 40", this::device);
        act(Actions.PlayerVolumeUp.VolumeStep.ID, "70");
        await("Desktop 100", this::device);
        act(Actions.PlayerVolumeDown.VolumeStep.ID, "15");
        await("Desktop 85", this::device);
    }

    @Test
    void muteUnmuteRemembersTheVolume() throws Exception {
        act(Actions.PlayerMuteUnmute.MuteUnmuteActions.ID, "Mute");
        await("Desktop 0", this::device);
        await("Muted", () -> received.get(States.CurrentMuteStatus.ID));
        act(Actions.PlayerMuteUnmute.MuteUnmuteActions.ID, "Toggle");
        await("Desktop 60", this::device);
        act(Actions.PlayerMuteUnmute.MuteUnmuteActions.ID, "Toggle");
        await("Desktop 0", this::device);
    }

    @Test
    void likeDislike() throws Exception {
        act(Actions.TrackLikeDislike.LikeDislikeActions.ID, "Like");
        await("[\"track2\",\"track5\",\"track1\"]", () -> data("saved", -1));
        await("Liked", () -> received.get(States.CurrentTrackLikeStatus.ID));
        act(Actions.TrackLikeDislike.LikeDislikeActions.ID, "Toggle");
        await("[\"track2\",\"track5\"]", () -> data("saved", -1));
    }

    @Test
    void playlistAndLikedSongsStart() throws Exception {
        act(Actions.PlaylistStart.PlaylistNames.ID, "Evening Chill");
        await("spotify:playlist:playlist2 [track4, track5]", () -> spotify.contextUri + " " + spotify.playing);
        act(Actions.LikedSongsStart.ID);
        await("null [track2, track5]", () -> spotify.contextUri + " " + spotify.playing);
    }

    @Test
    void shuffleAndRepeatModes() throws Exception {
        act(Actions.PlayerShuffleMode.ShuffleModeActions.ID, "Toggle");
        await("true", () -> player("shuffle_state"));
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
        await("[\"track4\",\"track5\",\"track1\"]", () -> data("playlists", 1));
        act(Actions.PlaylistStart.PlaylistNames.ID, "Morning Mix");
        act(Actions.RemoveCurrentTrackFromCurrentPlaylist.ID);
        await("[\"track2\",\"track4\"]", () -> data("playlists", 0));
    }

    @Test
    void startResourceById() throws Exception {
        act(Actions.StartResourceByID.ResourceUri.ID, "spotify:artist:artist2");
        await("[track2, track4, track5]", () -> spotify.playing.toString());
        act(Actions.StartResourceByID.ResourceUri.ID, "spotify:track:track3");
        await("[track3]", () -> spotify.playing.toString());
    }

    @Test
    void harmlessMistakesChangeNothing() throws Exception {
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
        assertEquals("Desktop 60 false spotify:album:album1", device() + " " + player("is_playing") + " " + spotify.contextUri);
        assertEquals("[\"track1\",\"track2\",\"track4\"]", data("playlists", 0));
    }

    @Test
    void statesFollowAStartedPlaylist() throws Exception {
        act(Actions.PlaylistStart.PlaylistNames.ID, "Morning Mix");
        await("Playing", () -> received.get(States.CurrentPlaybackStatus.ID));
        String image;
        try (InputStream bytes = URI.create("http://127.0.0.1:" + port + "/images/album1.png").toURL().openStream()) {
            image = Base64.getEncoder().encodeToString(bytes.readAllBytes());
        }
        String[] expected = {States.CurrentVolume.ID, "60", States.CurrentArtistName.ID, "The Placeholders",
                States.CurrentTrackName.ID, "Sunrise", States.CurrentTrackAlbumName.ID, "First Light",
                States.CurrentTrackImage.ID, image, States.CurrentTrackUrl.ID, "https://open.spotify.com/track/track1",
                States.CurrentPlaylistName.ID, "Morning Mix", States.CurrentPlaylistImage.ID, image,
                States.CurrentRepeatMode.ID, "Off", States.CurrentShuffleMode.ID, "Disabled",
                States.CurrentTrackLikeStatus.ID, "Disliked", States.CurrentMuteStatus.ID, "Unmuted",
                States.CurrentActiveDevice.ID, "Desktop"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i + 1], received.get(expected[i]), expected[i]);
        }
    }

    @Test
    void choiceListsCarryDeviceAndPlaylistNames() throws Exception {
        String devices = "[\"Desktop\",\"Phone\",\"Kitchen Speaker\"]";
        String playlists = "[\"Morning Mix\",\"Evening Chill\"]";
        await(playlists, () -> received.get(Actions.SaveCurrentTrackToPlaylist.PlaylistNames.ID));
        assertEquals(devices, received.get(Actions.PlayerStartPlayingThroughDevice.Devices.ID));
        assertEquals(devices, received.get(Actions.PlayerTransferPlaybackToDevice.Devices.ID));
        assertEquals(playlists, received.get(Actions.PlaylistStart.PlaylistNames.ID));
    }
}
