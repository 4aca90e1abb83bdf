package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.TestMedia;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.MusicServiceClient;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part: Wi-Fi on 127.0.0.2, the service binding, a pass-through decoder, a speaker
 * (hold blocks it mid-song) and peers on loopback.
 */
class HubRig implements ShadowAudioTrack.OnAudioDataWrittenListener {
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create();
    /**
     * Every byte played, as one char per byte through ISO-8859-1. StringBuffer is synchronized,
     * since audio threads append while the test reads.
     */
    final StringBuffer heard = new StringBuffer();
    /**
     * Starts with no permits. While hold is set, each audio write waits for one, so a test can
     * release playback one buffer at a time.
     */
    final Semaphore speaker = new Semaphore(0);
    volatile boolean hold;
    final List<AutoCloseable> peers = new ArrayList<>();
    /** What Alice's hub answers a scan with, one reply each. */
    String[] replies = {"Alice"};

    HubRig(boolean wifi, String username) throws Exception {
        // These static instance fields would otherwise carry a client and a queue over from an
        // earlier test in the same process; nulling them forces fresh ones, and syncOffset is
        // reset for the same reason.
        for (Class<?> singleton : new Class<?>[]{MusicServiceClient.class, PlayQueue.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        MusicServiceClient.syncOffset = 0;
        TestMedia.install();
        setWifi(wifi);
        if (username != null) {
            // package + "_preferences" is the file behind the default shared preferences, so the
            // app sees this username as its setting.
            app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("username", username).commit();
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent bind = new Intent(app, MusicPlayerService.class);
        // Binding with this intent then yields this controller's binder, so app code and the test
        // share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MusicPlayerService.class),
                service.get().onBind(bind));
        // Both buffers are 1024 bytes, and input is copied to output unchanged, so AudioTrack
        // receives the file's own bytes.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        ShadowAudioTrack.addAudioDataListener(this);
    }

    void setWifi(boolean on) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /** A 4 KB song file of one letter (bytes 10 and 19 are '<' and '>'), in the media store. */
    String song(File dir, String title, char fill) throws Exception {
        // E.g. fill 'a' makes bytes 10 through 19 read "<aaaaaaaa>" and every other byte 'a'. The
        // song is listed as 60000 ms long and its bytes are also given to the extractor.
        byte[] data = new byte[4096];
        Arrays.fill(data, (byte) fill);
        data[10] = '<';
        data[19] = '>';
        String path = Files.write(new File(dir, title + ".mp3").toPath(), data).toString();
        TestMedia.addSong(title, "Artist " + fill, "Album " + fill, path, 60000);
        track(path, data);
        return path;
    }

    static void track(String source, byte[] data) {
        // One 44.1 kHz stereo audio/mpeg track per source; static, so a test can register sources
        // that aren't files.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), data);
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
        heard.append(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
        try {
            // With hold set, the writing thread blocks for a permit for at most 10 s each time;
            // after a timeout the write simply goes on.
            if (hold) {
                speaker.tryAcquire(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        }
    }

    boolean heardByte(char fill) {
        return heard.indexOf(String.valueOf(fill)) >= 0;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Up to 300 rounds of 20 ms looper time plus a 20 ms sleep, about 6 s of real time, with
        // the condition checked after each advance. An interrupt ends the wait and fails like a
        // timeout.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static class Peer implements AutoCloseable {
        final Socket socket;
        /**
         * Volatile because a serve thread swaps in the newest connection's writer while the test
         * thread sends.
         */
        volatile PrintWriter writer;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        /**
         * A null socket marks the hub's own Peer, which gets a writer only once some connection
         * sends DETAILS.
         */
        Peer(Socket socket) throws Exception {
            this.socket = socket;
            if (socket != null) {
                writer = new PrintWriter(socket.getOutputStream(), true);
            }
        }

        void send(String line) {
            writer.println(line);
        }

        String await(String prefix) throws Exception {
            // About 5 s: 250 rounds of 20 ms looper time and a 20 ms poll. Lines without the
            // prefix are thrown away and cannot be awaited later.
            for (int i = 0; i < 250; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                String line = lines.poll(20, TimeUnit.MILLISECONDS);
                if (line != null && line.startsWith(prefix)) {
                    return line;
                }
            }
            throw new AssertionError("peer never heard " + prefix);
        }

        @Override
        public void close() throws Exception {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /** A client of this device's hub, on TCP 8080. */
    Peer client(String name) throws Exception {
        Peer peer = new Peer(new Socket("127.0.0.1", 8080));
        peers.add(peer);
        // The reader ends when the socket closes; the exception that close causes is ignored.
        new Thread(() -> {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(peer.socket.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    peer.lines.add(line);
                }
            } catch (Exception closed) {
            }
        }).start();
        peer.send("DETAILS\t" + name);
        return peer;
    }

    /** Status, content type and body of a GET. */
    static String get(String path, String range) throws Exception {
        // range is the part after "bytes=", e.g. "10-19" asks for ten bytes.
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:8080/" + path).openConnection();
        if (range != null) {
            get.setRequestProperty("Range", "bytes=" + range);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = get.getInputStream().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        // The body is decoded one char per byte so it can be compared with song data.
        return get.getResponseCode() + " " + get.getContentType().trim() + " " + body.toString("ISO-8859-1");
    }

    /** Alice's hub on 127.0.0.1: UDP 4747, the line protocol and HTTP (a red PNG, the song) on 8080. */
    Peer hub(byte[] song) throws Exception {
        // UDP listens on every local address and TCP only on 127.0.0.1. The 200 ms timeouts wake
        // both loops often enough to notice when close shuts the socket.
        DatagramSocket udp = new DatagramSocket(4747);
        udp.setSoTimeout(200);
        ServerSocket server = new ServerSocket(8080, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(200);
        // Closing the hub's Peer shuts both listeners, which ends their loops.
        Peer hub = new Peer(null) {
            @Override
            public void close() throws Exception {
                udp.close();
                server.close();
            }
        };
        peers.add(hub);
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFCC0000);
        ByteArrayOutputStream art = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, art);
        new Thread(() -> {
            while (!udp.isClosed()) {
                try {
                    // Longer probes are cut to 64 bytes. Each probe gets one datagram per entry of
                    // replies, sent back to its source address and port.
                    DatagramPacket probe = new DatagramPacket(new byte[64], 64);
                    udp.receive(probe);
                    for (String reply : replies) {
                        udp.send(new DatagramPacket(reply.getBytes(), reply.length(), probe.getAddress(), probe.getPort()));
                    }
                } catch (Exception timeoutOrClosed) {
                }
            }
        }).start();
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    // One thread per connection, so a long-lived line connection doesn't hold up
                    // HTTP fetches.
                    new Thread(() -> serve(hub, socket, art.toByteArray(), song)).start();
                } catch (Exception timeoutOrClosed) {
                }
            }
        }).start();
        return hub;
    }

    private static void serve(Peer hub, Socket socket, byte[] art, byte[] song) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            PrintWriter writer = new PrintWriter(out, true);
            for (String line; (line = reader.readLine()) != null; ) {
                // Every line is recorded for await, including an HTTP request line but not the
                // headers after it.
                hub.lines.add(line);
                if (line.startsWith("GET")) {
                    for (String header = line; header.length() > 0; header = reader.readLine()) {
                    }
                    // A request line containing albumart gets the PNG and any other GET gets the
                    // song bytes. The reply carries only a status and Content-Length, then the
                    // connection closes.
                    byte[] body = line.contains("albumart") ? art : song;
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
                    out.write(body);
                    socket.close();
                } else if (line.startsWith("DETAILS")) {
                    // The newest connection to send DETAILS takes over the hub's writer, so
                    // hub.send reaches that client.
                    hub.writer = writer;
                    writer.println("Welcome");
                } else if (line.equals("musicplayer.audioplayer.getsong")) {
                    // Fixed one-line replies to three commands; any other line gets no answer.
                    writer.println("Host Song\tAlice\t60000\t35\tHost Album");
                } else if (line.equals("musicplayer.audioplayer.albumart")) {
                    writer.println("0123456789abcdef0123456789abcdef");
                } else if (line.equals("musicplayer.audioplayer.requestsync")) {
                    writer.println("musicplayer.audioplayer.requestsync\t1000");
                }
            }
        } catch (Exception closed) {
        }
    }

    void close() throws Exception {
        // Clearing hold and releasing 100 permits wakes any audio write still waiting.
        hold = false;
        speaker.release(100);
        // The listener is registered statically, so if it stayed, later tests' audio would reach
        // this rig.
        ShadowAudioTrack.removeAudioDataListener(this);
        for (AutoCloseable peer : peers) {
            peer.close();
        }
        service.destroy();
    }
}
