package net.quarerio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import org.json.JSONObject;

/** Tests' second user: speaks the app's "DS" protocol (TLS, one JSON object a line) to the voice server. */
public final class VoiceClient implements AutoCloseable {
  private final SSLSocket socket;
  private final PrintWriter out;
  /**
   * The reader thread fills this and await() drains it.
   */
  private final BlockingQueue<JSONObject> in = new LinkedBlockingQueue<>();
  public int id;

  public VoiceClient(int port, String token, String name, int channel) throws Exception {
    socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("voice.radio.example", port);
    out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    // Ends when readLine returns null or throws, which is what close() brings about.
    Thread t = new Thread(() -> {
      try {
        for (String line; (line = reader.readLine()) != null; ) {
          in.add(new JSONObject(line));
        }
      } catch (Exception e) {
        // closed
      }
    });
    // A daemon, so a client left open never keeps the JVM running.
    t.setDaemon(true);
    t.start();
    // The handshake is ordered: the client number first, then the login only after a message with
    // "lg" arrives.
    send(new JSONObject().put("client", 239));
    await(j -> j.has("lg"));
    send(new JSONObject().put("version", 239).put("sub", 0).put("name", name).put("channel", channel).put("info", "")
        .put("edata", token).put("lp", 1).put("lc", 1).put("lg", "").put("lgv", ""));
    // Blocks until the server accepts the login, or fails after await's 20 s; id is the server's
    // number for this user.
    id = await(j -> "ok".equals(j.optString("auth"))).getInt("id");
  }

  public void send(JSONObject j) {
    out.println(j.toString());
  }

  /** The next message that matches, skipping the others. */
  public JSONObject await(Predicate<JSONObject> match) throws InterruptedException {
    // Messages that don't match are dropped, not kept, so a later await never sees them. The queue
    // is polled every 100 ms for 20 s at most.
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      JSONObject j = in.poll(100, TimeUnit.MILLISECONDS);
      if (j != null && match.test(j)) {
        return j;
      }
    }
    throw new AssertionError("no matching message from the voice server");
  }

  @Override
  public void close() throws Exception {
    // Closing the socket makes readLine throw, which ends the reader thread.
    socket.close();
  }
}
