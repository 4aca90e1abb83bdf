/*
 * Static helpers over the media store's playlist tables, all running on the calling thread through
 * the context's content resolver. loadFolders lists playlists as Folder objects and can count
 * members with one extra query per playlist. createPlaylist inserts a playlist row, and
 * addToPlaylist appends members after the highest play order.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The media store playlists: listing, creating and adding songs.
 */
public class FolderRepository {

    /**
     * All playlists by name (descending when reverse), with their song counts when withCounts is
     * set.
     */
    public static List<Folder> loadFolders(Context context, boolean reverse, boolean withCounts) {
        List<Folder> folders = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME + (reverse ? " DESC" : ""));
        // Without a cursor the result is an empty list rather than null.
        if (cursor == null) {
            return folders;
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // With counts this makes one member query per playlist; without them every count is 0.
            folders.add(new Folder(id, cursor.getString(1), withCounts ? countSongs(context, id) : 0));
        }
        cursor.close();
        return folders;
    }

    private static int countSongs(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        // Only the row count is needed, so a single column is queried.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Creates a playlist and returns its id, or -1 when the store refuses it.
     */
    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The new id is the last path segment of the returned uri; a null uri means the insert did
        // not happen.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Appends the songs to the playlist, leaving out those already in it. Returns how many were
     * added.
     */
    public static int addToPlaylist(Context context, long playlistId, long[] songIds) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Ids already in the playlist; each insert adds its id too, so a song listed twice in
        // songIds is added once.
        List<Long> present = new ArrayList<>();
        int order = 0;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                present.add(cursor.getLong(0));
                // The highest play order seen, which new members follow: with orders 1, 2 and 5
                // present, two new songs get 6 and 7, and in an empty playlist the first gets 1.
                order = Math.max(order, cursor.getInt(1));
            }
            cursor.close();
        }
        int added = 0;
        for (long songId : songIds) {
            if (present.contains(songId)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
            context.getContentResolver().insert(uri, values);
            present.add(songId);
            added++;
        }
        return added;
    }
}
