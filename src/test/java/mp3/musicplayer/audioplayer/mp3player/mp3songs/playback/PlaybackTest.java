/*
 * Exercises playback from the app's start: the music service bound for real, three one-minute
 * songs in the media store, and the app driven either through MusicPlayer's static calls or
 * through its on-screen controls. Tests check track names, play state, the service queue, the play
 * history and the saved effect settings. Static references to the service, the quick controls view
 * and the audio effects outlive a test, so they are cleared both before and after each one. Time
 * moves only by idling the main looper, which lets ShadowMediaPlayer finish a track and lets the
 * sliding panel settle.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.BassBoost;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Optional;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.StartApp;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.TestMedia;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.AppMainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.MainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.PlayerActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources.SongSource;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.equalizer.EqualizerActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.equalizer.EqualizerState;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.listeners.PlaybackListener;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.slidinguppanel.SlidingUpPanelLayout;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The playback jobs from the app's start: the service bound for real, songs in the MediaStore
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private Application app;
    /**
     * Ids of One, Two and Three, in that order; tests address songs by index into this array.
     */
    private long[] ids;

    @Before
    public void setUp() {
        // Statics outlive a test under Robolectric, unlike in a new process.
        tearDown();
        // Set before any launch, so the app binds its real service.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        TestMedia.install();
        // Every song lasts 60000 ms, so idling 61 seconds ends whichever track is playing.
        ids = new long[]{TestMedia.addSong("One", "Ann", "First", "/music/one.mp3", 60000),
                TestMedia.addSong("Two", "Bob", "Second", "/music/two.mp3", 60000),
                TestMedia.addSong("Three", "Cid", "Third", "/music/three.mp3", 60000)};
        AppConfig.getPrefs().putBoolean("FIRST_TIME_INTRO", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Clearing the static service reference makes the next launch bind a service of its own.
        MusicPlayer.mService = null;
        // These statics keep a view and audio effects created by the previous test's activity;
        // they are nulled so no test reads another's objects.
        NowPlayingFragment.quickControlsView = null;
        MainActivity.equalizer = null;
        MainActivity.bassBoost = null;
        MainActivity.presetReverb = null;
    }

    private AppMainActivity start() {
        // The controller is not kept, so these activities are never destroyed by the test.
        return StartApp.<AppMainActivity>launch(StartApp.launcherIntent()).get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        StartApp.settle();
    }

    /** Draws frames while the panel settles: the panel moves in computeScroll, called by draw. */
    private static void slide(Activity activity) {
        // The bitmap only gives draw a target; its size does not matter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // 40 frames of 20 ms give the panel 800 ms of clock time, with a draw after each step so
        // computeScroll keeps moving it.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void touch(View view, int action, float x, long downTime, long time) {
        // y is fixed at 100 and the meta state is 0; passing the same downTime to every event of a
        // gesture makes them one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to its pool once dispatched.
        event.recycle();
    }

    @Test
    public void serviceRunsTheQueueAndTellsTheListeners() throws Exception {
        AppMainActivity activity = start();
        // A one-element array, because the anonymous listener can change an element but not a
        // local variable.
        final int[] metaChanges = {0};
        activity.addListener(new PlaybackListener() {
            public void onPlaylistChanged() {
            }

            public void onMetaChanged() {
                metaChanges[0]++;
            }

            public void onRefresh() {
            }
        });
        // Position 1 of the queue One, Two, Three starts Two.
        MusicPlayer.playAll(activity, ids, 1, -1, MusicUtils.GroupType.NA, false);
        StartApp.settle();
        assertEquals("Two", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
        assertTrue(metaChanges[0] > 0);
        MusicPlayer.next();
        assertEquals("Three", MusicPlayer.getTrackName());
        // Two previous calls step back from Three to Two to One.
        MusicPlayer.previous(activity, true);
        MusicPlayer.previous(activity, true);
        assertEquals("One", MusicPlayer.getTrackName());
        // playNext inserts Three right after the current One, giving One, Three, Two, Three;
        // addToQueue then appends One, giving the five ids checked below.
        MusicPlayer.playNext(activity, new long[]{ids[2]}, -1, MusicUtils.GroupType.NA);
        MusicPlayer.addToQueue(activity, new long[]{ids[0]}, -1, MusicUtils.GroupType.NA);
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1], ids[2], ids[0]}, MusicPlayer.mService.getQueue());
        // A track that ends goes on with the next one in the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // One is at queue position 0 and ends after 60 s; position 1 is Three.
        assertEquals("Three", MusicPlayer.getTrackName());
        MusicPlayer.playOrPause();
        assertFalse(MusicPlayer.isPlaying());
        // With an empty queue there is no current track, so the name is null.
        MusicPlayer.clearQueue();
        assertNull(MusicPlayer.getTrackName());
        // Adding a song to an empty queue starts it at once.
        MusicPlayer.addToPlay(activity, new long[]{ids[1]}, -1, MusicUtils.GroupType.Genre);
        assertEquals("Two", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
        // Each started track is in the play history, the last one first.
        new SongSource(app, SongSource.SongSourceType.RecentSongs);
        Cursor recent = SongSource.query();
        assertTrue(recent.moveToFirst());
        assertEquals(ids[1], recent.getLong(recent.getColumnIndexOrThrow("_id")));
        // Two, Three and One were started, so the history holds three songs, and Two comes first
        // because it started last.
        assertEquals(3, recent.getCount());
        recent.close();
    }

    @Test
    public void unplayableTrackIsReportedAndSkippedInTheDirectionMoved() {
        AppMainActivity activity = start();
        // Added after the launch, with its own path so only it fails.
        long broken = TestMedia.addSong("Broken", "Dan", "Fourth", "/music/broken.mp3", 1000);
        // ShadowMediaPlayer throws this IOException when that path is set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/broken.mp3"), new IOException("bad file"));
        // Starting at index 1 begins with Broken in the queue Two, Broken, One.
        MusicPlayer.playAll(activity, new long[]{ids[1], broken, ids[0]}, 1, -1, MusicUtils.GroupType.NA, false);
        StartApp.settle();
        // The failure shows a toast naming the track, and playback moves forward to One and keeps
        // playing.
        assertEquals(app.getString(R.string.error_playing_track, "Broken"), ShadowToast.getTextOfLatestToast());
        assertEquals("One", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());

        // Moving back from One passes the broken track too, landing on Two.
        MusicPlayer.previous(activity, true);
        StartApp.settle();
        assertEquals("Two", MusicPlayer.getTrackName());
    }

    @Test
    public void quickControlsShowTheTrackInThePanel() {
        AppMainActivity activity = start();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // Before anything plays, the panel is hidden and the quick controls fragment is already in
        // place.
        assertTrue(panel.isPanelHidden());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.quickcontrols_container) instanceof NowPlayingFragment);
        MusicPlayer.playAll(activity, ids, 0, -1, MusicUtils.GroupType.NA, false);
        StartApp.settle();
        // The panel shows once playback starts, but it only moves as frames are drawn.
        slide(activity);
        assertFalse(panel.isPanelHidden());
        assertEquals("One", text(activity, R.id.quick_title));
        assertEquals("Ann", text(activity, R.id.quick_artist));
        click(activity, R.id.quick_play_pause);
        assertFalse(MusicPlayer.isPlaying());
        click(activity, R.id.quick_next);
        assertEquals("Two", text(activity, R.id.quick_title));
        // Tapping the quick controls expands the panel; expanded, the controls fade to alpha 0,
        // and collapsed by back, they return to 1.
        click(activity, R.id.quick_controls);
        slide(activity);
        assertTrue(panel.isPanelExpanded());
        assertEquals(0f, NowPlayingFragment.quickControlsView.getAlpha(), 0.01f);
        activity.onBackPressed();
        slide(activity);
        assertFalse(panel.isPanelExpanded());
        assertEquals(1f, NowPlayingFragment.quickControlsView.getAlpha(), 0.01f);
    }

    @Test
    public void nowPlayingScreenShowsAndControlsTheTrack() {
        // PlayerActivity is launched directly; the controller is kept for the pause and resume
        // later.
        ActivityController<PlayerActivity> controller = StartApp.launch(new Intent(app, PlayerActivity.class));
        PlayerActivity activity = controller.get();
        MusicPlayer.playAll(activity, ids, 0, -1, MusicUtils.GroupType.NA, false);
        StartApp.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FullPlayerFragment);
        assertEquals("One", text(activity, R.id.full_title));
        assertEquals("Ann", text(activity, R.id.full_artist));
        // The seek bar's maximum is the track length in milliseconds.
        assertEquals(60000, ((SeekBar) activity.findViewById(R.id.full_seek)).getMax());
        click(activity, R.id.full_next);
        assertEquals("Two", text(activity, R.id.full_title));
        // Previous after more than 3 seconds restarts the track; pressed again, it goes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After the 4 s idle the position is past 3000 ms, so previous restarts Two instead of
        // leaving it.
        click(activity, R.id.full_previous);
        assertEquals("Two", text(activity, R.id.full_title));
        assertTrue(MusicPlayer.position() < 3000);
        // Pressed again right after the restart, previous goes back to One.
        click(activity, R.id.full_previous);
        assertEquals("One", text(activity, R.id.full_title));
        click(activity, R.id.full_play_pause);
        assertFalse(MusicPlayer.isPlaying());
        // Swipe left on the art skips to the next track, which plays; a double tap pauses it.
        View art = activity.findViewById(R.id.full_album_art);
        long t = SystemClock.uptimeMillis();
        // A drag from x 400 to 0 within 80 ms; One was paused just before, and the next track must
        // play.
        touch(art, MotionEvent.ACTION_DOWN, 400, t, t);
        touch(art, MotionEvent.ACTION_MOVE, 200, t, t + 40);
        touch(art, MotionEvent.ACTION_UP, 0, t, t + 80);
        StartApp.settle();
        assertEquals("Two", text(activity, R.id.full_title));
        t = SystemClock.uptimeMillis();
        // Two 30 ms taps, 120 ms apart, at the same spot count as a double tap.
        touch(art, MotionEvent.ACTION_DOWN, 100, t, t);
        touch(art, MotionEvent.ACTION_UP, 100, t, t + 30);
        touch(art, MotionEvent.ACTION_DOWN, 100, t + 120, t + 120);
        touch(art, MotionEvent.ACTION_UP, 100, t + 120, t + 150);
        assertFalse(MusicPlayer.isPlaying());
        // A pending recreate happens once, on the next resume.
        PrefsHelper.getInstance(activity).setNeedsRecreate(true);
        // The resume carries out the pending recreate and clears the flag, so it cannot happen
        // twice.
        controller.pause().resume();
        assertFalse(PrefsHelper.getInstance(activity).needsRecreate());
        // The ad stand-in never fills, so back closes the screen.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void openWithPlaysTheFileAndOpensTheNowPlayingScreen() {
        // A file URI for Two's path, aimed straight at AppMainActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/music/two.mp3")))
                .setClass(app, AppMainActivity.class);
        AppMainActivity activity = StartApp.<AppMainActivity>launch(view).get();
        StartApp.settle();
        assertEquals("Two", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
        // Besides playing the file, the activity starts PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // only file paths are offered: the app opens the URI's path
        Intent content = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/audio/media/3"), "audio/mpeg");
        // No activity accepts a content URI, even with an audio type.
        assertTrue(app.getPackageManager().queryIntentActivities(content, 0).isEmpty());
        // The intent is changed in place: its data is read as an argument before setDataAndType
        // runs, and without the component exactly one activity takes the file URI with the
        // audio/mpeg type.
        assertEquals(1, app.getPackageManager().queryIntentActivities(view.setComponent(null).setDataAndType(view.getData(), "audio/mpeg"), 0).size());
    }

    @Test
    public void shuffleAllPlaysEverySong() throws Exception {
        AppMainActivity activity = start();
        // The shuffle menu item queues the library and starts playing it.
        shadowOf(activity).clickMenuItem(R.id.action_shuffle);
        StartApp.settle();
        long[] queue = MusicPlayer.mService.getQueue();
        Arrays.sort(queue);
        // Sorting drops the shuffled order; equality with ids shows each song queued exactly once.
        // This holds only because addSong returned the ids in ascending order.
        assertArrayEquals(ids, queue);
        assertTrue(MusicPlayer.isPlaying());
    }

    /** A device's bass boost starts at strength 0; Robolectric's has no strength until one is set. */
    @Implements(BassBoost.class)
    public static class ShadowDeviceBassBoost extends ShadowAudioEffect {
        /**
         * Answers the default-value query only for PARAM_STRENGTH, written as a 4-byte int in
         * native order, with a 2-byte zero value; every other parameter falls back to the
         * ShadowAudioEffect behaviour.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer strength = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, BassBoost.PARAM_STRENGTH);
            return parameter.equals(strength) ? Optional.of(ByteBuffer.wrap(new byte[2])) : super.getDefaultParameter(parameter);
        }
    }

    @Test
    @Config(shadows = ShadowDeviceBassBoost.class)
    public void equalizerUsesAndSavesTheEffectSettings() {
        // Written before the launch, so the activity builds its effects from these values.
        AppConfig.getPrefs().putBoolean("cv_equalizer", true);
        AppConfig.getPrefs().putInt("EqualizerId", 2);
        AppConfig.getPrefs().putInt("BassStrength", 300);
        AppConfig.getPrefs().putInt("ReverbPreset", 3);
        AppMainActivity activity = start();
        // The effects exist as soon as the app starts, with the saved id, strength and preset
        // applied.
        assertTrue(MainActivity.equalizer.getEnabled());
        assertEquals(2, EqualizerState.equalizerId);
        assertEquals(300, MainActivity.bassBoost.getRoundedStrength());
        assertEquals(3, MainActivity.presetReverb.getPreset());

        // The equalizer menu item starts EqualizerActivity, which is then launched from that
        // intent.
        shadowOf(activity).clickMenuItem(R.id.action_equalizer);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), next.getComponent().getClassName());
        EqualizerActivity equalizer = StartApp.<EqualizerActivity>launch(next).get();
        // Turning the switch off saves cv_equalizer as false and disables the live bass boost as
        // well.
        click(equalizer, R.id.equalizer_switch);
        assertFalse(AppConfig.getPrefs().getBoolean("cv_equalizer", true));
        assertFalse(MainActivity.bassBoost.getEnabled());
        ((Spinner) equalizer.findViewById(R.id.reverb_preset)).setSelection(5);
        // Choosing position 5 saves ReverbPreset 5 and applies it to the live reverb.
        StartApp.settle();
        assertEquals(5, AppConfig.getPrefs().getInt("ReverbPreset", 0));
        assertEquals(5, MainActivity.presetReverb.getPreset());
    }
}
