/*
 * Asks for a numeric hub ID and, when it is valid, hands the address HubId derives from it to a
 * JoinListener and closes. The ID must parse as an integer from 1 to 255. Anything else shows a
 * toast and keeps the dialog open for another try. The listener defaults to a no-op, and
 * newInstance ignores a null, so Join can always call it.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.MainHubActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.HubId;

/**
 * JoinHubIdDialog show a dialog to get the hub id as input.
 */
public class JoinHubIdDialog extends DialogFragment{

	private EditText hubIdInput;
	private Button joinButton;
	private JoinListener listener = new NoOpJoinListener();

	public JoinHubIdDialog() {
	}

	public static JoinHubIdDialog newInstance(JoinListener joinListener){
		JoinHubIdDialog instance = new JoinHubIdDialog();
		if (joinListener!=null)
			instance.listener = joinListener;
		return instance;
	}
	
	private void setupListeners(){
		// Brings up a numeric keyboard. The parsing below still rejects anything it cannot read as
		// an int.
		hubIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		joinButton.setOnClickListener(new JoinButtonClickListener());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.dialog_join_ip, null);
		// A restored dialog has lost the listener given to newInstance, so it takes the hub
		// screen's again.
		if (savedInstanceState != null)
			listener = ((MainHubActivity) getActivity()).new JoinServerListener();

		hubIdInput = v.findViewById(R.id.music_hub_id);
		joinButton = v.findViewById(R.id.join);

		setupListeners();

		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void showInvalidIdToast(){
		Toast.makeText(getActivity(), R.string.invalid_music_hub_id, Toast.LENGTH_SHORT).show();
	}

	class JoinButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Empty input is rejected before parsing is tried.
			if(hubIdInput.getText() == null || hubIdInput.getText().toString() == null || hubIdInput.getText().toString().equals("")){
				showInvalidIdToast();
				return;
			}
			try {
				int hubId = Integer.parseInt(hubIdInput.getText().toString());
				// Examples: "7" is accepted and "0" or "300" show the toast. "99999999999"
				// overflows int and reaches the NumberFormatException branch.
				if(hubId <= 255 && hubId > 0) {
					listener.onJoin(HubId.getIpForHubId(getActivity(), hubId));
					// Dismissed only after a valid ID has been passed on.
					dismiss();
				} else {
					showInvalidIdToast();
				}
			} catch(NumberFormatException nfe){
				showInvalidIdToast();
			}
		}
	}

	class NoOpJoinListener implements JoinListener{
		@Override
		public void onJoin(String ipAddress) {
			//no-op
		}
	}

	public interface JoinListener{
		void onJoin(String ipAddress);
	}
}
