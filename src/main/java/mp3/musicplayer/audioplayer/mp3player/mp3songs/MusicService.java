/*
 * Bound service that keeps a queue of media store audio ids and plays one track at a time with a
 * single MediaPlayer. Clients call the binder stub, which forwards to synchronized private
 * methods, so the queue, the position and the player flags change under one lock. Each track goes
 * through load, which looks up its path and metadata, and loadPath, which resets and prepares the
 * player, and then play. playAt moves past tracks that fail to load. The player's completion and
 * error callbacks move on to the next track, and every change is announced by a broadcast limited
 * to this app's package.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.sources.SongSource;

/**
 * Plays the queue of MediaStore song ids with a MediaPlayer and tells the screens about every
 * change through broadcasts.
 */
public class MusicService extends Service {

    public static final String PLAYSTATE_CHANGED = "mp3.musicplayer.audioplayer.mp3player.mp3songs.playstatechanged";
    public static final String META_CHANGED = "mp3.musicplayer.audioplayer.mp3player.mp3songs.metachanged";
    public static final String REFRESH = "mp3.musicplayer.audioplayer.mp3player.mp3songs.refresh";
    public static final String QUEUE_CHANGED = "mp3.musicplayer.audioplayer.mp3player.mp3songs.playlistchanged";
    public static final String TRACK_ERROR = "mp3.musicplayer.audioplayer.mp3player.mp3songs.trackerror";

    /**
     * Audio ids in play order; queuePosition indexes it and is -1 when nothing from it is loaded.
     */
    private final ArrayList<Long> queue = new ArrayList<>();
    private int queuePosition = -1;
    private MediaPlayer player;
    /**
     * True only while the player holds a prepared source, which start, seek, position and duration
     * need; every loadPath clears it first.
     */
    private boolean prepared;
    private boolean playing;
    // Set once the loaded track has started, so a resume after pause is not counted again.
    private boolean started;
    /**
     * Metadata of the loaded track: the ids are -1 and the names null when unknown, as for a file
     * opened by openFile that has no media store entry.
     */
    private long audioId = -1;
    private long albumId = -1;
    private String trackName;
    private String artistName;

