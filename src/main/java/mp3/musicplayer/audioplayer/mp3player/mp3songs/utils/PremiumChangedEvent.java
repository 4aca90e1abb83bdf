package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

/**
 * Sticky EventBus event: the premium state has changed.
 */
public class PremiumChangedEvent {
}
