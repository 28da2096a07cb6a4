package net.quarerio.service;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Tests only: the host's local (Unix domain) stream sockets, which Robolectric does not have, as
 * in-process pipes under the same names, so MainActivity's SocketServerLocal and NotifyService's
 * SocketLocal talk as on a device.
 */
public final class ShadowLocalSockets {
  /**
   * Each bound name maps to the accept queue of the server holding it.
   */
  static final Map<String, BlockingQueue<Object>> BOUND = new ConcurrentHashMap<>();
  /**
   * Queued by close to wake a blocked accept.
   */
  static final Object CLOSED = new Object();

  /** Unbinds every name: each test's app starts on a host with none bound. */
  public static void reset() {
    BOUND.clear();
  }

  @Implements(LocalServerSocket.class)
  public static class Server {
    String name;
    final BlockingQueue<Object> pending = new LinkedBlockingQueue<>();

    @Implementation
    protected void __constructor__(String name) throws IOException {
      // putIfAbsent makes a second bind of a name fail, as it does on a device.
      if (BOUND.putIfAbsent(name, pending) != null) {
        throw new IOException("Address already in use");
      }
      this.name = name;
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
      try {
        // Blocks until a client connects or close queues CLOSED.
        Object s = pending.take();
        if (s == CLOSED) {
          throw new IOException("closed");
        }
        return (LocalSocket) s;
      } catch (InterruptedException e) {
        // The interrupt surfaces as an IOException, which socket code already handles.
        throw new InterruptedIOException();
      }
    }

    @Implementation
    protected void close() {
      // Unbinds only if this server still owns the name, so a later server's binding is kept.
      BOUND.remove(name, pending);
      pending.add(CLOSED);
    }
  }

  @Implements(LocalSocket.class)
  public static class Socket {
    InputStream in;
    OutputStream out;

    @Implementation
    protected void __constructor__() {}

    @Implementation
    protected void connect(LocalSocketAddress address) throws IOException {
      BlockingQueue<Object> server = BOUND.get(address.getName());
      if (server == null) {
        throw new IOException("Connection refused");
      }
      // One pipe per direction; each end reads what the other writes.
      Pipe up = Pipe.open();
      Pipe down = Pipe.open();
      // The server-side end, handed out by accept.
      LocalSocket peer = new LocalSocket();
      Socket p = Shadow.extract(peer);
      in = Channels.newInputStream(down.source());
      out = Channels.newOutputStream(up.sink());
      p.in = Channels.newInputStream(up.source());
      p.out = Channels.newOutputStream(down.sink());
      server.add(peer);
    }

    @Implementation
    protected InputStream getInputStream() {
      return in;
    }

    @Implementation
    protected OutputStream getOutputStream() {
      return out;
    }

    /**
     * Ignored: reads block with no timeout.
     */
    @Implementation
    protected void setSoTimeout(int n) {}

    @Implementation
    protected void close() throws IOException {
      // out is null on a socket that never connected; closing the sink ends the peer's reads with
      // end of stream.
      if (out != null) {
        out.close();
        in.close();
      }
    }
  }
}
