/*
 * Plays audio and shares it across the local network, either as the host that serves a song to
 * other devices or as a client that streams from a host. An activity binds and talks to the
 * service through a Messenger: dispatchMessage routes each incoming what-code, and sendBundle and
 * notifyActivity send replies back through the messenger the activity registered. As host,
 * startServer runs a TCP listener on port 8080 that hands each connection to a ClientHandler,
 * which serves song and album-art bytes over HTTP or answers tab-separated control lines, plus a
 * UDP responder on port 4747 that answers discovery packets with the username. As client,
 * startWithHost starts a ConnectThread that steps the state field through a DETAILS, getsong,
 * albumart handshake, then streams the song from the host and treats later lines as commands. In
 * both roles a PlaybackTask decodes with MediaExtractor and MediaCodec into an AudioTrack, sharing
 * the playing, position and seekBase fields with the network threads.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.ClientConnection;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.AppPreferences;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.DebugLog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.HubId;

public class MusicPlayerService extends Service {
    /**
     * Current playback task; startPlayback replaces it for every song and stopPlayer sets it to
     * null, so every pause, seek and volume call checks it first.
     */
    private PlayerBase player;
    /**
     * Read and written by the main thread, the playback thread, the call listener and the focus
     * listener; the decode loop waits while it is false.
     */
    private boolean playing;
    private AudioManager audioManager;
    private Song currentSong;
    private PrintWriter writer;
    private ConnectThread connectThread;
    private Socket clientSocket;
    private BufferedReader reader;
    /**
     * Client handshake step: -1 before DETAILS is sent, 0 while waiting for song details, 1 while
     * waiting for the album-art hash, 2 briefly while playback starts, and 3 once later server
     * lines are commands.
     */
    private int state = -1;
    private ServerThread serverThread;
    private ServerSocket serverSocket;
    /**
     * Host the client connects to; also used by play() when it falls back to downloading the whole
     * song from that host.
     */
    private String serverAddress = null;
    /**
     * Registered clients of the host, keyed "host:port" as built in addClient, removeClient and
     * the DETAILS handling, so all three must keep the same key format.
     */
    private Map<String, ClientConnection> clients = new ConcurrentHashMap<>();
    /**
     * Set by a what-0 message; sendBundle and notifyActivity call send on it directly, so the
     * activity registers before it asks for anything that produces a reply.
     */
    private Messenger clientMessenger;
    private DiscoveryThread discoveryThread;
    /**
     * Sample time in microseconds of the most recent input the decoder was given; reported to the
     * activity (what 2) and to clients in requestsync replies.
     */
    private long position = 0;
    /**
     * Sent to a client that asks "nextsong", telling it whether to fetch the next song or stop.
     */
    private boolean autoPlayNext = true;

    PhoneStateListener phoneStateListener = new CallStateListener();
    /**
     * Every request from the bound activity arrives here and is handled on the main thread by
     * dispatchMessage.
     */
    private Messenger messenger = new Messenger(new IncomingHandler(this));
    /**
     * Offset added to every seekTo target; set by what 47 and reset to 0 when a song completes.
     */
    private long seekBase = 0;
    /**
     * Notification channel id and name used by showNotification on Android O and later.
     */
    public String channelId = "Music_hub";
    public String channelName="Music hub";
    private NotificationManager notificationManager;

    public MusicPlayerService() {
    }

