/*
 * Shows all songs with artist and album art and lets a tap add a song to the play queue or remove
 * it. The selected flag lives on each Song and is kept in step with queue membership. A bind marks
 * any song already in the queue as selected, and a tap flips the flag and adds or removes the song
 * together. Selected rows show a check icon instead of art, and each tap rebinds its own row so
 * the icon follows the new state.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.loader.ImageLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.widgets.CircleImageView;

/**
 * Adapter class for song list screen. This adapter adds a list of songs to the song list.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {

    public ArrayList<Song> songs;
    public Context context;
    /**
     * One loader, created from the adapter's context, fetches the art for every row.
     */
    private ImageLoader imageLoader;

    public SongListAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.artist.setText(song.getArtist());
        holder.title.setText(song.getTitle());
        holder.title.setTextColor(context.getResources().getColor(MusicUtils.getGradientTextColor(context)));
        holder.artist.setTextColor(context.getResources().getColor(MusicUtils
                .getSecondaryTextColorRes(context)));

        // Load the album art for the song item, or a check mark for a selected song.
        if(PlayQueue.getInstance().getPlaylist().size()>0) {
            // A song found in the queue is marked selected here even if it was never tapped in
            // this list, so an already queued song shows the check on first display.
            if(PlayQueue.getInstance().getPlaylist().contains(song)) {
                song.setSelected(true);
                holder.albumArt.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_check));
            }else if (!song.isSelected()){
                imageLoader.displayImage(song.getAlbumId(),song.getPath(),song.getTitle(),holder.albumArt);
            }
        } else {
            // With an empty queue, only the song's own flag decides between art and check.
            if (!song.isSelected()){
                imageLoader.displayImage(song.getAlbumId(),song.getPath(),song.getTitle(),holder.albumArt);
            } else {
                holder.albumArt.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_check));
            }

        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: tapping an unselected song selects it and adds it to the queue. Tapping
                // it again removes it, unless it is the song the queue reports as current; that
                // song stays queued and only a toast appears.
                if (!song.isSelected()) {
                    song.setSelected(true);
                    PlayQueue.getInstance().addSong(song);
                } else {
                    if(!PlayQueue.getInstance().getCurrentSong().equals(song)) {
                        song.setSelected(false);
                        PlayQueue.getInstance().removeSong(song);
                    } else {
                        Toast.makeText(context,"This is playing in this time",Toast.LENGTH_SHORT).show();
                    }
                }
                // Rebinding this row swaps between the check icon and the album art to match the
                // new flag.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_all_songs_row, parent, false);
        return new SongViewHolder(view);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView artist;
        public CircleImageView albumArt;
        public LinearLayout container;

        public SongViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.viewId);
            albumArt = v.findViewById(R.id.all_songs_album_art);
            title = v.findViewById(R.id.song_name);
            artist = v.findViewById(R.id.song_artist);
        }
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Must not be null, since its size is read directly.
        return songs.size();
    }

}
