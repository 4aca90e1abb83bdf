// Stand-in for the Android host's MediaStore provider (authority "media"), which Robolectric lacks.
// Answers the external-volume audio URIs (media, albums, artists, genres and their members,
// playlists and their members) from SQLite, with MediaStore's column names. Registered only by
// tests and the start runner with Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, ARTISTS = 5,
            ARTISTS_ID = 6, GENRES = 7, GENRES_ID = 8, GENRE_MEMBERS = 9, PLAYLISTS = 10,
            PLAYLISTS_ID = 11, PLAYLIST_MEMBERS = 12, PLAYLIST_MEMBER_ID = 13;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The volume segment is a wildcard, so every volume name (internal, external or any other)
        // reads and writes the same tables, whereas the platform provider keeps separate databases
        // for the internal and external volumes.
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#", GENRES_ID);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
    }

    /** Song columns other than _id, shared by the members views. */
    private static final String SONG_COLUMNS = "_data, _display_name, _size, mime_type, title, title_key, "
            + "artist, artist_key, artist_id, album, album_key, album_id, duration, track, year, "
            + "is_music, date_added, date_modified, genre";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so every row is lost with this
        // provider instance, whereas the platform provider keeps its media database on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                        + "_display_name TEXT, _size INTEGER DEFAULT 0, mime_type TEXT DEFAULT 'audio/mpeg', "
                        + "title TEXT DEFAULT '', title_key TEXT, artist TEXT, artist_key TEXT, "
                        + "artist_id INTEGER, album TEXT, album_key TEXT, album_id INTEGER, "
                        + "duration INTEGER DEFAULT 0, track INTEGER DEFAULT 0, year INTEGER, "
                        + "is_music INTEGER DEFAULT 1, date_added INTEGER, date_modified INTEGER, genre TEXT)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE genre_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "genre_id INTEGER, audio_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                        + "_data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, album_key, "
                        + "artist, artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear, "
                        + "MAX(year) AS maxyear, NULL AS album_art FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key, "
                        + "COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks "
                        + "FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio._id AS _id, audio._id AS audio_id, "
                        + "genre_map.genre_id AS genre_id, " + SONG_COLUMNS
                        + " FROM genre_map JOIN audio ON audio._id = genre_map.audio_id");
                db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, "
                        + "playlist_map.audio_id AS audio_id, playlist_id, play_order, " + SONG_COLUMNS
                        + " FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table or view for a URI, the row filter its path implies (null for none) and the
     * filter's arguments.
     */
    private String[] target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        switch (MATCHER.match(uri)) {
            case MEDIA: return new String[]{"audio", null};
            case MEDIA_ID: return new String[]{"audio", "_id=?", last};
            case ALBUMS: return new String[]{"album_info", null};
            case ALBUMS_ID: return new String[]{"album_info", "_id=?", last};
            case ARTISTS: return new String[]{"artist_info", null};
            case ARTISTS_ID: return new String[]{"artist_info", "_id=?", last};
            case GENRES: return new String[]{"genres", null};
            case GENRES_ID: return new String[]{"genres", "_id=?", last};
            case GENRE_MEMBERS: return new String[]{"genre_members", "genre_id=?", segments.get(3)};
            case PLAYLISTS: return new String[]{"playlists", null};
            case PLAYLISTS_ID: return new String[]{"playlists", "_id=?", last};
            case PLAYLIST_MEMBERS: return new String[]{"playlist_members", "playlist_id=?", segments.get(3)};
            case PLAYLIST_MEMBER_ID: return new String[]{"playlist_members", "playlist_id=? AND _id=?", segments.get(3), last};
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String and(String filter, String selection) {
        if (filter == null) return selection;
        if (selection == null || selection.isEmpty()) return filter;
        return filter + " AND (" + selection + ")";
    }

    /** The target's filter arguments followed by the caller's. */
    private static String[] args(String[] target, String[] selectionArgs) {
        List<String> args = new ArrayList<>(Arrays.asList(target).subList(2, target.length));
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(target[0]);
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, and(target[1], selection),
                args(target, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // One song is always reported as audio/mpeg, whatever its stored mime_type, and every
        // other URI gives null, whereas the platform provider also reports directory and item
        // types for the list and row URIs.
        return MATCHER.match(uri) == MEDIA_ID ? "audio/mpeg" : null;
    }

    /** Id of the row whose name column equals value, or the next free id (or -1 when absent). */
    private static long idFor(SQLiteDatabase db, String idColumn, String nameColumn, String value, boolean create) {
        Cursor c = db.query("audio", new String[]{idColumn}, nameColumn + "=?", new String[]{value}, null, null, null, "1");
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        if (!create) return -1;
        c = db.rawQuery("SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio", null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Keys here are only the trimmed lower-case value, whereas MediaStore.Audio.keyFor also drops
     * leading articles such as "the" and builds a collation key, so sorting on the key columns can
     * order rows differently.
     */
    private static String key(String s) {
        return s == null ? null : s.trim().toLowerCase();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        long id;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                if (!v.containsKey("title") && v.getAsString("_data") != null) {
                    v.put("title", new File(v.getAsString("_data")).getName());
                }
                if (v.getAsString("artist") == null) v.put("artist", "<unknown>");
                if (v.getAsString("album") == null) v.put("album", "<unknown>");
                if (!v.containsKey("album_id")) v.put("album_id", idFor(db, "album_id", "album", v.getAsString("album"), true));
                if (!v.containsKey("artist_id")) v.put("artist_id", idFor(db, "artist_id", "artist", v.getAsString("artist"), true));
                v.put("title_key", key(v.getAsString("title")));
                v.put("artist_key", key(v.getAsString("artist")));
                v.put("album_key", key(v.getAsString("album")));
                if (!v.containsKey("_display_name") && v.getAsString("_data") != null) {
                    v.put("_display_name", new File(v.getAsString("_data")).getName());
                }
                if (!v.containsKey("date_added")) v.put("date_added", now);
                if (!v.containsKey("date_modified")) v.put("date_modified", v.getAsLong("date_added"));
                id = db.insert("audio", null, v);
                String genre = v.getAsString("genre");
                if (id > 0 && genre != null && !genre.isEmpty()) {
                    long genreId = genreId(db, genre);
                    ContentValues m = new ContentValues();
                    m.put("genre_id", genreId);
                    m.put("audio_id", id);
                    db.insert("genre_map", null, m);
                }
                break;
            case GENRES:
                id = db.insert("genres", null, v);
                break;
            case GENRE_MEMBERS:
                v.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("genre_map", null, v);
                break;
            case PLAYLISTS:
                if (!v.containsKey("date_added")) v.put("date_added", now);
                if (!v.containsKey("date_modified")) v.put("date_modified", now);
                id = db.insert("playlists", null, v);
                break;
            case PLAYLIST_MEMBERS:
                long playlistId = Long.parseLong(uri.getPathSegments().get(3));
                v.put("playlist_id", playlistId);
                if (!v.containsKey("play_order")) {
                    Cursor c = db.rawQuery("SELECT IFNULL(MAX(play_order), 0) + 1 FROM playlist_map WHERE playlist_id=?",
                            new String[]{String.valueOf(playlistId)});
                    c.moveToFirst();
                    v.put("play_order", c.getLong(0));
                    c.close();
                }
                id = db.insert("playlist_map", null, v);
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static long genreId(SQLiteDatabase db, String name) {
        Cursor c = db.query("genres", new String[]{"_id"}, "name=?", new String[]{name}, null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues g = new ContentValues();
        g.put("name", name);
        return db.insert("genres", null, g);
    }

    /** The writable table behind a URI; member URIs write the map tables. */
    private static String table(String view) {
        if (view.equals("genre_members")) return "genre_map";
        if (view.equals("playlist_members")) return "playlist_map";
        if (view.endsWith("_info")) throw new UnsupportedOperationException("Read-only: " + view);
        return view;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] target = target(uri);
        String where = and(target[1], selection);
        String[] whereArgs = args(target, selectionArgs);
        int count;
        if (target[0].equals("audio")) {
            String ids = "SELECT _id FROM audio" + (where == null ? "" : " WHERE " + where);
            db.execSQL("DELETE FROM genre_map WHERE audio_id IN (" + ids + ")", whereArgs);
            db.execSQL("DELETE FROM playlist_map WHERE audio_id IN (" + ids + ")", whereArgs);
            count = db.delete("audio", where, whereArgs);
        } else if (target[0].equals("playlists")) {
            String ids = "SELECT _id FROM playlists" + (where == null ? "" : " WHERE " + where);
            db.execSQL("DELETE FROM playlist_map WHERE playlist_id IN (" + ids + ")", whereArgs);
            count = db.delete("playlists", where, whereArgs);
        } else {
            count = db.delete(table(target[0]), where, whereArgs);
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = helper.getWritableDatabase().update(table(target[0]), values, and(target[1], selection), args(target, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
