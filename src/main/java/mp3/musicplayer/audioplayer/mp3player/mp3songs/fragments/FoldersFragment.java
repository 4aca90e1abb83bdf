/*
 * Counts music files per parent directory from their media-store paths and lists one
 * CollectionAdapter item per directory. Each item is titled by the directory's last path segment,
 * shows the full path and the song count below, and opens that folder's songs on tap.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders.SongLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * The folders that hold songs; a tap lists the folder's songs.
 */
public class FoldersFragment extends LibraryFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.folder);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // TreeMap keeps the folders sorted by full path, not by the name shown.
        Map<String, Integer> folders = new TreeMap<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, SongLoader.MUSIC, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String folder = new File(cursor.getString(0)).getParent();
                // Example: /m/a/x.mp3, /m/a/y.mp3 and /m/b/z.mp3 give {/m/a=2, /m/b=1}.
                folders.put(folder, folders.containsKey(folder) ? folders.get(folder) + 1 : 1);
            }
            cursor.close();
        }
        List<CollectionAdapter.Item> items = new ArrayList<>();
        for (final Map.Entry<String, Integer> folder : folders.entrySet()) {
            // Two folders with the same name under different parents share a title; the path in
            // the subtitle tells them apart.
            items.add(new CollectionAdapter.Item(new File(folder.getKey()).getName(), folder.getKey() + " · "
                    + MusicUtils.makeQuantityLabel(getActivity(), R.plurals.Nsongs, folder.getValue()), null, new Runnable() {
                @Override
                public void run() {
                    // Opens by full path, the same key the counts were grouped under.
                    ActivityLauncher.openFolder(getActivity(), folder.getKey());
                }
            }));
        }
        return new CollectionAdapter(getActivity(), items);
    }
}
