/*
 * Lists songs as numbered rows and marks the one the play queue reports as current. Each bind
 * compares the row position with the queue's index of its current song. That row shows an
 * accent-tinted playing icon and an accent title in place of its number, and the others show their
 * 1-based number. Row taps are handed to the listener with the position, and setSongs swaps the
 * list and redraws every row.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.Config;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;

/**
 * PlaylistAdapter class adds list of songs to playlist screen.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    /**
     * Must not be null, since getItemCount reads its size.
     */
    public ArrayList<Song> songs;
    public Context context;
    public PlaylistItemClickListener listener;

    public PlaylistAdapter(Context context,ArrayList<Song> songs, PlaylistItemClickListener itemClickListener) {
        this.context = context;
        this.songs = songs;
        this.listener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        // Numbers start at 1, so the row at position 0 shows "1".
        holder.position.setText(String.valueOf(position+1));
        holder.position.setTextColor(context.getResources().getColor(MusicUtils.getGradientTextColor(context)));
        // The row position and the queue index are compared directly, so the mark lands on the
        // right row only when this list is in queue order.
        if(position==PlayQueue.getInstance().indexOf(PlayQueue.getInstance().getCurrentSong())) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.position.setVisibility(View.GONE);
            holder.title.setTextColor(Config.accentColor(context, ThemeUtils.getThemeKey(context)));
            holder.playingIcon.setColorFilter(new PorterDuffColorFilter(Config.accentColor(context, ThemeUtils
                    .getThemeKey(context)), PorterDuff.Mode.SRC_IN));
        } else {
            // Both branches set visibility and colour because a recycled holder may still carry
            // the playing style of the row it showed before.
            holder.playingIcon.setVisibility(View.GONE);
            holder.position.setVisibility(View.VISIBLE);

            holder.title.setTextColor(context.getResources().getColor(MusicUtils.getGradientTextColor(context)));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time. With no listener the tap does
                // nothing.
                if(listener!=null)
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_playlist_row, parent, false);
        return new PlaylistViewHolder(view);
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView title;
        public TextView position;
        public ImageView playingIcon;

        public PlaylistViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.song_name);
            position = v.findViewById(R.id.song_position);
            playingIcon = v.findViewById(R.id.song_playing);
            container = v.findViewById(R.id.viewId);
        }
    }

    public interface PlaylistItemClickListener {
        void onItemClick(int position);
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        // All rows rebind, which also moves the playing mark if the current song has changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
