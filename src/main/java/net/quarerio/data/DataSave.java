/*
 * Wraps one private SharedPreferences file. When the stored version is below 220, construction
 * seeds default settings, then copies stored settings into static RunConfig fields. All writes go
 * through a single Editor kept for the object's lifetime. The s-methods queue a value and apply it
 * only when their commit flag is true, while save() applies everything queued so far. The
 * one-argument readers return false, 0 or an empty string when a key is absent.
 */
package net.quarerio.data;

import android.content.Context;
import android.content.SharedPreferences;

public class DataSave {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public DataSave(Context context) {
        sharedPreferences = context.getSharedPreferences("walkietalkie", 0);
        editor = sharedPreferences.edit();

        // A fresh install has no version key, so gInt returns 0 and the defaults below are
        // written. Any older stored version also lands here, and its values for these keys are
        // overwritten. Version 220 is queued in the same batch, so once save() applies it this
        // block does not run again.
        if (gInt("version")<220) {
            sInt("audio_pool", 200, false);
            sBoolean("vibrate", false, false);
            sBoolean("silent_talk", false, false);

            //talk size 4
            sInt("talk_size", 4, false);

            //talk margin 7
            sInt("talk_margin", 7, false);
            sInt("talk_monitor_volume", 2, false);


            sInt("version", 220, false);


            sInt("channel", 100, false);
            sString("tema_code", "monokrom", false);
            sString("tema_name", "Monokrom", false);
            save();
        }



        // Keys without a seeded default read as false or 0 unless an explicit default is passed,
        // as for wired_headset (true) and audio_profile (1).
        RunConfig.setAudioPool(gInt("audio_pool"));
        RunConfig.setSilentTalk(gBoolean("silent_talk"));
        RunConfig.setVibrate(gBoolean("vibrate"));
        RunConfig.setTalkSize(gInt("talk_size", 4));
        RunConfig.setTalkMargin(gInt("talk_margin", 7));

        RunConfig.setPTTasToggle(gBoolean("ptt_toggle"));
        RunConfig.showTalkingOnList = gBoolean("show_talking_on_list");
        RunConfig.showPTTonList = gBoolean("show_ptt_on_list");
        // Stored as an integer in tenths: the seeded 2 becomes 0.2f.
        RunConfig.talkMonitorVolume = gInt("talk_monitor_volume", 2) / 10f;

        RunConfig.singleClick = gBoolean("single_click");
        RunConfig.recordingTone = gBoolean("recording_tone");
        RunConfig.audioProcess = gBoolean("audio_process");
        RunConfig.disableTone = gBoolean("disable_tone");
        RunConfig.buttonBackground = gBoolean("button_background");
        RunConfig.bluetoothLePtt = gBoolean("bluetooth_le_ptt");
        RunConfig.wiredHeadset = gBoolean("wired_headset", true);
        RunConfig.audioProfile = gInt("audio_profile", 1);
        // Derived rather than stored: only audio profile 2 counts as stereo, so the default
        // profile 1 gives false.
        RunConfig.isStereo = RunConfig.audioProfile == 2;

        RunConfig.voxLevel = gInt("vox_level", 0);
        RunConfig.voxDelay = gInt("vox_delay", 1);
    }

    public boolean gBoolean(String key){
        return sharedPreferences.getBoolean(key, false);
    }

    public int gInt(String key){
        return sharedPreferences.getInt(key, 0);
    }
    public String gString(String key){
        return sharedPreferences.getString(key, "");
    }
    /**
     * With commit false the value stays in the shared editor until a later apply from any setter
     * or save(); apply writes asynchronously.
     */
    public void sBoolean(String key, boolean i, boolean commit){
        editor.putBoolean(key, i);
        if (commit) editor.apply();
    }
    public void sInt(String key, int i, boolean commit){
        editor.putInt(key, i);
        if (commit) editor.apply();
    }
    public void sString(String key, String i, boolean commit){
        editor.putString(key, i);
        if (commit) editor.apply();
    }

    public void save(){
        editor.apply();
    }

    public boolean gBoolean(String key, boolean d) {
        return sharedPreferences.getBoolean(key, d);
    }

    public int gInt(String key, int d) {
        return sharedPreferences.getInt(key, d);
    }
}
