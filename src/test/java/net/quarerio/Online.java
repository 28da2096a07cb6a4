package net.quarerio;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import net.quarerio.data.People;
import net.quarerio.data.RunConfig;
import net.quarerio.socket.SocketReader;
import net.quarerio.socket.SocketState;
import com.squareup.picasso.PicassoProvider;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubs.Stubs;

/** Tests' app on the voice server: powered on, logged in as Budi, and off again after each test. */
public abstract class Online extends AppHarness {
  protected ActivityController<MainActivity> screen;
  protected MainActivity main;

  /**
   * Launches the logged-in app. Robolectric does not create the manifest's content providers as a
   * device does at start, so Picasso's provider, which gives Picasso its context, is set up here;
   * and its media player reads no sound files, so each gets half a second of playing time.
   */
  protected MainActivity start() {
    // This has to come before the launch, so that Picasso has its context when the screen first
    // loads a picture.
    Robolectric.setupContentProvider(PicassoProvider.class, "net.quarerio.com.squareup.picasso");
    // Each sound lasts 500 ms and is prepared with no delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    screen = launch(true);
    return main = screen.get();
  }

  /** The app, powered on and logged in to the voice server on its saved channel (100 at first). */
  protected MainActivity online() throws InterruptedException {
    start();
    return powerOn();
  }

  /** Powers the launched app on and waits for its login. */
  protected MainActivity powerOn() throws InterruptedException {
    main.toggleButton.performClick();
    // The login counts as done once the state is connected, both channel ranges have come and the
    // participant list is not empty.
    waitFor("the app to log in", () -> main.socketClient.state == SocketState.CONNECTED
        && main.channelRanges.size() == 2 && !main.socketClient.peoples.list.isEmpty());
    return main;
  }

  /** Sari, the second user, on channel n; on the app's channel, the app shows her row first. */
  protected VoiceClient sari(int n) throws Exception {
    VoiceClient sari = new VoiceClient(stubs.dsPort(), Stubs.token("sari@radio.example"), "Sari", n);
    // On another channel the app shows no row for her, so the row is awaited only when n is the
    // app's channel.
    waitFor("Sari's row", () -> n != main.currentChannel || row(sari.id) != null);
    return sari;
  }

  /** Waits until the server has put the app on channel n. */
  protected void joined(int n) throws InterruptedException {
    // No channel change may still be pending, and the saved channel must agree with the current
    // one.
    waitFor("the app on channel " + n, () -> !main.socketClient.waitChangeChannel && main.dataSave.gInt("channel") == n
        && main.currentChannel == n && !main.socketClient.peoples.list.isEmpty());
  }

  /**
   * The app's participant with this id, or null when there is none.
   */
  protected People row(int id) {
    for (People p : main.socketClient.peoples.list) {
      if (p.id == id) {
        return p;
      }
    }
    return null;
  }

  /** The latest dialog, once one other than {@code old} shows. */
  protected Dialog dialogAfter(Dialog old) throws InterruptedException {
    // Dialogs are compared by identity, and a dismissed one does not count.
    waitFor("a new dialog", () -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
  }

  /** Waits for the app's toast with this text. */
  protected void toast(String text) throws InterruptedException {
    waitFor("the toast " + text, () -> main.currentToast != null
        && text.equals(((TextView) main.currentToast.getView().findViewById(R.id.toast_text)).getText().toString()));
  }

  /** A PNG picture, this many pixels wide and high. */
  protected static byte[] png(int width) throws IOException {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", png);
    return png.toByteArray();
  }

  /**
   * Waits for a picture this many pixels wide in the view (the stub's own pictures are 64). Picasso
   * hands a loaded picture over after a delay on the looper clock, so the clock runs on meanwhile.
   */
  protected static void picture(String what, ImageView v, int width) throws InterruptedException {
    waitFor(what, () -> {
      // Each poll moves the looper clock on by 250 ms.
      ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
      return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
    });
  }

  protected static String text(Dialog d, int id) {
    return ((TextView) d.findViewById(id)).getText().toString();
  }

  /**
   * Powers the app off, and waits for its reader to end: the reader's own teardown clears the
   * shared RunConfig (the pending invitation, the private chat key) and must not reach the next test.
   */
  @After
  public void powerOff() throws InterruptedException {
    if (main != null) {
      // The reader is kept in a local before the power-off, so the thread awaited is the one
      // running now.
      SocketReader reader = main.socketClient.socketReader;
      main.setServiceRunning(false);
      if (reader != null && reader.reader != null) {
        waitFor("the app's reader to end", () -> !reader.reader.isAlive());
      }
    }
    // Reset after every test, even when no app was launched.
    RunConfig.privateChatKey = "";
  }
}
