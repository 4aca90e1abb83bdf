/*
 * Finds music hubs on the local network and lists them for the user to join. A scan task
 * broadcasts a UDP "Hello" to the local subnet on port 4747. It then collects replies until 5
 * seconds pass without one, turning each reply into a "reply text\tsender address" entry. Entries
 * reach the shared hubs list only on the UI thread, where the UserListAdapter reads it. Tapping an
 * entry hands its address to MainHubActivity.connectToServer, while the Join button opens the hub
 * ID dialog instead.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.MainHubActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.adapter.UserListAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.DebugLog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.HubId;

/**
 * HubServersDialog scans for available servers and shows a list of the servers available.
 */
public class HubServersDialog extends DialogFragment implements UserListAdapter.UserClickListener{

	private ArrayList<String> hubs;

	private RecyclerView recyclerView;
	private UserListAdapter adapter;
	private Button joinButton;
	private Button refreshButton;

	/**
	 * The last scan started. A task that has not been cancelled counts as still running.
	 */
	private HubScanTask scanTask;
	
	private View emptyView;
	
	public static HubServersDialog newInstance(){
		return new HubServersDialog();
	}
	
	private void startScan() {
		// The receive timeout cancels the task, so Refresh only shows a toast until the current
		// scan has gone 5 seconds without a reply.
		if(scanTask != null && !scanTask.isCancelled()) {
			Toast.makeText(getActivity(), getString(R.string.refresh_in_progress), Toast.LENGTH_SHORT).show();
		} else {
			scanTask = new HubScanTask();
			scanTask.execute();
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_join_servers, null);
		
		joinButton = view.findViewById(R.id.join);
		refreshButton = view.findViewById(R.id.refresh);
		recyclerView = view.findViewById(R.id.list_users);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		emptyView = view.findViewById(R.id.empty_view);

		// The list is created on every creation, but a scan starts only on the first; after a
		// restore, Refresh starts one.
		hubs = new ArrayList<String>();
		
		setupViews();
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(savedInstanceState == null)
			startScan();
		return dialog;
	}
	
	class RefreshClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			startScan();
		}
	}
	
	public void setupViews(){
		joinButton.setOnClickListener(new ServerJoinClickListener());
		refreshButton.setOnClickListener(new RefreshClickListener());
		adapter = new UserListAdapter(getActivity(), hubs,this);
		recyclerView.setAdapter(adapter);
		updateEmptyView();
	}
	
	/**
	 * Only hides the empty message, once at least one hub is listed.
	 */
	public void updateEmptyView() {
		if (hubs.size() > 0){
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUserClick(int position) {
		((MainHubActivity) getActivity()).connectToServer(hubs.get(position).split("\t")[1]);
		dismiss();
	}

	class ServerJoinClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			((MainHubActivity) getActivity()).showJoinDialog();
			dismiss();
		}
	}

	/**
	 * Async task to scan for hubs. Adds the hubs to a list and displays all hubs found.
	 */
	private class HubScanTask extends AsyncTask<Void, String, Void> {

		private DatagramSocket socket;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the scan, so a refresh starts from an empty list.
			hubs.clear();
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String myIP = HubId.getIpAddress(getActivity());

			if(myIP != null && !myIP.equals("error")){
				if(HubId.isWifiEnabled(getActivity())){
					if(HubId.isWifiConnected(getActivity())){
						// Keep only the network part so that ".255" gives the broadcast address
						myIP = myIP.substring(0, myIP.lastIndexOf("."));
					}
				}
			} 
			
			String message = "Hello";
			byte[] messageByte = message.getBytes();
			
			try {
				socket = new DatagramSocket();
			
			try {
				// A failed send is only logged. The receive loop below still runs and ends at the
				// first timeout.
				socket.send(new DatagramPacket(messageByte, messageByte.length, InetAddress.getByName(myIP+".255"),
						4747));
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			
			try {
				// One 1024-byte buffer is reused for every reply, and a longer datagram is cut to
				// that size.
				DatagramPacket packet = new DatagramPacket(new byte[1024], 0, 1024);
				while (true) {

					try {
						// The 5000 ms timeout restarts with each receive. Replies arriving at 1 s
						// and 3 s therefore keep the scan open until about 8 s.
						socket.setSoTimeout(5000);
						socket.receive(packet);
						if (packet.getData() != null) {
							// Only this reply's bytes are read, not what an earlier, longer one
							// left in the buffer.
							String userInfo = new String(packet.getData(), 0, packet.getLength()).trim() + "\t"
									+ packet.getAddress().getHostAddress();
							// Replies from this device's own address are not added.
							if (!userInfo.split("\t")[1].equals(HubId.getIpAddress(getActivity()))) {
								// onProgressUpdate adds it on the UI thread, which the adapter reads.
								publishProgress(userInfo);
							}
						} else {
							DebugLog.logError("No data");
						}
					} catch (SocketTimeoutException e) {
						// Cancelling makes onCancelled run instead of onPostExecute. That closes
						// the socket and lets startScan begin a new scan.
						cancel(true);
						return null;
					} catch (Exception e) {
						// Any other receive error is logged and the loop keeps listening.
						DebugLog.logException(e);
					}
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			
			} catch (Exception e){
				DebugLog.logException(e);
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Duplicate replies are not added.
			if (!hubs.contains(values[0])) {
				hubs.add(values[0]);
				adapter.notifyDataSetChanged();
				updateEmptyView();
			}
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
			try{
				socket.close();
			} catch(Exception e){
				//ignore
			}
			socket = null;
		}
	}
}
