package mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * The fields are static and shared by all callers. Each load replaces genres and cursor.
 */
public class GenreLoader {
    static ArrayList<Genre> genres;
    private static Cursor cursor;
    public  static int songCount;

    public static List<Genre> getGenres(Context context) {
        return loadGenres(context);
    }

    /**
     *
     * @param context the context used to query the genres
     *
     * @return a list of all genres that contain songs
     */
    public static List<Genre> loadGenres(Context context) {
        // A new list on every load, so a list returned earlier is not changed by a later load.
        genres = new ArrayList<>();
        cursor = queryGenres(context);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Columns 0 and 1 follow the projection order in queryGenres: _ID, then NAME.
                long genreId = cursor.getLong(0);
                String name = cursor.getString(1);
                // One extra count query runs per genre, and only genres with at least one song are
                // kept. The static songCount ends up holding the last genre's count.
                songCount =MusicUtils.getGenreSongCount(context,genreId);
                Genre genre = new Genre(genreId,name,songCount);
                if (songCount>0)
                    genres.add(genre);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return genres;
    }
    /**
     * @return a {@link Cursor} over the id and name of every genre, sorted by name.
     */

    public final static Cursor queryGenres(Context context) {

        // The {@link Uri} of all genres on external storage
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

        // Define which columns from the database you will actually use for this query.
        String[] projection = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME};


        // Rows come back sorted by genre name, so the loaded list keeps that order.
        String sortOrder = MediaStore.Audio.Genres.NAME;
        // Run query and return the results in a Cursor object.
        return context.getContentResolver().query(uri,            // The URI to query. This points to the content provider
                projection,       // An array of the columns you want the query to return.
                null,    // No selection, all genres are returned.
                null, // There are no selection arguments.
                sortOrder);
    }
}
