/*
 * Loads 64-by-64 song thumbnails into ImageViews on a pool of five worker threads and keeps the
 * results in a MemoryCache keyed by url. displayImage records which url each view currently wants,
 * then either shows a cached bitmap at once or queues an ImageLoadTask. The task checks that
 * record again before loading, after caching, and on the handler's thread just before setting the
 * image. Because of these checks, a view that has been rebound to another song never receives the
 * older result. Songs without embedded art get a round coloured tile showing the first letter of
 * their name.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;

public class ImageLoader {
    MemoryCache memoryCache=new MemoryCache();
    /**
     * Weak keys let a discarded view drop out of the map. The map is synchronized because the UI
     * thread writes to it while pool threads read from it.
     */
    private Map<ImageView, String> imageUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;
    /**
     * Bound to the looper of the thread that constructs the loader, which is the thread where
     * ImageSetTask runs.
     */
    Handler handler=new Handler();
    private Context context;

    public ImageLoader(Context context){
        this.context = context;
        executor=Executors.newFixedThreadPool(5);
    }

    public void displayImage(String url, String songPath, String name, ImageView imageView) {
        // Recorded before the cache check so that an earlier pending task for this view sees a
        // different url and gives up. For example, a view rebound from song A to song B makes A's
        // task return early.
        imageUrls.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if(bitmap!=null)
            imageView.setImageBitmap(bitmap);
        else
            executor.submit(new ImageLoadTask(url, songPath, name, imageView));
    }

    private class ImageLoadTask implements Runnable {
        String url, dataPath, name;
        ImageView view;

        public ImageLoadTask(String url, String songPath, String name, ImageView imageView) {
            view=imageView;
            this.url=url;
            dataPath= songPath;
            this.name=name;
        }

        private boolean isStale(ImageView imageView) {
            String tag = imageUrls.get(imageView);
            if (tag == null || !tag.equals(url))
                return true;
            return false;
        }

        @Override
        public void run() {
            if(isStale(view))
                return;

            Bitmap bmp = Song.loadThumbnail(context, dataPath, 64, 64);
            if (bmp == null) {
                // fall back to a drawable showing the first letter of the name
                TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
                builder.toUpperCase();
                // The letter is upper-cased and the colour is picked at random, so the same song
                // can get a different colour each time its tile is rebuilt.
                TextDrawable drawable = builder.endConfig().buildRound(name.trim().substring(0, 1), ColorGenerator.MATERIAL.getRandomColor());

                // new Drawable Bitmap
                bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

                // convert new drawable to bitmap
                Canvas canvas = new Canvas(bmp);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

            }
            // Cached even if the view has moved on, so the next request for this url is served
            // without loading again.
            memoryCache.put(url, bmp);

            if(isStale(view))
                return;


            handler.post(new ImageSetTask(bmp, view));
        }

        private class ImageSetTask implements Runnable {
            private Bitmap bitmap;
            private ImageView view;

            public ImageSetTask(Bitmap bitmap, ImageView imageView) {
                this.bitmap = bitmap;
                this.view = imageView;
            }

            @Override
            public void run() {
                if (isStale(view))
                    return;

                view.setImageBitmap(bitmap);
            }

        }
    }

}
