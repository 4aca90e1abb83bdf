/*
 * Looks up string resources through the AppConfig singleton without needing a Context.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;

public class StringRes {
    public static String getString2(int resId) {
        return AppConfig.getInstance().getString(resId);
    }
}
