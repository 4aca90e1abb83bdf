/*
 * Binds a list of prebuilt Items to rows of the genre list layout. Each Item carries its text, an
 * optional art URI and the Runnable a tap runs, so the adapter knows nothing of what kind of
 * collection it shows. Art loads through Universal Image Loader with the album icon as
 * placeholder, and text colors come from the current theme at bind time.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * Rows of albums, artists, folders or playlists: name, a count line and art; a tap runs the
 * row's action.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    /**
     * Row data fixed at construction; artUri may be null, but action must not be, because a tap
     * runs it without a check.
     */
    public static class Item {
        final String title;
        final String subtitle;
        final String artUri;
        final Runnable action;

        public Item(String title, String subtitle, String artUri, Runnable action) {
            this.title = title;
            this.subtitle = subtitle;
            this.artUri = artUri;
            this.action = action;
        }
    }

    /**
     * Used to look up the theme colors each time a row is bound.
     */
    private final Context context;
    private final List<Item> items;

    public CollectionAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the genre list row; ViewHolder maps its views and hides the playing indicator.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Item item = items.get(position);
        holder.titleView.setText(item.title);
        holder.subtitleView.setText(item.subtitle);
        // Colors are looked up on every bind, so a theme change shows on rows bound afterwards.
        holder.titleView.setTextColor(context.getResources().getColor(MusicUtils.getPrimaryTextColorRes(context)));
        holder.subtitleView.setTextColor(context.getResources().getColor(MusicUtils.getSecondaryTextColorRes(context)));
        if (item.artUri != null) {
            // resetViewBeforeLoading clears a recycled view's old art, and the album icon shows
            // while loading and on failure.
            ImageLoader.getInstance().displayImage(item.artUri, holder.artView, new DisplayImageOptions.Builder()
                    .cacheInMemory(true).showImageOnLoading(R.drawable.album_ic).showImageOnFail(R.drawable.album_ic)
                    .resetViewBeforeLoading(true).build());
        } else {
            // With no URI the placeholder is set directly, which also replaces a recycled row's
            // art.
            holder.artView.setImageResource(R.drawable.album_ic);
        }
        // A new listener on each bind, because the holder may have shown another item before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.action.run();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final ImageView artView;

        ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.artist_name);
            subtitleView = view.findViewById(R.id.album_song_count);
            artView = view.findViewById(R.id.artistImage);
            // The indicator is hidden once per holder, and nothing in this adapter shows it again.
            view.findViewById(R.id.currentlyPlayingIndicator).setVisibility(View.GONE);
        }
    }
}
