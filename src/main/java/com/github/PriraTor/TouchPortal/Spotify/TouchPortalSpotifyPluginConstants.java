/*
 * Holds only compile-time constants that describe the plugin to its host: one category with its
 * actions, states and events. Every ID is a dotted string built by appending a segment to the ID
 * of the class that encloses it. Each action carries display text, a TYPE and a FORMAT whose
 * {$name$} tokens match its nested data classes, and those data classes carry labels, defaults and
 * choice lists. States pair an ID with a description and default text, and events pair an ID with
 * a $val FORMAT and the values they list. No method is declared, so no call order applies.
 */
package com.github.PriraTor.TouchPortal.Spotify;

/**
 * Each String here is a static final field set from literals or from concatenations of such
 * fields, so it is a constant expression. The Java compiler copies its value into any class that
 * reads it, so a changed ID reaches those classes only after they are recompiled. The array fields
 * are not constants and are read at run time.
 */
public class TouchPortalSpotifyPluginConstants {

    /**
     * Root of every ID below. Each nested ID appends a dot and a segment to this value, so
     * changing it renames every action, data field, state and event at once.
     */
    public static final String ID = "com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPlugin";
    public static final String NAME = "";
    /**
     * Plugin version, as integer
     */
    public static final long VERSION = 3000;


    /**
     * Single category that groups every action, state and event in this file. Its ID is the prefix
     * for all of their IDs.
     */
    public static class BaseCategory {
        /**
         * Qualified with the outer class name because a bare ID here would mean this field itself,
         * and a field cannot read itself by simple name in its own initializer. The result is the
         * root ID followed by .BaseCategory.
         */
        public static final String ID = TouchPortalSpotifyPluginConstants.ID + ".BaseCategory";
        public static final String NAME = "Spotify";
        /**
         * Kept as relative path text; nothing in this class resolves it or checks that the file
         * exists.
         */
        public static final String IMAGE_PATH = "images/icon-24.png";

