/*
 * Binds a list of ColorItem entries to round image thumbnails and shows a selection mark on the
 * entry that matches the saved theme state. The image source depends on the item type. The mark
 * depends on settings read through MusicUtils and Config. A tap passes the item to the
 * OnColorClickListener and then rebinds every row, so the marks follow whatever the listener
 * saved. The Activity serves both as the Glide context and as the source of those settings.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.themeColor;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.afollestad.appthemeengine.Config;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    /**
     * Receives each tapped item. While it is null, taps do nothing and the list is not refreshed.
     */
    public OnColorClickListener listener;
    private ArrayList<ColorItem> items;
    private Activity activity;

    public ColorAdapter(Activity activity, ArrayList<ColorItem> items, OnColorClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_item, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // Types 1, 4 and 5 each load their own source: getDrawable(), imagePath and iconDrawable.
        // Every branch applies a circle crop, so all entries show as round thumbnails.
        final ColorItem item = items.get(position);
        if (item.getType() == 1) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(item.getDrawable());
            requestBuilder.apply(RequestOptions.circleCropTransform());
            requestBuilder.into(holder.colorImage);
        } else if (item.getType() == 4) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(item.imagePath);
            requestBuilder.apply(RequestOptions.circleCropTransform());
            requestBuilder.into(holder.colorImage);
        } else if (item.getType() == 5) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(item.iconDrawable);
            requestBuilder.apply(RequestOptions.circleCropTransform());
            requestBuilder.into(holder.colorImage);
        } else {
            RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(item.getColor());
            requestBuilder.apply(RequestOptions.circleCropTransform());
            requestBuilder.into(holder.colorImage);
        }
        // The checks run in order. The third marks the solid colour only in solid mode.
        if (MusicUtils.isGradientView(activity) && item.getType() == 2 && MusicUtils.getGradientViewColor(activity) == item.getColor()) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else if (MusicUtils.isImageView(activity) && item.getType() == 4) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else if (item.getType() == 1 && !MusicUtils.isGradientView(activity) && !MusicUtils.isImageView(activity) && Config.primaryColor(activity, MusicUtils.getThemeName(activity)) == item.getColor()) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        holder.colorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorClick(item);
                    // Rebinding all rows after the listener has run recomputes each selection mark
                    // from the settings the listener just wrote.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives 0 rows.
        return items != null ? items.size() : 0;
    }

    interface OnColorClickListener {
        void onColorClick(ColorItem item);
    }


    /**
     * Holds the thumbnail, which also takes the click, and the mark view that binding switches
     * between VISIBLE and GONE.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        protected ImageView colorImage;
        protected ImageView selectedMark;
        public ColorViewHolder(View view) {
            super(view);
            this.colorImage = view.findViewById(R.id.color_item_id);
            this.selectedMark = view.findViewById(R.id.selection_id);
        }
    }
}
