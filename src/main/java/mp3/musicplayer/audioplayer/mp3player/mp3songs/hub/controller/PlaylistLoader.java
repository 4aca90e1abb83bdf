/*
 * Replaces the play queue with the songs of an M3U file: the queue is emptied first, header and
 * #EXTINF lines are skipped, and each other line is looked up as a file path in MediaStore's
 * external audio table. Lines with no match are dropped, and any exception is logged, leaving
 * whatever songs were added before it.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;

public class PlaylistLoader {
    private static PlaylistLoader instance;
    
    public static PlaylistLoader getInstance() {
        if (instance == null) {
            instance = new PlaylistLoader();
        }
        return instance;
    }
    
    public void loadPlaylist(final Context context, final String path) {
        PlayQueue.getInstance().clear();
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(new File(path)));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.equals("#EXTM3U")) {
                    continue;
                }
                if (line.startsWith("#EXTINF")) {
                    continue;
                }
                // Matches the _data column exactly against the trimmed line, and the first
                // matching row is handed to the Song constructor.
                final Cursor songCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "album", "artist", "duration", "_data", "_id", "mime_type"}, "_data=?", new String[]{line}, null);
                if (songCursor.moveToFirst()) {
                    PlayQueue.getInstance().addSong(new Song(songCursor));
                }
                songCursor.close();
            }
            reader.close();
        }
        catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }
}