//   Main onBind method
    @Override
    public IBinder onBind(Intent intent) {
        // Binders get the Messenger's binder, so calls are queued as Messages rather than made
        // directly on the service.
        return messenger.getBinder();
    }

    /**
     * Routes each what-code; control codes 10, 11, 12 and 15 go to handleControlMessage, and
     * client-side codes 13, 14 and 16 to handleDataMessage. Code 11 has no case there, so it does
     * nothing.
     */
    protected void dispatchMessage(Message msg) {

        switch (msg.what) {
            case 0:
                clientMessenger = msg.replyTo;
                break;
            case 9:
                startServer();
                break;
            case 10:
            case 11:
            case 12:
            case 15:
                handleControlMessage(msg);
                break;
            case 13:
            case 14:
            case 16:
                handleDataMessage(msg);
                break;
            case 1:
                // The Song under "start" is remembered as currentSong, which ClientHandler later
                // serves to clients, and its path is played.
                currentSong = (Song) msg.getData().getSerializable("start");
                startPlayback(currentSong.getPath());
                break;
            case 6:
                // The string is passed to startPlayback unchanged: a path starting with "/" plays
                // a local file, anything else is treated as a host name.
                startPlayback(msg.getData().getString("data"));
                break;
            case 8:
                if (player != null) player.pause();
                break;
            case 5:
                try {
                    if (player != null) {
                        // The int is multiplied by 1000 and then, with seekBase added, given to
                        // MediaExtractor.seekTo, which takes microseconds; 5000 becomes 5,000,000
                        // µs, five seconds. Every client is then told to ask for a fresh position.
                        player.seekTo(msg.getData().getInt("seekTo") * 1000L);
                        broadcastToClients("musicplayer.audioplayer.seeknow");
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                break;
            case 2:
                try {
                    // Replies with the last sample time, stored as a long under
                    // "currentSongPosition".
                    sendBundle(2, createBundle("currentSongPosition", position));
                } catch (IllegalStateException e) {
                    DebugLog.logException(e);
                }
                break;
            case 4:
                // Toggles first so the broadcast carries the new flag; pause and resume change
                // playing only when the track exists, so with no player the old value is sent.
                togglePlayState();
                broadcastToClients("musicplayer.audioplayer.changeplaystate\t" + playing);
                break;
            case 47:
                // Stores the offset and asks the host for its position; the host's
                // "requestsync\t<position>" reply reaches handleCommand, which seeks to that
                // position plus this offset.
                seekBase = msg.getData().getLong("data");
                forwardToServer("musicplayer.audioplayer.requestsync");
                break;
        }
    }

    // Handle control messages from the activity
    private void handleControlMessage(Message msg) {
        // Host-side controls: 10 relays a line to clients, 12 sets the auto-play answer, 15 stops
        // both playback and the server.
        switch (msg.what) {
            case 10:
                relayMessage(msg);
                break;
            case 12:
                autoPlayNext = msg.getData().getBoolean("data");
                break;
            case 15:
                stopPlayer();
                stopServer();
                break;
        }
    }

    /**
     * Client-side requests: 14 sends a raw line to the host, 13 connects to a host, 16 stops
     * playback and leaves the session.
     */
    private void handleDataMessage(Message msg) {
        switch (msg.what) {
            case 14:
                forwardToServer(msg.getData().getString("data"));
                break;
            case 13:
                startWithHost(msg.getData().getString("data"));
                break;
            case 16:
                stopPlayer();
                closeClientSocket();
                break;
        }
    }

    /**
     * Does nothing when no song is loaded.
     */
    private void togglePlayState() {
        if (player != null) {
            if (playing) {
                player.pause();
            } else {
                player.resume();
            }
        }
    }

    /**
     * Sends the request that matches the current handshake step; states 2 and above send nothing.
     */
    private void sendNextRequest() {
        switch (state) {
            case -1:
                sendToServer("DETAILS\t" + AppPreferences.getUsername(this));
                break;
            case 0:
                sendToServer("musicplayer.audioplayer.getsong");
                break;
            case 1:
                sendToServer("musicplayer.audioplayer.albumart");
                break;
        }
    }

    /**
     * Each handshake reply advances state by one. Trace: "Welcome" arrives at -1, matches no case,
     * becomes 0 and sends getsong; the details reply is parsed, becomes 1 and sends albumart; the
     * hash reply is forwarded, becomes 2, starts streaming from serverAddress and is bumped to 3
     * so handleServerLine treats later lines as commands.
     */
    private void handleSongReply(String result) {
        switch (state) {
            case 0:
                try {
                    currentSong = new Song();
                    // Fields are tab-separated in the order the host writes them: title, artist,
                    // duration, SDK version, album; field 3 is not read.
                    currentSong.setTitle(result.split("\t")[0]);
                    currentSong.setArtist(result.split("\t")[1]);
                    currentSong.setDuration(Long.parseLong(result.split("\t")[2]));
                    currentSong.setDurationText(Song.formatDuration(currentSong.getDuration()));
                    currentSong.setAlbum(result.split("\t")[4]);
                    notifyActivity("songDetails", currentSong);
                } catch (ArrayIndexOutOfBoundsException e) {
                    sendNextRequest();
                    return;
                }
                break;
            case 1:
                notifyActivity("albumArtDetails", result);
                break;
        }
        state++;
        if (state < 2) {
            sendNextRequest();
        } else {
            startPlayback(serverAddress);
            state++;
        }
    }

    // Forwards incoming messages to the service
    private static class IncomingHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep a destroyed service alive.
         */
        private WeakReference<MusicPlayerService> serviceRef;

        public IncomingHandler(MusicPlayerService musicPlayerService) {
            this.serviceRef = new WeakReference<>(musicPlayerService);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the handler, which is the service's main
            // thread.
            serviceRef.get().dispatchMessage(msg);
        }
    }

    /**
     * Client side of a host session: run() opens the socket, sends the first handshake request and
     * reads server lines until the session ends; sendLine writes lines out.
     */
    private class ConnectThread extends Thread {
        /**
         * Sends the line supplied to this method to the server
         *
         * @param line The string to be sent to the server via socket
         */
        public void sendLine(final String line) {
            // Each line is written on its own new thread so callers on the main thread never do
            // socket I/O; lines sent close together on separate threads may therefore arrive in
            // either order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        writer.println(line);
                    } catch (Exception e) {
                        // Ignored
                    }
                }
            }).start();
        }

        @Override
        public void run() {
            try {
                if (clientSocket == null) {
                    // Port 8080 matches the port ServerThread listens on.
                    clientSocket = new Socket(serverAddress, 8080);
                    clientSocket.setKeepAlive(true);
                    clientSocket.setReceiveBufferSize(16384); // 16 KiB
                    clientSocket.setSendBufferSize(16384);
                    clientSocket.setTcpNoDelay(true);
                    reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                    // Auto-flushing writer, so every println reaches the host at once.
                    writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream())), true);
                    // Sends DETAILS, since connectToServer set state to -1 before starting this
                    // thread.
                    sendNextRequest();
                }
            } catch (Exception e) {
                DebugLog.logException(e);
                // error while connecting socket
                sendStringToActivity(14, "error");
                clientSocket = null;
            }
            if (clientSocket != null) {
                // Ends on interrupt, on a closed socket, on end of stream or on a failed read; an
                // exception while handling one line is only printed and the loop reads the next.
                while (!Thread.currentThread().isInterrupted() && clientSocket.isConnected() && !clientSocket.isClosed()) {
                    if (clientSocket == null) {
                        continue;
                    }
                    try {
                        String line = reader.readLine();
                        // A null line means the host closed the connection; the literal "null" is
                        // treated the same, ending playback and the session.
                        if (line != null && !line.equals("null")) {
                            DebugLog.logDebug("Server Said --> " + line);
                            handleServerLine(line);
                        } else {
                            // Stop player
                            notifyActivity("musicplayer.audioplayer.stop", null);
                            stopPlayer();
                            closeClientSocket();
                            break;
                        }
                    } catch (IOException e) {
                        // A failed read, such as a reset or a socket closed here, ends the session
                        e.printStackTrace();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Releases the streams whichever way the loop ended; if closeClientSocket already
                // closed the socket, any exception here is swallowed.
                try {
                    clientSocket.close();
                    writer.close();
                    reader.close();
                    clientSocket = null;
                    writer = null;
                    reader = null;
                } catch (Exception e) {
                    // We gave up
                }
            }
        }
    }

    /**
     * States up to 2 are handshake replies; from 3 on every line is a command.
     */
    private void handleServerLine(String line) {
        if (state <= 2) {
            handleSongReply(line);
        } else {
            handleCommand(line);
        }
    }

    /**
     * Closing the socket makes the blocked readLine in ConnectThread fail, ending its loop;
     * nothing happens when no socket is open.
     */
    private void closeClientSocket() {
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (Exception e) {
                // We gave up
            }
            clientSocket = null;
            try {
                connectThread.interrupt();
            } catch (Exception e) {
                // Ignored
            }
            connectThread = null;
        }
    }

    /**
     * cancel(true) interrupts the task and makes isCancelled true, which ends the decode loop;
     * playing is cleared here at once rather than by the task's release.
     */
    private void stopPlayer() {
        try {
            // A running task releases its decoder and track itself once it sees the cancel
            if (player != null) {
                player.cancel(true);
            }
            player = null;
            playing = false;
            if (audioManager != null) {
                audioManager.abandonAudioFocus(null);
            }
        } catch (IllegalStateException e) {
            // Ignore any exception occurred
        }
    }

    /**
     * Closing the server socket makes the blocked accept fail; the interrupt then ends the accept
     * loop, and DiscoveryThread's interrupt closes its UDP socket. Acts only after the server
     * socket has been bound.
     */
    private void stopServer() {
        if (serverSocket != null) {
            closeQuietly(serverSocket);
            try {
                serverThread.interrupt();
            } catch (Exception e) {
                // We don't need the consumer to know, just bury it here
            }
            serverThread = null;
            try {
                discoveryThread.interrupt();
            } catch (Exception e) {
                // We don't need the consumer to know, just bury it here
            }
            discoveryThread = null;
            stopForeground(true);
        }
    }

    /**
     * Only Long, String and Boolean values are stored; null or any other type yields an empty
     * bundle.
     */
    private Bundle createBundle(String key, Object data) {
        Bundle bundle = new Bundle();
        if (data instanceof Long) {
            bundle.putLong(key, (Long) data);
        }
        if (data instanceof String) {
            bundle.putString(key, (String) data);
        }
        if (data instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) data);
        }
        return bundle;
    }

    /**
     * Commands from the host once the handshake is done. "kicked" and "stop" end the session,
     * "seeknow" asks for the host's position, "changeplaystate\ttrue" or "\tfalse" follows the
     * host's play state, and "requestsync\t<position>" seeks to the host's position plus seekBase.
     */
    private void handleCommand(String line) {
        if (line.equals("musicplayer.audioplayer.kicked")) {
            // We were kicked
            notifyActivity("musicplayer.audioplayer.kicked", null);
            stopPlayer();
            closeClientSocket();
        } else if (line.equals("musicplayer.audioplayer.seeknow")) {
            connectThread.sendLine("musicplayer.audioplayer.requestsync");
        } else if (line.equals("musicplayer.audioplayer.stop")) {
            // We were stopped
            notifyActivity("musicplayer.audioplayer.stop", null);
            stopPlayer();
            closeClientSocket();
        } else if (line.startsWith("musicplayer.audioplayer.changeplaystate")) {
            if (player != null) {
                if (line.split("\t")[1].equalsIgnoreCase(Boolean.TRUE.toString())) {
                    player.resume();
                } else {
                    player.pause();
                }
                notifyActivity("musicplayer.audioplayer.changeplaystate", playing);
            }
        } else if (line.equals("musicplayer.audioplayer.nextsong")) {
            if (player != null) {
                // Seeks to the song's duration multiplied by 1000, moving the extractor toward the
                // end of the song.
                player.seekTo(currentSong.getDuration() * 1000L);
            }
        } else if (line.equals("musicplayer.audioplayer.redownload")) {
            // Resets the handshake to the song-details step, so the next reply is parsed as a new
            // song, and tells the activity (what 3).
            state = 0;
            sendBundle(3, null);
            stopPlayer();
        } else if (line.startsWith("musicplayer.audioplayer.nextsong")) {
            if (line.split("\t")[1].equalsIgnoreCase(Boolean.TRUE.toString())) {
                state = 0;
                sendNextRequest();
            } else {
                notifyActivity("musicplayer.audioplayer.stop", null);
                stopPlayer();
                closeClientSocket();
            }
        } else if (line.startsWith("musicplayer.audioplayer.requestsync")) {
            if (player != null) {
                // The position is the host's sample time, and seekTo adds seekBase to it.
                player.seekTo(Long.parseLong(line.split("\t")[1]));
            }
        }
    }

    /**
     * Starts the playback asynchronously
     *
     * @param url The server host to stream from or a local file path
     */
    private void startPlayback(String url) {
        try {
            stopPlayer();
            if (player == null || (!player.isRunning())) {
                player = new PlaybackTask();
                player.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (url.startsWith("/") ? url : ("http://" + url + ":8080/song.mp3")));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Connects to the server for data exchange purposes
     */
    private void connectToServer() {
        // Resets the handshake so the new connection starts with DETAILS.
        state = -1;
        connectThread = new ConnectThread();
        connectThread.start();
    }

    /**
     * Quietly attempts to close any {@link Closeable}. It ignores any exceptions thrown by these when closing.
     *
     * @param closeable The {@link Closeable} to close
     */
    private void closeQuietly(Closeable closeable) {
        // Null is allowed and skipped.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /**
     * Plays one source per task: the extractor, decoder and track belong to this task and are
     * released when play() ends.
     */
    @SuppressLint("StaticFieldLeak")
    public class PlaybackTask extends PlayerBase {
        private MediaExtractor extractor;
        private MediaCodec decoder;
        private AudioTrack audioTrack;

        /**
         * Runs on the main thread after play() returns normally; AsyncTask does not call it for a
         * cancelled task. Tells the activity (what 3 and 47), deletes any downloaded stream and
         * clears the seek offset.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DebugLog.logDebug("Song Complete!");
            sendBundle(3, null);
            sendBundle(47, null);
            if (new File(getCacheDir() + "/stream.mp3").exists()) {
                new File(getCacheDir() + "/stream.mp3").delete();
            }
            seekBase = 0;
        }

        /**
         * Releases the extractor, the decoder and the audio track
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void release() {
            // A cancelled task leaves the flag to stopPlayer: the next song may already be playing
            if (!isCancelled()) playing = false;
            // Each resource is released at most once and set to null, so a second call does
            // nothing.
            if (extractor != null) extractor.release();
            extractor = null;
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            decoder = null;
            if (audioTrack != null) {
                audioTrack.flush();
                audioTrack.release();
            }
            audioTrack = null;
        }

        /**
         * Plays the URL provided
         *
         * @param url The URL to play
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @SuppressLint("NewApi")
        @Override
        public void play(String url) {
            // Tries to stream directly; if the data source is rejected, it downloads the whole
            // song from the host's root path into the cache and plays that file. The host serves
            // its current song for any plain GET.
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(url);
            } catch (Exception e) {
                DebugLog.logDebug(e);
                try {
                    InputStream input = new URL("http://" + serverAddress + ":8080/").openConnection().getInputStream();
                    FileOutputStream output = new FileOutputStream(new File(getCacheDir() + "/stream.mp3"));
                    int count;
                    int bufferSize = 16384;
                    byte[] buffer = new byte[bufferSize];
                    while (true) {
                        count = input.read(buffer);
                        if (count == -1) break;
                        // Copies in 16 KiB chunks until end of stream; a read of zero bytes only
                        // loops again.
                        if (count > 0) {
                            output.write(buffer, 0, count);
                            output.flush();
                        }
                    }
                    input.close();
                    output.close();
                    extractor.setDataSource(getCacheDir() + "/stream.mp3");
                } catch (Exception w) {
                    DebugLog.logException(w);
                    return;
                }
            }
            try {
                // Track 0 is the only track used; if the decoder cannot be created it stays null
                // and nothing is played.
                decoder = MediaCodec.createDecoderByType(extractor.getTrackFormat(0).getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                DebugLog.logException(e);
            }
            if (decoder != null) {
                decoder.configure(extractor.getTrackFormat(0), null, null, 0);
                decoder.start();
                if (audioTrack == null) {
                    // Output follows the track's sample rate, mono for one channel and stereo
                    // otherwise, 16-bit PCM, with the smallest buffer AudioTrack allows for that
                    // format.
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, extractor.getTrackFormat(0).getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            extractor.getTrackFormat(0).getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(extractor.getTrackFormat(0).getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            extractor.getTrackFormat(0).getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
                } else {
                    audioTrack.setPlaybackRate(extractor.getTrackFormat(0).getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
                // Requests focus and, when granted, calls resume, which sets playing to true so
                // the loop below does not wait.
                startPlaybackWithFocus();
                // MediaCodec dequeue timeouts are in microseconds, so each wait lasts at most one
                // millisecond.
                long timeout = 1000;
                extractor.selectTrack(0);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean endOfStream = false;
                boolean outputDone = false;
                int loopCount = 0;
                // loopCount counts passes since the last non-empty output; after 10 such passes in
                // a row the loop ends even without end of stream, and cancel ends it at once.
                while (!outputDone && loopCount < 10 && !isCancelled()) {
                    // While paused, polls every 10 ms; cancel also ends the wait.
                    while (!playing && !isCancelled()) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                            // We don't need the consumer to know, just bury it here
                        }
                    }
                    loopCount++;
                    if (!endOfStream) {
                        int inputIndex = decoder.dequeueInputBuffer(timeout);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = (AppPreferences.isAtLeastLollipop() ? decoder.getInputBuffer(inputIndex) : decoder.getInputBuffers()[inputIndex]);
                            // A negative size means no samples are left, so an empty buffer
                            // flagged end-of-stream is queued instead.
                            int sampleSize = extractor.readSampleData(inputBuffer, 0 /* offset */);
                            if (sampleSize < 0) {
                                endOfStream = true;
                                sampleSize = 0;
                            } else {
                                position = extractor.getSampleTime();
                            }
                            decoder.queueInputBuffer(inputIndex, 0 /* offset */, sampleSize, 0, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            if (!endOfStream) {
                                extractor.advance();
                            }
                        }
                    }
                    int outputIndex = decoder.dequeueOutputBuffer(info, timeout);
                    if (outputIndex >= 0) {
                        // Any decoded audio resets the idle counter.
                        if (info.size > 0) loopCount = 0;
                        ByteBuffer buffer = (AppPreferences.isAtLeastLollipop() ? decoder.getOutputBuffer(outputIndex) : decoder.getOutputBuffers()[outputIndex]);
                        // Copies the decoded PCM out and writes it; in streaming mode
                        // AudioTrack.write blocks until it is queued, which keeps decoding at
                        // playback speed.
                        byte[] chunk = new byte[info.size];
                        buffer.get(chunk);
                        buffer.clear();
                        if (chunk.length > 0) {
                            audioTrack.write(chunk, 0, chunk.length);
                        }
                        // Released without rendering, since the decoder has no output surface.
                        decoder.releaseOutputBuffer(outputIndex, false /* render */);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                        }
                    }
                }
                // Reached on end of stream, after ten idle passes, or on cancel.
                release();
            }
        }

        /**
         * Clearing playing makes the decode loop wait; does nothing before the track exists.
         */
        @Override
        public void pause() {
            if (audioTrack != null) {
                playing = false;
                audioTrack.pause();
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void seekTo(long ms) {
            if (extractor != null) {
                extractor.seekTo(seekBase + ms, MediaExtractor.SEEK_TO_NEXT_SYNC);
            }
        }

        /**
         * Called by the focus listener: 0 while ducked, 1 when focus returns. Android L and later
         * have setVolume; earlier versions use setStereoVolume with the same level on both
         * channels.
         */
        @SuppressLint("NewApi")
        @Override
        public void setVolume(float volume) {
            if (AppPreferences.isAtLeastLollipop()) {
                audioTrack.setVolume(volume);
            } else {
                audioTrack.setStereoVolume(volume, volume);
            }
        }

        /**
         * Setting playing releases the decode loop's wait; does nothing before the track exists.
         */
        @Override
        public void resume() {
            if (audioTrack != null) {
                playing = true;
                audioTrack.play();
            }
        }
    }

    /**
     * Runs play() with only the first URL; running is true from onPreExecute until onPostExecute.
     */
    public abstract class PlayerBase extends AsyncTask<String, Void, Void> {
        private boolean running;

        /**
         * Inherits from {@link AsyncTask}
         *
         * @param urls The list of URLs to play
         * @return Unused
         */
        @Override
        protected Void doInBackground(String... urls) {
            play(urls[0]);
            return null;
        }

        abstract void release();

        abstract void play(String url);

        abstract void pause();

        abstract void resume();

        abstract void seekTo(long ms);

        abstract void setVolume(float volume);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            running = false;
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Binds port 8080 and hands each accepted connection to its own ClientHandler thread. If the
     * port cannot be bound the thread ends and clients cannot connect.
     */
    private class ServerThread extends Thread {

        @Override
        public void run() {
            try {
                serverSocket = new ServerSocket(8080);
                serverSocket.setReceiveBufferSize(1 << 14);
            } catch (IOException e) {
                DebugLog.logException(e);
                // Without the port there is nothing to accept
                return;
            }
            while (!Thread.currentThread().isInterrupted()) {
                Socket clientSocket = null;
                try {
                    // A failed accept leaves clientSocket null and the loop tries again; after
                    // stopServer the interrupt flag ends the loop.
                    clientSocket = serverSocket.accept();
                } catch (Exception e) {
                    // We don't need the consumer to know, just bury it here
                }
                if (clientSocket != null) {
                    try {
                        clientSocket.setKeepAlive(true);
                        clientSocket.setSendBufferSize(1 << 14);
                        clientSocket.setReceiveBufferSize(1 << 14);
                        clientSocket.setTcpNoDelay(true);
                        new ClientHandler(new ClientConnection(clientSocket)).start();
                    } catch (Exception e) {
                        // Trap the exception and bury it
                    }
                }
            }
        }
    }

    /**
     * Serves one connection: either a single HTTP GET for the song or album art, after which it
     * stops, or a stream of control lines until the client disconnects.
     */
    private class ClientHandler extends Thread {
        private BufferedReader reader;
        private OutputStream output;
        private PrintWriter writer;
        private Socket socket;
        private InetAddress address;
        private int port;
        /**
         * -1 means the request had no Range header; a range applies only to the GET that parsed
         * it.
         */
        private long rangeStart = -1, rangeEnd = -1;

        public ClientHandler(ClientConnection clientConnection) {
            this.reader = new BufferedReader(new InputStreamReader(clientConnection.getInputStream()));
            this.output = clientConnection.getOutputStream();
            this.writer = clientConnection.getWriter();
            this.socket = clientConnection.getSocket();
            this.address = socket.getInetAddress();
            this.port = socket.getPort();
        }

        private void handleRequest(String line) throws IOException {


            // Sends the current song's album art as a PNG: headers with the exact byte count, then
            // the bytes, then the socket is closed.
            if (line.contains("musicplayer.audioplayer.albumart") && line.contains("GET")) {
                Bitmap bitmap = Song.loadAlbumArt(getApplicationContext(), currentSong.getAlbumId(), currentSong.getPath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                ByteArrayInputStream input = new ByteArrayInputStream(baos.toByteArray());
                // HTTP Status code write
                writer.print("HTTP/1.1 200 OK \r\n");
                // Date write
                writer.print("Date: " + new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(new Date()) + "\r\n");
                // Accept ranges
                writer.print("Accept-Ranges: bytes\r\n");
                writer.print("Content-Length: " + baos.toByteArray().length + "\r\n");
                writer.print("Content-Type: image/png\r\n");
                writer.print("\r\n");
                writer.flush();
                int bufferSize = 1 << 15;
                byte[] buffer = new byte[bufferSize];
                // For a byte-array stream, available is the full image size, so the loop sends
                // exactly Content-Length bytes.
                long total = input.available();
                while (total > 0) {
                    int read = input.read(buffer, 0, total > bufferSize ? bufferSize : (int) total);
                    if (read > 0 && !socket.isClosed() && socket.isConnected()) {
                        output.write(buffer, 0, read);
                        output.flush();
                        total -= read;
                    } else {
                        break;
                    }
                }
                output.flush();
                closeQuietly(input);
                closeQuietly(baos);
                closeQuietly(output);
                socket.close();
                bitmap.recycle();
                return;
            } else if (line.contains("GET")) {
                long fileLength = new File(currentSong.getPath()).length();
                // Clamps the range to the file. For a 1000-byte file: no header gives 0 to 999,
                // total 1000, "200 OK"; "bytes=200-" gives 200 to 999, total 800, "206"; a start
                // of 1500 is pulled back to 999, total 1; an empty file keeps -1 and -1, total 0.
                rangeEnd = (rangeEnd == -1 || rangeEnd >= fileLength) ? fileLength - 1 : rangeEnd;
                if (rangeStart > rangeEnd) {
                    rangeStart = rangeEnd < 0 ? -1 : rangeEnd;
                }
                // Song download
                FileInputStream input = new FileInputStream(currentSong.getPath()) {
                    // available is overridden to return the planned byte count, so it sets both
                    // Content-Length and how many bytes the loop sends.
                    @Override
                    public int available() throws IOException {
                        return total;
                    }

                    // Evaluated when the stream is built, after the range has been clamped.
                    int total = (int) (rangeEnd - (rangeStart == -1 ? 0 : rangeStart) + 1);
                };
                // HTTP Status code write
                writer.print("HTTP/1.1 " + (rangeStart == -1 ? "200 OK" : "206 Partial Content") + " \r\n");
                // Date write
                writer.print("Date: " + new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(new Date()) + "\r\n");
                // Accept ranges
                writer.print("Accept-Ranges: bytes \r\n");
                // MIME type
                writer.print("Content-Type: " + currentSong.getMimeType() + " \r\n");
                // Content length
                writer.print("Content-Length: " + input.available() + "\r\n");
                writer.print("\r\n");
                writer.flush();
                // A start of 0 or -1 needs no skip.
                if (rangeStart > 0) {
                    input.skip(rangeStart);
                }
                int bufferSize = 1 << 14;
                byte[] buffer = new byte[bufferSize];
                int total = input.available();
                while (total > 0) {
                    int read = input.read(buffer, 0, (total > bufferSize ? bufferSize : total));
                    if (read > 0) {
                        try {
                            // A failed write is ignored and the count still drops, so the loop
                            // reads on to the end of the range.
                            output.write(buffer, 0, read);
                        } catch (Exception e) {
                            // Ignored
                        }
                        total -= read;
                    } else {
                        break;
                    }
                }
                output.flush();
                closeQuietly(input);
                return;
            } else if (line.contains("DETAILS")) {
                // Registers the socket under "host:port", names it, sends the updated list to the
                // activity (what 11) and replies "Welcome", which the client's handshake takes as
                // the reply to its first step.
                String username = line.split("\t")[1];
                addClient(socket);
                clients.get(address.getHostAddress() + ":" + port).setName(username);
                sendClientList();
                writer.println("Welcome");
            } else if (line.equals("musicplayer.audioplayer.getsong")) {
                // Field order must match what handleSongReply reads on the client.
                writer.println(currentSong.getTitle() + "\t" + currentSong.getArtist() + "\t" + currentSong.getDuration() + "\t" + Build.VERSION.SDK_INT + "\t" + currentSong.getAlbum());
            } else if (line.equals("musicplayer.audioplayer.albumart")) {
                // Replies with the MD5 of the PNG, as hex, not the image itself; the image is
                // fetched separately with an HTTP GET.
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap bitmap = Song.loadAlbumArt(getApplicationContext(), currentSong.getAlbumId(), currentSong.getPath());
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    writer.println(toHex(messageDigest.digest(stream.toByteArray())));
                    bitmap.recycle();
                } catch (NoSuchAlgorithmException e) {
                    DebugLog.logException(e);
                }
            } else if (line.equals("musicplayer.audioplayer.requestsync") || line.equals("musicplayer.audioplayer.ios.sync")) {
                // Both sync requests get the host's current sample time in microseconds.
                writer.println("musicplayer.audioplayer.requestsync\t" + position);
            } else if (line.equals("musicplayer.audioplayer.nextsong")) {
                writer.println("musicplayer.audioplayer.nextsong\t" + autoPlayNext);
            } else if (line.equals("musicplayer.audioplayer.timestamp")) {
                // Host clock in milliseconds since the epoch.
                writer.println(System.currentTimeMillis());
            }
            writer.flush();
            output.flush();
        }

        @Override
        public void run() {

            // The outer loop runs once; the inner loop reads requests until end of stream or until
            // a GET has been served.
            while (!Thread.currentThread().isInterrupted()) {
                while (true) {
                    // Once the connection is gone the client is unregistered, the service stops if
                    // no clients remain, and the handler ends.
                    if (socket == null || socket.isClosed() || !socket.isConnected()) {
                        rangeEnd = rangeStart = -1;
                        removeClient(socket);
                        if (clients.size() == 0) {
                            stopSelf();
                        }
                        closeQuietly(reader);
                        closeQuietly(output);
                        // The connection is gone, so this handler is done
                        return;
                    }
                    try {
                        String line = reader.readLine();
                        if (line == null) break;
                        DebugLog.logDebug("Request: " + line);
                        // Reads header lines until the blank one that ends them; readLine drops
                        // the line break, so that line is empty. "Range: bytes=200-499" gives
                        // start 200 and end 499; "bytes=200-" splits to one part, so the end stays
                        // -1.
                        if (line.startsWith("GET")) {
                            String header;
                            do {
                                header = reader.readLine();
                                if (header.startsWith("Content-Range:") || header.startsWith("Range:")) {
                                    header = header.substring(header.indexOf("bytes") + 6);
                                    String[] split = header.split("-");
                                    rangeStart = Long.parseLong(split[0]);
                                    rangeEnd = split.length == 1 ? -1 : Long.parseLong(split[1]);
                                }
                            } while (header.length() > 1);
                        }
                        handleRequest(line);
                        // An HTTP GET is served once, then the handler leaves the loop.
                        if (line.contains("GET")) break;
                    } catch (Exception e) {
                        // Trap the exception
                        DebugLog.logException(e);
                        // The socket is closed here, so the next pass sees it closed and ends the
                        // handler.
                        removeClient(socket);
                    }
                }
                break;
            }
            // A client that closed its connection gets no more broadcasts
            removeClient(socket);
            closeQuietly(reader);
            closeQuietly(output);
        }
    }

    /**
     * Answers discovery on UDP port 4747: every datagram received gets the username sent back to
     * its sender's address and port.
     */
    private class DiscoveryThread extends Thread {
        private DatagramSocket socket;

        // Closing the socket ends a receive that is waiting, so the port is free again
        @Override
        public void interrupt() {
            super.interrupt();
            closeQuietly(socket);
        }

        @Override

        public void run() {
            try {
                socket = new DatagramSocket(4747);
                while (!Thread.currentThread().isInterrupted()) {
                    DatagramPacket packet = new DatagramPacket(new byte[1024], 0, 1024);
                    try {
                        socket.receive(packet);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    DebugLog.logDebug("Client joined!");
                    if (packet.getData() != null) {
                        DebugLog.logDebug(new String(packet.getData()).trim() + " " + packet.getAddress().getHostAddress() + ":" + packet.getPort());
                    }
                    String username = AppPreferences.getUsername(getApplicationContext());
                    // The same datagram is sent three times, so the reply still arrives if one
                    // copy is lost.
                    DatagramPacket packetToSend = new DatagramPacket(username.getBytes(), 0, username.getBytes().length, packet.getAddress(), packet.getPort());
                    try {
                        socket.send(packetToSend);
                        socket.send(packetToSend);
                        socket.send(packetToSend);
                        DebugLog.logDebug("Send successful");
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
                socket.close();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Adds a client to the clients list
     *
     * @param clientSocket The client to add
     */
    private synchronized void addClient(Socket clientSocket) {
        // The key must match the one ClientHandler builds from its socket, or DETAILS cannot find
        // the entry.
        clients.put(clientSocket.getInetAddress().getHostAddress() + ":" + clientSocket.getPort(), new ClientConnection(clientSocket));
    }

    /**
     * Removes a client from the clients list
     *
     * @param socket The client's {@link Socket} to remove
     */
    private synchronized void removeClient(Socket socket) {
        // The socket is closed even when it was never registered.
        if (socket != null) {
            if (socket.getInetAddress() != null) {
                clients.remove(socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
            }
        }
        closeQuietly(socket);
    }

    /**
     * Forwards the message the user sends to the server
     *
     * @param string The string to send
     */
    private void forwardToServer(String string) {
        // Does nothing when no host session exists.
        if (connectThread != null) {
            DebugLog.logDebug("Client Said --> " + string);
            connectThread.sendLine(string);
        }
    }

    private void sendToServer(String string) {
        // No null check: used by the handshake, which runs only while a connection thread exists.
        connectThread.sendLine(string);
    }

    private void sendStringToActivity(int what, String data) {
        sendBundle(what, createBundle("data", data));
    }

    /**
     * Looked up by "host:port" key; an unknown key or a failed write is swallowed on the worker
     * thread.
     */
    private void sendToClient(String clientKey, final String line) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClientConnection connection = clients.get(clientKey);
                    PrintWriter writer = connection.getWriter();
                    writer.println(line);
                    writer.flush();
                } catch (Exception e) {
                    // Client failed to respond, this doesn't matter, so bury it here
                }
            }
        }).start();
    }

    /**
     * Sends the data of the {@link Message} either to all clients or to the client named in it
     *
     * @param msg The message to dispatch
     */
    private void relayMessage(Message msg) {
        // The four control strings go to every client; anything else goes only to the client whose
        // key is under "what".
        String data = msg.getData().getString("data");
        if (data.equals("musicplayer.audioplayer.changeplaystate") || data.equals("musicplayer.audioplayer.nextsong") || data.equals("musicplayer.audioplayer.seeknow") || data.equals("musicplayer.audioplayer.stop")) {
            // Play state changing messages go to all clients
            broadcastToClients(data);
        } else {
            // Send the message to a single client
            sendToClient(msg.getData().getString("what"), data);
        }
    }

    /**
     * A shortcut method that sends a {@link Message} to the consumer
     *
     * @param what   The identifier that the activity will use to identify the message
     * @param bundle The {@link Bundle} to send to the activity
     */
    private void sendBundle(int what, Bundle bundle) {
        // The bundle may be null for replies that carry only a what-code.
        Message message = Message.obtain();
        message.what = what;
        message.setData(bundle);
        try {
            clientMessenger.send(message);
        } catch (RemoteException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Always what 14: the line under "data", plus an optional "extra" that is a String, a Song or
     * a Boolean; other types are left out.
     */
    private void notifyActivity(String line, Object object) {
        Message message = Message.obtain();
        message.what = 14;
        Bundle bundle = new Bundle();
        bundle.putString("data", line);
        if (object instanceof String) {
            bundle.putString("extra", (String) object);
        } else if (object instanceof Song) {
            bundle.putSerializable("extra", (Song) object);
        } else if (object instanceof Boolean) {
            bundle.putBoolean("extra", (Boolean) object);
        }
        message.setData(bundle);
        try {
            clientMessenger.send(message);
        } catch (RemoteException e) {
            DebugLog.logException(e);
        }
    }

    private void broadcastToClients(final String line) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread; the concurrent map's iterator tolerates clients joining or
                // leaving meanwhile, and one failed write does not stop the rest.
                if (clients != null) {
                    for (ClientConnection connection : clients.values()) {
                        try {
                            PrintWriter writer = connection.getWriter();
                            writer.println(line);
                            writer.flush();
                        } catch (Exception e) {
                            // Ignored
                        }
                    }
                }
            }
        }).start();
    }

    private void sendClientList() {
        Bundle bundle = new Bundle();
        // Sized for every client but filled only with named ones, so with three clients and one
        // unnamed the array holds two "name\thost\tport" entries and a trailing null.
        String[] array = new String[clients.values().size()];
        int i = 0;
        for (ClientConnection connection : clients.values()) {
            if (connection.getName() != null && !connection.getName().equalsIgnoreCase("null")) {
                array[i] = connection.getName() + "\t" + connection.getHost() + "\t" + connection.getPort();
                i++;
            }
        }
        bundle.putSerializable("data", array);
        sendBundle(11, bundle);
    }

    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @SuppressLint("NewApi")
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Ducking silences the track instead of lowering it; both branches act only while
            // playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (player != null && playing) {
                    player.setVolume(0);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (player != null && playing) {
                    player.setVolume(1);
                }
            }
        }
    }

    /**
     * Connection and the handshake run on ConnectThread; the reply path back to the activity is
     * notifyActivity.
     */
    private void startWithHost(String host) {
        // Start transmitting or receive data
        serverAddress = host;
        connectToServer();
    }

    /**
     * Starts the listener, discovery and hub notification once; later calls do nothing while
     * serverThread exists.
     */
    private void startServer() {
        if (serverThread == null) {
            serverThread = new ServerThread();
            serverThread.start();
            discoveryThread = new DiscoveryThread();
            discoveryThread.start();
            showNotification("Music Hub ID: " + HubId.getHubId(this), getApplicationContext());
        }
    }

    public void startPlaybackWithFocus() {
        // Focus is requested only when audioManager is first created; later songs skip the request
        // and count as granted.
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            result = audioManager.requestAudioFocus(new AudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // On grant: starts audio, listens for call state and tells the activity (what 7).
            player.resume();
            TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            sendBundle(7, null);
        } else {
            // Called on the playback thread, so the toast is shown from the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_audio_focus), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A ringing call pauses a playing player; returning to idle resumes a player that is not
     * playing; an off-hook state changes nothing. Each change is reported to the activity as what
     * 4.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Pause the player when incoming call is received
                if (MusicPlayerService.this.player != null && playing) {
                    MusicPlayerService.this.player.pause();
                    playing = false;
                    sendBundle(4, null);
                }
            } else {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Resume the player after the call
                    if (MusicPlayerService.this.player != null && (!playing)) {
                        MusicPlayerService.this.player.resume();
                        playing = true;
                        sendBundle(4, null);
                    }
                }
            }
        }
    }

    /**
     * Two lowercase hex digits per byte: -1 masks to 255 and gives "ff", 5 gives "5", padded to
     * "05".
     */
    public String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte aByte : bytes) {
            String h = Integer.toHexString(aByte & 255);
            while (h.length() < 2) h = "0" + h;
            builder.append(h);
        }
        return builder.toString();
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Drops foreground status when the app's task is swiped away; the service itself keeps
        // running.
        stopForeground(true);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stays alive after unbinding only while clients are connected.
        if (clients.size() == 0) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (serverThread != null) {
            // Clients are told to stop before the server socket is closed.
            broadcastToClients("musicplayer.audioplayer.stop");
        }
        stopPlayer();
        stopServer();
        closeClientSocket();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    public void showNotification(String title, Context context) {

        // The manager is fetched once and reused.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        androidx.core.app.NotificationCompat.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On Android O and later notifications need a channel, created once with high
            // importance.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId, channelName, NotificationManager.IMPORTANCE_HIGH
                );
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new androidx.core.app.NotificationCompat.Builder(context, channelId);
            Intent resultIntent = new Intent(context, MainHubActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
            builder.setContentTitle(title);
            builder.setSmallIcon(android.R.drawable.ic_popup_reminder);
            builder.setAutoCancel(false);
            builder.setContentIntent(contentIntent);
            builder.setTicker(title);
        } else {
            builder = new androidx.core.app.NotificationCompat.Builder(context, channelId);
            Intent resultIntent = new Intent(context, MainHubActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
            builder.setContentTitle(title);
            builder.setSmallIcon(android.R.drawable.ic_popup_reminder);
            builder.setAutoCancel(false);
            builder.setContentIntent(contentIntent);
            builder.setTicker(title);
            // Before O there are no channels, so the high priority is set on the notification
            // itself.
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        Notification notification = builder.build();
        // Id 47 is shared with startForeground, so the foreground notification replaces this one
        // rather than adding a second.
        notificationManager.notify(47, notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForeground(47, notification);
            } catch (Exception e) {
                //Ignore exception
            }

        }

    }
}
