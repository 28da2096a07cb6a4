package net.quarerio.service;

import static org.robolectric.Shadows.shadowOf;

import net.quarerio.AppHarness;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Job 29: status lines becoming the notification text, and "exit", are shown with the app in
 * ServerMessagesTest; here the service without the app's local socket.
 */
@Config(shadows = {ShadowLocalSockets.Server.class, ShadowLocalSockets.Socket.class})
public class NotifyServiceTest extends AppHarness {
  @Test
  public void withoutTheAppsLocalSocketTheServiceStops() throws Exception {
    // No name is bound, so the service's connect is refused.
    ShadowLocalSockets.reset();
    NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
    waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void aStoppedServiceLeavesTheLocalSocketAndTheServerClosesItsEnd() throws Exception {
    ShadowLocalSockets.reset();
    SocketServerLocal server = new SocketServerLocal();
    server.start();
    ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class).create();
    waitFor("the service to connect", () -> server.connected);
    service.destroy();
    // Destroy closes the service's socket; the server's thread ends once its read sees the close.
    waitFor("the service's socket thread to end", () -> !server.isAlive() && !service.get().socketLocal.isAlive());
  }
}
