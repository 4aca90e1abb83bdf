/*
 * Queries the media store's artist table sorted by artist key and builds one CollectionAdapter
 * item per artist. Each item has the track count as subtitle, no art URI so the placeholder shows,
 * and an action that opens the artist's songs by id.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * The artists; a tap lists the artist's songs.
 */
public class ArtistsFragment extends LibraryFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.artists);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        List<CollectionAdapter.Item> items = new ArrayList<>();
        // Columns are read by position: 0 id, 1 name, 2 track count.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS}, null, null, MediaStore.Audio.Artists.ARTIST_KEY);
        // A null cursor leaves the list empty, which shows the empty note.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Captured per row, so each tap opens the right artist.
                final long artistId = cursor.getLong(0);
                items.add(new CollectionAdapter.Item(cursor.getString(1),
                        MusicUtils.makeQuantityLabel(getActivity(), R.plurals.Nsongs, cursor.getInt(2)), null, new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.openArtist(getActivity(), artistId);
                    }
                }));
            }
            cursor.close();
        }
        return new CollectionAdapter(getActivity(), items);
    }
}
