/*
 * Drives the library screens as a user would, through the LibraryUi helpers, against songs added
 * to the media store before each launch. Setup seeds three songs in two folders, two albums, two
 * artists and two genres, then starts the app on its dashboard. Each test taps rows, row menus or
 * options-menu items, then compares the visible row texts, the playing track name or the service
 * queue with fixed values. Rows read as "title | detail" strings, so a change to row layout or to
 * duration formatting breaks nearly every assertion. Teardown destroys every launched activity and
 * clears the static service reference.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.library;

import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.clickRow;
import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.menu;
import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.next;
import static mp3.musicplayer.audioplayer.mp3player.mp3songs.library.LibraryUi.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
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
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.SearchActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.Genre;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.GenreLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard.DashboardFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.TracksFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The library screens and the song and genre menus, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * The main activity started in setUp; each test works from it and from the activities it
     * starts, which next launches.
     */
    private AppMainActivity app;

    @Before
    public void setUp() {
        // Must come before any song is added, since it runs TestMedia.install, and before the
        // launch, since it grants the storage permissions.
        LibraryUi.setUpHost();
        // Durations are in milliseconds, so 61000 shows as 1:01. One and Three share artist Ann
        // and album First, and Three alone sits in the subfolder /music/a/b and in Jazz; the
        // folder, album, artist and genre tests rely on this split.
        TestMedia.addSong("One", "Ann", "First", "/music/a/one.mp3", 61000, "Rock");
        TestMedia.addSong("Two", "Bob", "Second", "/music/a/two.mp3", 62000, "Rock");
        TestMedia.addSong("Three", "Ann", "First", "/music/a/b/three.mp3", 63000, "Jazz");
        // Started after the songs exist, so the first queries of the dashboard and lists already
        // see all three.
        app = LibraryUi.startApp();
    }

    @After
    public void tearDown() {
        LibraryUi.tearDown();
    }

    /** A tagged file the media store does not count as music, such as a podcast. */
    private void addNonMusic(String title, String genre) {
        // IS_MUSIC 0 marks the row as not music. The path under /music/p keeps it out of the
        // /music/a folders counted elsewhere.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, "/music/p/" + title + ".mp3");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        values.put("genre", genre);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void allSongsListsEverySongPlaysFromTheRowAndBackReturnsToTheDashboard() {
        // Position 0 of the dashboard's top list is All songs; the click goes to the
        // dashboard_item view inside the row, not to the row itself.
        clickRow(app, R.id.player_list_top, 0, R.id.dashboard_item);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TracksFragment);
        // Rows are ordered by title (One, Three, Two), not by the order the songs were added.
        assertEquals(Arrays.asList("One | 1:01", "Three | 1:03", "Two | 1:02"), rows(app, R.id.library_list));

        // Position 2 is Two, so the track name proves the tapped row played and not simply the
        // first one.
        clickRow(app, 2);
        assertEquals("Two", MusicPlayer.getTrackName());

        // The settle lets the back-stack pop finish before the fragment container is checked.
        app.onBackPressed();
        StartApp.settle();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
    }

    @Test
    public void songMenuPlaysQueuesOpensAlbumAndArtistSharesAndDeletes() throws Exception {
        app.fragmentNavigator.showAllSongs();
        StartApp.settle();
        // The currentlyPlayingIndicator view opens the row's menu. A song opened from All songs
        // belongs to no playlist, so its menu must lack "Remove from playlist".
        clickRow(app, R.id.library_list, 0, R.id.currentlyPlayingIndicator);
        assertEquals(null, LibraryUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove from playlist"));
        LibraryUi.click(ShadowDialog.getLatestDialog(), "Play");
        assertEquals("One", MusicPlayer.getTrackName());
        // Saved right after playing from row 0, so it holds the songs in row order: One, Three,
        // Two. Play next on row 2 (Two) must put queue[2] at index 1, just after the current
        // track. Add to queue on row 1 (Three) must append queue[1] at the end.
        long[] queue = MusicPlayer.mService.getQueue();
        menu(app, R.id.library_list, 2, "Play next");
        assertEquals(queue[2], MusicPlayer.mService.getQueue()[1]);
        menu(app, R.id.library_list, 1, "Add to queue");
        long[] now = MusicPlayer.mService.getQueue();
        assertEquals(queue[1], now[now.length - 1]);

        // Album First holds One and Three. next launches whatever activity the menu action
        // started.
        menu(app, R.id.library_list, 0, "Go to album");
        assertEquals(Arrays.asList("One | 1:01", "Three | 1:03"), rows(next(app), R.id.library_list));

        // Row 2 is Two, and its artist Bob has only that song.
        menu(app, R.id.library_list, 2, "Go to artist");
        assertEquals(Collections.singletonList("Two | 1:02"), rows(next(app), R.id.library_list));

        // Only the intent actions are checked: a chooser wrapping an ACTION_SEND intent.
        menu(app, R.id.library_list, 2, "Share");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Deleting row 1 (Three) waits for the positive button of the confirmation dialog.
        // Afterwards the list shows two rows, and the query below shows that the media store
        // itself lost the row.
        menu(app, R.id.library_list, 1, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertEquals(Arrays.asList("One | 1:01", "Two | 1:02"), rows(app, R.id.library_list));
        // A null projection and selection count every row left in the store; the cursor is closed
        // because the test opened it.
        Cursor left = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(2, left.getCount());
        left.close();
    }

    @Test
    public void genresShowAsGridOrListCountOnlyMusicTheirMenuPlaysAndATapListsTheGenre() {
        // One non-music entry joins Rock and one creates a genre of its own. The expected rows
        // have no Spoken genre and Rock still counts 2, so genres count only rows marked as music.
        addNonMusic("Talk", "Rock");
        addNonMusic("News", "Spoken");
        shadowOf(app).clickMenuItem(R.id.action_genres);
        StartApp.settle();
        // The count is singular for one song and plural otherwise.
        assertEquals(Arrays.asList("Jazz | 1 song", "Rock | 2 songs"), rows(app, R.id.library_list));
        // The preference genre_grid is not set yet, so this is the layout chosen without it; the
        // last step sets it to false to get the other one.
        assertTrue(((androidx.recyclerview.widget.RecyclerView) app.findViewById(R.id.library_list)).getLayoutManager()
                instanceof androidx.recyclerview.widget.GridLayoutManager);
        // Read straight from the loader rather than the screen; sorting uses Genre's own ordering,
        // which must put Jazz before Rock.
        List<Genre> genres = GenreLoader.getGenres(app);
        Collections.sort(genres);
        assertEquals("Jazz", genres.get(0).getName());

        // Jazz's only song is deleted elsewhere while the list shows; the rows bind again
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE + "=?", new String[]{"Three"});
        ((androidx.recyclerview.widget.RecyclerView) app.findViewById(R.id.library_list)).getAdapter().notifyDataSetChanged();
        StartApp.settle();
        // The rebind after the deletion still shows Jazz with one song, so the rows come from the
        // data loaded when the screen opened, not from a new query at bind time.
        assertEquals(Arrays.asList("Jazz | 1 song", "Rock | 2 songs"), rows(app, R.id.library_list));

        // Row 1 is Rock, and its menu's Play starts Rock's first song, One.
        menu(app, R.id.library_list, 1, "Play");
        assertEquals("One", MusicPlayer.getTrackName());

        // Opening Rock lists One and Two only; the non-music Talk stays out here as well.
        clickRow(app, 1);
        assertEquals(Arrays.asList("One | 1:01", "Two | 1:02"), rows(next(app), R.id.library_list));

        // commit writes synchronously, so the genres screen opened next already reads false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("genre_grid", false).commit();
        app.fragmentNavigator.showGenresFragment();
        StartApp.settle();
        assertFalse(((androidx.recyclerview.widget.RecyclerView) app.findViewById(R.id.library_list)).getLayoutManager()
                instanceof androidx.recyclerview.widget.GridLayoutManager);
    }

    @Test
    public void albumsAndArtistsListAndOpenTheirSongs() {
        shadowOf(app).clickMenuItem(R.id.action_albums);
        StartApp.settle();
        // Album rows show the artist and the song count after the album name.
        assertEquals(Arrays.asList("First | Ann · 2 songs", "Second | Bob · 1 song"), rows(app, R.id.library_list));
        // Row 1 is Second, the only album of Bob.
        clickRow(app, 1);
        assertEquals(Collections.singletonList("Two | 1:02"), rows(next(app), R.id.library_list));

        shadowOf(app).clickMenuItem(R.id.action_artists);
        StartApp.settle();
        assertEquals(Arrays.asList("Ann | 2 songs", "Bob | 1 song"), rows(app, R.id.library_list));
        // Row 0 is Ann, whose songs One and Three are both in album First.
        clickRow(app, 0);
        assertEquals(Arrays.asList("One | 1:01", "Three | 1:03"), rows(next(app), R.id.library_list));
    }

    @Test
    public void foldersRowListsFoldersAndAFolderHoldsOnlyItsOwnSongs() {
        // Dashboard position 1 opens the folders. Each row shows the folder name, its full path
        // and the songs directly inside it: /music/a has One and Two, /music/a/b only Three.
        clickRow(app, R.id.player_list_top, 1, R.id.dashboard_item);
        assertEquals(Arrays.asList("a | /music/a · 2 songs", "b | /music/a/b · 1 song"), rows(app, R.id.library_list));
        // Opening /music/a lists only its own two songs; Three, in the subfolder, is left out.
        clickRow(app, 0);
        assertEquals(Arrays.asList("One | 1:01", "Two | 1:02"), rows(next(app), R.id.library_list));
    }

    @Test
    public void searchMatchesTitleArtistOrAlbumAndEmptyTextListsNothing() {
        shadowOf(app).clickMenuItem(R.id.action_search);
        // The search menu item starts SearchActivity, and next launches it from that intent.
        SearchActivity search = next(app);
        EditText text = search.findViewById(R.id.search_text);
        // Before any text is typed the results are empty.
        assertTrue(rows(search, R.id.search_results).isEmpty());
        // Lowercase "ann" matches the artist Ann, so matching ignores case, and both of Ann's
        // songs are listed.
        text.setText("ann");
        StartApp.settle();
        assertEquals(Arrays.asList("One | 1:01", "Three | 1:03"), rows(search, R.id.search_results));
        // A prefix of the album name Second is enough to match Two.
        text.setText("seco");
        StartApp.settle();
        assertEquals(Collections.singletonList("Two | 1:02"), rows(search, R.id.search_results));
        // Text made only of a space lists nothing, the same as empty text.
        text.setText(" ");
        StartApp.settle();
        assertTrue(rows(search, R.id.search_results).isEmpty());
    }
}
