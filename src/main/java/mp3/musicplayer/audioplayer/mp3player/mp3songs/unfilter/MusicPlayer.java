/*
 * Wraps the music service interface in static calls for the screens. bindToService starts and
 * binds the service and returns a token that unbindFromService later needs. Every other call reads
 * the static mService, does nothing or returns a fallback while it is null, and swallows remote
 * failures the same way. Queue building, such as shuffling or appending, happens here before the
 * ids go to the service.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.IMusicService;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.MusicService;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * Static calls on the bound music service. Each one does nothing while the service is not bound.
 */
public class MusicPlayer {

    /**
     * Null means no service is usable; within this class it is only ever cleared, by
     * unbindFromService.
     */
    public static IMusicService mService;

    /**
     * Pairs the context and connection of one binding, so the unbind uses exactly the ones the
     * bind used.
     */
    public static final class ServiceToken {
        private final Context context;
        private final ServiceConnection connection;

        ServiceToken(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Starts the service too, so it keeps playing after the binding screen is gone.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        // The application context outlives the calling screen, so the binding is not tied to an
        // activity that may be destroyed first.
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, MusicService.class);
        appContext.startService(intent);
        if (appContext.bindService(intent, callback, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(appContext, callback);
        }
        // A failed bind gives null, which unbindFromService accepts and ignores.
        return null;
    }

    /**
     * Also forgets the service, so the next screen binds again: it may stop once unbound.
     */
    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.context.unbindService(token.connection);
            mService = null;
        }
    }

    /**
     * Returns 0 when unbound or when the remote call fails.
     */
    public static int getAudioSessionId() {
        try {
            if (mService != null) {
                return mService.getAudioSessionId();
            }
        } catch (RemoteException ignored) {
        }
        return 0;
    }

    /**
     * Null while nothing is loaded.
     */
    public static String getTrackName() {
        try {
            if (mService != null) {
                return mService.getTrackName();
            }
        } catch (RemoteException ignored) {
        }
        return null;
    }

    public static String getArtistName() {
        try {
            if (mService != null) {
                return mService.getArtistName();
            }
        } catch (RemoteException ignored) {
        }
        return null;
    }

    public static long getCurrentAlbumId() {
        try {
            if (mService != null) {
                return mService.getAlbumId();
            }
        } catch (RemoteException ignored) {
        }
        // -1, unlike the 0 of the other numeric getters, marks no album when unbound or on
        // failure.
        return -1;
    }

    public static boolean isPlaying() {
        try {
            if (mService != null) {
                return mService.isPlaying();
            }
        } catch (RemoteException ignored) {
        }
        return false;
    }

    public static long position() {
        try {
            if (mService != null) {
                return mService.position();
            }
        } catch (RemoteException ignored) {
        }
        // Being unbound and a track at its very start both give 0 here.
        return 0;
    }

    public static long duration() {
        try {
            if (mService != null) {
                return mService.duration();
            }
        } catch (RemoteException ignored) {
        }
        return 0;
    }

    public static void seek(long position) {
        try {
            if (mService != null) {
                mService.seek(position);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void clearQueue() {
        try {
            if (mService != null) {
                mService.clearQueue();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void openFile(String path) {
        try {
            // A null path is skipped without reaching the service.
            if (mService != null && path != null) {
                mService.openFile(path);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void playOrPause() {
        try {
            if (mService != null) {
                // Reads the state and then toggles it, in two separate remote calls.
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.play();
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void next() {
        try {
            if (mService != null) {
                mService.next();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void previous(Context context, boolean force) {
        try {
            if (mService != null) {
                mService.prev(force);
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Plays every song of the MediaStore in random order.
     */
    public static void shuffleAll(Context context) {
        // Only rows flagged as music are taken; a null cursor means the query could not run, and
        // nothing plays.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
        if (cursor == null) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i);
        }
        // An empty library gives an empty array, which playAll ignores; with forceShuffle the
        // position becomes 0 regardless.
        playAll(context, list, 0, -1, MusicUtils.GroupType.NA, true);
    }

    public static void playNext(Context context, long[] ids, long sourceId, MusicUtils.GroupType type) {
        try {
            if (mService != null) {
                // Passing true here and false in addToQueue is the only difference between the two
                // calls.
                mService.enqueue(ids, true);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void playAll(Context context, long[] ids, int position, long sourceId,
                               MusicUtils.GroupType type, boolean forceShuffle) {
        // Null or empty ids leave the service and the current queue untouched.
        if (ids == null || ids.length == 0) {
            return;
        }
        if (forceShuffle) {
            ArrayList<Long> list = new ArrayList<>();
            for (long id : ids) {
                list.add(id);
            }
            // Shuffles a copy, so the caller's array keeps its order.
            Collections.shuffle(list);
            ids = new long[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = list.get(i);
            }
            // The given position belonged to the old order, so playback starts at the first
            // shuffled song.
            position = 0;
        }
        try {
            if (mService != null) {
                mService.open(ids, position);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void addToQueue(Context context, long[] ids, long sourceId, MusicUtils.GroupType type) {
        try {
            if (mService != null) {
                mService.enqueue(ids, false);
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Adds to the end of the queue, and starts playing the added songs when nothing plays.
     */
    public static void addToPlay(Context context, long[] ids, long sourceId, MusicUtils.GroupType type) {
        try {
            if (mService != null) {
                // The queue length taken before the append is the index of the first added song:
                // with 5 queued and 3 added, start is 5.
                int start = mService.getQueue().length;
                mService.enqueue(ids, false);
                if (!mService.isPlaying()) {
                    // Reopens the whole queue at that index, so playback begins with the first
                    // added song; when something is already playing, the added songs just wait at
                    // the end.
                    mService.open(mService.getQueue(), start);
                }
            }
        } catch (RemoteException ignored) {
        }
    }
}
