/*
 * Keeps a per-song play history in a private SQLite table and turns it into a media-store cursor
 * of songs. recordPlay upserts one row per song, raising its play count and its last-play stamp.
 * query reads up to 100 ids in the order chosen by the static type, fetches their media-store rows
 * in one IN query, and puts them back into history order. The constructor only stores the context
 * and type in static fields that query reads, so a SongSource must be constructed before query,
 * and callers lock SongSource.class around the pair.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders.SongLoader;

/**
 * The play history the music service records: songs by last play (RecentSongs) or by play count
 * (TopTracks). The constructor picks the source that the static query() reads.
 */
public class SongSource {

    public enum SongSourceType {
        RecentSongs, TopTracks
    }

    /**
     * Upper bound on the songs query returns, passed to the history query as its SQL limit.
     */
    private static final int MAX_SONGS = 100;

    /**
     * Set by the constructor and read by query; it holds the application context, not the
     * caller's.
     */
    private static Context context;
    private static SongSourceType type;

    public SongSource(Context context, SongSourceType type) {
        SongSource.context = context.getApplicationContext();
        SongSource.type = type;
    }

    /**
     * Counts one play of songId, now.
     */
    public static void recordPlay(Context context, long songId) {
        HistoryHelper helper = new HistoryHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // The row is created with zero counts only when song_id is new; the primary key turns
            // the insert into a no-op for known songs, so the update always finds exactly one row.
            // Example for the stamp: if the newest stamp in the table is 5,000 and the clock also
            // reads 5,000, the row gets 5,001.
            db.execSQL("INSERT OR IGNORE INTO history (song_id, play_count, last_played) VALUES (?, 0, 0)",
                    new Object[]{songId});
            // A play in the same millisecond as the last one still sorts after it.
            db.execSQL("UPDATE history SET play_count = play_count + 1, last_played = "
                            + "MAX(?, (SELECT MAX(last_played) + 1 FROM history)) WHERE song_id = ?",
                    new Object[]{System.currentTimeMillis(), songId});
        } finally {
            // Closing the helper also closes the database it opened, including when a statement
            // throws.
            helper.close();
        }
    }

    /**
     * The songs of the chosen source that are still in the media store, with media store
     * columns, most recent or most played first.
     */
    public static Cursor query() {
        List<Long> ids = new ArrayList<>();
        HistoryHelper helper = new HistoryHelper(context);
        try {
            // TopTracks breaks ties in play count by the later play; both orders stop after
            // MAX_SONGS ids.
            Cursor history = helper.getReadableDatabase().query("history", new String[]{"song_id"}, null, null, null, null,
                    type == SongSourceType.TopTracks ? "play_count DESC, last_played DESC" : "last_played DESC",
                    String.valueOf(MAX_SONGS));
            while (history.moveToNext()) {
                ids.add(history.getLong(0));
            }
            history.close();
        } finally {
            helper.close();
        }
        MatrixCursor result = new MatrixCursor(SongLoader.PROJECTION);
        // An empty history returns an empty cursor that still carries SongLoader's columns,
        // without querying the media store.
        if (ids.isEmpty()) {
            return result;
        }
        // Example: three ids give "_id IN (?,?,?)", with the ids bound as string arguments.
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        Cursor songs = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SongLoader.PROJECTION, selection.append(")").toString(), args, null);
        // The resolver returns rows in its own order, so each row is keyed by its column-0 value,
        // which must be the song id for the lookup below to match.
        Map<Long, Object[]> rows = new HashMap<>();
        if (songs != null) {
            while (songs.moveToNext()) {
                Object[] row = new Object[SongLoader.PROJECTION.length];
                for (int i = 0; i < row.length; i++) {
                    // Integer columns stay Long; every other type, null included, goes through
                    // getString.
                    row[i] = songs.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) songs.getLong(i) : songs.getString(i);
                }
                rows.put(songs.getLong(0), row);
            }
            songs.close();
        }
        // Walks the ids in history order, so the result keeps that order; ids no longer in the
        // media store are dropped.
        for (Long id : ids) {
            if (rows.containsKey(id)) {
                result.addRow(rows.get(id));
            }
        }
        return result;
    }

    private static class HistoryHelper extends SQLiteOpenHelper {

        HistoryHelper(Context context) {
            super(context, "play_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // song_id is the primary key, so the history holds at most one row per song.
            db.execSQL("CREATE TABLE history (song_id INTEGER PRIMARY KEY, play_count INTEGER, last_played INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
