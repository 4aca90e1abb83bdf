package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
 * The device's part for the hub tests: Wi-Fi on 127.0.0.2, the system binding MusicPlayerService,
 * an audio decoder and a speaker (the AudioTrack listener), and peers on loopback.
 */
class HubRig implements ShadowAudioTrack.OnAudioDataWrittenListener {
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create();
    final List<Byte> heard = new ArrayList<>();
    final Semaphore speaker = new Semaphore(0);
    volatile boolean hold;
    final List<AutoCloseable> peers = new ArrayList<>();

    HubRig(boolean wifi, String username) throws Exception {
        reset(MusicServiceClient.class);
        reset(PlayQueue.class);
        MusicServiceClient.lastSyncTime = 0;
        TestMedia.install();
        setWifi(wifi);
        if (username != null) {
            app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("username", username).commit();
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
                service.get().onBind(new Intent(app, MusicPlayerService.class)));
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        ShadowAudioTrack.addAudioDataListener(this);
    }

    private static void reset(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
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

    /** A song file of 4 KB filled with one byte, in the media store, decodable by the extractor. */
    String song(File dir, String title, char fill) throws Exception {
        File file = new File(dir, title + ".mp3");
        byte[] data = new byte[4096];
        Arrays.fill(data, (byte) fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        TestMedia.addSong(title, "Artist " + fill, "Album " + fill, file.getAbsolutePath(), 60000);
        track(file.getAbsolutePath(), data);
        return file.getAbsolutePath();
    }

    static void track(String source, byte[] data) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), format, data);
    }

    @Override
    public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format) {
        synchronized (heard) {
            for (byte b : data) {
                heard.add(b);
            }
        }
        try {
            if (hold) {
                speaker.tryAcquire(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ignored) {
            // the player was stopped
        }
    }

    boolean heardByte(char fill) {
        synchronized (heard) {
            return heard.contains((byte) fill);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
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

    static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A line-protocol peer on one socket: every line it hears lands in lines. */
    static class Peer implements AutoCloseable {
        final Socket socket;
        volatile PrintWriter writer;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Peer(Socket socket) throws Exception {
            this.socket = socket;
            if (socket != null) {
                writer = new PrintWriter(socket.getOutputStream(), true);
            }
        }

        void send(String line) {
            writer.println(line);
        }

        String next() throws Exception {
            String line = lines.poll(10, TimeUnit.SECONDS);
            if (line == null) {
                throw new AssertionError("peer heard nothing");
            }
            return line;
        }

        String await(String prefix) throws Exception {
            for (int i = 0; i < 20; i++) {
                String line = next();
                if (line.startsWith(prefix)) {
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
        new Thread(() -> {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(peer.socket.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    peer.lines.add(line);
                }
            } catch (Exception ignored) {
                // closed
            }
        }).start();
        peer.send("DETAILS\t" + name);
        return peer;
    }

    /** An HTTP GET of this device's hub; returns status line, headers and body as text. */
    static String get(String path, String range) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 8080)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(("GET /" + path + " HTTP/1.1\r\n" + (range == null ? "" : "Range: bytes=" + range + "\r\n") + "\r\n").getBytes("ISO-8859-1"));
            out.flush();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = socket.getInputStream().read(buffer)) > 0; ) {
                all.write(buffer, 0, n);
                if (all.toString("ISO-8859-1").matches("(?s).*Content-Length: (\\d+).*")) {
                    String text = all.toString("ISO-8859-1");
                    int length = Integer.parseInt(text.replaceAll("(?s).*Content-Length: (\\d+).*", "$1"));
                    int body = text.indexOf("\r\n\r\n");
                    if (body >= 0 && all.size() - body - 4 >= length) {
                        break;
                    }
                }
            }
            return all.toString("ISO-8859-1");
        }
    }

    /**
     * A hub on 127.0.0.1 named Alice: answers the UDP probe on 4747, the line protocol and HTTP on
     * 8080 (art: a red PNG, song: the bytes given). What clients say lands in hub.lines.
     */
    Peer hub(byte[] song) throws Exception {
        DatagramSocket udp = new DatagramSocket(4747);
        udp.setSoTimeout(200);
        ServerSocket server = new ServerSocket(8080, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(200);
        Peer hub = new Peer(null) {
            @Override
            public void close() throws Exception {
                udp.close();
                server.close();
                super.close();
            }
        };
        peers.add(hub);
        byte[] art = png(0xCC0000);
        new Thread(() -> {
            while (!udp.isClosed()) {
                try {
                    DatagramPacket probe = new DatagramPacket(new byte[64], 64);
                    udp.receive(probe);
                    udp.send(new DatagramPacket("Alice".getBytes(), 5, probe.getAddress(), probe.getPort()));
                } catch (Exception ignored) {
                    // timeout or closed
                }
            }
        }).start();
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(hub, socket, art, song)).start();
                } catch (Exception ignored) {
                    // timeout or closed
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
                hub.lines.add(line);
                if (line.startsWith("GET")) {
                    while (reader.readLine().length() > 0) {
                        // headers
                    }
                    byte[] body = line.contains("albumart") ? art : song;
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
                    out.write(body);
                    out.flush();
                    socket.close();
                    return;
                }
                if (line.startsWith("DETAILS")) {
                    hub.writer = writer;
                    writer.println("Welcome");
                } else if (line.equals("musicplayer.audioplayer.getsong")) {
                    writer.println("Host Song\tAlice\t60000\t35\tHost Album");
                } else if (line.equals("musicplayer.audioplayer.albumart")) {
                    writer.println("0123456789abcdef0123456789abcdef");
                } else if (line.equals("musicplayer.audioplayer.requestsync")) {
                    writer.println("musicplayer.audioplayer.requestsync\t1000");
                }
            }
        } catch (Exception ignored) {
            // closed
        }
    }

    void close() throws Exception {
        hold = false;
        speaker.release(100);
        ShadowAudioTrack.removeAudioDataListener(this);
        for (AutoCloseable peer : peers) {
            peer.close();
        }
        service.destroy();
    }
}
