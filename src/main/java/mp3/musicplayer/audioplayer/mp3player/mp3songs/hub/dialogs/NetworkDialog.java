/*
 * Offers a choice between Wi-Fi and hotspot and reports it through a
 * DialogInterface.OnClickListener. Wi-Fi arrives as BUTTON_POSITIVE and hotspot as
 * BUTTON_NEGATIVE, and the dialog closes after either. The listener defaults to an empty one, so a
 * null from newInstance leaves both buttons working without a callback.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;

/**
 * NetworkDialog shows a dialog to choose between Wi-Fi and hotspot.
 */
public class NetworkDialog extends DialogFragment{

	private Button wifiButton;
	private Button hotSpotButton;

	private DialogInterface.OnClickListener listener = new EmptyDialogClickListener();
	
	public static NetworkDialog newInstance(DialogInterface.OnClickListener listener) {
		NetworkDialog instance = new NetworkDialog();
		if (listener != null)
			instance.listener = listener;
		return instance;
	}
	
	class EmptyDialogClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//don't do anything
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to come before the window gets its content, which is why it is called
		// here before the layout is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.dialog_network, container, false);
		wifiButton = view.findViewById(R.id.wifi);
		hotSpotButton = view.findViewById(R.id.hotSpot);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are attached once the view exists, using the button fields set in
		// onCreateView.
		wifiButton.setOnClickListener(new WifiClickListener());
		hotSpotButton.setOnClickListener(new HotSpotClickListener());
	}
	
	class WifiClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			listener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
			dismiss();
		}
	}

	class HotSpotClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			listener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
			dismiss();
		}
	}
}
