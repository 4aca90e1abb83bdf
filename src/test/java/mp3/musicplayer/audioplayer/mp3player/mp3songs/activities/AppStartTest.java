/*
 * Runs the first start from end to end. With fresh preferences the launcher activity finishes at
 * once and opens the intro. Its button leads back to the main activity, which shows nothing until
 * the permission is granted and then shows the dashboard. A second case denies the permission and
 * follows the settings dialog there and back.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.StartApp;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.TestMedia;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard.DashboardFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.intro.IntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        StartApp.finishAll();
    }

    @Test
    public void firstStartShowsIntroThenAsksPermissionThenDashboardCountsSongs() {
        // Three songs of 1000 ms each, inserted before launch so the dashboard can count them.
        TestMedia.install();
        for (int i = 1; i <= 3; i++) {
            TestMedia.addSong("Song " + i, "Artist", "Album", "/music/song" + i + ".mp3", 1000);
        }
        Activity first = StartApp.launch(StartApp.launcherIntent()).get();
        assertTrue(first instanceof AppMainActivity);
        // Finishing in onCreate without any permission request is how the first start hands over
        // to the intro.
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getLastRequestedPermission());
        Intent introIntent = StartApp.next(first);
        assertEquals(IntroActivity.class.getName(), introIntent.getComponent().getClassName());

        Activity intro = StartApp.launch(introIntent).get();
        intro.findViewById(R.id.intro_start).performClick();
        AppMainActivity app = (AppMainActivity) StartApp.launch(StartApp.next(intro)).get();
        // No fragment is attached while the permission is still unanswered.
        assertNull(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        StartApp.answerPermission(app, true);

        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
        // texts joins a list row's texts with " | ", so the row showing 3 songs reads "All songs |
        // 3".
        assertTrue(StartApp.texts(app.findViewById(R.id.player_list_top), new ArrayList<String>()).contains("All songs | 3"));
        // the intro shows once
        assertFalse(StartApp.launch(StartApp.launcherIntent()).get().isFinishing());
    }

    @Test
    public void deniedPermissionShowsSettingsDialogAndReturningAsksAgain() {
        // Marking the intro as seen makes the launcher activity stay and request the permission
        // straight away.
        AppConfig.getPrefs().putBoolean("FIRST_TIME_INTRO", false);
        AppMainActivity app = (AppMainActivity) StartApp.launch(StartApp.launcherIntent()).get();
        // Kept so a later request can be told apart from this one.
        int firstRequest = shadowOf(app).getLastRequestedPermission().requestCode;
        StartApp.answerPermission(app, false);

        // getLatestDialog returns the last dialog created, so isShowing confirms the denial put it
        // on screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.music_player_will_need), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        ShadowActivity.IntentForResult settings;
        // Started-for-result intents are drained until the app-details settings one appears.
        do {
            settings = shadowOf(app).getNextStartedActivityForResult();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // Coming back from settings with RESULT_CANCELED must bring a new request, shown by a
        // different code. Allowing that one then brings the dashboard.
        shadowOf(app).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotEquals(firstRequest, shadowOf(app).getLastRequestedPermission().requestCode);
        StartApp.answerPermission(app, true);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
    }
}
