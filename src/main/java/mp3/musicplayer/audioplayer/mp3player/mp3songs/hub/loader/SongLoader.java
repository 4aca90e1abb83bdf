/*
 * Builds the device's music list from MediaStore in the background, one Song per row, sorted by
 * title ignoring case. The list is kept in a field, so a restart hands back the same list instead
 * of querying again. deliverResult passes data on only while the loader is started.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.DebugLog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;

public class SongLoader extends androidx.loader.content.AsyncTaskLoader<ArrayList<Song>> {
    private ArrayList<Song> songs;

    public SongLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Delivers the list already held; a fresh query runs only when no list is held.
        if(songs != null) {
            deliverResult(songs);
        }

        if(songs == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<Song> loadInBackground() {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.MIME_TYPE
                },
                MediaStore.Audio.Media.IS_MUSIC + "= 1",
                null,
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");

        // An empty result leaves moveToFirst false, and the method returns an empty list.
        if(cursor.moveToFirst()) {
            do{
                Song music = new Song(cursor);
                songs.add(music);
            } while(cursor.moveToNext());
        }

        cursor.close();

        return songs;
    }

    @Override
    public void deliverResult(final ArrayList<Song> data) {
        // While isReset() holds, non-null data is dropped without being stored. Otherwise it is kept,
        // and it is passed on only while isStarted() holds.
        if(isReset()) {
            // A null delivery while reset is logged as well, then falls through and clears the
            // held list.
            DebugLog.logWarning("Music Hub", "error!!!");
            if(data != null) return;
        }

        songs = data;
        if(isStarted()) {
            super.deliverResult(data);
        }
    }
}