    /**
     * Handed to clients by onBind; calls that touch several fields take the service lock, and the
     * simple getters read the field directly.
     */
    private final IMusicService.Stub binder = new IMusicService.Stub() {
        @Override
        public void open(long[] list, int position) {
            MusicService.this.open(list, position);
        }

        @Override
        public void enqueue(long[] list, boolean next) {
            MusicService.this.enqueue(list, next);
        }

        @Override
        public void openFile(String path) {
            MusicService.this.openFile(path);
        }

        @Override
        public void clearQueue() {
            MusicService.this.clearQueue();
        }

        @Override
        public long[] getQueue() {
            // Copied under the lock so a concurrent open or enqueue cannot change the size between
            // the allocation and the loop.
            synchronized (MusicService.this) {
                long[] ids = new long[queue.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = queue.get(i);
                }
                return ids;
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void play() {
            MusicService.this.play();
        }

        @Override
        public void pause() {
            MusicService.this.pause();
        }

        @Override
        public void next() {
            MusicService.this.next();
        }

        @Override
        public void prev(boolean force) {
            MusicService.this.prev(force);
        }

        @Override
        public long position() {
            synchronized (MusicService.this) {
                // An unprepared player may not be asked for its position, so 0 is returned
                // instead.
                return prepared ? player.getCurrentPosition() : 0;
            }
        }

        @Override
        public long duration() {
            synchronized (MusicService.this) {
                return prepared ? player.getDuration() : 0;
            }
        }

        @Override
        public void seek(long pos) {
            synchronized (MusicService.this) {
                if (prepared) {
                    player.seekTo((int) pos);
                }
            }
        }

        @Override
        public long getAlbumId() {
            return albumId;
        }

        @Override
        public String getTrackName() {
            return trackName;
        }

        @Override
        public String getArtistName() {
            return artistName;
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        // At the end of a track the next one plays only if there is one; after the last track
        // playback stops instead of wrapping around as next() does.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (queuePosition + 1 < queue.size()) {
                    next();
                } else {
                    synchronized (MusicService.this) {
                        playing = false;
                        started = false;
                    }
                    notifyChange(PLAYSTATE_CHANGED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                skipFailedTrack();
                return true;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /**
     * Replaces the whole queue and plays from position clamped into range: with 3 ids, position 7
     * plays index 2 and -1 plays index 0. An empty list leaves the queue empty and loads nothing.
     */
    private synchronized void open(long[] list, int position) {
        queue.clear();
        for (long id : list) {
            queue.add(id);
        }
        notifyChange(QUEUE_CHANGED);
        if (queue.isEmpty()) {
            return;
        }
        playAt(Math.max(0, Math.min(position, queue.size() - 1)));
    }

    /**
     * Inserts after the current track when next is set and a track is loaded, otherwise at the
     * end. With [a, b, c] at position 0, enqueuing [x, y] as next gives [a, x, y, b, c], and the
     * position still points at a.
     */
    private synchronized void enqueue(long[] list, boolean next) {
        int at = next && queuePosition >= 0 ? queuePosition + 1 : queue.size();
        for (int i = 0; i < list.length; i++) {
            queue.add(at + i, list[i]);
        }
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Stops the player and forgets the queue and the track, so a later play() finds an empty queue
     * and returns.
     */
    private synchronized void clearQueue() {
        player.reset();
        prepared = false;
        playing = false;
        started = false;
        queue.clear();
        queuePosition = -1;
        setTrack(-1, -1, null, null);
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /**
     * Loads a file without playing it. A file the MediaStore knows is queued by its id; any other
     * file plays on its own under its file name.
     */
    private synchronized void openFile(String path) {
        long id = -1;
        // Finds the file's media store id by matching the path against the DATA column.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        queue.clear();
        queuePosition = -1;
        if (id >= 0) {
            queue.add(id);
            queuePosition = 0;
            // load prepares the track without starting it; play() starts it later.
            load(id);
        } else {
            setTrack(-1, -1, new File(path).getName(), null);
            // Without a store entry the queue stays empty, so next and prev do nothing, but play()
            // still starts the prepared file because prepared is true.
            if (!loadPath(path)) {
                sendTrackError();
            }
        }
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /**
     * With nothing prepared, plays the current track, or the first when no position is set,
     * through playAt; otherwise starts or resumes the player.
     */
    private synchronized void play() {
        if (!prepared) {
            if (queue.isEmpty()) {
                return;
            }
            playAt(Math.max(queuePosition, 0));
            return;
        }
        player.start();
        playing = true;
        // A play is recorded only the first time a loaded track starts, and only for a track with
        // a media store id.
        if (!started) {
            started = true;
            if (audioId >= 0) {
                SongSource.recordPlay(this, audioId);
                // The play history changed, so lists built from it reload.
                notifyChange(REFRESH);
            }
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    private synchronized void pause() {
        if (playing) {
            player.pause();
            playing = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /**
     * Wraps from the last track to the first: with 4 tracks at position 3, position 0 plays.
     */
    private synchronized void next() {
        if (queue.isEmpty()) {
            return;
        }
        playAt((queuePosition + 1) % queue.size());
    }

    /**
     * Goes back a track, or when not forced and more than 3 seconds are played, restarts this one.
     */
    private synchronized void prev(boolean force) {
        if (queue.isEmpty()) {
            return;
        }
        // At 5000 ms into the track an unforced prev restarts it. At 2000 ms, or when forced, it
        // goes to the previous track, and from position 0 to the last.
        if (!force && prepared && player.getCurrentPosition() > 3000) {
            player.seekTo(0);
            return;
        }
        playAt(queuePosition > 0 ? queuePosition - 1 : queue.size() - 1, -1);
    }

    /**
     * Called only from synchronized methods, so both playAt overloads run under the service lock.
     */
    private void playAt(int position) {
        playAt(position, 1);
    }

    /**
     * Plays the track at the position; a track that cannot be played is reported and the one a step
     * further (1 forward, -1 back) is tried, each track once at most.
     */
    private void playAt(int position, int step) {
        // Adding size + step and taking the remainder moves one place per try without going
        // negative. With 4 tracks from position 2, step 1 tries 2, 3, 0, 1 and step -1 tries 2, 1,
        // 0, 3.
        for (int tries = 0; tries < queue.size(); tries++) {
            queuePosition = (position + tries * (queue.size() + step)) % queue.size();
            if (load(queue.get(queuePosition))) {
                notifyChange(META_CHANGED);
                play();
                return;
            }
        }
        // Every track failed and load has sent a track error for each; playing is cleared so
        // screens show a stopped player.
        playing = false;
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * Runs from the player's error callback: it reports the track, clears the player flags and
     * moves to the next track, but after a failure of the last track it stops instead of wrapping.
     */
    private synchronized void skipFailedTrack() {
        sendTrackError();
        prepared = false;
        playing = false;
        started = false;
        if (queuePosition + 1 < queue.size()) {
            playAt(queuePosition + 1);
        } else {
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private boolean load(long id) {
        String path = null;
        // The id is set first so an error sent before the lookup succeeds names the id when no
        // title is known.
        setTrack(id, -1, null, null);
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                setTrack(id, cursor.getLong(2), cursor.getString(0), cursor.getString(1));
                path = cursor.getString(3);
            }
            cursor.close();
        }
        // Without a row or a path there is nothing to play, so the id counts as a failed track.
        if (path == null) {
            sendTrackError();
            return false;
        }
        if (!loadPath(path)) {
            sendTrackError();
            return false;
        }
        return true;
    }

    private boolean loadPath(String path) {
        // setDataSource needs a player in its idle state, which reset gives; the flags are cleared
        // so a failure leaves nothing marked playable.
        player.reset();
        prepared = false;
        playing = false;
        started = false;
        try {
            player.setDataSource(path);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            // The reset puts the player back in its idle state for the next load; the failure is
            // reported only through the false result.
            player.reset();
        }
        return prepared;
    }

    private void setTrack(long id, long album, String title, String artist) {
        audioId = id;
        albumId = album;
        trackName = title;
        artistName = artist;
    }

    private void sendTrackError() {
        Intent intent = new Intent(TRACK_ERROR);
        intent.setPackage(getPackageName());
        // Screens get the title, or the id as text when no title is known.
        intent.putExtra("trackname", trackName != null ? trackName : String.valueOf(audioId));
        sendBroadcast(intent);
    }

    private void notifyChange(String what) {
        Intent intent = new Intent(what);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
