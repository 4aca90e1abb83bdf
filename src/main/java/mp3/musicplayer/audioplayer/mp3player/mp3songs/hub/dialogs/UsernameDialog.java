/*
 * Shows a dialog that cannot be cancelled and asks for a user name. It reuses the join layout with
 * its title, field and button relabelled, and saves the name through AppPreferences together with
 * a hotspot name built from it. onCreateView stores the views and onViewCreated labels them and
 * adds the listener, so the fields are set before they are used. Only a non-empty entry closes the
 * dialog.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.AppPreferences;

public class UsernameDialog extends DialogFragment {

    private EditText usernameField;
    private Button saveButton;

    public static UsernameDialog newInstance() {
        return new UsernameDialog();
    }

    private void showInvalidUsername() {
        Toast.makeText(getActivity(), R.string.invalid_username, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Both the dialog and the fragment are made non-cancellable, so neither back nor an
        // outside tap closes it; only a successful save dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        setCancelable(false);

        // Inflate the layout
        View v = inflater.inflate(R.layout.dialog_join_ip, container, false);

        // The layout's title, field and button are relabelled here and in onViewCreated for
        // entering a name.
        TextView titleText = v.findViewById(R.id.title);

        // Edit username field
        titleText.setText(R.string.username);
        usernameField = v.findViewById(R.id.music_hub_id);
        saveButton = v.findViewById(R.id.join);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameField.setHint(getString(R.string.enter_user_name));
        saveButton.setText(getString(R.string.save));
        saveButton.setOnClickListener(new SaveClickListener());
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only empty text is refused, which shows the toast and keeps the dialog open; spaces
            // alone count as a name.
            if (usernameField.getText() != null && usernameField.getText().toString() != null && !usernameField.getText().toString().equals("")) {
                AppPreferences.setUsername(getActivity(), usernameField.getText().toString());
                // For the name "Sam" the stored hotspot name is "Sam's Music Hub Network".
                AppPreferences.setHotspotName(getActivity(), usernameField.getText().toString() + "'s Music Hub Network");
                dismiss();
            }
            else {
                showInvalidUsername();
            }
        }
    }

}
