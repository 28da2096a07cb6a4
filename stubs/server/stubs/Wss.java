package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the app's voice server, "TS" transport: WebSocket at "/", one JSON object a text
 * frame, as the client's OkHttp WebSocket (SocketConnect, SocketReader.socketTL) speaks it; the
 * protocol is Voice's. TLS is ended by a TlsLines listener that hands each connection to this
 * server on a loopback port (the library's own TLS channel can hold back a client's frames).
 */
final class Wss extends WebSocketServer {
  final Voice voice;
  final CountDownLatch started = new CountDownLatch(1);

  Wss(Voice voice) throws Exception {
    super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    this.voice = voice;
    setReuseAddr(true);
    setDaemon(true);
    start();
    if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("TS did not start");
  }

  /** Relays one TLS connection to this server, both ways, until either side ends. */
  void relay(Socket tls) {
    try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), getPort())) {
      TlsLines.thread(() -> pump(plain, tls));
      pump(tls, plain);
    } catch (IOException e) {
      // could not reach the server
    }
  }

  static void pump(Socket from, Socket to) {
    byte[] b = new byte[8192];
    try {
      InputStream in = from.getInputStream();
      OutputStream out = to.getOutputStream();
      for (int n; (n = in.read(b)) > 0; ) {
        out.write(b, 0, n);
        out.flush();
      }
    } catch (IOException e) {
      // one side closed
    }
    TlsLines.close(from);
    TlsLines.close(to);
  }

  @Override
  public void onStart() { started.countDown(); }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    Voice.Link link = new Voice.Link() {
      public void send(String json) {
        try {
          conn.send(json);
        } catch (RuntimeException e) {
          // closed meanwhile
        }
      }

      public void close() { conn.close(1000); }
    };
    conn.setAttachment(link);
    voice.opened(link);
  }

  @Override
  public void onMessage(WebSocket conn, String message) { voice.message(conn.getAttachment(), message); }

  @Override
  public void onMessage(WebSocket conn, ByteBuffer message) { }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    if (conn.getAttachment() != null) voice.closed(conn.getAttachment());
  }

  @Override
  public void onError(WebSocket conn, Exception ex) { }
}
