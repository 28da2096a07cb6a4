package net.quarerio.z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import net.quarerio.R;
import net.quarerio.VoiceClient;
import net.quarerio.data.RunConfig;
import org.junit.Test;
import stubs.Stubs;

/** Job 18: the settings screen loads and saves every setting, and the main screen passes a new info on. */
public class SettingTest extends SettingHarness {
  @Test
  public void savedSettingsReachPrefsRunConfigAndTheChannel() throws Exception {
    launchConnected();
    // A second client on the same channel, to see the info the app sends after saving.
    try (VoiceClient sari = new VoiceClient(stubs.dsPort(), Stubs.token("sari@radio.example"), "Sari",
        main.dataSave.gInt("channel"))) {
      // Set before opening, so the screen reads the legacy rider key.
      prefs().edit().putBoolean("bluetooth_rider", true).commit();
      Setting s = openSetting();
      assertEquals("200", s.audioPoolEdit.getText().toString());
      assertTrue("the legacy rider mode shows as hybrid", s.bluetoothHybridCheck.isChecked());
      assertTrue(s.discussionRadio.isChecked());

      s.hostEdit.setText("voice2.radio.example");
      s.portEdit.setText("7800");
      s.infoEdit.setText("Siap monitor");
      s.audioPoolEdit.setText("50");
      String[] keys = {"vibrate", "ptt_toggle", "show_talking_on_list", "show_ptt_on_list", "show_my_picture",
          "show_other_picture", "show_other_picture_on_list", "recording_tone", "button_background", "audio_process",
          "disable_tone", "wired_headset", "poc_screen_wake"};
      CheckBox[] boxes = {s.vibrateCheck, s.pttToggleCheck, s.talkNameCheck, s.showPttCheck, s.myPictureCheck,
          s.otherPictureCheck, s.otherPictureListCheck, s.recordingToneCheck, s.buttonBackgroundCheck,
          s.audioProcessCheck, s.disableToneCheck, s.wiredHeadsetCheck, s.pocScreenWakeCheck};
      for (CheckBox box : boxes) {
        // Every box starts unchecked except wired headset, so each click flips it to the opposite
        // of its default.
        assertEquals(box == s.wiredHeadsetCheck, box.isChecked());
        box.performClick();
      }
      // These progress values reappear in the prefs string and, after mapping, in RunConfig below.
      s.talkSizeSeek.setProgress(6);
      s.talkMarginSeek.setProgress(3);
      s.monitorVolumeSeek.setProgress(8);
      s.micBoostSeek.setProgress(5);
      s.speakerBoostSeek.setProgress(4);
      s.voxLevelSeek.setProgress(3);
      s.voxDelaySeek.setProgress(2);
      s.karaokeRadio.performClick();
      assertTrue(click(s.findViewById(R.id.setting_layout), "Simpan"));

      assertTrue(s.isFinishing());
      // Result code 2 with setInfo tells the main screen to send the new info to the channel.
      assertEquals(2, shadowOf(s).getResultCode());
      assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("setInfo", false));
      SharedPreferences p = prefs();
      for (String key : keys) {
        // The default is the wrong value for each key, so a key that was never written fails.
        assertEquals(key, !key.equals("wired_headset"), p.getBoolean(key, key.equals("wired_headset")));
      }
      // Saving moves the legacy rider mode to the hybrid key and writes rider as false.
      assertTrue(p.getBoolean("bluetooth_hybrid", false) && !p.getBoolean("bluetooth_rider", true));
      // The final 2 is the audio profile set by the karaoke radio.
      assertEquals("voice2.radio.example 7800 50 6 3 8 5 3 2 2", p.getString("server_host", "") + " "
          + p.getInt("server_port", 0) + " " + p.getInt("audio_pool", 0) + " " + p.getInt("talk_size", 0) + " "
          + p.getInt("talk_margin", 0) + " " + p.getInt("talk_monitor_volume", 0) + " " + p.getInt("mic_boost_progress", 0)
          + " " + p.getInt("vox_level", 0) + " " + p.getInt("vox_delay", 0) + " " + p.getInt("audio_profile", 0));
      // isStereo must be true with the karaoke profile chosen.
      assertTrue(RunConfig.getVibrate() && RunConfig.getPTTasToggle() && RunConfig.showTalkingOnList && RunConfig.showPTTonList
          && RunConfig.recordingTone && RunConfig.buttonBackground && RunConfig.audioProcess && RunConfig.disableTone
          && !RunConfig.wiredHeadset && RunConfig.isStereo && RunConfig.audioProfile == 2);
      // Progress maps to gains: monitor 8 gives 0.8, mic boost 5 gives 2.0.
      assertEquals("50 6 3 0.8 2.0 3 2", RunConfig.getAudioPool() + " " + RunConfig.getTalkSize() + " "
          + RunConfig.getTalkMargin() + " " + RunConfig.talkMonitorVolume + " " + RunConfig.micGain + " "
          + RunConfig.voxLevel + " " + RunConfig.voxDelay);
      // Speaker boost 4 gives 1.8, and 5 gives 2.0 in the next test: 1 + 0.2 per step.
      assertEquals("4 1.8", p.getInt("speaker_boost_progress", 0) + " " + RunConfig.speakerGain);
      assertTrue(RunConfig.reloadTalk && RunConfig.reloadDialogPeoples && RunConfig.checkSetting);

      backToMain(s);
      // The other client sees the new info only after the main screen receives the result.
      sari.await(j -> j.has("i") && "Siap monitor".equals(j.optString("info")));
    }
  }

  @Test
  public void saveKeepsEverythingUntilAudioPoolAndPortAreValid() {
    Setting s = openSetting();
    s.vibrateCheck.setChecked(true);
    // A number below 10 and a word that is not a number give the same error.
    for (String pool : new String[] {"9", "sepuluh"}) {
      s.audioPoolEdit.setText(pool);
      s.save(null);
      assertEquals("Minimal 10", String.valueOf(s.audioPoolEdit.getError()));
    }
    s.audioPoolEdit.setText("10");
    // The port is checked once the pool is valid; a bad port still saves nothing.
    s.portEdit.setText("80a");
    s.save(null);
    assertEquals("Port tidak valid", String.valueOf(s.portEdit.getError()));
    assertFalse(s.isFinishing());
    assertFalse(prefs().getBoolean("vibrate", false));
    // 200 is the stored pool, left alone by the refused saves.
    assertEquals(200, prefs().getInt("audio_pool", 0));

    // Valid now, with the info unchanged: saved, and no new info for the server.
    s.portEdit.setText("0");
    s.save(null);
    assertTrue(s.isFinishing());
    assertEquals(10, prefs().getInt("audio_pool", 0));
    assertTrue(prefs().getBoolean("vibrate", false));
    // No extras, so the main screen is not asked to resend the info.
    assertNull(shadowOf(s).getResultIntent().getExtras());
  }

  @Test
  public void bluetoothModesExcludeEachOtherAndSeekBarsAndOrientationApplyAtOnce() {
    Setting s = openSetting();
    s.bluetoothHybridCheck.performClick();
    // LE PTT unchecks hybrid and asks for scan and fine location permissions.
    s.bluetoothLePttCheck.performClick();
    assertFalse(s.bluetoothHybridCheck.isChecked());
    assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION},
        shadowOf(s).getLastRequestedPermission().requestedPermissions);

    s.speakerBoostSeek.setProgress(5);
    // Robolectric's setProgress does not raise the touch-end callback, so it is called by hand;
    // the value is saved there.
    shadowOf(s.speakerBoostSeek).getOnSeekBarChangeListener().onStopTrackingTouch(s.speakerBoostSeek);
    assertEquals(5, prefs().getInt("speaker_boost_progress", 0));
    assertEquals(2.0f, RunConfig.speakerGain, 1e-6);
    s.findViewById(R.id.rb_landscape).performClick();
    // Landscape is stored as 1 and applied to this screen at once.
    assertEquals(1, prefs().getInt("screen_orientation", 0));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, s.getRequestedOrientation());
  }
}
