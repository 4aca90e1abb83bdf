package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

/**
 * Sticky EventBus event: the main screen reloads its ads.
 */
public class AdRefreshEvent {
}
