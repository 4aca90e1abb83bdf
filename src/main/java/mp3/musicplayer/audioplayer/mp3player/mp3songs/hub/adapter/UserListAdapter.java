/*
 * Shows the entries of a string list as tappable rows, where each entry holds a display name
 * followed by tab-separated fields. Only the part before the first tab is shown. A tap reports the
 * row position to the listener, which looks up the full entry itself. Entries beginning with
 * "null" appear as blank rows that ignore taps.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;

/**
 * UserListAdapter adds list of users to user list screen.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    public ArrayList<String> usernames;
    public UserClickListener listener;

    public UserListAdapter(Context context,ArrayList<String> usernames, UserClickListener listener) {
        this.usernames = usernames;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        // Entries starting with "null" are skipped: their rows show no text and take no click.
        if (!usernames.get(position).startsWith("null")){
            // For an entry "name\taddress" the row shows "name". An entry with no tab is shown
            // whole.
            holder.username.setText(usernames.get(position).split("\t")[0]);
            // The click is wired only when the row layout has the container view.
            if (holder.container!=null){
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a listener, taps are ignored.
                        if(listener!=null)
                            listener.onUserClick(position);
                    }
                });
            }

        } else {
            // A recycled row keeps neither the name nor the click of the entry it showed before.
            holder.username.setText("");
            if (holder.container != null)
                holder.container.setOnClickListener(null);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_users_row, parent, false);
        return new UserViewHolder(view);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public LinearLayout container;

        public UserViewHolder(View v) {
            super(v);
            username = v.findViewById(R.id.username);
            container = v.findViewById(R.id.viewId);
        }
    }

    @Override
    public int getItemCount() {
        // Blank "null" entries still count as rows.
        return usernames.size();
    }

    public interface UserClickListener {
        void onUserClick(int position);
    }
}
