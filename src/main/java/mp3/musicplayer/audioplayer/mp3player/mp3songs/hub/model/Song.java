/*
 * Holds one queue song's metadata plus two UI flags, and supplies static helpers for time text,
 * seek-bar percentages and embedded album art. The Cursor constructor reads columns by position,
 * so the query's projection must follow the documented order; the empty constructor plus setters
 * serves songs built field by field. Identity is id and path only, so the selected and playing
 * flags never affect equals or hashCode. The art helpers read the audio file on the calling
 * thread.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import java.io.Serializable;
import java.util.Locale;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;

/**
 * A song of the hub queue. Built from a MediaStore row (_id, title, album, artist, duration,
 * _data, album_id, mime_type) or, on a client, from the host's song details. Durations and
 * positions are in milliseconds.
 */
public class Song implements Serializable {
    private long id;
    private String title;
    private String album;
    private String artist;
    private long duration;
    private String durationText;
    private String path;
    private String albumId;
    private String mimeType;
    private boolean selected;
    private boolean playing;

    public Song() {
    }

    /**
     * The cursor must already sit on a row. durationText is derived once here; setDuration does
     * not refresh it, and setDurationText sets it separately.
     */
    public Song(Cursor cursor) {
        id = cursor.getLong(0);
        title = cursor.getString(1);
        album = cursor.getString(2);
        artist = cursor.getString(3);
        duration = cursor.getLong(4);
        path = cursor.getString(5);
        albumId = cursor.getString(6);
        mimeType = cursor.getString(7);
        durationText = formatDuration(duration);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getPath() {
        return path;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getMimeType() {
        // A Song without a stored type, such as one made with the empty constructor, reports
        // audio/mpeg.
        return mimeType == null ? "audio/mpeg" : mimeType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Song)) {
            return false;
        }
        Song other = (Song) o;
        // Paths are compared null-safely. Two songs with the same id but different paths are not
        // equal.
        return id == other.id && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        // The cast applies before the multiply, so only id's low 32 bits count. Equal songs share
        // id and path, and therefore the hash.
        return (int) id * 31 + (path == null ? 0 : path.hashCode());
    }

    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    public static String formatTime(long millis) {
        // Keeps whole seconds only, and minutes are not wrapped into hours: 125000 ms gives 2:05
        // and 3725000 ms gives 62:05. Locale.US keeps the digits ASCII.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static long parseTime(String time) {
        String[] parts = time.split(":");
        long seconds = 0;
        // Each part shifts the total one base-60 place, so 2:05 gives 125 s and 1:02:05 gives 3725
        // s, returned as milliseconds. A non-numeric part throws NumberFormatException.
        for (String part : parts) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    public static int progressForPosition(long position, long duration) {
        // A zero or negative duration yields 0 instead of dividing by zero.
        if (duration <= 0) {
            return 0;
        }
        // Computes the percent in long arithmetic and caps it at 100 when position runs past
        // duration: 30000 of 120000 ms gives 25.
        return (int) Math.min(100, position * 100 / duration);
    }

    public static int positionForProgress(int progress, int duration) {
        // Widening to long keeps progress times duration from overflowing int: 50 percent of
        // 300000 ms gives 150000.
        return (int) ((long) progress * duration / 100);
    }

    private static Bitmap embeddedArt(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Any failure to open or read the file yields null.
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
            return null;
        } finally {
            // The retriever is released on every path, and a failure while releasing is swallowed
            // so it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows the song's own art in the view and hands its palette to the listener. Without art the
     * view keeps what it shows.
     */
    public static void loadAlbumArt(ImageView view, String albumId, String path, Palette.PaletteAsyncListener listener) {
        Bitmap art = embeddedArt(path);
        if (art == null) {
            return;
        }
        view.setImageBitmap(art);
        // The image is set first. Palette generation then runs asynchronously and reports to
        // listener.
        new Palette.Builder(art).generate(listener);
    }

    /**
     * The song's own art, else the placeholder art; never null.
     */
    public static Bitmap loadAlbumArt(Context context, String albumId, String path) {
        Bitmap art = embeddedArt(path);
        if (art == null) {
            // Falls back to the bundled album_ic drawable.
            art = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_ic);
        }
        return art;
    }

    public static Bitmap loadThumbnail(Context context, String path, int width, int height) {
        Bitmap art = embeddedArt(path);
        // Returns null when there is no embedded art, unlike the Context overload. The copy is
        // scaled with filtering to exactly width by height, ignoring aspect ratio.
        return art == null ? null : Bitmap.createScaledBitmap(art, width, height, true);
    }
}