        /**
         * Every action class has the same shape: the category ID plus .action.<name>, then NAME,
         * PREFIX, DESCRIPTION, TYPE, FORMAT and a hold flag. An action with a non-empty FORMAT has
         * one nested data class for each {$...$} token in it. An action with an empty FORMAT has
         * no data class.
         */
        public static class Actions {
            public static class PlayerPlayPause {
                /**
                 * Worked example: this resolves to
                 * "com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPlugin.BaseCategory.action.playerPlayPause".
                 */
                public static final String ID = BaseCategory.ID + ".action.playerPlayPause";
                public static final String NAME = "Playback Play/Pause";
                /**
                 * Grouping text shown with the action. The two device actions use Plugin here
                 * instead of Spotify Player.
                 */
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Playback Play/Pause";
                /**
                 * Every action in this category uses this same TYPE and sets
                 * HAS_HOLD_FUNCTIONALITY to false, so none of them declares hold behavior.
                 */
                public static final String TYPE = "communicate";
                /**
                 * The token between {$ and $} equals the last segment of PlayPauseActions.ID,
                 * which ties this slot to that data field. Every action here keeps this match, so
                 * rename the token and the ID suffix together.
                 */
                public static final String FORMAT = "{$playPauseActions$} Playback";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                /**
                 * Data field for the single slot in the format above. It is nested inside its
                 * action so that its ID can extend the action's ID.
                 */
                public static class PlayPauseActions {
                    /**
                     * Qualified as PlayerPlayPause.ID because a bare ID would mean this class's
                     * own field. The result is the worked action ID above plus
                     * .data.playPauseActions.
                     */
                    public static final String ID = PlayerPlayPause.ID + ".data.playPauseActions";
                    public static final String LABEL = "Action";
                    /**
                     * Toggle is also an entry of VALUE_CHOICES, so the default is one of the
                     * offered choices.
                     */
                    public static final String DEFAULT_VALUE = "Toggle";
                    /**
                     * Kept as exact display text, so renaming an entry changes both what users see
                     * and what any comparison against these strings must match.
                     */
                    public static final String[] VALUE_CHOICES = {"Play", "Pause", "Toggle"};
                    /**
                     * EXTENSIONS, IS_DIRECTORY and IS_COLOR have these same three values in every
                     * data class in this file.
                     */
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Starts playback on a chosen device. Its one data field is filled through the
             * {$devices$} token.
             */
            public static class PlayerStartPlayingThroughDevice {
                public static final String ID = BaseCategory.ID + ".action.playerStartPlayingThroughDevice";
                public static final String NAME = "Playback Start through Device";
                /**
                 * Plugin rather than Spotify Player, which groups this action with the transfer
                 * action and apart from the other playback actions.
                 */
                public static final String PREFIX = "Plugin";
                public static final String DESCRIPTION = "Start Playing with the selected Available Device";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "Start Playing on {$devices$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                /**
                 * Has the same simple name as PlayerTransferPlaybackToDevice.Devices, but its ID
                 * starts from this action's ID, so the two stay distinct. Refer to either one
                 * through its outer class.
                 */
                public static class Devices {
                    /**
                     * Resolves to the category ID followed by
                     * .action.playerStartPlayingThroughDevice.data.devices.
                     */
                    public static final String ID = PlayerStartPlayingThroughDevice.ID + ".data.devices";
                    public static final String LABEL = "Device";
                    public static final String DEFAULT_VALUE = "";
                    /**
                     * The only choice entry is the same as the default, so no device is named at
                     * compile time.
                     */
                    public static final String[] VALUE_CHOICES = {""};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Has the same shape as PlayerStartPlayingThroughDevice, with its own ID, text and
             * FORMAT.
             */
            public static class PlayerTransferPlaybackToDevice {
                public static final String ID = BaseCategory.ID + ".action.playerTransferPlaybackToDevice";
                public static final String NAME = "Transfer Playback to Device";
                public static final String PREFIX = "Plugin";
                public static final String DESCRIPTION = "Transfer Playback to selected Device";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "Transfer Playback to {$devices$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                public static class Devices {
                    /**
                     * Resolves to the category ID followed by
                     * .action.playerTransferPlaybackToDevice.data.devices. It differs from the
                     * other Devices ID only in the action segment.
                     */
                    public static final String ID = PlayerTransferPlaybackToDevice.ID + ".data.devices";
                    public static final String LABEL = "Device";
                    public static final String DEFAULT_VALUE = "";
                    public static final String[] VALUE_CHOICES = {""};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Empty FORMAT and no nested data class, so this action declares no input field.
             */
            public static class PlayerNextTrack {
                public static final String ID = BaseCategory.ID + ".action.playerNextTrack";
                public static final String NAME = "Playback Next Track";
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Playback Next Track";
                public static final String TYPE = "communicate";
                /**
                 * Left empty, so there is no {$...$} token to match a data class.
                 */
                public static final String FORMAT = "";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;


            }

            /**
             * Mirrors PlayerNextTrack: an empty FORMAT and no data class. Only the ID segment and
             * the text differ.
             */
            public static class PlayerPreviousTrack {
                public static final String ID = BaseCategory.ID + ".action.playerPreviousTrack";
                public static final String NAME = "Playback Previous Track";
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Playback Previous Track";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;


            }

