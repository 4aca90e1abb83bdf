/*
 * Shows genres as grid or list rows, with the layout picked once from a saved preference when the
 * adapter is built. Each bind sets the name and a song-count label, then queries the genre's songs
 * through GenreSongLoader.readSongs to load the album art of the first song. Tapping a row opens
 * the genre screen for the holder's current adapter position. The indicator opens a bottom sheet
 * whose actions query the genre's song ids again through getSongIds and pass them to MusicPlayer
 * or AddToPlaylistDialog. setGenres swaps the list reference that all of these read.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.f.AddToPlaylistDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.widgets.PopupImageView;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ViewHolder> {

    private List<Genre> genres;
    /**
     * Read once in the constructor; onCreateViewHolder uses it to pick the layout, so a later
     * preference change does not affect this adapter.
     */
    private boolean grid;
    private AppCompatActivity activity;

    public GenreAdapter(final AppCompatActivity _activity, final List<Genre> _genres) {
        this.genres = _genres;
        activity = _activity;
        grid = PrefsHelper.getInstance(activity).useGridLayout();
    }

    /**
     * Returns null only when no activity is held. Otherwise it returns readSongs' list, which is
     * empty rather than null when the query finds nothing.
     */
    private List<Song> getSongsOfGenre(int position, long genreId) {
        if (activity != null) {
            return GenreSongLoader.readSongs(activity, genreId);
        }
        return null;
    }

    @SuppressLint("RestrictedApi")
    private void showGenrePopupMenu(int position, Context context, Genre genre) {

        MenuBuilder popupMenu = new MenuBuilder(context);
        SupportMenuInflater popupInflater = new SupportMenuInflater(context);
        // The genre sheet is inflated from popup_album, and only its play, play-next, add-to-queue
        // and add-to-playlist items get icons here.
        popupInflater.inflate(R.menu.popup_album, popupMenu);

        popupMenu.findItem(R.id.first_section).setTitle(genres.get(position).name);
        popupMenu.findItem(R.id.popup_song_play).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_play_circle_outline));
        popupMenu.findItem(R.id.popup_song_play_next).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_playlist_play));
        popupMenu.findItem(R.id.popup_song_addto_queue).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_playlist_plus));
        popupMenu.findItem(R.id.popup_song_addto_playlist).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_library_plus));

        int itemTextColor = ContextCompat.getColor(context, MusicUtils.getPrimaryTextColorRes(context));
        // Same rule as in the song sheets. With a custom popup colour the value is used as a
        // colour; otherwise it is resolved as a colour resource id.
        int backgroundColor = MusicUtils.isCustomPopupColor(context) ? MusicUtils.getPopupBackgroundColor(context) :
                ContextCompat.getColor(context, MusicUtils.getPopupBackgroundColor(context));
        int iconTintColor = MusicUtils.getPopupTextColor(context);

        BottomSheetBuilder bottomSheet = new BottomSheetBuilder(context);
        bottomSheet.setMode(BottomSheetBuilder.MODE_LIST);
        bottomSheet.setMenu(popupMenu);
        bottomSheet.setItemTextColor(itemTextColor);
        bottomSheet.setBackgroundColor(backgroundColor);
        bottomSheet.setIconTintColor(iconTintColor);

        bottomSheet.setItemClickListener(new BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.popup_song_play:
                        // clearQueue runs before addToPlay. In the other order it would run on a
                        // queue that already holds this genre's songs.
                        MusicPlayer.clearQueue();
                        // Each action calls getSongIds, which runs a new MediaStore query, so the
                        // ids reflect the genre's members when the item is tapped.
                        MusicPlayer.addToPlay(activity, getSongIds(position), -1, MusicUtils.GroupType.NA);
                        break;
                    case R.id.popup_song_play_next:
                        MusicPlayer.playNext(activity, getSongIds(position), -1, MusicUtils.GroupType.NA);
                        break;
                    case R.id.popup_song_addto_queue:
                        MusicPlayer.addToQueue(activity, getSongIds(position), -1, MusicUtils.GroupType.NA);
                        break;
                    case R.id.popup_song_addto_playlist:
                        AddToPlaylistDialog.newInstance(getSongIds(position)).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                        break;
                }

            }
        });
        bottomSheet.createDialog().show();
    }

    /**
     * Queries the genre at position and copies each song's id in the query's title-key order. For
     * members with ids 12 and 30, the result is {12, 30}. A null song list gives an empty array.
     */
    public long[] getSongIds(int position) {
        List<Song> songs = getSongsOfGenre(position, genres.get(position).id);
        if (songs != null) {
            long songIds[] = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                songIds[i] = songs.get(i).id;
            }
            return songIds;
        } else {
            return new long[0];
        }
    }

    @Override
    public int getItemCount() {
        return genres != null ? genres.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the genre's MediaStore id as the RecyclerView item id instead of the position.
        return genres.get(position).getId();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Genre genre = genres.get(position);

        // songCount is the count stored in the Genre when it was loaded, not recounted here.
        String songCount = MusicUtils.makeQuantityLabel(activity, R.plurals.Nsongs,
                genre.songCount);

        holder.nameView.setText(genre.getName());
        holder.songCountView.setText(songCount);

        if (activity != null) {
            holder.nameView.setTextColor(activity.getResources().getColor(MusicUtils.getPrimaryTextColorRes(activity)));
            holder.songCountView.setTextColor(activity.getResources().getColor(MusicUtils.getSecondaryTextColorRes(activity)));
        }
        ImageLoader imageLoader = ImageLoader.getInstance();

        // The art of the genre's first song is used as the genre image. A genre whose songs have
        // gone since the list was loaded gets no art.
        List<Song> genreSongs = GenreSongLoader.readSongs(activity, genre.id);
        // The first song is the first in title-key order from queryGenreMembers.
        String artUri = genreSongs.isEmpty() ? null : MusicUtils.getAlbumArtUri(genreSongs
                .get(0).albumId).toString();
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        // Unlike the song rows, genre art is cached on disk as well as in memory, and it fades in
        // over 400 ms once loaded.
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.showImageOnLoading(R.drawable.track_ic);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
        imageLoader.displayImage(artUri, holder.artView, optionsBuilder.build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (loadedImage != null) {
                            Palette.Builder p = new Palette.Builder(loadedImage);
                            p.generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }
                });

        if (MusicUtils.isLollipopOrLater()) {
            holder.artView
                    .setTransitionName("transition_artist_art" + position);
        }

        holder.popupIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position, activity and genre are the values captured at bind time;
                // showGenrePopupMenu reads the genre again from the list by position.
                showGenrePopupMenu(position, activity, genre);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View layoutView;
        // Both branches build the same ViewHolder, so both layouts must contain the view ids it
        // looks up.
        if (grid) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre_grid, parent, false);
            return new ViewHolder(layoutView);

        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre_list, parent, false);
            return new ViewHolder(layoutView);
        }
    }

    /**
     * Only replaces the reference. The caller has to notify the adapter for the rows to change.
     */
    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    /**
     * The holder listens for clicks on its whole row view, and its views are found by ids such as
     * artist_name and artistImage.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView nameView;
        protected TextView songCountView;
        protected ImageView artView;
        protected View footerView;
        public PopupImageView popupIndicator;

        public ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.artist_name);
            songCountView = view.findViewById(R.id.album_song_count);
            artView = view.findViewById(R.id.artistImage);
            footerView = view.findViewById(R.id.footer);
            popupIndicator = view.findViewById(R.id.currentlyPlayingIndicator);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The genre is looked up again through getAdapterPosition() when clicked, not captured at bind time.
            ActivityLauncher.openGenre(activity, genres.get(getAdapterPosition()).id,genres.get(getAdapterPosition()).name);
        }

    }
}
