/*
 * Shows a spinner dialog that the user cannot cancel, with a message supplied through newInstance.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * ProgressDialogFragment shows a dialog with a loading indicator and a message.
 */
public class ProgressDialogFragment extends DialogFragment {
	/**
	 * Set only by newInstance. Creating the fragment through its default constructor leaves it
	 * unset.
	 */
	private String message;
	
	public static ProgressDialogFragment newInstance(String message){
		ProgressDialogFragment instance = new ProgressDialogFragment();
		instance.message = message;
		return instance;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {  

        ProgressDialog progressDialog = new ProgressDialog(getActivity());  
        
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Both the fragment and the dialog are made non-cancellable, so neither the back key nor a
        // touch outside closes it. Only a call to dismiss does.
        setCancelable(false);
        
        progressDialog.setMessage(message);
        
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        return progressDialog;  
    }  
}
