/*
 * Builds Song lists from media store audio queries. getSongs adds the MUSIC filter to any
 * selection, and the search, playlist and folder readers all end in loadSongs, which maps each row
 * to a Song by PROJECTION's column names and always closes the cursor. Playlist cursors carry the
 * song id in audio_id, so loadSongs prefers that column when present. Folder reading runs a broad
 * LIKE query in the store and narrows it to direct children in Java.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.Song;

/**
 * Reads library songs from the media store.
 */
public class SongLoader {

    /**
     * Column names read by loadSongs; getPlaylistSongs replaces index 0, so the id column must
     * stay first.
     */
    public static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DATA};

    /**
     * Keeps only rows flagged as music that have a non-empty title.
     */
    public static final String MUSIC = MediaStore.Audio.Media.IS_MUSIC + "=1 AND "
            + MediaStore.Audio.Media.TITLE + " != ''";

    public static List<Song> getAllSongs(Context context) {
        // TITLE_KEY is the store's sort key for titles, so songs come in title order.
        return getSongs(context, null, null, MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Music songs matching selection (values as ? parameters), or all music songs when it is null.
     */
    public static List<Song> getSongs(Context context, String selection, String[] selectionArgs, String sortOrder) {
        return loadSongs(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection == null ? MUSIC : MUSIC + " AND (" + selection + ")", selectionArgs, sortOrder));
    }

    /**
     * Songs whose title, artist or album contains text; none for empty text.
     */
    public static List<Song> searchSongs(Context context, String text) {
        if (text == null || text.trim().isEmpty()) {
            return new ArrayList<>();
        }
        // The text is trimmed and wrapped in %, so '  rock ' matches any title, artist or album
        // containing rock; the same value fills all three ? parameters.
        String like = "%" + text.trim() + "%";
        return getSongs(context, MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST
                + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?", new String[]{like, like, like},
                MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Reads the songs of a cursor with media store columns (the id from audio_id where present)
     * and closes it. A null cursor gives an empty list.
     */
    public static List<Song> loadSongs(Cursor cursor) {
        return loadSongs(cursor, null);
    }

    /** As loadSongs(Cursor), keeping only the songs directly inside folder when it is not null. */
    private static List<Song> loadSongs(Cursor cursor, String folder) {
        List<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        try {
            // getColumnIndex returns -1 instead of throwing when audio_id is absent, which lets
            // plain audio queries fall back to _ID.
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            if (idColumn < 0) {
                idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            while (cursor.moveToNext()) {
                // Only getFolderSongs passes a folder: a row whose file's parent directory is not
                // exactly folder is skipped.
                if (folder != null && !folder.equals(new File(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))).getParent())) {
                    continue;
                }
                songs.add(new Song(cursor.getLong(idColumn),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                        (int) (cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) / 1000),
                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK))));
            }
        } finally {
            // Closed in finally, so a missing column, which makes getColumnIndexOrThrow throw,
            // still releases the cursor.
            cursor.close();
        }
        return songs;
    }

    /**
     * The songs of a media store playlist in play order.
     */
    public static List<Song> getPlaylistSongs(Context context, long playlistId) {
        // Cloned so the shared PROJECTION is not changed.
        String[] projection = PROJECTION.clone();
        projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        // Member rows come sorted by PLAY_ORDER, the order the playlist stores.
        return loadSongs(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), projection,
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER));
    }

    /**
     * The songs directly inside the folder path.
     */
    public static List<Song> getFolderSongs(Context context, String path) {
        // LIKE path/% also matches files in subfolders, so path goes on to loadSongs to keep
        // direct children only: for /music, /music/a.mp3 is kept and /music/live/b.mp3 is dropped.
        return loadSongs(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MUSIC + " AND " + MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{path + "/%"},
                MediaStore.Audio.Media.TITLE_KEY), path);
    }
}
