package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.customizers.ATEToolbarCustomizer;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.MusicService;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard.DashboardFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.AlbumsFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.intro.IntroActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.permissions.PermissionCallback;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.permissions.PermissionHelper;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp.BannerAdHelper;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp.ExitAdDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp.InterstitialAdManager;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp.NativeAdLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.slidinguppanel.SlidingUpPanelLayout;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.AdRefreshEvent;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.AppRater;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.InterstitialAdEvent;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PremiumChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A class that is the entry point of our app,
 * It implements basic methods that are needed in the app.
 *
 */
public class AppMainActivity extends MainActivity implements ATEActivityThemeCustomizer, ATEToolbarCustomizer, ATEStatusBarCustomizer {

    private SlidingUpPanelLayout slidingPanel;
    public FragmentNavigator fragmentNavigator;
    private AppRater appRater;
    //Initialise ad from home screen
    public BannerAdHelper adHelper;
    public InterstitialAdManager interstitialAdManager;
    public NativeAdLoader nativeAdLoader;
    private String action;

   //if app using night Mode
    private boolean darkTheme;
    Dialog permissionDialog;


    /**
     * Shared by every storage permission request in this activity. A grant loads the library, and
     * a denial points the user to the app settings screen.
     */
    private final PermissionCallback permissionListener = new PermissionCallback() {
        @Override
        public void onPermissionDenied() {
            // some permission were previously denied

            if (isPermissionDialogShowing()) {
                // Keeps a second dialog from stacking on top of one that is still visible.
                return;
            }

            permissionDialog = null;
            // A new dialog is built for each denial and is not reused.
            permissionDialog = buildPermissionDialog();
            permissionDialog.show();
        }

        @Override
        public void onPermissionGranted() {
            loadSongs();
        }
    };

