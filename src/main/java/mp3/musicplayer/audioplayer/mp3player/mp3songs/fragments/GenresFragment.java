/*
 * Lists genres through GenreAdapter over GenreLoader's result, and switches the base class's
 * linear list to a two-column grid when the grid preference is on.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.GenreAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.GenreLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;

/**
 * The genres that hold songs, as a grid or a list.
 */
public class GenresFragment extends LibraryFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.genres);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Read once when the view is built, so a changed preference shows only after the view is
        // created again.
        if (PrefsHelper.getInstance(getActivity()).useGridLayout()) {
            return new GridLayoutManager(getActivity(), 2);
        }
        return super.createLayoutManager();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new GenreAdapter((AppCompatActivity) getActivity(), GenreLoader.getGenres(getActivity()));
    }
}
