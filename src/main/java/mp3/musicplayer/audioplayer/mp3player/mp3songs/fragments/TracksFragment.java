/*
 * Shows the whole song library in the shared library screen: createAdapter loads every song
 * through SongLoader and hands the list to AlbumAdapter.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.AlbumAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders.SongLoader;

/**
 * Every song of the library.
 */
public class TracksFragment extends LibraryFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.all_songs);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The cast requires the host activity to be an AppCompatActivity. The song list is read
        // once, when this adapter is built.
        return new AlbumAdapter((AppCompatActivity) getActivity(), SongLoader.getAllSongs(getActivity()));
    }
}
