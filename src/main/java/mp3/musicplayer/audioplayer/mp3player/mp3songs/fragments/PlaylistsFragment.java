/*
 * Builds the playlist rows for the shared library screen. getTitle supplies the heading.
 * createAdapter turns each Folder from FolderRepository into a CollectionAdapter item with its
 * name, a song-count label and a tap action that opens that playlist.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders.Folder;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders.FolderRepository;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * Every playlist; a tap lists the playlist's songs.
 */
public class PlaylistsFragment extends LibraryFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.playlists);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        List<CollectionAdapter.Item> items = new ArrayList<>();
        // Each pass declares a new final playlist, so every Runnable keeps its own row's id and
        // name. Rows follow the order that loadFolders returns.
        for (final Folder playlist : FolderRepository.loadFolders(getActivity(), false, true)) {
            items.add(new CollectionAdapter.Item(playlist.name,
                    MusicUtils.makeQuantityLabel(getActivity(), R.plurals.Nsongs, playlist.songCount), null, new Runnable() {
                @Override
                public void run() {
                    ActivityLauncher.openPlaylist(getActivity(), playlist.id, playlist.name);
                }
            }));
        }
        return new CollectionAdapter(getActivity(), items);
    }
}
