/*
 * Shows an error dialog after a failed purchase. Its send-feedback button opens a chooser of mail
 * apps with a mailto intent whose subject is the app name; OK just closes the dialog.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;

/**
 * Tells the user a purchase could not be processed and offers to send feedback by mail.
 */
public class FeedbackHelper {

    public static void showErrorDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.unable_to_process_request)
                .setMessage(R.string.feedback_error_message)
                .setPositiveButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A bare mailto: URI leaves the recipient empty and limits ACTION_SENDTO
                        // to email apps.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_feedback)));
                    }
                })
                .setNegativeButton(R.string.ok, null)
                .show();
    }
}
