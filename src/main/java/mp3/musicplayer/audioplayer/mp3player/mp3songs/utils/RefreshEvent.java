package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

/**
 * Sticky EventBus event: the dashboard reloads its folders.
 */
public class RefreshEvent {
}
