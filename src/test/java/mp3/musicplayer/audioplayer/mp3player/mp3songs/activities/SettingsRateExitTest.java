/*
 * Covers the main screen's settings entry points, the rate prompt and exiting. start skips the
 * intro and grants both storage permissions first, so the launch reaches the dashboard without
 * asking. cycle takes the activity through pause, stop, restart and resume and then settles; the
 * rate tests count launches with it. shownDialog and press act on whichever dialog is on screen.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.MusicService;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.StartApp;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard.DashboardFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.AppRater;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsRateExitTest {

    @After
    public void tearDown() {
        StartApp.finishAll();
    }

    private ActivityController<AppMainActivity> start() {
        AppConfig.getPrefs().putBoolean("FIRST_TIME_INTRO", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return StartApp.launch(StartApp.launcherIntent());
    }

    private static void cycle(ActivityController<AppMainActivity> controller) {
        controller.pause().stop().restart().resume();
        StartApp.settle();
    }

    private static AlertDialog shownDialog() {
        StartApp.settle();
        // The latest dialog is still reported after it closes, so it is returned only while
        // showing; otherwise the result is null.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(int button) {
        // A dialog must be showing, or this throws NullPointerException.
        shownDialog().getButton(button).performClick();
        StartApp.settle();
    }

    @Test
    public void settingsFromMenuAndShortcutSwitchThemeAndGenreGrid() {
        ActivityController<AppMainActivity> controller = start();
        AppMainActivity app = controller.get();
        shadowOf(app).clickMenuItem(R.id.action_settings);
        // next pops started intents in order: the menu's start is used up here, and the shortcut's
        // start is read next.
        assertEquals(SettingsActivity.class.getName(), StartApp.next(app).getComponent().getClassName());
        ((RecyclerView) app.findViewById(R.id.extra_recycler_view)).getChildAt(0).performClick();
        Intent intent = StartApp.next(app);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = StartApp.<SettingsActivity>launch(intent).get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_content);
        // With nothing stored yet, genre_grid reads as true.
        assertTrue(PrefsHelper.getInstance(settings).useGridLayout());
        // The two clicks turn dark_theme on and genre_grid off, and the next three assertions read
        // that back, with needs_recreate now set.
        fragment.findPreference("dark_theme").performClick(fragment.getPreferenceScreen());
        fragment.findPreference("genre_grid").performClick(fragment.getPreferenceScreen());

        assertEquals("dark", PrefsHelper.getInstance(settings).getTheme());
        assertFalse(PrefsHelper.getInstance(settings).useGridLayout());
        assertTrue(PrefsHelper.getInstance(settings).needsRecreate());
        // After the return, the old instance must be destroyed and the controller's current
        // activity must use AppThemeNormalDark.
        controller.pause().stop().restart().resume();
        StartApp.settle();
        // coming back, the dashboard is recreated in the dark theme
        assertTrue(app.isDestroyed());
        assertEquals(R.style.AppThemeNormalDark, controller.get().getActivityTheme());
    }

    @Test
    public void rateDialogAfterLaunchLimitRateNowOpensStoreAndStopsAsking() {
        ActivityController<AppMainActivity> controller = start();
        // Read from resources so the test follows erd_launch_times: start plus limit cycles must
        // not prompt, and one more cycle must.
        int limit = controller.get().getResources().getInteger(R.integer.erd_launch_times);
        for (int i = 0; i < limit; i++) {
            cycle(controller);
        }
        assertNull(shownDialog());
        cycle(controller);
        // The positive button starts a view intent for this package's store page.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = StartApp.next(controller.get());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + controller.get().getPackageName(), store.getDataString());
        // limit + 1 further starts, enough to prompt again, must stay silent after rating.
        for (int i = 0; i <= limit; i++) {
            cycle(controller);
        }
        assertNull(shownDialog());
    }

    @Test
    public void rateDialogDaysRemindLaterAndCancelRestartCountNoThanksStopsAsking() {
        AppMainActivity app = start().get();
        // Writes straight into the rater's own preference file to set up what it checks.
        SharedPreferences prefs = app.getSharedPreferences("CV_music_rating", 0);
        AppRater rater = new AppRater(app);
        long day = 24L * 60 * 60 * 1000;
        // A day is 86,400,000 ms. A first-hit date 8 days back must bring the prompt, since press
        // needs a dialog showing.
        prefs.edit().putLong("CV_music_KEY_FIRST_HIT_DATE", System.currentTimeMillis() - 8 * day).commit();
        rater.showRateDialogIfNeeded();
        // Right after the neutral button, a second check stays silent.
        press(DialogInterface.BUTTON_NEUTRAL);
        rater.showRateDialogIfNeeded();
        assertNull(shownDialog());

        // Eleven stored launches bring the prompt back; cancelling it instead of pressing a button
        // resets the count to 0.
        prefs.edit().putInt("CV_music_KEY_LAUNCH_TIMES", 11).commit();
        rater.showRateDialogIfNeeded();
        shownDialog().cancel();
        StartApp.settle();
        assertEquals(0, prefs.getInt("CV_music_KEY_LAUNCH_TIMES", -1));

        prefs.edit().putInt("CV_music_KEY_LAUNCH_TIMES", 11).commit();
        rater.showRateDialogIfNeeded();
        // After the negative button, another launch neither prompts nor counts: the stored count
        // stays 11.
        press(DialogInterface.BUTTON_NEGATIVE);
        rater.onAppLaunched();
        rater.showRateDialogIfNeeded();
        assertNull(shownDialog());
        assertEquals(11, prefs.getInt("CV_music_KEY_LAUNCH_TIMES", -1));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndStopsMusicService() {
        AppMainActivity app = start().get();
        app.onBackPressed();
        assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // 2500 ms is past the two-second window, so the second back starts over with a second
        // toast instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        app.onBackPressed();
        assertFalse(app.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // 1500 ms is inside the window, so the third back finishes the activity and stops
        // MusicService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        app.onBackPressed();
        assertTrue(app.isFinishing());
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void toolbarUpLeavesAllSongsForTheDashboard() {
        AppMainActivity app = start().get();
        ((RecyclerView) app.findViewById(R.id.player_list_top)).getChildAt(0).performClick();
        // Tapping the first dashboard row replaces the dashboard; the home item, the toolbar's up
        // arrow, brings it back.
        StartApp.settle();
        assertFalse(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
        shadowOf(app).clickMenuItem(android.R.id.home);
        StartApp.settle();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
    }
}
