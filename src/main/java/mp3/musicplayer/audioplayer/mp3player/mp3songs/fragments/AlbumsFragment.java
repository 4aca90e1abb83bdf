/*
 * Queries the media store's album table sorted by album key and turns each row into a
 * CollectionAdapter item with the album name, artist and song count, the art URI, and an action
 * that opens that album's songs by id.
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
 * The albums with their art; a tap lists the album's songs.
 */
public class AlbumsFragment extends LibraryFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.albums);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        List<CollectionAdapter.Item> items = new ArrayList<>();
        // Columns are read by position: 0 id, 1 album, 2 artist, 3 song count.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS}, null, null, MediaStore.Audio.Albums.ALBUM_KEY);
        // With no cursor the list stays empty, and LibraryFragment shows its empty note.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Final per row, so each item's action opens its own album.
                final long albumId = cursor.getLong(0);
                // Subtitle: the artist name, a dot, then the Nsongs plural label for the count.
                items.add(new CollectionAdapter.Item(cursor.getString(1), cursor.getString(2) + " · "
                        + MusicUtils.makeQuantityLabel(getActivity(), R.plurals.Nsongs, cursor.getInt(3)),
                        MusicUtils.getAlbumArtUri(albumId).toString(), new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.openAlbum(getActivity(), albumId);
                    }
                }));
            }
            cursor.close();
        }
        return new CollectionAdapter(getActivity(), items);
    }
}
