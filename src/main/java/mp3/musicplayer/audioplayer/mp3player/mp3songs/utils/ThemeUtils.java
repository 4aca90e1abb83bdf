/*
 * Thin static pass-throughs: the theme key comes from MusicUtils.getThemeName, and init only makes
 * sure the PrefsHelper instance exists.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import android.content.Context;

/**
 * getThemeKey returns the theme engine key of the current theme (see MusicUtils.getThemeName).
 */
public class ThemeUtils {

    public static String getThemeKey(Context context) {
        return MusicUtils.getThemeName(context);
    }

    public static void init(Context context) {
        PrefsHelper.init(context);
    }
}
