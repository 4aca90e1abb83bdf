/*
 * Reads and writes a few user settings in one private SharedPreferences file, and reports whether
 * the device runs Lollipop or later. Each getter supplies a default when its key is absent, and
 * each setter commits its value synchronously before returning.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller;

import android.content.Context;
import android.os.Build;

public class AppPreferences {
    /**
     * When no hotspot name has been saved, the default is built from the stored username, so
     * setUsername changes this default until setHotspotName stores a name of its own.
     */
    public static String getHotspotName(Context context) {
        return context.getSharedPreferences("mp3.musicplayer.audioplayer.mp3player.mp3songs_preferences", Context.MODE_PRIVATE).getString("hotspot_name", getUsername(context) + "'s Music Player Network");
    }

    public static String getUsername(Context context) {
        return context.getSharedPreferences("mp3.musicplayer.audioplayer.mp3player.mp3songs_preferences", Context.MODE_PRIVATE).getString("username", "");
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void setHotspotName(Context context, String name) {
        context.getSharedPreferences("mp3.musicplayer.audioplayer.mp3player.mp3songs_preferences", Context.MODE_PRIVATE).edit().putString("hotspot_name", name).commit();
    }

    public static void setUsername(Context context, String name) {
        context.getSharedPreferences("mp3.musicplayer.audioplayer.mp3player.mp3songs_preferences", Context.MODE_PRIVATE).edit().putString("username", name).commit();
    }


    /**
     * Defaults to true when the switch has never been stored; this class has no setter for it.
     */
    public static boolean isMobileDataEnabled(Context context) {
        return context.getSharedPreferences("mp3.musicplayer.audioplayer.mp3player.mp3songs_preferences", Context.MODE_PRIVATE).getBoolean("mobile_data_switch", true);
    }

}
