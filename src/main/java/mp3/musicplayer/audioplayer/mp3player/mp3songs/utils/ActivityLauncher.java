/*
 * Builds the intents that open the app's screens. Album, artist, genre and playlist lists all go
 * through openPlaylistDetail, which puts the id, title and source id in as extras, while folders
 * carry a path instead of an id. The kind of list travels only in the action string, so all list
 * kinds share one activity and the constants below keep them apart.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.PlaylistActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.SearchActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.SettingsActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.equalizer.EqualizerActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.playback.FullPlayerFragment;

/**
 * Opens the app's screens. The song lists open in PlaylistActivity, with the kind of list as the
 * intent action.
 */
public class ActivityLauncher {

    /**
     * Action strings the list screen receives; each value is distinct, so two kinds of list never
     * collide.
     */
    public static final String ACTION_ALBUM = "CONSTANT_ID_ALBUM";
    public static final String ACTION_ARTIST = "CONSTANT_ID_ARTIST";
    public static final String ACTION_GENRE = "CONSTANT_ID_GENRE";
    public static final String ACTION_FOLDER = "CONSTANT_ID_FOLDER";
    public static final String ACTION_PLAYLIST = "CONSTANT_ID_PLAYLIST";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SOURCE_ID = "source_id";
    public static final String EXTRA_PATH = "path";

    public static Fragment getNowPlayingFragment(String id) {
        return new FullPlayerFragment();
    }

    public static void openSearch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void openEqualizer(Activity activity) {
        activity.startActivity(new Intent(activity, EqualizerActivity.class));
    }

    /**
     * Opens the song list for action; a shared view, when given, moves into the new screen.
     */
    public static void openPlaylistDetail(Activity activity, String action, long id, String title, long sourceId, View sharedView) {
        Intent intent = new Intent(activity, PlaylistActivity.class);
        // The action names the kind of list; id, title and source id go along as extras under the
        // keys above.
        intent.setAction(action);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SOURCE_ID, sourceId);
        if (sharedView != null) {
            // The new screen receives the view's transition name, so its matching view must carry
            // the same name for the shared move to run.
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView,
                    sharedView.getTransitionName()).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openAlbum(Activity activity, long albumId) {
        // Albums and artists pass a null title, and their id doubles as the source id.
        openPlaylistDetail(activity, ACTION_ALBUM, albumId, null, albumId, null);
    }

    public static void openArtist(Activity activity, long artistId) {
        openPlaylistDetail(activity, ACTION_ARTIST, artistId, null, artistId, null);
    }

    public static void openGenre(Activity activity, long genreId, String name) {
        // Genres and playlists send the display name as the title.
        openPlaylistDetail(activity, ACTION_GENRE, genreId, name, genreId, null);
    }

    public static void openPlaylist(Activity activity, long playlistId, String name) {
        openPlaylistDetail(activity, ACTION_PLAYLIST, playlistId, name, playlistId, null);
    }

    public static void openFolder(Activity activity, String path) {
        Intent intent = new Intent(activity, PlaylistActivity.class);
        intent.setAction(ACTION_FOLDER);
        // Folders send the path under EXTRA_PATH, with no id or source id extra.
        intent.putExtra(EXTRA_PATH, path);
        // The title is the last path segment: /storage/Music gives Music.
        intent.putExtra(EXTRA_TITLE, new java.io.File(path).getName());
        activity.startActivity(intent);
    }
}
