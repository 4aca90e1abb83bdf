/*
 * Shows InAppItem entries as rows of a RecyclerView: each row is inflated from in_app_fag_adapter,
 * the holder finds its title, subtitle and icon views once, and binding copies one item's three
 * fields into them. The adapter keeps the caller's list itself, so the row count and contents
 * follow that list.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;

public class InAppAdapter extends RecyclerView.Adapter<InAppAdapter.ItemViewHolder>{

    private ArrayList<InAppItem> items;

    public InAppAdapter(ArrayList<InAppItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InAppItem item = items.get(position);
        holder.subtitleView.setText(item.subtitle);
        holder.titleView.setText(item.title);
        holder.iconView.setImageDrawable(item.icon);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the inflater does not apply the parent's layout params to the row's top
        // view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .in_app_fag_adapter,null);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView, subtitleView;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.sub_tile);
            iconView = itemView.findViewById(R.id.set_icon);
        }
    }
}
