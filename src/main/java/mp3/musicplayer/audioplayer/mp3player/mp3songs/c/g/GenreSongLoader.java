/*
 * Reads the member songs of one genre from MediaStore into Song objects. queryGenreMembers builds
 * a query limited to music with non-empty titles, sorted by title key. readSongs walks that
 * cursor, reads each column by name and closes the cursor. A null cursor or no rows gives an empty
 * list, not null.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.Song;

public class GenreSongLoader {

    public static ArrayList<Song> readSongs(Context context, long mGenreId) {
        Cursor mCursor = queryGenreMembers(context, mGenreId);
        ArrayList<Song> arrayList = new ArrayList<>();

        // moveToFirst is false for an empty cursor, which skips the loop and returns the empty
        // list.
        if (mCursor != null && mCursor.moveToFirst())
            do {
                // Every column read here is in queryGenreMembers' projection, so
                // getColumnIndexOrThrow finds it.
                long id = mCursor.getLong(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Genres.Members.AUDIO_ID)
                );

                String title = mCursor.getString(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Genres.Members.TITLE));

                String artist = mCursor.getString(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Genres.Members.ARTIST));

                long albumId = mCursor.getLong(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Genres.Members.ALBUM_ID));

                long artistId = mCursor.getLong(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Genres.Members.ARTIST_ID));

                String album = mCursor.getString(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Genres.Members.ALBUM));

                // The cast binds to the millisecond value before the integer division, which drops
                // the remainder: 215500 ms becomes 215.
                int duration = (int) mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.DURATION)) / 1000;

                int trackNumber = mCursor.getInt(mCursor.getColumnIndexOrThrow
                        (MediaStore.Audio.Genres.Members.TRACK));

                // The arguments follow Song's constructor order: id, album id, artist id, title,
                // artist, album, duration and track number.
                arrayList.add(new Song(id, albumId, artistId, title, artist, album, duration, trackNumber));
            } while (mCursor.moveToNext());

        if (mCursor != null)
            mCursor.close();

        return arrayList;
    }

    public static Cursor queryGenreMembers(Context context, long genreId) {
        String[] mCursorCols = new String[]{
                MediaStore.Audio.Genres.Members.GENRE_ID,
                MediaStore.Audio.Genres.Members.AUDIO_ID,
                MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.ARTIST_ID,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.DURATION,
                MediaStore.Audio.Genres.Members.TRACK};

        // Keeps rows flagged as music and drops those with an empty title. The string is built
        // only from MediaStore column constants, so no selection arguments are needed.
        String mSelection = MediaStore.Audio.Genres.Members.IS_MUSIC + "=1"
                + " AND "
                + MediaStore.Audio.Genres.Members.TITLE + " != ''";

        return context.getContentResolver().query(
                MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                mCursorCols, mSelection, null, MediaStore.Audio.Genres.Members.TITLE_KEY);
    }
}
