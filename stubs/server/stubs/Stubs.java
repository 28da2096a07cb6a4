package stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-ins for the servers the app needs and that cannot be had here (not the real
 * services): the HTTPS backend (Backend) and the voice server in both transports (TlsLines "DS",
 * Wss "TS"), sharing one account store. TLS uses the self-signed stub.p12 that the build makes
 * (scripts/aapt.sh); the app's JVM points the HostConfig host names here with its hosts file and
 * trusts that certificate. Tests start them in-process with {@link #start(int, int, int)} (0 = a free port).
 *
 * <p>System properties: stubs.https (443), stubs.ds (7700), stubs.ts (7701), stubs.bind (127.0.0.1),
 * stubs.keystore (the trust store, else ${buildDir}/stubs/stub.p12), stubs.storepass (changeit),
 * stubs.data (stubs/data), stubs.voiceHost (voice.radio.example), stubs.heartbeat (30 s).
 */
public final class Stubs implements AutoCloseable {
  public final Backend backend;
  public final Voice voice;
  final TlsLines ds, ts;
  final Wss wss;
  /** While set, the DS listener drops each connection unanswered (a DS server that is down; TS stays up). */
  public volatile boolean dsDown;

  Stubs(int https, int dsPort, int tsPort) throws Exception {
    SSLContext tls = tls();
    InetAddress bind = InetAddress.getByName(System.getProperty("stubs.bind", "127.0.0.1"));
    Path data = Path.of(System.getProperty("stubs.data", "stubs/data"));
    Backend.Accounts accounts = new Backend.Accounts();
    voice = new Voice(data, accounts);
    ds = new TlsLines(tls, bind, dsPort, s -> {
      if (!dsDown) TlsLines.lines(s, voice);
    });
    wss = new Wss(voice);
    ts = new TlsLines(tls, bind, tsPort, wss::relay);
    backend = new Backend(data, accounts, tls, new InetSocketAddress(bind, https), ds::port, ts::port);
    voice.web = backend.base();
  }

  /** Starts the backend and both voice transports on these ports (0 = any free port). */
  public static Stubs start(int https, int dsPort, int tsPort) throws Exception { return new Stubs(https, dsPort, tsPort); }

  public int httpsPort() { return backend.port(); }

  public int dsPort() { return ds.port(); }

  public int tsPort() { return ts.port(); }

  /** The sign-in token ("edata") the backend gives an account at login. */
  public static String token(String mail) { return Backend.Accounts.token(mail.trim().toLowerCase()); }

  @Override
  public void close() throws Exception {
    backend.stop();
    voice.closeAll();
    ds.close();
    ts.close();
    wss.stop(1000);
  }

  static SSLContext tls() throws Exception {
    String file = System.getProperty("stubs.keystore", System.getProperty("javax.net.ssl.trustStore",
        System.getProperty("buildDir", "target") + "/stubs/stub.p12"));
    char[] pass = System.getProperty("stubs.storepass", "changeit").toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(file)) {
      ks.load(in, pass);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pass);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);
    return tls;
  }

  public static void main(String[] args) throws Exception {
    Stubs s = start(Integer.getInteger("stubs.https", 443), Integer.getInteger("stubs.ds", 7700), Integer.getInteger("stubs.ts", 7701));
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        s.close();
      } catch (Exception e) {
        // stopping anyway
      }
    }));
    System.out.println("stubs: backend https://query.radio.example:" + s.httpsPort() + "/ (and radio.example), voice "
        + s.backend.voiceHost + " DS " + s.dsPort() + ", TS " + s.tsPort());
    new CountDownLatch(1).await();
  }
}