    /**
     * Songs load only when both READ and WRITE storage are granted, but the rationale is decided
     * by READ alone.
     */
    private void requestStoragePermissions() {
        if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadSongs();
        } else if (PermissionHelper.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // display rationale

            final Snackbar snackbar = Snackbar.make(slidingPanel,
                    R.string.music_player_will_need, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the same two permissions as the direct request below, so the
                    // listener handles both paths the same way.
                    PermissionHelper.askForPermission(AppMainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionListener);
                }
            });
            snackbar.show();
        } else {

            PermissionHelper.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionListener);
        }
    }


    /**
     * Build permissions dialog
     */
    private Dialog buildPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.md_storage_perm_error);
        builder.setMessage(R.string.music_player_will_need);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // open device settings for the app
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name opens this app's own details
                // page.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // Request code 1 is matched in onActivityResult, which asks for the permissions
                // again when the user comes back.
                startActivityForResult(intent, 1);
            }
        });
        // Cancelling leaves the permissions ungranted, so songs stay unloaded until the next
        // request succeeds.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // just close the dialog
            }
        });

        return builder.create();
    }





    boolean exitPending = false;

    /**
     * The first back press arms exitPending for 2000 ms, and a second press inside that window
     * stops MusicService and finishes. For example, presses at 0 ms and 1500 ms exit, while
     * presses at 0 ms and 2500 ms only show the toast twice.
     */
    private void exitOnDoubleBack() {
        if (exitPending) {
            stopService(new Intent(this, MusicService.class));
            finish();
        } else {
            //If this is the first time that user pressed back, then:

            exitPending = true;
            //Show toast:
            Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            // The no-argument Handler posts to the current thread's looper, so the reset runs on
            // the thread that handled the back press.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //The second press did not come in time.
                    exitPending = false;
                }
            }, 2000);
        }
    }
    /**
     * Shows the home fragment and loads the quick controls.
     */
    private void loadSongs() {
        // The home fragment is shown first, then the quick controls load in the background.
        fragmentNavigator.showHomeFragment();
        new LoadQuickControlsTask().execute("");
    }


    /**
     * @return a boolean representing whether the permissions dialog is shown. True meaning that it
     * is, false meaning that it isn't.
     */
    public boolean isPermissionDialogShowing() {
        // Returns false before the first denial, because the dialog is still null then.
        return permissionDialog != null && permissionDialog.isShowing();
    }

    @Override
    public int getLightToolbarMode() {
        return Config.LIGHT_MODE_AUTO;
    }

    public void loadNativeAd() {
        // Uses the application context and replaces any earlier loader. It is called again on each
        // AdRefreshEvent.
        nativeAdLoader = new NativeAdLoader(AppConfig.getContext());
    }

    /**
     * Premium users always get the double-back exit. Free users see the exit dialog only when a
     * native ad has already loaded, and otherwise fall back to double-back.
     */
    public void handleBack() {
        //First this checks whether this is pro version app
        //If user have pro version app Simply double tap would close app
        if (MusicUtils.isPremium()) {
            exitOnDoubleBack();
        } else {
            // Show the exit dialog with the native ad when one is loaded
            if (nativeAdLoader != null && nativeAdLoader.getNativeAd() != null) {
                ExitAdDialog.show(this, nativeAdLoader);
            } else {
                exitOnDoubleBack();
            }

        }
    }

    @Override
    public int getToolbarColor() {
        if (MusicUtils.isGradientView(AppMainActivity.this) || MusicUtils.isImageView(AppMainActivity.this))
            return Color.TRANSPARENT;
        else
            return Config.primaryColor(AppMainActivity.this, MusicUtils.getThemeName(this));
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // The panel is shown only once a track exists. This pairs with the hide in onCreate when
        // nothing is playing.
        if ((slidingPanel.isPanelHidden() && MusicPlayer.getTrackName() != null)) {
            slidingPanel.showPanel();
        }
    }

    @Override
    public int getStatusBarColor() {
        if (MusicUtils.isGradientView(AppMainActivity.this) || MusicUtils.isImageView(AppMainActivity.this))
            return Color.TRANSPARENT;
        else
            return Config.primaryColorDark(AppMainActivity.this, MusicUtils.getThemeName(this));
    }

    @Override
    public int getActivityTheme() {
        //This is for UI to support both light and black theme
        return darkTheme ? R.style.AppThemeNormalDark : R.style.AppThemeNormalLight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 comes only from the settings dialog built in buildPermissionDialog.
        if (requestCode == 1) {
            //Returning from the app settings screen, ask for the storage permissions again
            if (MusicUtils.isAtLeastMarshmallow()) {
                requestStoragePermissions();
            }
        } else {
            //Otherwise pass the result on to the current fragment
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Every other result goes to whatever fragment is currently in fragment_container.
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * This is for handling system back button
     */
    @Override
    public void onBackPressed() {
        //These are methods on what action to be taken while click by system button
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Back first collapses an expanded player panel. The dashboard's exit handling is reached
        // only once the panel is collapsed.
        if (slidingPanel.isPanelExpanded()) {
            slidingPanel.collapsePanel();
        } else if (fragment != null && fragment.getClass().getName().equals(DashboardFragment.class.getName())) {
            handleBack();
        } else if (fragment != null && fragment.getClass().getName().equals(AlbumsFragment.class.getName())) {
            super.onBackPressed();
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
    public void onCreate(Bundle savedInstanceState) {
        action = getIntent().getAction();
        // Read before super.onCreate, so getActivityTheme returns the stored choice from the
        // start.
        darkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false);
        super.onCreate(savedInstanceState);
        //check if first time install intro would be displayed
        if (AppConfig.getPrefs().getBoolean("FIRST_TIME_INTRO", true)) {
           //set intro for app if first time
            AppConfig.getPrefs().putBoolean("FIRST_TIME_INTRO", false);
            // Show the intro and exit current activity.
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.include_list_viewpager);
        fragmentNavigator = getNavigator();
        // This is just a theme,gradiant instance check based on which it would set theme for this app
        if (MusicUtils.isGradientView(AppMainActivity.this) || MusicUtils.isImageView(AppMainActivity.this))
            MusicUtils.setWindowBackground(this, MusicUtils.getGradientViewColor(this));
        //we attach player to current activity with pannel layout
        slidingPanel = findViewById(R.id.sliding_layout);
        attachPanelListener(slidingPanel);
        //If android version is at least 6.0
        if (MusicUtils.isAtLeastMarshmallow()) {
            requestStoragePermissions();
        } else {
            // Below Android 6.0 storage permissions come with the install, so songs load directly.
            loadSongs();
        }
        // Play a file opened from another app
        if (Intent.ACTION_VIEW.equals(action)) {
            // Playback starts 350 ms later, after the setup below. Clearing the queue first makes
            // the opened file the only queued track.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.clearQueue();
                    MusicPlayer.openFile(getIntent().getData().getPath());
                    MusicPlayer.playOrPause();
                    // Open the song and start the playback panel
                    fragmentNavigator.openPlayerActivity();

                }
            }, 350);
        }

        // Hides the panel when nothing is loaded. onMetaChanged shows it again once a track
        // appears.
        if (!slidingPanel.isPanelHidden() && MusicPlayer.getTrackName() == null) {
            slidingPanel.hidePanel();
        }
        appRater = new AppRater(this);

        RelativeLayout bannerContainer = findViewById(R.id.ad_space_header);
        AdView adView = findViewById(R.id.adView);
        adHelper = new BannerAdHelper(this, adView, bannerContainer);
        adHelper.loadAd();
        loadNativeAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //this oncreate is activity lifecyle when we instantial our menu iteam
        super.onCreateOptionsMenu(menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        // Null when the first run finished onCreate early for the intro.
        if (adHelper != null) adHelper.destroy();
        super.onDestroy();
        // Clearing the cached premium state makes the next check read it afresh.
        MusicUtils.isPremiumCache = null;
    }

    @Override
    public int getLightStatusBarMode() {
        return Config.LIGHT_MODE_OFF;
    }


    /**
     * @param event {@link AdRefreshEvent}
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageAdRefreshGoogle(AdRefreshEvent event) {
        // The subscriber is sticky, so the most recent AdRefreshEvent can also arrive when the
        // activity starts.
        EventBus.getDefault().removeStickyEvent(event);
        loadNativeAd();
    }

    /**
     * A premium change recreates the whole activity, so the banner, exit path and theme are all
     * rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(PremiumChangedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Update UI or ads depending the users subsription status.
        recreate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button goes straight to the default back, bypassing the panel
                // collapse and the exit handling.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        adHelper.pause();
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper routes the result to the PermissionCallback passed with the request.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        adHelper.resume();

        if (appRater != null) {
            // Checked on every resume. The null check covers resumes before onCreate reaches its
            // construction.
            appRater.showRateDialogIfNeeded();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (appRater != null) {
            // Called on every stop, not just once per launch.
            appRater.onAppLaunched();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(InterstitialAdEvent event) {
        // Shows the interstitial ad
        interstitialAdManager = event.adManager;
        EventBus.getDefault().removeStickyEvent(event);
        // The event may carry no ad manager, and then nothing is shown.
        if (interstitialAdManager != null) {
            interstitialAdManager.showInterstitial();
        }
    }

}
