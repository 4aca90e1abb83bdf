/*
 * Loads the songs for the list the hosting PlaylistActivity was launched with, choosing the loader
 * by intent action and reading ids, paths and titles from its extras. reload fills the songs field
 * before the base class asks for the title and the adapter, so both see the same list. The
 * fragment registers with MainActivity as a playback listener in onCreate and reloads when the
 * service reports a refresh, which keeps the recent and top lists current.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.MainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.PlaylistActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.AlbumAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.GenreSongLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders.SongLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources.LastAddedSongs;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources.SongSource;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.listeners.PlaybackListener;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;

/**
 * The songs of the list PlaylistActivity was opened for (its intent action and extras).
 */
public class PlaylistDetailFragment extends LibraryFragment implements PlaybackListener {

    /**
     * Set by reload before getTitle and createAdapter run; null until the first reload.
     */
    private List<Song> songs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).addListener(this);
    }

    private Intent getLaunchIntent() {
        return ((PlaylistActivity) getActivity()).getLaunchIntent();
    }

    private List<Song> loadSongs() {
        Intent intent = getLaunchIntent();
        String action = intent.getAction();
        // -1 when the intent has no id extra; only the id-based actions read it.
        long id = intent.getLongExtra(ActivityLauncher.EXTRA_ID, -1);
        if ("CONSTANT_ID_PLAYLIST_RECENT".equals(action)) {
            // The constructor sets the static context and type that query reads; the lock keeps
            // another caller from changing them between the two calls.
            synchronized (SongSource.class) {
                new SongSource(getActivity(), SongSource.SongSourceType.RecentSongs);
                return SongLoader.loadSongs(SongSource.query());
            }
        } else if ("CONSTANT_ID_PLAYLIST_TOPTRACKS".equals(action)) {
            synchronized (SongSource.class) {
                new SongSource(getActivity(), SongSource.SongSourceType.TopTracks);
                return SongLoader.loadSongs(SongSource.query());
            }
        } else if ("CONSTANT_ID_PLAYLIST_LASTADDED".equals(action)) {
            return LastAddedSongs.getSongs(getActivity());
        } else if (ActivityLauncher.ACTION_ALBUM.equals(action)) {
            // Album order: by track number, then by title key.
            return SongLoader.getSongs(getActivity(), MediaStore.Audio.Media.ALBUM_ID + "=?",
                    new String[]{String.valueOf(id)}, MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY);
        } else if (ActivityLauncher.ACTION_ARTIST.equals(action)) {
            return SongLoader.getSongs(getActivity(), MediaStore.Audio.Media.ARTIST_ID + "=?",
                    new String[]{String.valueOf(id)}, MediaStore.Audio.Media.TITLE_KEY);
        } else if (ActivityLauncher.ACTION_GENRE.equals(action)) {
            return GenreSongLoader.readSongs(getActivity(), id);
        } else if (ActivityLauncher.ACTION_FOLDER.equals(action)) {
            return SongLoader.getFolderSongs(getActivity(), intent.getStringExtra(ActivityLauncher.EXTRA_PATH));
        } else if (ActivityLauncher.ACTION_PLAYLIST.equals(action)) {
            return SongLoader.getPlaylistSongs(getActivity(), id);
        }
        // An unknown action shows an empty list.
        return new ArrayList<>();
    }

    @Override
    protected String getTitle() {
        String title = getLaunchIntent().getStringExtra(ActivityLauncher.EXTRA_TITLE);
        // EXTRA_TITLE wins; any action other than album falls back to the first song's artist, and
        // with no songs and no extra the title stays null.
        if (title == null && !songs.isEmpty()) {
            // Albums and artists open by id alone; their songs carry the name.
            title = ActivityLauncher.ACTION_ALBUM.equals(getLaunchIntent().getAction()) ? songs.get(0).album : songs.get(0).artist;
        }
        return title;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new AlbumAdapter((AppCompatActivity) getActivity(), songs);
    }

    @Override
    public void reload() {
        // Must come before super.reload, which calls getTitle and createAdapter on this list.
        songs = loadSongs();
        super.reload();
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
    }

    /**
     * The service sends refresh after it recorded a play.
     */
    @Override
    public void onRefresh() {
        refreshSongs();
    }

    /**
     * Reads the songs again, e.g. after a track change moved one in the play history.
     */
    public void refreshSongs() {
        // Skips refreshes that arrive before onCreateView has built the list.
        if (recyclerView != null) {
            reload();
        }
    }
}
