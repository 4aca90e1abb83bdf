/*
 * Playback callbacks; the player fragments here react only in onMetaChanged.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.listeners;

public interface PlaybackListener {

    void onPlaylistChanged();

    void onMetaChanged();

    void onRefresh();
}
