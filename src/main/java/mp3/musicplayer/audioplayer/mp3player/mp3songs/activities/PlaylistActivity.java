package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.customizers.ATEToolbarCustomizer;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.PlaylistDetailFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.slidinguppanel.SlidingUpPanelLayout;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * Shows the details of a playlist together with the player panel.
 */
public class PlaylistActivity extends MainActivity implements ATEActivityThemeCustomizer, ATEToolbarCustomizer, ATEStatusBarCustomizer  {

    private SlidingUpPanelLayout slidingPanel;

    public String action;

    //if app using night Mode
    private boolean darkTheme;

    /**
     * Unlike AppMainActivity, this runs with no storage permission check and starts the quick
     * controls before the fragment.
     */
    private void loadSongs() {
        new LoadQuickControlsTask().execute("");
        showPlaylistFragment();
    }


    @Override
    public int getToolbarColor() {
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this)) {
            return Color.TRANSPARENT;
        } else {
            return Config.primaryColor(this, MusicUtils.getThemeName(this));
        }
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // The panel appears once a track exists. This pairs with the hide at the end of onCreate.
        if ((slidingPanel.isPanelHidden() && MusicPlayer.getTrackName() != null)) {
            slidingPanel.showPanel();
        }
        // The playlist songs refresh only when the exact PlaylistDetailFragment class is in the
        // container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.getClass().getName().equals(PlaylistDetailFragment.class.getName())) {
            ((PlaylistDetailFragment) fragment).refreshSongs();
        }
    }

    @Override
    public int getStatusBarColor() {
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this)) {
            return Color.TRANSPARENT;
        } else {
            return Config.primaryColorDark(this, MusicUtils.getThemeName(this));
        }
    }

    @Override
    public int getLightToolbarMode() {
        return Config.LIGHT_MODE_AUTO;
    }

    @Override
    public int getActivityTheme() {
        //This is for UI to support both light and black theme
        return darkTheme ? R.style.AppThemeNormalDark : R.style.AppThemeNormalLight;
    }


    @Override
    public void onBackPressed() {
        //These are methods on what action to be taken while click by system button
        if (slidingPanel.isPanelExpanded()) {
            slidingPanel.collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * for activity cycle oncreate
     * @param savedInstanceState This is saved instance so that app can resume last time state
     *
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so getActivityTheme returns the stored choice from the
        // start.
        darkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_playlist_activity);
        action = getIntent().getAction();
        slidingPanel = findViewById(R.id.sliding_layout);
        // This is just a theme,gradiant instance check based on which it would set theme for this app
        if (MusicUtils.isGradientView(PlaylistActivity.this) || MusicUtils.isImageView(PlaylistActivity.this))
            MusicUtils.setWindowBackground(this, MusicUtils.getGradientViewColor(this));
        //we attach player to current activity with pannel layout
        attachPanelListener(slidingPanel);

        loadSongs();
        // The panel stays hidden until onMetaChanged sees a track.
        if (!slidingPanel.isPanelHidden() && MusicPlayer.getTrackName() == null) {
            slidingPanel.hidePanel();
        }
    }


    @Override
    public int getLightStatusBarMode() {
        return Config.LIGHT_MODE_OFF;
    }

    public Intent getLaunchIntent() {
        // Returns the intent that started this activity.
        return getIntent();
    }

    public void showPlaylistFragment() {

        // Each call replaces the container's content with a new PlaylistDetailFragment.
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }



}
