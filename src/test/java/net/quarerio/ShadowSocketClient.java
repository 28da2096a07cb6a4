package net.quarerio;

import net.quarerio.socket.SocketClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: the app's tamper checks answer true, so that tests begin behind them.
 * Use with {@code @Config(shadows = ShadowSocketClient.class, instrumentedPackages = "net.quarerio.socket")}.
 */
@Implements(SocketClient.class)
public class ShadowSocketClient {
  @Implementation
  protected boolean validPackage() {
    // Always passes, whatever package the test runs under.
    return true;
  }

  @Implementation
  protected boolean validSignature() {
    // Always passes, whatever signature the test package has.
    return true;
  }
}
