/*
 * Fills the vertical dashboard list: each DashboardItem becomes a row with its title, count text
 * and icon, and both texts use the gradient text color from MusicUtils. Tapping a row passes the
 * item id to ItemClickListener. Each bind also starts an ItemCountTask, which computes the real
 * count off the main thread and writes it into that holder's count text. The ids the task switches
 * on (100 to 104) are the ones DashboardFragment.getDashboardItems creates.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders.SongLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources.LastAddedSongs;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources.SongSource;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ItemViewHolder> {

    /**
     * Read by position in onBindViewHolder; its size is what getItemCount reports.
     */
    private List<DashboardItem> items;
    public ItemClickListener listener;
    public Context context;


    public DashboardAdapter(List<DashboardItem> items, ItemClickListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final DashboardItem item = items.get(position);
        holder.nameText.setText(item.getTitle());
        holder.nameText.setTextColor(context.getResources().getColor(MusicUtils.getGradientTextColor(context)));
        // The item's count string is only a placeholder until onPostExecute overwrites it, so for
        // id 101 the preset "12" is replaced by "0".
        holder.sizeText.setText(item.getCount());
        holder.sizeText.setTextColor(context.getResources().getColor(MusicUtils.getGradientTextColor(context)));

        holder.iconView.setImageDrawable   (item.getIcon());
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener a tap on the row does nothing.
                if (listener != null) {
                    listener.onItemClick(item.getId());
                }
            }
        });

        // A new task starts on every bind, including rebinds while scrolling, and the count
        // arrives asynchronously after the row is already shown.
        new ItemCountTask(context, holder, item.getId()).execute();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_itme, parent, false);
        return new ItemViewHolder(view);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(int itemId);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {


        public TextView nameText, sizeText;
        public ImageView iconView;
        public RelativeLayout containerView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
            sizeText = itemView.findViewById(R.id.total_size);
            iconView = itemView.findViewById(R.id.item_icon);
            containerView = itemView.findViewById(R.id.dashboard_item);

        }
    }

    /**
     * Counts songs for one dashboard id. doInBackground runs on a worker thread and returns the
     * size of the matching song list; onPostExecute runs on the main thread and puts that number
     * into the holder.
     */
    private class ItemCountTask extends AsyncTask<Integer, Void, Integer> {

        Context context;
        int itemId;
        ItemViewHolder holder;

        public ItemCountTask(Context context, ItemViewHolder holder, int itemId) {
            this.context = context;
            this.itemId = itemId;
            this.holder = holder;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            // Ids 100, 102, 103 and 104 load a song list and return its size; 101 and any other id
            // give 0.
            switch (itemId) {
                case 100:
                    return SongLoader.getAllSongs(context).size();
                case 101:
                    return 0;
                case 102:
                    // A SongSource of the recent-songs type is constructed right before the static
                    // SongSource.query() result is loaded; 104 follows the same steps with
                    // TopTracks.
                    new SongSource(context, SongSource.SongSourceType.RecentSongs);
                    return SongLoader.loadSongs(SongSource.query()).size();
                case 103:
                    return  LastAddedSongs.getSongs(context).size();
                case 104:
                    new SongSource(context, SongSource.SongSourceType.TopTracks);
                    return SongLoader.loadSongs(SongSource.query()).size();




                default:
                    return 0;
            }

        }


        @Override
        protected void onPostExecute(Integer count) {
            holder.sizeText.setText(String.valueOf(count));
        }
    }
}
