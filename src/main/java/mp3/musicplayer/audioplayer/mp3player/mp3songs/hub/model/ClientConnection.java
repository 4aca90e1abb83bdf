/*
 * Wraps one socket, capturing its streams, a text writer over its output, and the remote host
 * address and port at construction. A display name can be attached later and appears in toString.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;

public class ClientConnection implements Serializable {
    private int port;

    private Socket socket;
    private String host;
    private InputStream inputStream;
    private OutputStream outputStream;
    private PrintWriter writer;
    private String name;

    public ClientConnection(Socket connectionSocket) {
        this.socket = connectionSocket;
        try {
            // The writer buffers text until flushed and shares the socket's output stream with
            // outputStream. Writer output must therefore be flushed before raw bytes are written
            // to outputStream.
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(connectionSocket.getOutputStream())));
            outputStream = connectionSocket.getOutputStream();
            inputStream = connectionSocket.getInputStream();
        } catch (Exception ignored) {}
        host = connectionSocket.getInetAddress().getHostAddress();
        port = connectionSocket.getPort();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getHost() {
        return host;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public int getPort() {
        return port;
    }

    public PrintWriter getWriter() {
        return writer;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return host.hashCode() + port;
    }

    @Override
    public String toString() {
        // An unset name prints as null on the first line.
        return (name + "\n" + host + ":" + port);
    }
}
