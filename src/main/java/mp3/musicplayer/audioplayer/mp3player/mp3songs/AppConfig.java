/*
 * Application subclass that stores itself in a static field at start-up so any code can reach an
 * app context and the default shared preferences through the static getters. All three getters
 * return the same object and give null until onCreate has run. Start-up also initializes the image
 * loader and starts the premium check.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp.PremiumChecker;

/**
 * The application: app-wide context and the store of the app's settings (the default shared
 * preferences).
 */
public class AppConfig extends Application {

    private static AppConfig instance;

    public static AppConfig getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static AppConfig getPrefs() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The image loader is initialized here, before any screen exists, because its singleton
        // must be initialized before images are loaded through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new PremiumChecker(this).startSetup();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, and a read made right after already sees the
        // new value in memory.
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
