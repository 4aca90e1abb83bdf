package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.MusicServiceClient;

/**
 * Lets the user nudge the shared sync offset in MusicServiceClient.syncOffset in steps of 10 and
 * then send a sync. Because the offset is static, each new dialog opens with the last value.
 */
public class SyncOptionsDialog extends DialogFragment {

    private Button plusButton;
    private Button minusButton;
    private Button syncButton;

    private EditText syncOffsetField;

    public static SyncOptionsDialog newInstance() {
        return new SyncOptionsDialog();
    }

    public void setupViews() {
        syncOffsetField.setText(String.valueOf(MusicServiceClient.syncOffset));
        // Filters only check later edits, so the stored value is shown first and is never
        // re-filtered.
        syncOffsetField.setFilters(new InputFilter[]{new DigitOnlyFilter()});
        plusButton.setOnClickListener(new PlusTenClickListener());
        minusButton.setOnClickListener(new MinusTenClickListener());
        syncButton.setOnClickListener(new SyncClickListener());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogContent = inflater.inflate(R.layout.dialog_sync_options, null);
        plusButton = dialogContent.findViewById(R.id.adjust_sync_positive);
        minusButton = dialogContent.findViewById(R.id.adjust_sync_negative);
        syncButton = dialogContent.findViewById(R.id.adjust_sync);
        syncOffsetField = dialogContent.findViewById(R.id.edit_sync_options);
        // The views must be bound before setupViews() dereferences them.
        setupViews();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogContent)
                .create();

        dialog.setCanceledOnTouchOutside(false);
        // The title feature must be requested before the dialog is shown, because window features
        // cannot be added once the content is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Takes the offset from the field, sends it and closes, but only while
     * isHosting() is false. Otherwise the tap does nothing and the dialog stays open.
     */
    class SyncClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!MusicServiceClient.getInstance().isHosting()) {
                // A typed offset counts as well as the buttons' steps. Text that is no number,
                // such as a lone '-', keeps the stored offset.
                try {
                    MusicServiceClient.syncOffset = Long.parseLong(syncOffsetField.getText().toString());
                } catch (NumberFormatException e) {
                }
                MusicServiceClient.getInstance().sendSyncOffset();
                dismiss();
            }
        }
    }

    class PlusTenClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!MusicServiceClient.getInstance().isHosting()) {
                // The stored offset changes first and the field only mirrors it. For example, 0
                // becomes 10, then 20, and the minus button walks it back below 0.
                MusicServiceClient.syncOffset += 10;
                syncOffsetField.setText(String.valueOf(MusicServiceClient.syncOffset));
            }
        }
    }

    class MinusTenClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!MusicServiceClient.getInstance().isHosting()) {
                MusicServiceClient.syncOffset -= 10;
                syncOffsetField.setText(String.valueOf(MusicServiceClient.syncOffset));
            }
        }
    }

    /**
     * Returning "" rejects the inserted text and null keeps it. Into an empty field a single '-'
     * or digit is allowed. Once the field has text, every inserted character must be a digit, so
     * "-5" can be typed but "5-" cannot.
     */
    class DigitOnlyFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            if (dest.length() > 0) {
                for (int i = 0; i < source.length(); i++) {
                    if (!Character.isDigit(source.charAt(i))) {
                        return "";
                    }
                }

            }
            // A leading minus sign is allowed as the first character
            else if (source.length() == 1 && source.charAt(0) != '-' && !Character.isDigit(source.charAt(0))) {
                return "";
            }
            return null;
        }
    }

}
