/*
 * Builds a list dialog whose first item opens CreatePlaylistDialog and whose other items are the
 * playlists from FolderRepository. Picking a playlist adds the song ids from the arguments to it,
 * shows how many were added and posts a sticky RefreshEvent. The playlists are read once when the
 * dialog is built, and a tap maps back into that same list.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.f;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders.Folder;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders.FolderRepository;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.dialogs.CreatePlaylistDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.RefreshEvent;

/**
 * Lists "new playlist" and the playlists; the songs go into the one picked.
 */
public class AddToPlaylistDialog extends DialogFragment {

    private static final String SONGS = "songs";

    public static AddToPlaylistDialog newInstance(long[] songIds) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray(SONGS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    public static AddToPlaylistDialog newInstanceForSong(Song song) {
        // A single song becomes a one-element id array.
        return newInstance(new long[]{song.id});
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long[] songIds = getArguments().getLongArray(SONGS);
        final List<Folder> playlists = FolderRepository.loadFolders(getActivity(), false, false);
        // One slot more than there are playlists, for the leading new-playlist item. Example: two
        // playlists give three items, and tapping item 2 picks playlists.get(1).
        CharSequence[] names = new CharSequence[playlists.size() + 1];
        names[0] = getString(R.string.new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).name;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Hands the same ids on, so the new playlist receives them once it is
                            // created.
                            CreatePlaylistDialog.newInstance(songIds).show(getFragmentManager(), "CREATE_PLAYLIST");
                            return;
                        }
                        Folder playlist = playlists.get(which - 1);
                        // The count shown is the one addToPlaylist returns, not the length of
                        // songIds; it picks the plural form and fills the first placeholder, and
                        // the playlist name fills the second.
                        int added = FolderRepository.addToPlaylist(getActivity(), playlist.id, songIds);
                        Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals.NsongsAdded, added,
                                added, playlist.name), Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().postSticky(new RefreshEvent());
                    }
                })
                .create();
    }
}
