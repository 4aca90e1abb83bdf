/*
 * RecyclerView adapter for the dashboard's playlist cards: it shows one card per Folder and one
 * extra last card. A tap on a playlist card opens it through ActivityLauncher, and a tap on the
 * extra card calls the listener. updateFolders swaps the list and redraws every row. Text and icon
 * colors come from MusicUtils each time a row is bound.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders.Folder;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * The dashboard's playlist row: one card per playlist, then a card that creates a new one.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    /**
     * Implemented by the screen that shows this row; called when the last card is tapped.
     */
    public interface PlaylistActionListener {
        void onCreatePlaylist();
    }

    /**
     * Used for resources and, on a tap, cast to Activity, so the adapter must be built with an
     * Activity.
     */
    private final Context context;
    /**
     * The given list object is kept as it is, so later changes to it appear only after a notify
     * call.
     */
    private List<Folder> folders;
    private final PlaylistActionListener listener;

    public FolderAdapter(Context context, List<Folder> folders, PlaylistActionListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    public void updateFolders(List<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getGradientTextColor yields a color resource id that is resolved here, while
        // getGradientSubTextColor is used directly as a color.
        int textColor = context.getResources().getColor(MusicUtils.getGradientTextColor(context));
        int iconColor = MusicUtils.getGradientSubTextColor(context);
        holder.nameView.setTextColor(textColor);
        holder.countView.setTextColor(iconColor);
        // position == size is the extra card: with 3 playlists, positions 0 to 2 show playlists
        // and position 3 shows the create card.
        if (position == folders.size()) {
            holder.nameView.setText(R.string.new_playlist);
            // Cleared because a recycled holder may still show a song count.
            holder.countView.setText("");
            holder.iconView.setImageDrawable(IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_plus, iconColor));
            // Both branches set their own click listener, so a recycled holder never keeps the
            // other card's action.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCreatePlaylist();
                }
            });
            // Returns before the playlist branch, where folders.get(size) would throw.
            return;
        }
        final Folder folder = folders.get(position);
        holder.nameView.setText(folder.name);
        holder.countView.setText(MusicUtils.makeQuantityLabel(context, R.plurals.Nsongs, folder.songCount));
        holder.iconView.setImageDrawable(IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_playlist_play, iconColor));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openPlaylist((Activity) context, folder.id, folder.name);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the playlists for the create card, so an empty list still shows one card.
        return folders.size() + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView countView;

        ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.playlist_icon);
            nameView = view.findViewById(R.id.playlist_name);
            countView = view.findViewById(R.id.playlist_count);
        }
    }
}
