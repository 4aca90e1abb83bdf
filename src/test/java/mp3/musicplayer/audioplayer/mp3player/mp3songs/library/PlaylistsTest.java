/*
 * Tests the play-history lists, recently added and the playlists, starting from the app's own
 * screens. Setup seeds three songs and keeps their ids, so a test can record plays or change store
 * rows before the app starts. Plays are recorded through SongSource.recordPlay, the same history
 * the dashboard counts and the PlaylistActivity lists read. Each test launches the app itself, and
 * LibraryUi.tearDown destroys what it started. Results are checked on the row texts, on toasts and
 * on dialog state.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.library;

import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.clickRow;
import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.menu;
import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.next;
import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.pick;
import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.StartApp;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.TestMedia;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.AppMainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.PlaylistActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders.SongLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources.SongSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Play history lists, recently added, and the playlists, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Ids returned by the media store for One, Two and Three; used to record plays and to change
     * or delete store rows.
     */
    private long one, two, three;

    @Before
    public void setUp() {
        LibraryUi.setUpHost();
        one = TestMedia.addSong("One", "Ann", "First", "/music/one.mp3", 61000, "Rock");
        two = TestMedia.addSong("Two", "Bob", "Second", "/music/two.mp3", 62000, "Rock");
        // Three has no genre, so the genre list shows only Rock, with One and Two.
        three = TestMedia.addSong("Three", "Cid", "Third", "/music/three.mp3", 63000);
    }

    @After
    public void tearDown() {
        LibraryUi.tearDown();
    }

    private static String first(List<String> rows) {
        // split takes a regular expression, so the pipe is escaped; the part before " | " is the
        // title.
        return rows.get(0).split(" \\| ")[0];
    }

    @Test
    public void historyRowsCountListNewestOrMostPlayedFirstAndFollowPlayback() {
        // Play order is Two, One, Two, Two, Three: Two has three plays, the other songs one each.
        // The latest plays come in the order Three, Two, One.
        SongSource.recordPlay(RuntimeEnvironment.getApplication(), two);
        SongSource.recordPlay(RuntimeEnvironment.getApplication(), one);
        SongSource.recordPlay(RuntimeEnvironment.getApplication(), two);
        SongSource.recordPlay(RuntimeEnvironment.getApplication(), two);
        SongSource.recordPlay(RuntimeEnvironment.getApplication(), three);
        ContentValues old = new ContentValues();
        // DATE_ADDED is in seconds, so 1000 is long ago; One then leaves the recently added list,
        // which counts 2.
        old.put(MediaStore.Audio.Media.DATE_ADDED, 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                old, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(one)});
        // Started after the history and the date change, so the dashboard counts include them.
        AppMainActivity app = LibraryUi.startApp();
        assertTrue(rows(app, R.id.player_list_top).containsAll(Arrays.asList(
                "Recently played | 3", "Recently added | 2", "Most played | 3")));

        // Position 2 opens Recently played, newest play first: Two ranks above One because its
        // later plays count, not its first one.
        clickRow(app, R.id.player_list_top, 2, R.id.dashboard_item);
        PlaylistActivity recent = next(app);
        assertEquals(Arrays.asList("Three | 1:03", "Two | 1:02", "One | 1:01"), rows(recent, R.id.library_list));
        // Playing row 2 (One) records a new play, so the open list moves One to the top.
        clickRow(recent, 2);
        assertEquals("One", first(rows(recent, R.id.library_list)));

        // Position 3 is Recently added: Three and Two, with the back-dated One left out.
        clickRow(app, R.id.player_list_top, 3, R.id.dashboard_item);
        assertEquals(Arrays.asList("Three | 1:03", "Two | 1:02"), rows(next(app), R.id.library_list));
        // Position 4 is Most played. Two still leads with three plays; One has only two, counting
        // the play from the step above.
        clickRow(app, R.id.player_list_top, 4, R.id.dashboard_item);
        assertEquals("Two", first(rows(next(app), R.id.library_list)));
    }

    @Test
    public void historyKeepsPlaysInOrderWithinAMillisecondAndDropsDeletedSongs() {
        // The three plays are recorded back to back and may share a millisecond; the newest must
        // still be Three, so plays keep their recording order.
        for (long id : new long[]{one, two, three}) {
            SongSource.recordPlay(RuntimeEnvironment.getApplication(), id);
        }
        // Two is deleted from the store after its play was recorded.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(two)});
        // The source is constructed only for the type it selects; the static query that follows
        // returns the rows for that type.
        new SongSource(RuntimeEnvironment.getApplication(), SongSource.SongSourceType.RecentSongs);
        assertEquals(three, SongLoader.loadSongs(SongSource.query()).get(0).id);
        new SongSource(RuntimeEnvironment.getApplication(), SongSource.SongSourceType.TopTracks);
        // Three songs were played, but the deleted Two is dropped, leaving 2.
        assertEquals(2, SongLoader.loadSongs(SongSource.query()).size());
    }

    @Test
    public void createPlaylistRefusesAnEmptyNameAndTheRowShowsAndOpensIt() {
        AppMainActivity app = LibraryUi.startApp();
        // With no playlists yet, the list holds only the "New playlist" row.
        assertEquals(Collections.singletonList("New playlist"), rows(app, R.id.player_list));
        app.findViewById(R.id.add_playlist).performClick();
        StartApp.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button with an empty name shows a toast, and the dialog must stay open so
        // the name can still be typed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) LibraryUi.find(dialog.getWindow().getDecorView(), null)).setText("Road");
        // With a name, the same button creates the playlist and closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertFalse(dialog.isShowing());
        // The new playlist comes before the "New playlist" row and starts with 0 songs.
        assertEquals(Arrays.asList("Road | 0 songs", "New playlist"), rows(app, R.id.player_list));

        // Tapping the "New playlist" row opens the create dialog again; it is dismissed unused.
        clickRow(app, R.id.player_list, 1, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the playlist opens PlaylistActivity with its name in the title extra and no
        // songs.
        clickRow(app, R.id.player_list, 0, 0);
        PlaylistActivity road = next(app);
        assertEquals("Road", road.getIntent().getStringExtra("title"));
        assertTrue(rows(road, R.id.library_list).isEmpty());
    }

    @Test
    public void songAndGenreMenusAddToAPlaylistAndThePlaylistsScreenOpensIt() {
        AppMainActivity app = LibraryUi.startApp();
        app.fragmentNavigator.showAllSongs();
        StartApp.settle();
        // Row 2 of All songs is Two. Its "Add to playlist" list offers "New playlist", and picking
        // it opens the name dialog, whose confirmation creates Mix holding Two.
        menu(app, R.id.library_list, 2, "Add to playlist");
        pick("New playlist");
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) LibraryUi.find(create.getWindow().getDecorView(), null)).setText("Mix");
        ((AlertDialog) create).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle();

        app.fragmentNavigator.showGenresFragment();
        StartApp.settle();
        // Row 0 of genres is Rock, the only genre, holding One and Two.
        menu(app, R.id.library_list, 0, "Add to playlist");
        pick("Mix");
        // Two is already in Mix, so only One is added and the toast counts 1.
        assertEquals("1 song added to Mix", ShadowToast.getTextOfLatestToast());

        // Two backs return to the screen that holds go_to_playlist.
        app.onBackPressed();
        app.onBackPressed();
        StartApp.settle();
        app.findViewById(R.id.go_to_playlist).performClick();
        StartApp.settle();
        // Mix shows 2 songs, not 3: the duplicate was not added.
        assertEquals(Collections.singletonList("Mix | 2 songs"), rows(app, R.id.library_list));
        clickRow(app, 0);
        // Songs are listed in the order they were added: Two, then One.
        assertEquals(Arrays.asList("Two | 1:02", "One | 1:01"), rows(next(app), R.id.library_list));
    }
}
