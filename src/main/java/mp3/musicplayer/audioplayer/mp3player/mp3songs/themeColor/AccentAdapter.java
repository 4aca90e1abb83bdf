/*
 * Binds a list of accent colour items to round image swatches in a RecyclerView and reports taps
 * to the listener given at construction. Glide draws each item's drawable with a circle crop, and
 * the load is tied to the activity's lifecycle.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.themeColor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;

/**
 * Round swatches of the accent colours; a tap hands the item to the listener.
 */
public class AccentAdapter extends RecyclerView.Adapter<AccentAdapter.AccentViewHolder> {
    private OnAccentColorClickListener listener;
    private ArrayList<AccentItem> items;
    private Activity activity;

    public AccentAdapter(Activity activity, ArrayList<AccentItem> items, OnAccentColorClickListener listener) {
        this.activity = activity;
        // The list is kept as passed, not copied; a change to it shows only after the adapter is
        // notified.
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AccentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accent_item, parent, false);
        return new AccentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccentViewHolder holder, int position) {
        // Final so the click listener below captures this position's item; a recycled holder gets
        // a new listener on its next bind.
        final AccentItem item = items.get(position);
        Glide.with(activity).load(item.getDrawable()).apply(RequestOptions.circleCropTransform()).into(holder.colorImage);
        holder.colorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null, as it is called without a check.
                listener.onAccentColorSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnAccentColorClickListener {
        void onAccentColorSelected(AccentItem item);
    }

    public class AccentViewHolder extends RecyclerView.ViewHolder {
        ImageView colorImage;

        public AccentViewHolder(View view) {
            super(view);
            // Looked up once per inflated view, then reused for every item bound to it.
            colorImage = view.findViewById(R.id.accent_item_id);
        }
    }
}
