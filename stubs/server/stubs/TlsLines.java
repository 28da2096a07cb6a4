package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the app's voice server, "DS" transport: TLS, one JSON object a line (UTF-8, "\n"),
 * as net.quarerio.socket.SocketConnect and SocketReader speak it; the protocol is Voice's. The same
 * TLS listener also fronts the "TS" WebSocket server (Wss) with another handler.
 */
final class TlsLines {
  final SSLServerSocket server;
  final Set<Socket> open = ConcurrentHashMap.newKeySet();

  TlsLines(SSLContext tls, InetAddress bind, int port, Consumer<Socket> handler) throws IOException {
    server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 50, bind);
    thread(() -> {
      while (!server.isClosed()) {
        try {
          Socket s = server.accept();
          open.add(s);
          thread(() -> {
            handler.accept(s);
            close(s);
            open.remove(s);
          });
        } catch (IOException e) {
          // closed
        }
      }
    });
  }

  static void thread(Runnable r) {
    Thread t = new Thread(r, "stub-tls");
    t.setDaemon(true);
    t.start();
  }

  static void close(Socket s) {
    try {
      s.close();
    } catch (IOException e) {
      // already closed
    }
  }

  int port() { return server.getLocalPort(); }

  /** Serves one DS client: each line read goes to the voice server, each answer is written as a line. */
  static void lines(Socket s, Voice voice) {
    Voice.Link link = new Voice.Link() {
      public void send(String json) {
        try {
          OutputStream out = s.getOutputStream();
          synchronized (out) {
            out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
          }
        } catch (IOException e) {
          close();
        }
      }

      public void close() { TlsLines.close(s); }
    };
    voice.opened(link);
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
      for (String line; (line = in.readLine()) != null; ) voice.message(link, line);
    } catch (IOException e) {
      // the client went away
    }
    voice.closed(link);
  }

  void close() throws IOException {
    server.close();
    for (Socket s : open) s.close();
  }
}
