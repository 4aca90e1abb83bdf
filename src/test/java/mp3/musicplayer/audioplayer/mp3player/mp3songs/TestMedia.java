/*
 * Registers the media provider under the "media" authority and inserts songs into it. Each song's
 * duration is also given to the shadow MediaPlayer, so setting either the file path or the row's
 * content URI as the data source finds media info.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Shared test helper: the host's part of the media library (the MediaStore stand-in and the media
 * info the shadow MediaPlayer needs to play a file).
 */
public class TestMedia {

    public static void install() {
        // Must run before addSong inserts anything.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static long addSong(String title, String artist, String album, String path, long durationMs) {
        return addSong(title, artist, album, path, durationMs, null);
    }

    /** As above, with the song in the named genre (created when new). */
    public static long addSong(String title, String artist, String album, String path, long durationMs, String genre) {
        // The row goes into the external audio table; the id returned is parsed from the URI the
        // provider hands back.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        if (genre != null) {
            values.put("genre", genre);
        }
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The duration is narrowed to int milliseconds with no preparation delay. Registering both
        // sources covers playback started from the DATA path or from the content URI.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), info);
        return ContentUris.parseId(uri);
    }
}
