package android.support.v4.media.session;

import android.os.Build;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.net.Tls12SocketFactory;
import okhttp3.OkHttpClient;

/**
 * The app's TLS helper, applied to each HTTP client builder: on API 25 and below, as in
 * MainActivity.onCreate, the client's sockets use TLSv1.2 only.
 */
public abstract class Tls12Compat {

  /**
   * On API 25 (N_MR1) and below, the builder gets a TLSv1.2 context over the platform's default
   * trust store. On newer releases the builder is left unchanged.
   */
  public static void apply(OkHttpClient.Builder builder) {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
      try {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // The first trust manager of the default factory is used both by the context and by
        // OkHttp.
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
      } catch (Exception e) {
        // The socket factory is set last, so any failure leaves the builder with its default TLS
        // settings.
        e.printStackTrace();
      }
    }
  }
}
