/*
 * Returns the songs whose media-store add time falls within the last 28 days, newest first, by
 * handing a time filter and a sort order to SongLoader.getSongs.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders.SongLoader;

/**
 * Songs added to the media store in the last four weeks, newest first.
 */
public class LastAddedSongs {

    /**
     * 28 days in seconds (4 × 7 × 24 × 3600 = 2,419,200), since DATE_ADDED counts seconds, not
     * milliseconds.
     */
    private static final long CUTOFF_SECONDS = 4 * 7 * 24 * 3600;

    public static List<Song> getSongs(Context context) {
        // Example: at 1,700,000,000,000 ms the cutoff is 1,700,000,000 − 2,419,200 =
        // 1,697,580,800; songs with the same DATE_ADDED fall back to the larger _ID first.
        long cutoff = System.currentTimeMillis() / 1000 - CUTOFF_SECONDS;
        return SongLoader.getSongs(context, MediaStore.Audio.Media.DATE_ADDED + " > ?",
                new String[]{String.valueOf(cutoff)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC, " + MediaStore.Audio.Media._ID + " DESC");
    }
}
