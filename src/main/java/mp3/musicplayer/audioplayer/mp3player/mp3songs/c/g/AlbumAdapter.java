/*
 * Binds a list of songs into rows that show the title, the formatted duration and album art loaded
 * through Universal Image Loader. Tapping a row hands every song id and the tapped position to the
 * inherited playSongs. Tapping the row's indicator opens a bottom sheet built from the popup_song
 * menu, and each item acts on the song at the position captured when the row was bound. The
 * adapter reads and mutates the one list it was given, so getSongIds, getItemCount and
 * removeSongAt all see the same contents and order as the rows.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.SongBaseAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.f.AddToPlaylistDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.widgets.PopupImageView;

public class AlbumAdapter extends SongBaseAdapter<AlbumAdapter.SongViewHolder> {

    /**
     * The constructor stores the caller's list reference without copying it, so removeSongAt also
     * removes the entry from the caller's list.
     */
    private List<Song> songs;
    private AppCompatActivity activity;
    /**
     * Overwritten on every bind, so it holds the song most recently bound, not a selected or
     * playing one.
     */
    Song currentSong;

    public AlbumAdapter(final AppCompatActivity _activity, final List<Song> _songs) {
        this.songs = _songs;
        activity = _activity;
        ThemeUtils.init(activity);
    }

    @SuppressLint("RestrictedApi")
    private void showSongPopupMenu(int position, Context context) {

        MenuBuilder popupMenu = new MenuBuilder(context);
        SupportMenuInflater popupInflater = new SupportMenuInflater(context);
        popupInflater.inflate(R.menu.popup_song, popupMenu);

        // The item with id first_section carries the title of the song this sheet was opened for.
        popupMenu.findItem(R.id.first_section).setTitle(songs.get(position).title);
        popupMenu.findItem(R.id.popup_song_remove_playlist).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_tag_remove));
        popupMenu.findItem(R.id.popup_song_play).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_play_circle_outline));
        popupMenu.findItem(R.id.popup_song_play_next).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_playlist_play));
        popupMenu.findItem(R.id.popup_song_addto_queue).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_playlist_plus));
        popupMenu.findItem(R.id.popup_song_addto_playlist).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_library_plus));
        popupMenu.findItem(R.id.popup_song_goto_album).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_album));
        popupMenu.findItem(R.id.popup_song_goto_artist).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_account_outline));
        popupMenu.findItem(R.id.popup_song_share).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_share_variant));
        popupMenu.findItem(R.id.popup_song_delete).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_delete));

        int itemTextColor = ContextCompat.getColor(context, MusicUtils.getPrimaryTextColorRes(context));
        // getPopupBackgroundColor has two meanings here. With a custom popup colour its return is
        // used directly as a colour value; otherwise it is treated as a colour resource id and
        // resolved through ContextCompat.
        int backgroundColor = MusicUtils.isCustomPopupColor(context) ? MusicUtils.getPopupBackgroundColor(context) : ContextCompat.getColor(context, MusicUtils.getPopupBackgroundColor(context));
        int iconTintColor = MusicUtils.getPopupTextColor(context);

        BottomSheetBuilder bottomSheet = new BottomSheetBuilder(context);
        bottomSheet.setMode(BottomSheetBuilder.MODE_LIST);
        bottomSheet.setMenu(popupMenu);
        bottomSheet.setItemTextColor(itemTextColor);
        bottomSheet.setBackgroundColor(backgroundColor);
        bottomSheet.setIconTintColor(iconTintColor);

        // position is fixed when the sheet opens, and every case below indexes songs with it when
        // an item is tapped.
        bottomSheet.setItemClickListener(new BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.popup_song_play_next:
                        MusicPlayer.playNext(activity, new long[]{songs.get(position).id}, -1, MusicUtils.GroupType.NA);
                        break;
                    case R.id.popup_song_play:
                        // Play passes the ids of the whole list plus the position, unlike the
                        // other queue actions, which pass only this song's id.
                        MusicPlayer.playAll(activity, getSongIds(), position, -1, MusicUtils.GroupType.NA, false);
                        break;
                    case R.id.popup_song_addto_queue:
                        MusicPlayer.addToQueue(activity, new long[]{songs.get(position).id}, -1, MusicUtils.GroupType.NA);
                        break;
                    case R.id.popup_song_addto_playlist:
                        AddToPlaylistDialog.newInstanceForSong(songs.get(position)).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                        break;
                    case R.id.popup_song_delete:
                        // Delete hands the dialog this adapter and the position together with the
                        // song's title and id, so the dialog has what removeSongAt needs.
                        MusicUtils.showDeleteDialog(activity, songs.get(position).title, new long[]{songs.get(position).id}, AlbumAdapter.this, position);
                        break;
                    case R.id.popup_song_goto_album:
                        ActivityLauncher.openAlbum(activity, songs.get(position).albumId);
                        break;
                    case R.id.popup_song_goto_artist:
                        ActivityLauncher.openArtist(activity, songs.get(position).artistId);
                        break;
                    case R.id.popup_song_share:
                        MusicUtils.shareTrack(activity, songs.get(position).id);
                        break;
                }

            }
        });
        bottomSheet.createDialog().show();
    }

    /**
     * Builds an array sized by getItemCount, so a null list gives an empty array rather than an
     * exception. For rows with ids 7, 9 and 4 the result is {7, 9, 4}, in row order.
     */
    public long[] getSongIds() {
        long songIds[] = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            songIds[i] = songs.get(i).id;
        }
        return songIds;
    }

    @Override
    public void removeSongAt(int position) {
        // The entry is removed from the list before RecyclerView is notified, so getItemCount
        // already returns the new size.
        songs.remove(position);
        notifyItemRemoved(position);
        // The click listeners bound below capture their row's position, so rows after the removed
        // one must be rebound to get their new positions. The count passed is the whole new size:
        // removing index 1 from 5 songs calls (1, 4).
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return songs != null ? songs.size() : 0;
    }
    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {

        super.onBindViewHolder(holder, position);
        // The song for this row is read by the position RecyclerView passes in. That same position
        // is captured by both listeners below.
        currentSong = songs.get(position);
        holder.titleView.setText(currentSong.title);
        holder.durationView.setText(MusicUtils.formatDuration(activity, currentSong.duration));
        // Resources.getColor resolves the resource ids returned by MusicUtils, one for the primary
        // text colour and one for the secondary.
        holder.titleView.setTextColor(activity.getResources().getColor(MusicUtils.getPrimaryTextColorRes(activity)));
        holder.durationView.setTextColor(activity.getResources().getColor(MusicUtils.getSecondaryTextColorRes(activity)));

        ImageLoader imageLoader = ImageLoader.getInstance();

        // The art URI depends only on the album id, so songs from one album request the same image
        // and can share the memory cache entry.
        String artUri = MusicUtils.getAlbumArtUri(currentSong.albumId).toString();

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.showImageOnLoading(R.drawable.track_ic);
        // Clearing the recycled view before loading stops it from showing the previous row's art
        // until track_ic appears as the placeholder.
        optionsBuilder.resetViewBeforeLoading(true);
        imageLoader.displayImage(artUri, holder.artView, optionsBuilder.build());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes every song id, this row's position, the song's album id with
                // GroupType.Genre, the song itself and two false flags. What playSongs does with
                // them is defined by SongBaseAdapter.
                playSongs(activity, getSongIds(), position,
                        songs.get(position).albumId, MusicUtils.GroupType.Genre, false, songs.get(position),
                        false);
            }
        });

        holder.indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSongPopupMenu(position,activity);
            }
        });
    }

    @Override
    public SongViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View layoutView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_album_list,
                        parent, false);

        return new SongViewHolder(layoutView);
    }

    /**
     * Holds the row's views. The duration text goes into the view with id album_artist, and the
     * row click target is the layout with id view_id.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected TextView durationView;
        protected ImageView artView;
        PopupImageView indicatorView;
        public LinearLayout container;

        public SongViewHolder(View view) {
            super(view);
            titleView =  view.findViewById(R.id.album_title);
            durationView =  view.findViewById(R.id.album_artist);
            artView =  view.findViewById(R.id.album_art);
            indicatorView = view.findViewById(R.id.currentlyPlayingIndicator);
            container = view.findViewById(R.id.view_id);
        }
    }
}
