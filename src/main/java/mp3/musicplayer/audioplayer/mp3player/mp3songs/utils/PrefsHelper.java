/*
 * Keeps one wrapper per application context around the default SharedPreferences. getInstance
 * builds it on first use and rebuilds it when the caller's application context is a different
 * object; init and initPreferences only trigger that. Reads use fixed keys with defaults: no
 * recreate pending, grid layout on and light theme. setNeedsRecreate writes in the background
 * through apply.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences.
 */
public class PrefsHelper {
    private static PrefsHelper instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        appContext = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static PrefsHelper getInstance(Context context) {
        // Comparing by identity means a different Application object gets a fresh instance instead
        // of the old one's preferences.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static void initPreferences(Context context) {
        init(context);
    }

    public boolean needsRecreate() {
        return preferences.getBoolean("needs_recreate", false);
    }

    public void setNeedsRecreate(boolean needsRecreate) {
        preferences.edit().putBoolean("needs_recreate", needsRecreate).apply();
    }

    public boolean useGridLayout() {
        return preferences.getBoolean("genre_grid", true);
    }

    public String getTheme() {
        return preferences.getBoolean("dark_theme", false) ? "dark" : "light";
    }
}
