/*
 * Builds the album-art pages for a ViewPager that follows the play queue, one page per queued
 * song, and passes colour palettes from the loaded art to a single listener. instantiateItem
 * starts an async art load for each page and stores the resulting palette under that page's
 * position. The listener hears a palette at once only when its page is the queue's current index.
 * showCurrentPage replays a stored palette later, once the current index moves to a page whose art
 * has already loaded. A bitmap given through setCoverArt takes the place of per-song loading for
 * pages created after it is set.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;

import androidx.palette.graphics.Palette;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;

public class AlbumArtPagerAdapter extends PagerAdapter {

    private Palette.PaletteAsyncListener listener;
    /**
     * Keyed by page position, which matches the queue index. For example, with the current index
     * at 1, a palette for page 2 is only stored here. Once the index becomes 2, showCurrentPage
     * sends it.
     */
    private HashMap<Integer, Palette> palettes = new HashMap<>();
    private Bitmap coverArt;

    public AlbumArtPagerAdapter(Palette.PaletteAsyncListener listener) {
        this.listener = listener;
    }

    /**
     * Re-sends the stored Palette for the current queue index to the listener. It does nothing until
     * the loader has delivered one for that position.
     */
    public void showCurrentPage() {
        if (palettes.get(PlayQueue.getInstance().indexOfCurrent()) != null) {
            listener.onGenerated(palettes.get(PlayQueue.getInstance().indexOfCurrent()));
        }
    }

    public void setCoverArt(Bitmap coverArt) {
        this.coverArt = coverArt;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // An empty queue still yields one page, so the pager shows the placeholder art instead of
        // nothing.
        if(PlayQueue.getInstance().size() == 0 )
            return 1;
        else
            return PlayQueue.getInstance().size();


    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView view = new ImageView(container.getContext());
        view.setId(position);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundResource(android.R.color.transparent);

        // Set first so the page shows the placeholder while the async load runs. It also stays if
        // the load throws, since that exception is only printed.
        view.setImageResource(R.drawable.album_ic);
        // If the cover art was previously passed to the adapter, use that.
        if(coverArt!=null) {
            view.setImageBitmap(coverArt);
        } else if(PlayQueue.getInstance().size()>0) {
            try {
                Song.loadAlbumArt(view, PlayQueue.getInstance().getSong(position).getAlbumId(),
                        PlayQueue.getInstance().getSong(position).getPath(),
                        new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                palettes.put(position, palette);
                                if (position == PlayQueue.getInstance().indexOfCurrent()) {
                                    listener.onGenerated(palette);
                                }
                            }
                        });
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
        container.addView(view);
        return view;
    }
}
