// Stand-in for the analysis server's data flow: a WebSocket on loopback that sends each subscriber its features as GeoJSON.
package com.torrerio.host.analyst;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataFlowServer {
    private static final String PATH = "/services/dataflow/dataflow/subscribe";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final List<Feature> flow;
    private final List<Socket> subscribers = new CopyOnWriteArrayList<>();

    public DataFlowServer(Feature... flow) throws IOException {
        this.flow = Arrays.asList(flow);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    subscribe(server.accept());
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "data-flow-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** The server's address, to which the caller adds the subscription path (any root before "/services/"). */
    public String address() {
        return "ws://127.0.0.1:" + server.getLocalPort();
    }

    /** Handshake (RFC 6455), then the flow's features as text frames; the socket stays open until stop. */
    private void subscribe(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = in.readLine(), key = null;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                key = line.substring(18).trim();
            }
        }
        OutputStream out = socket.getOutputStream();
        // The handshake check looks only at the request line and the Sec-WebSocket-Key header; it
        // never checks Upgrade, Connection or Sec-WebSocket-Version, which RFC 6455 has a server
        // verify before it accepts.
        if (request == null || !request.startsWith("GET /") || !request.split(" ")[1].endsWith(PATH) || key == null) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            socket.close();
            return;
        }
        try {
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        subscribers.add(socket);
        for (Feature f : flow) {
            frame(out, 0x1, f.toGeoJson().toString().getBytes(StandardCharsets.UTF_8));
        }
        // Nothing is read from the client after the handshake, so its Ping and Close frames get no
        // Pong or Close frame back, which RFC 6455 requires of a server.
        out.flush();
    }

    /** One unmasked, final frame. */
    private static void frame(OutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >>> 8);
            out.write(payload.length);
        } else {
            out.write(127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) payload.length >>> shift));
            }
        }
        out.write(payload);
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : subscribers) {
            try {
                frame(s.getOutputStream(), 0x8, new byte[]{0x03, (byte) 0xE9}); // 1001 going away
            } catch (IOException ignored) {
                // the subscriber has gone already
            }
            s.close();
        }
    }
}
