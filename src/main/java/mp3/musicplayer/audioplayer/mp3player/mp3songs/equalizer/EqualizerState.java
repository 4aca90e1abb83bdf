/*
 * Keeps one shared settings object and the chosen equalizer item in static fields, written by
 * EqualizerActivity.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.equalizer;

public class EqualizerState {

    public static EqualizerSettings settings = new EqualizerSettings();
    /**
     * 0 means no preset, otherwise the preset index + 1.
     */
    public static int equalizerId;
}
