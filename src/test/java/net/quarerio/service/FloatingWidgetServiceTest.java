package net.quarerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.quarerio.AppHarness;
import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.audio.AudioRecorder;
import net.quarerio.socket.SocketState;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 30: the floating button over other apps talks while it is held and shows the talk's state. */
public class FloatingWidgetServiceTest extends AppHarness {
  static int icon(ImageView view) {
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  static void touch(View view, int action) {
    // A touch at (5, 5), inside the button.
    view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
  }

  /**
   * Like waitFor, but checks after every main-looper task: activities left by earlier test classes keep
   * reconnecting and post updateColor("disable") too, which could hide this test's icon change within one idle.
   */
  static void waitForEach(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      // One task at a time, so a short-lived icon state is seen; when idle, sleeps to let
      // background threads post.
      if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5); else shadowOf(Looper.getMainLooper()).runOneTask();
    }
  }

  @Test
  public void holdingTheFloatingButtonTalks() throws Exception {
    MainActivity main = launch(true).get();
    main.toggleButton.performClick();
    // The floating button talks only once the app is logged in and its talk button is enabled.
    waitFor("the app to log in", () -> main.socketClient.state == SocketState.CONNECTED && main.talkButton.isEnabled());
    Robolectric.buildService(FloatingWidgetService.class).create().get();
    WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
    // The widget is added to the window manager, not to an activity; it is found as the first
    // ImageView there.
    ImageView button = (ImageView) ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
        .filter(v -> v instanceof ImageView).findFirst().get();
    assertEquals(R.drawable.ic_float_ptt_standby, icon(button));

    touch(button, MotionEvent.ACTION_DOWN);
    // The DOWN broadcast goes out at once on touch, before the server grants the talk.
    assertEquals(List.of("TALK_BUTTON_DOWN"), broadcasts("TALK_BUTTON"));
    waitForEach("the server to grant the talk", () -> icon(button) == R.drawable.ic_float_ptt_recording
        && main.audioRecorder.state == AudioRecorder.State.RECORDING);

    touch(button, MotionEvent.ACTION_UP);
    assertEquals(List.of("TALK_BUTTON_DOWN", "TALK_BUTTON_UP"), broadcasts("TALK_BUTTON"));
    waitForEach("the talk to end", () -> icon(button) == R.drawable.ic_float_ptt_standby
        && main.audioRecorder.state == AudioRecorder.State.STOP_RECORDING);
  }
}
