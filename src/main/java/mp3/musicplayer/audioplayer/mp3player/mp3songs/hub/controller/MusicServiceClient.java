/*
 * Acts as the app-wide client of MusicPlayerService: it binds to the service, sends commands as
 * Messenger messages made of an integer code and an optional Bundle, and receives replies through
 * replyMessenger, whose handler routes them to dispatchMessage. Replies update the local playing,
 * position and connection state and are passed on to the ControlCallback, PlayerListener and
 * PlaylistCallback set by the UI. Track choice is delegated to the PlayQueue singleton.
 * bindToService must come first, since commands sent before onServiceConnected are dropped, and
 * the callbacks must be set before any command or reply that calls them.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.MusicPlayerService;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;

public class MusicServiceClient {
    private static MusicServiceClient instance;
    /**
     * Fetches album art from the host on port 8080 on its own thread, so onAlbumArt runs off the
     * main thread, and any network or decode failure is only logged.
     */
    class AlbumArtLoader implements Runnable {
        public void run() {
            try {
                playerListener.onAlbumArt(BitmapFactory.decodeStream(new URL("http://" + hostAddress + ":8080/" + "musicplayer.audioplayer.albumart").openConnection().getInputStream()), false);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Static, so it is shared across the process; a code 47 reply resets it to zero and
     * sendSyncOffset sends its current value.
     */
    public static long syncOffset = 0;

    public interface ControlCallback {
        void onPlayStateChanged();
        void onTrackChanged();
        void onProgressStart();
        void onStopped();
    }

    public interface PlaylistCallback {
        void onPlaylistReceived(String[] clients);
    }

    public interface PlayerListener {
        void onAlbumArt(Bitmap art, boolean clear);
        void onSongDetailsUpdated();
        void onError();
        void onKicked();
        void onPlaybackStarted();
    }

    public enum RepeatMode {
        NONE,
        CURRENT,
        ALL
    }

    /**
     * Holds the client weakly. The Handler constructor binds to the calling thread's Looper, so
     * getInstance must first be called on a thread that has one, and replies are handled on that
     * thread.
     */
    private static class IncomingHandler extends Handler {
        private WeakReference<MusicServiceClient> clientRef;

        public IncomingHandler(MusicServiceClient client) {
            this.clientRef = new WeakReference<>(client);
        }

        public void handleMessage(Message msg) {
            clientRef.get().dispatchMessage(msg);
        }
    }

    class BindingConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            MusicServiceClient.this.serviceMessenger = new Messenger(serviceBinder);
            try {
                // Code 0 carries replyTo so the service gets a Messenger it can answer on.
                Message msg = Message.obtain(null, 0);
                msg.replyTo = MusicServiceClient.this.replyMessenger;
                MusicServiceClient.this.serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    /**
     * Scheduled every 100 ms while playing; each run sends code 2, and the code 2 reply fills
     * currentPosition.
     */
    class PositionTimerTask extends TimerTask {
        public void run() {
            MusicServiceClient.this.sendCommand(2);
        }
    }

    private PlayerListener playerListener;
    private boolean bound;
    private boolean active;
    private boolean hosting;
    private boolean playing;
    private boolean connected;
    /**
     * Null outside client mode; also forms the album art URL.
     */
    private String hostAddress;
    private long currentPosition;
    private Timer positionTimer;
    private Messenger serviceMessenger;
    private MusicServiceClient.PlaylistCallback playlistCallback;
    private ServiceConnection serviceConnection;
    private Messenger replyMessenger;
    private ControlCallback controlCallback;
    private RepeatMode repeatMode;

    private MusicServiceClient() {
        serviceConnection = new BindingConnection();
        hosting = false;
        bound = false;
        replyMessenger = new Messenger(new IncomingHandler(this));
        repeatMode = RepeatMode.NONE;
    }

    /**
     * Expects controlCallback to be set.
     */
    private void resetState() {
        playing = false;
        active = false;
        // Cancelling and nulling the timer stops position polling and lets the next code 7 reply
        // start a fresh one.
        if (positionTimer != null)
            positionTimer.cancel();
        positionTimer = null;
        controlCallback.onStopped();
    }

    private void sendDataCommand(final int command, final Bundle data) {
        sendMessage(command, data);
    }

    private void sendCommand(int what) {
        sendMessage(what, null);
    }

    private void sendMessage(final int what, final Bundle data) {
        // Messages sent before the service connects are silently dropped, and a RemoteException is
        // swallowed, so callers get no failure signal.
        if (serviceMessenger == null)
            return;

        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        try {
            serviceMessenger.send(message);
        } catch (RemoteException remoteException) {
        }
    }

    private void playNextOrStop() {
        // Past the end of the queue means stop: clear local state and tell the service not to play
        // on.
        int nextIndex = PlayQueue.getInstance().getNextIndex(false);
        // getNextIndex has already moved the queue cursor. With repeat off and no shuffle, a queue
        // of 3 at index 2 yields 3, which is not below size, so playback stops.
        if (nextIndex >= PlayQueue.getInstance().size()) {
            resetState();
            setAutoPlayNext(false);
            return;
        }
        playIndex(nextIndex);
        setAutoPlayNext(true);
        // Called even when playIndex returned early for a song without a path.
        controlCallback.onProgressStart();
    }

    private TimerTask newPositionTask() {
        return new PositionTimerTask();
    }

    public static MusicServiceClient getInstance() {
        // Created lazily under the class lock so concurrent first calls share one instance.
        synchronized (MusicServiceClient.class) {
            if (instance == null)
                instance = new MusicServiceClient();
            return instance;
        }
    }

    private void handleCommand(final Message msg, final String command) {
        if (command == null)
            return;
        // Only "error" is matched ignoring case; every other command must match exactly, and
        // unknown ones are ignored.
        if (command.equalsIgnoreCase("error")) {
            playerListener.onError();
        } else {
            if (command.equals("songDetails")) {
                // The host's current song becomes the queue's default song, which getCurrentSong
                // returns while the local playlist is empty.
                PlayQueue.getInstance().setDefaultSong((Song) msg.getData().getSerializable("extra"));
                connected = true;
                playerListener.onSongDetailsUpdated();
            }
            else if (command.equals("albumArtDetails")) {
                // A fixed marker value means no art, so the listener is told to clear it; any
                // other value starts a fetch from the host.
                if (msg.getData().getString("extra").equals("f2677b72fcd59906bf74401bc111570a")) {
                    playerListener.onAlbumArt(null, true);
                } else {
                    new Thread(new AlbumArtLoader()).start();
                }

            } else if (command.equals("musicplayer.audioplayer.kicked")) {
                // stopPlayback clears hostAddress and connected, so after a kick isClientMode and
                // isConnected report false.
                playerListener.onKicked();
                stopPlayback();
            } else if (command.equals("musicplayer.audioplayer.stop")) {
                stopPlayback();
                controlCallback.onStopped();
            }else if (command.equals("musicplayer.audioplayer.changeplaystate")) {
                playing = msg.getData().getBoolean("extra");
                controlCallback.onPlayStateChanged();
            }
        }
    }

    private void handleStringMessage(final Message msg) {
        handleCommand(msg, msg.getData().getString("data"));
    }

    private void handlePlaylistMessage(final Message msg) {
        // Only code 11 carries a playlist; code 10 replies reach here and are ignored.
        if (msg.what == 11) {
            playlistCallback.onPlaylistReceived((String[]) msg.getData().getSerializable("data"));
        }
    }

    private void dispatchMessage(final Message msg) {
        final int what = msg.what;
        // Codes 13 and 14 carry a string command under "data"; codes not listed here or in the
        // switch have no effect.
        if (what == 13 || what == 14) {
            handleStringMessage(msg);
        } else if (what == 10 || what == 11) {
            handlePlaylistMessage(msg);
        } else {
            switch (what) {
                case 2:
                    currentPosition = msg.getData().getLong("currentSongPosition");
                    break;
                case 3:
                    // The host advances its own queue, and with an empty queue it ignores
                    // the change. Otherwise the UI is only told the track changed.
                    if (isHosting() && PlayQueue.getInstance().size() == 0) {
                        return;
                    }
                    if (isHosting()) {
                        playNextOrStop();
                    } else {
                        controlCallback.onTrackChanged();
                    }
                    break;
                case 47:
                    syncOffset = 0;
                    break;
                case 4:
                    // Code 4 carries no state, so the local flag is flipped.
                    playing = !playing;
                    controlCallback.onPlayStateChanged();
                    break;
                case 7:
                    playing = true;
                    // The null check keeps repeated code 7 replies from starting a second timer;
                    // the first poll runs after 100 ms.
                    if (positionTimer == null) {
                        positionTimer = new Timer();
                        positionTimer.scheduleAtFixedRate(newPositionTask(), 100L, 100L);
                    }
                    // Only a joined client tells the listener playback started; a host skips it.
                    if (!isHosting() && getPlayerListener() != null) {
                        getPlayerListener().onPlaybackStarted();
                        break;
                    }

            }
        }
    }

    private Bundle bundleData(final Object data) {
        return bundleValue("data", data);
    }

    private Bundle bundleValue(final String key, final Object value) {
        final Bundle data = new Bundle();
        // Only Integer, Song, String, Boolean and Long are stored; any other type, or null, yields
        // an empty Bundle. For example bundleData(true) gives a Bundle whose boolean "data" is
        // true.
        if (value instanceof Integer) {
            data.putInt(key, (int) value);
        } else if (value instanceof Song) {
            data.putSerializable(key, ((Song) value));
        } else if (value instanceof String) {
            data.putString(key, ((String) value));
        } else if (value instanceof Boolean) {
            data.putBoolean(key, ((boolean) value));
        } else if (value instanceof Long) {
            data.putLong(key, ((long) value));
        }
        return data;
    }

    public void playIndex(final int idx) {
        // The index is set before the check, so the queue position moves even when the song cannot
        // be played. A playable song goes out with code 1 under "start".
        PlayQueue.getInstance().setCurrentIndex(idx);
        if (PlayQueue.getInstance().getCurrentSong() == null || PlayQueue.getInstance().getCurrentSong().getPath() == null)
            return;

        controlCallback.onProgressStart();
        sendMessage(1, bundleValue("start", PlayQueue.getInstance().getCurrentSong()));
    }

    public void skipToPrevious(final long elapsedMillis) {
        // Past three seconds the current song restarts instead: 4000 ms seeks to 0, while 2000 ms
        // at the first song does nothing.
        if (elapsedMillis > 3000) {
            seekTo(0);
        } else if ((PlayQueue.getInstance().isShuffle() && PlayQueue.getInstance().getShuffleCursor() - 1 < 0) || (!PlayQueue.getInstance().isShuffle() && PlayQueue.getInstance().getPlaybackIndex() - 1 < 0)) {
        } else {
            // Otherwise the queue steps back one place in shuffle or list order, and auto-advance
            // is turned on.
            playIndex(PlayQueue.getInstance().getNextIndex(true));
            setAutoPlayNext(true);
        }
    }

    public void startHosting() {
        // One hosting request per connection. hosting stays true until stopHosting or
        // unbindFromService.
        if (hosting || serviceMessenger == null)
            return;

        sendCommand(9);
        hosting = true;
    }

    public void seekNow() {
        // Code 10 with a string command, the same code playNext uses.
        sendDataCommand(10, bundleData("musicplayer.audioplayer.seeknow"));
    }

    public void seekTo(final int pos) {
        // A host with an empty queue ignores seeks; the position goes as an Integer under "seekTo"
        // with code 5.
        if (isHosting() && PlayQueue.getInstance().size() == 0) {
            return;
        }
        sendMessage(5, bundleValue("seekTo", pos));
    }

    public void playNext(){
        sendDataCommand(10,bundleData("musicplayer.audioplayer.nextsong"));
    }

    public void setControlCallback(final ControlCallback callback) {
        controlCallback = callback;
    }

    public void setAutoPlayNext(final boolean autoPlayNext) {
        sendDataCommand(12, bundleData(autoPlayNext));
    }

    public void setRepeatMode(final RepeatMode mode) {
        // Kept only locally: PlayQueue.getNextIndex and skipToNext read it, and this method sends
        // nothing to the service.
        repeatMode = mode;
    }

    public void setPlayerListener(final PlayerListener listener) {
        playerListener = listener;
    }

    public void setPlaylistCallback(final MusicServiceClient.PlaylistCallback callback) {
        playlistCallback = callback;
    }

    public void bindToService(final Context context) {
        // Starting the service before binding keeps it running after unbind until stopService.
        // bound turns true at once, before the connection callback, so isBound does not mean
        // commands are delivered yet.
        context.startService(new Intent(context, MusicPlayerService.class));
        context.bindService(new Intent(context, MusicPlayerService.class), serviceConnection, Context.BIND_NOT_FOREGROUND);
        bound = true;
    }

    public void setHostAddress(final String address) {
        // Also read by isClientMode and the album art URL; sent to the service as code 13.
        hostAddress = address;
        sendMessage(13, bundleData(address));
    }

    public void startPlayback() {
        // active is set even when there is no playable song and nothing is sent.
        active = true;
        if (PlayQueue.getInstance().getCurrentSong() == null || PlayQueue.getInstance().getCurrentSong().getPath() == null)
            return;
        PlayQueue.getInstance().getCurrentSong().setPlaying(true);
        sendMessage(1, bundleValue("start", PlayQueue.getInstance().getCurrentSong()));
        controlCallback.onProgressStart();
    }

    public void unbindFromService(final Context c) {
        if (positionTimer != null)
            positionTimer.cancel();
        positionTimer = null;
        try {
            // Unbinding when not bound throws IllegalArgumentException, which is ignored here.
            c.unbindService(serviceConnection);
        } catch (Exception ignored) {
        }
        // Teardown also empties the shared queue and stops the service; the callbacks are not
        // notified.
        PlayQueue.getInstance().clear();
        c.stopService(new Intent(c, MusicPlayerService.class));
        active = false;
        playing = false;
        bound = false;
        hosting = false;
    }

    public void stopPlayback() {
        // Local client state is cleared before code 16 is sent, so isClientMode is false even if
        // the service is not connected.
        connected = false;
        hostAddress = null;
        sendCommand(16);
    }

    public void stopHosting() {
        hosting = false;
        sendCommand(15);
    }

    public void requestSync() {
        if (!isPlaying())
            return;
        sendMessage(14, bundleData("musicplayer.audioplayer.requestsync"));
    }
    public void sendSyncOffset(){
        // Sends the static offset as a Long under "data" with code 47.
        sendMessage(47,bundleValue("data",syncOffset));
    }

    public void sendPlayStateChange() {
        sendDataCommand(14, bundleData("musicplayer.audioplayer.changeplaystate"));
    }

    public void togglePlayState() {
        if (isHosting() && PlayQueue.getInstance().size() == 0) {
            return;
        }
        // The flag is flipped and the callback told without waiting for the service, so the UI
        // updates at once.
        sendCommand(4);
        playing = !playing;
        controlCallback.onPlayStateChanged();
    }

    public void requestNextSong() {
        sendMessage(14, bundleData("musicplayer.audioplayer.nextsong"));
    }

    public long getCurrentPositionMillis() {
        // Microseconds to milliseconds, truncated: 125999 gives 125.
        return currentPosition / 1000L;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHosting() {
        return hosting;
    }

    /**
     * True from the host's song details until this client stops or is stopped.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * True from joining a hub (a host address given) until leaving it or the host stopping.
     */
    public boolean isClientMode() {
        return hostAddress != null;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void skipToNext() {
        // With repeat off the skip stops at the end of the order: a list of 5 at index 4 gives 5
        // >= 5 and nothing happens. Repeat ALL or CURRENT always advance.
        if (repeatMode == RepeatMode.NONE) {
            if (PlayQueue.getInstance().isShuffle() && PlayQueue.getInstance().getShuffleCursor() + 1 >= PlayQueue.getInstance().size()) {
              return;

            }
            if (!PlayQueue.getInstance().isShuffle() && PlayQueue.getInstance().getPlaybackIndex() + 1 >= PlayQueue.getInstance().size()) {
                return;
            }
        }

        playIndex(PlayQueue.getInstance().getNextIndex(false));
        setAutoPlayNext(true);
    }
}
