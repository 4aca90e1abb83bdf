/*
 * Shows a single-line name field in an alert dialog and, on the positive button, creates a
 * playlist through FolderRepository, adds the song ids passed in the arguments, and posts a sticky
 * RefreshEvent. The ids travel in the fragment's arguments bundle, so they are restored with the
 * fragment. The button's click handler is installed after show, so a failed attempt keeps the
 * dialog open.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders.FolderRepository;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.RefreshEvent;

/**
 * Asks for a name and creates a playlist with it, holding the given songs if any. An empty name
 * is refused and the dialog stays open.
 */
public class CreatePlaylistDialog extends DialogFragment {

    private static final String SONGS = "songs";

    public static CreatePlaylistDialog newInstance() {
        // Passes an empty id array, so the new playlist gets no songs from this dialog.
        return newInstance(new long[0]);
    }

    public static CreatePlaylistDialog newInstance(long[] songIds) {
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray(SONGS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameView = new EditText(getActivity());
        nameView.setHint(R.string.playlist_name);
        nameView.setSingleLine(true);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.create_playlist)
                .setView(nameView)
                .setPositiveButton(R.string.create, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns the button only once the dialog is shown, hence the show
                // listener.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming makes a name of only spaces count as empty.
                        if (create(nameView.getText().toString().trim())) {
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    private boolean create(String name) {
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), R.string.playlist_name_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        long id = FolderRepository.createPlaylist(getActivity(), name);
        // A negative id from createPlaylist is taken as failure; the dialog stays open for another
        // try.
        if (id < 0) {
            Toast.makeText(getActivity(), R.string.playlist_not_created, Toast.LENGTH_SHORT).show();
            return false;
        }
        long[] songIds = getArguments().getLongArray(SONGS);
        FolderRepository.addToPlaylist(getActivity(), id, songIds);
        Toast.makeText(getActivity(), getString(R.string.playlist_created, name), Toast.LENGTH_SHORT).show();
        // Sticky, so a subscriber that registers later still receives the latest refresh.
        EventBus.getDefault().postSticky(new RefreshEvent());
        return true;
    }
}
