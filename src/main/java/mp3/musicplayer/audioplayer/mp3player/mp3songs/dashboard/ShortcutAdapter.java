/*
 * Fills the horizontal shortcut row from ShortcutItem objects, inflating one grid item per entry
 * and tinting titles with the gradient text color. Clicks forward the item id to
 * ShortcutClickListener, which DashboardFragment implements.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {


    /**
     * Read by position; its size is the row's item count.
     */
    private List<ShortcutItem> items;
    public ShortcutAdapter.ShortcutClickListener listener;
    public Context context;

    public ShortcutAdapter(List<ShortcutItem> items, ShortcutClickListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ShortcutViewHolder holder, int position) {
        final ShortcutItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.titleText.setTextColor(context.getResources().getColor(MusicUtils.getGradientTextColor(context)));
        // Ids 202 (skin) and 203 (music hub) ignore the item's icon and use bundled drawables
        // tinted with the gradient sub-text color. SRC_IN keeps each drawable's shape but replaces
        // its color. Every other id shows the item's IconicsDrawable.
        if (item.id == 202) {
            holder.iconView.setImageResource(R.drawable.ic_skin);
            holder.iconView.setColorFilter(MusicUtils.getGradientSubTextColor(context), PorterDuff.Mode.SRC_IN);
        } else if (item.id == 203) {
            holder.iconView.setImageResource(R.drawable.ic_music_hub);
            holder.iconView.setColorFilter(MusicUtils.getGradientSubTextColor(context), PorterDuff.Mode.SRC_IN);

        } else {
            holder.iconView.setImageDrawable(item.getIcon());
        }

        // The listener captures the final item from this bind, so it sends the id bound at this
        // position; with a null listener, taps do nothing.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onShortcutClick(item.getId());
            }
        });

    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item_grid, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public interface ShortcutClickListener {
        void onShortcutClick(int id);
    }

    /**
     * Looks up the title, icon and clickable container once per inflated view, so later binds
     * reuse them.
     */
    public class ShortcutViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView iconView;
        public RelativeLayout containerView;

        public ShortcutViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.item_name);
            iconView = itemView.findViewById(R.id.default_icon);
            containerView = itemView.findViewById(R.id.default_id);
        }
    }
}
