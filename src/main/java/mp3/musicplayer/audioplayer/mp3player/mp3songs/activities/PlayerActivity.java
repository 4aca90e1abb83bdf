/*
 * Shows the full-screen now-playing screen. onCreate inflates the layout, creates an interstitial
 * ad manager, sets a gradient window background when the gradient or image style is active, and
 * places a now-playing fragment picked by an id stored in the "FRAGMENT_ID" preferences. Back
 * presses first ask the ad manager whether to show an ad. onResume recreates the activity when a
 * stored flag asks for it, and the theme getters read the dark-theme preference on each call.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.customizers.ATEToolbarCustomizer;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp.InterstitialAdManager;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;

/**
 * Full-screen now playing screen.
 */
public class PlayerActivity extends MainActivity implements ATEActivityThemeCustomizer, ATEToolbarCustomizer, ATEStatusBarCustomizer {
    /**
     * Created in onCreate, so onBackPressed depends on onCreate having run first.
     */
    public InterstitialAdManager interstitialAdManager;


    @Override
    public void onBackPressed() {
        //Check if ads are shown or not
        if (interstitialAdManager.maybeShowAd()) {
            // When maybeShowAd returns true, the activity does not finish here; it finishes only
            // from this listener's close callback.
            interstitialAdManager.setListener(new InterstitialAdManager.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } else {
            // Otherwise normal back handling closes the screen.
            super.onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nowplayer);
        //Initializing ad
        interstitialAdManager = new InterstitialAdManager();
        interstitialAdManager.initialize(AppConfig.getContext());
        //This is just a theme under  check based on which it would set theme for this app
        if (MusicUtils.isGradientView(PlayerActivity.this) || MusicUtils.isImageView(PlayerActivity.this))
            MusicUtils.setWindowBackground(this, MusicUtils.getGradientViewColor(this));

        // "FRAGMENT_THREE" is used when no now-playing layout has been stored.
        SharedPreferences sharedPreferences = getSharedPreferences("FRAGMENT_ID", MODE_PRIVATE);
        String fragmentId = sharedPreferences.getString("NOWPLAYING_FRAGMENT_ID", "FRAGMENT_THREE");
        //These are basic initiation of the nowplayer activity
        Fragment fragment = ActivityLauncher.getNowPlayingFragment(fragmentId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is already in the container, such as one restored
        // after a recreate, so only the chosen now-playing fragment stays.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (PrefsHelper.getInstance(this).needsRecreate()) {
            // Recreate once when flagged
            PrefsHelper.getInstance(this).setNeedsRecreate(false);
            // The flag is cleared before recreate(), so the new instance's onResume sees false and
            // does not recreate again in a loop.
            recreate();
        }
    }

    @Override
    public int getActivityTheme() {
        // Read fresh on every call, so a recreate picks up a changed dark-theme choice.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppTheme_FullScreen_Dark : R.style.AppTheme_FullScreen_Light;
    }

    @Override
    public int getLightToolbarMode() {
        return Config.LIGHT_MODE_AUTO;
    }

    @Override
    public int getStatusBarColor() {
        // Transparent bars let the layout and window background show through behind them.
        return Color.TRANSPARENT;
    }

    @Override
    public int getToolbarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public int getLightStatusBarMode() {
        return Config.LIGHT_MODE_OFF;
    }

}