            /**
             * Sets an absolute volume taken from its single Volume data field.
             */
            public static class PlayerSetVolume {
                public static final String ID = BaseCategory.ID + ".action.playerSetVolume";
                public static final String NAME = "Playback Volume Set";
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Playback Volume Set";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "Set Player Volume to {$volume$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                /**
                 * Its ID is the category ID followed by .action.playerSetVolume.data.volume.
                 */
                public static class Volume {
                    public static final String ID = PlayerSetVolume.ID + ".data.volume";
                    /**
                     * The 0-100 range appears only in this label. Nothing in this class checks a
                     * value against it.
                     */
                    public static final String LABEL = "Volume Percentage (0-100)";
                    /**
                     * Numbers are kept as strings. 100 is the top of the labeled range and is the
                     * same text as the CurrentVolume state's default.
                     */
                    public static final String DEFAULT_VALUE = "100";
                    public static final String[] VALUE_CHOICES = {""};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Raises the volume by the amount in its own VolumeStep data field.
             */
            public static class PlayerVolumeUp {
                public static final String ID = BaseCategory.ID + ".action.playerVolumeUp";
                public static final String NAME = "Playback Volume Up";
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Playback Volume Up";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "Player Volume Up by {$volumeStep$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                /**
                 * Has the same shape and default as PlayerVolumeDown.VolumeStep, but its ID ends
                 * in .action.playerVolumeUp.data.volumeStep, so each step can be changed on its
                 * own.
                 */
                public static class VolumeStep {
                    public static final String ID = PlayerVolumeUp.ID + ".data.volumeStep";
                    public static final String LABEL = "Volume Step";
                    /**
                     * Step kept as text. It is 10 here and 10 in PlayerVolumeDown, but the two
                     * fields are independent.
                     */
                    public static final String DEFAULT_VALUE = "10";
                    public static final String[] VALUE_CHOICES = {""};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Mirrors PlayerVolumeUp for lowering the volume, with its own VolumeStep class.
             */
            public static class PlayerVolumeDown {
                public static final String ID = BaseCategory.ID + ".action.playerVolumeDown";
                public static final String NAME = "Playback Volume Down";
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Playback Volume Down";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "Player Volume Down by {$volumeStep$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                public static class VolumeStep {
                    /**
                     * Qualified as PlayerVolumeDown.ID, so this ID ends in
                     * .action.playerVolumeDown.data.volumeStep and does not collide with the
                     * volume-up field.
                     */
                    public static final String ID = PlayerVolumeDown.ID + ".data.volumeStep";
                    public static final String LABEL = "Volume Step";
                    public static final String DEFAULT_VALUE = "10";
                    public static final String[] VALUE_CHOICES = {""};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Mute control whose mode is chosen through the muteUnmuteActions token.
             */
            public static class PlayerMuteUnmute {
                public static final String ID = BaseCategory.ID + ".action.playerMuteUnmute";
                public static final String NAME = "Volume Mute/Unmute";
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Mute/Unmute Volume";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "{$muteUnmuteActions$} Volume";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                public static class MuteUnmuteActions {
                    public static final String ID = PlayerMuteUnmute.ID + ".data.muteUnmuteActions";
                    public static final String LABEL = "Action";
                    public static final String DEFAULT_VALUE = "Toggle";
                    /**
                     * Toggle comes first here and last in PlayPauseActions. The default names its
                     * entry by text, so the order of the list does not change which entry it
                     * picks.
                     */
                    public static final String[] VALUE_CHOICES = {"Toggle", "Mute", "Unmute"};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Like or dislike action for the current track. Its result is reported through the
             * CurrentTrackLikeStatus state and event.
             */
            public static class TrackLikeDislike {
                public static final String ID = BaseCategory.ID + ".action.trackLikeDislike";
                public static final String NAME = "Track Like/Dislike";
                public static final String PREFIX = "Spotify Track";
                public static final String DESCRIPTION = "Like/Dislike a Track";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "{$likeDislikeActions$} Track";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                public static class LikeDislikeActions {
                    public static final String ID = TrackLikeDislike.ID + ".data.likeDislikeActions";
                    public static final String LABEL = "Action";
                    /**
                     * Unlike the other mode-style actions, the default here is Like, not Toggle.
                     */
                    public static final String DEFAULT_VALUE = "Like";
                    /**
                     * Action words Like and Dislike differ from the Liked and Disliked values
                     * listed by the like-status event.
                     */
                    public static final String[] VALUE_CHOICES = {"Like", "Dislike", "Toggle"};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Starts a playlist chosen through the playlistNames token.
             */
            public static class PlaylistStart {
                public static final String ID = BaseCategory.ID + ".action.playlistStart";
                public static final String NAME = "Playlist Start";
                public static final String PREFIX = "Spotify Playlist";
                public static final String DESCRIPTION = "Start playing a specific Playlist";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "Start Playlist {$playlistNames$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                /**
                 * Shares its simple name and its .data.playlistNames suffix with
                 * SaveCurrentTrackToPlaylist.PlaylistNames. Only the action segment of the ID
                 * tells the two apart.
                 */
                public static class PlaylistNames {
                    public static final String ID = PlaylistStart.ID + ".data.playlistNames";
                    public static final String LABEL = "Playlist Name";
                    public static final String DEFAULT_VALUE = "";
                    /**
                     * The only choice entry is the same as the default, so no playlist is named at
                     * compile time.
                     */
                    public static final String[] VALUE_CHOICES = {""};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Has no data class and an empty FORMAT, so it declares nothing to choose.
             */
            public static class LikedSongsStart {
                public static final String ID = BaseCategory.ID + ".action.likedSongsStart";
                public static final String NAME = "Start Playing Liked Songs";
                public static final String PREFIX = "Spotify Playlist";
                public static final String DESCRIPTION = "Start playing Liked Songs";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

            }

            /**
             * Shuffle control whose mode is chosen through the shuffleModeActions token.
             */
            public static class PlayerShuffleMode {
                public static final String ID = BaseCategory.ID + ".action.playerShuffleMode";
                public static final String NAME = "Player Shuffle Mode";
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Player Shuffle Mode";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "{$shuffleModeActions$} Shuffle Mode";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                public static class ShuffleModeActions {
                    public static final String ID = PlayerShuffleMode.ID + ".data.shuffleModeActions";
                    public static final String LABEL = "Action";
                    public static final String DEFAULT_VALUE = "Toggle";
                    /**
                     * The action words Enable and Disable differ from the Enabled and Disabled
                     * values used by the shuffle state default and event choices. Text passed to
                     * this action therefore cannot be reused unchanged as a state value.
                     */
                    public static final String[] VALUE_CHOICES = {"Enable", "Disable", "Toggle"};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Repeat-mode control. Its FORMAT reads as setting the mode to the chosen entry.
             */
            public static class PlayerRepeatMode {
                public static final String ID = BaseCategory.ID + ".action.playerRepeatMode";
                public static final String NAME = "Player Repeat Mode";
                public static final String PREFIX = "Spotify Player";
                public static final String DESCRIPTION = "Player Repeat Mode";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "Set Repeat Mode to {$repeatModeActions$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                public static class RepeatModeActions {
                    public static final String ID = PlayerRepeatMode.ID + ".data.repeatModeActions";
                    public static final String LABEL = "Action";
                    /**
                     * Cycle is the default and is also the fourth entry of VALUE_CHOICES.
                     */
                    public static final String DEFAULT_VALUE = "Cycle";
                    /**
                     * Five entries: the three values the repeat-mode event lists, plus Cycle and
                     * Toggle. Those last two never match an event value.
                     */
                    public static final String[] VALUE_CHOICES = {"Repeat Track", "Repeat All", "Off", "Cycle", "Toggle"};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Adds the current track to a playlist chosen through the playlistNames token.
             */
            public static class SaveCurrentTrackToPlaylist {
                public static final String ID = BaseCategory.ID + ".action.saveCurrentTrackToPlaylist";
                public static final String NAME = "Playlist Add Track";
                public static final String PREFIX = "Spotify Playlist";
                public static final String DESCRIPTION = "Add Current Track to Playlist";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "Add Current Track to Playlist {$playlistNames$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                public static class PlaylistNames {
                    /**
                     * Resolves to the category ID followed by
                     * .action.saveCurrentTrackToPlaylist.data.playlistNames.
                     */
                    public static final String ID = SaveCurrentTrackToPlaylist.ID + ".data.playlistNames";
                    public static final String LABEL = "Playlist Name";
                    public static final String DEFAULT_VALUE = "";
                    public static final String[] VALUE_CHOICES = {""};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

            /**
             * Has no data class, so it declares no playlist choice of its own.
             */
            public static class RemoveCurrentTrackFromCurrentPlaylist {
                public static final String ID = BaseCategory.ID + ".action.removeCurrentTrackFromCurrentPlaylist";
                public static final String NAME = "Remove Current Track from Current Playlist";
                public static final String PREFIX = "Spotify Playlist";
                public static final String DESCRIPTION = "Remove Current Track from Current Playlist";
                public static final String TYPE = "communicate";
                public static final String FORMAT = "";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

            }

            /**
             * Starts one resource given by its URI through the resourceUri token.
             */
            public static class StartResourceByID {
                public static final String ID = BaseCategory.ID + ".action.startResourceByID";
                public static final String NAME = "Start Resource by ID";
                public static final String PREFIX = "Spotify Start";
                public static final String DESCRIPTION = "Start playing a Resource (Album/Playlist/Artist/Track) by ID";
                public static final String TYPE = "communicate";
                /**
                 * The token resourceUri matches the last segment of ResourceUri.ID below, as in
                 * every other action here.
                 */
                public static final String FORMAT = "Start Resource with ID {$resourceUri$}";
                public static final boolean HAS_HOLD_FUNCTIONALITY = false;

                public static class ResourceUri {
                    /**
                     * Resolves to the category ID followed by
                     * .action.startResourceByID.data.resourceUri.
                     */
                    public static final String ID = StartResourceByID.ID + ".data.resourceUri";
                    public static final String LABEL = "Resource URI";
                    /**
                     * No default URI is given, and the field is free text rather than a fixed
                     * list.
                     */
                    public static final String DEFAULT_VALUE = "";
                    public static final String[] VALUE_CHOICES = {""};
                    public static final String[] EXTENSIONS = {""};
                    public static final boolean IS_DIRECTORY = false;
                    public static final boolean IS_COLOR = false;
                }
            }

        }

        /**
         * Each state has an ID made of the category ID plus .state.<name>, a DESC, a DEFAULT_VALUE
         * text and a one-entry VALUE_CHOICES array. Five states share their simple names with
         * classes under Events, so code that uses both must qualify them as States or Events.
         */
        public static class States {
            public static class CurrentVolume {
                /**
                 * Resolves to
                 * com.github.PriraTor.TouchPortal.Spotify.TouchPortalSpotifyPlugin.BaseCategory.state.currentVolume.
                 */
                public static final String ID = BaseCategory.ID + ".state.currentVolume";
                public static final String DESC = "Spotify Current Volume (0 - 100)";
                /**
                 * Same text as the default of PlayerSetVolume.Volume, and inside the 0 - 100 range
                 * that DESC gives.
                 */
                public static final String DEFAULT_VALUE = "100";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentArtistName {
                /**
                 * Resolves to the category ID followed by .state.currentArtistName.
                 */
                public static final String ID = BaseCategory.ID + ".state.currentArtistName";
                public static final String DESC = "Spotify Current Artist Name";
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentTrackName {
                /**
                 * Its ID differs from the album-name and image states only in the last segment.
                 */
                public static final String ID = BaseCategory.ID + ".state.currentTrackName";
                public static final String DESC = "Spotify Current Track Name";
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentTrackAlbumName {
                public static final String ID = BaseCategory.ID + ".state.currentTrackAlbumName";
                public static final String DESC = "Spotify Current Track Album Name";
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentTrackImage {
                /**
                 * Holds image data as text; nothing in this class constrains its form.
                 */
                public static final String ID = BaseCategory.ID + ".state.currentTrackImage";
                public static final String DESC = "Spotify Current Track Image";
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentTrackUrl {
                /**
                 * Resolves to the category ID followed by .state.currentTrackUrl.
                 */
                public static final String ID = BaseCategory.ID + ".state.currentTrackUrl";
                public static final String DESC = "Spotify Current Track URL";
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentPlaylistImage {
                /**
                 * Playlist counterpart of CurrentTrackImage, with its own ID segment.
                 */
                public static final String ID = BaseCategory.ID + ".state.currentPlaylistImage";
                public static final String DESC = "Spotify Current Playlist Image";
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentPlaylistName {
                public static final String ID = BaseCategory.ID + ".state.currentPlaylistName";
                public static final String DESC = "Spotify Current Playlist Name";
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }

            /**
             * The default Off is one of the choices of Events.CurrentRepeatMode. The two classes
             * share a simple name but have different IDs.
             */
            public static class CurrentRepeatMode {
                public static final String ID = BaseCategory.ID + ".state.currentRepeatMode";
                public static final String DESC = "Spotify Current Repeat Mode";
                public static final String DEFAULT_VALUE = "Off";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentShuffleMode {
                public static final String ID = BaseCategory.ID + ".state.currentShuffleMode";
                public static final String DESC = "Spotify Current Shuffle Mode";
                /**
                 * Disabled matches an Events.CurrentShuffleMode choice, not the Disable wording of
                 * the shuffle action.
                 */
                public static final String DEFAULT_VALUE = "Disabled";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentTrackLikeStatus {
                public static final String ID = BaseCategory.ID + ".state.currentTrackLikeStatus";
                public static final String DESC = "Spotify Current Track Like Status";
                /**
                 * The default here is not one of the event's listed values, Liked and Disliked.
                 */
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentPlaybackStatus {
                public static final String ID = BaseCategory.ID + ".state.currentPlaybackStatus";
                public static final String DESC = "Spotify Current Playback Status";
                /**
                 * Paused is one of the two choices of Events.CurrentPlaybackStatus.
                 */
                public static final String DEFAULT_VALUE = "Paused";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentMuteStatus {
                public static final String ID = BaseCategory.ID + ".state.currentMuteStatus";
                public static final String DESC = "Spotify Current Mute Status";
                /**
                 * The default Muted is one of the event's values. The mute action's choices use
                 * the words Mute and Unmute instead.
                 */
                public static final String DEFAULT_VALUE = "Muted";
                public static final String[] VALUE_CHOICES = {""};
            }

            public static class CurrentActiveDevice {
                /**
                 * Has no matching class under Events, unlike the five mode and status states.
                 */
                public static final String ID = BaseCategory.ID + ".state.currentActiveDevice";
                public static final String DESC = "Spotify Current Active Device";
                public static final String DEFAULT_VALUE = "";
                public static final String[] VALUE_CHOICES = {""};
            }
        }

        /**
         * Each event ID swaps .state. for .event. in the ID of the matching state. For example,
         * the category ID plus .state.currentMuteStatus becomes the category ID plus
         * .event.currentMuteStatus. FORMAT uses $val for the new value, and VALUE_CHOICES lists
         * the values the event offers.
         */
        public static class Events {
            public static class CurrentRepeatMode {
                public static final String ID = BaseCategory.ID + ".event.currentRepeatMode";
                public static final String NAME = "When Repeat Mode changes";
                public static final String FORMAT = "When Repeat Mode changes to $val";
                /**
                 * Lists the three concrete modes only. The action choices Cycle and Toggle never
                 * appear as event values.
                 */
                public static final String[] VALUE_CHOICES = {"Repeat Track", "Repeat All", "Off"};
            }

            public static class CurrentShuffleMode {
                public static final String ID = BaseCategory.ID + ".event.currentShuffleMode";
                public static final String NAME = "When Shuffle Mode changes";
                public static final String FORMAT = "When Shuffle Mode changes to $val";
                /**
                 * Past-tense values, matching the shuffle state default Disabled rather than the
                 * action words Enable and Disable.
                 */
                public static final String[] VALUE_CHOICES = {"Enabled", "Disabled"};
            }

            public static class CurrentTrackLikeStatus {
                public static final String ID = BaseCategory.ID + ".event.currentTrackLikeStatus";
                public static final String NAME = "When Current Track Like status changes";
                public static final String FORMAT = "When Current Track Like status changes to $val";
                /**
                 * Liked and Disliked, not the action words Like, Dislike and Toggle.
                 */
                public static final String[] VALUE_CHOICES = {"Liked", "Disliked"};
            }

            public static class CurrentPlaybackStatus {
                public static final String ID = BaseCategory.ID + ".event.currentPlaybackStatus";
                public static final String NAME = "When Current Playback status changes";
                public static final String FORMAT = "When Current Playback status changes to $val";
                /**
                 * Two values. The state default Paused is the second one.
                 */
                public static final String[] VALUE_CHOICES = {"Playing", "Paused"};
            }

            public static class CurrentMuteStatus {
                public static final String ID = BaseCategory.ID + ".event.currentMuteStatus";
                public static final String NAME = "When Current Mute status changes";
                public static final String FORMAT = "When Current Mute status changes to $val";
                /**
                 * Two values that match the state default Muted, not the action words Mute and
                 * Unmute.
                 */
                public static final String[] VALUE_CHOICES = {"Muted", "Unmuted"};
            }

        }

    }

    public static class Settings {
    }

}
