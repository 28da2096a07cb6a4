package net.quarerio.audio;

import android.widget.TextView;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import net.quarerio.AppHarness;
import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.VoiceClient;
import net.quarerio.data.RunConfig;
import net.quarerio.socket.SocketState;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import stubs.Stubs;

/** The talk, hear and VOX tests' host: a microphone in real time, the app logged in on a channel, other users. */
abstract class TalkHarness extends AppHarness {
  /** The microphone's sine amplitude; 0 is a quiet room. */
  static volatile int amplitude;
  MainActivity main;

  @Before
  public void microphone() {
    // Reset before each test; volatile because the recorder's thread reads it while tests set it.
    amplitude = 8000;
    AtomicInteger at = new AtomicInteger();
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] data, int off, int len, boolean blocking) {
        for (int i = 0; i < len; i++) {
          // Advanced once per sample, so the tone is continuous across reads.
          data[off + i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * at.getAndIncrement() / 16000.0));
        }
        try {
          // For example, 320 samples sleep 20 ms. An interrupt ends the read with no samples.
          Thread.sleep(len / 16); // 16 samples a millisecond, as a real microphone gives them
        } catch (InterruptedException e) {
          return 0;
        }
        return len;
      }
    });
  }

  @After
  public void powerOff() {
    // main stays null when a test never called connect().
    if (main != null) {
      main.setServiceRunning(false);
    }
    ShadowAudioRecord.clearSource();
    // RunConfig's static settings outlive the test, so the ones these tests change are set back.
    RunConfig.setPTTasToggle(false);
    RunConfig.voxLevel = 0;
    RunConfig.wiredHeadset = true;
  }

  /** The text of the app's last toast. */
  String toast() {
    return main.currentToast == null ? "" : ((TextView) main.currentToast.getView().findViewById(R.id.toast_text)).getText().toString();
  }

  boolean recording() {
    return main.audioRecorder.state == AudioRecorder.State.RECORDING;
  }

  /** Launches the app logged in on this channel (each test its own, away from the last one's sessions) and connects. */
  MainActivity connect(int channel) throws Exception {
    // Committed before the launch so the app reads them as it starts.
    prefs().edit().putInt("version", 220).putInt("audio_pool", 200).putInt("channel", channel).commit();
    main = launch(true).get();
    main.toggleButton.performClick();
    waitFor("the app to log in", () -> main.socketClient.state == SocketState.CONNECTED && main.talkButton.isEnabled());
    return main;
  }

  /** Waits with the main looper's clock running as the wall clock does (for the app's delayed posts). */
  static void awaitRunning(String what, BooleanSupplier condition) throws InterruptedException {
    waitFor(what, () -> {
      // Each poll moves the main looper's clock 20 ms.
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      return condition.getAsBoolean();
    });
  }

  static VoiceClient user(String name, int channel) throws Exception {
    // Every user logs in with the same token; only the name differs.
    return new VoiceClient(stubs.dsPort(), Stubs.token("sari@radio.example"), name, channel);
  }

  /** Waits for the user to hear this talk of the app start or end, the app running meanwhile. */
  static void heard(VoiceClient user, String onOff) throws Exception {
    // await() blocks, so it runs on another thread while waitFor keeps the app running. An
    // interrupt comes back from get() as an ExecutionException.
    CompletableFuture<JSONObject> talk = CompletableFuture.supplyAsync(() -> {
      try {
        return user.await(j -> onOff.equals(j.optString("talk")));
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    });
    waitFor("the talk " + onOff, talk::isDone);
    talk.get();
  }

  /**
   * Keys at even positions must be Strings; an odd number of arguments throws
   * ArrayIndexOutOfBoundsException.
   */
  static JSONObject json(Object... kv) throws Exception {
    JSONObject j = new JSONObject();
    for (int i = 0; i < kv.length; i += 2) {
      j.put((String) kv[i], kv[i + 1]);
    }
    return j;
  }
}
