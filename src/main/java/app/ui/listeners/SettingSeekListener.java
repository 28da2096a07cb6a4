/*
 * One listener per settings seek bar, with type 0 for VOX delay, 1 for mic boost, 2 for speaker
 * boost and any other value for VOX level. While dragging, onProgressChanged only updates the
 * matching label. When the finger lifts, onStopTrackingTouch saves the progress to dataSave and
 * copies it, or a gain derived from it, into RunConfig.
 */
package app.ui.listeners;

import android.widget.SeekBar;
import android.widget.Toast;

import net.quarerio.data.RunConfig;
import net.quarerio.z.Setting;

public final class SettingSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    public final int type;
    public final Setting setting;

    public SettingSeekListener(final Setting setting, final int type) {
        this.type = type;
        this.setting = setting;
    }


    private void startTrackingVoxDelay(final SeekBar seekBar) {

    }

    private void startTrackingMicBoost(final SeekBar seekBar) {

    }


    private void startTrackingSpeakerBoost(final SeekBar seekBar) {

    }

    private void startTrackingVoxLevel(final SeekBar seekBar) {

    }


    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        // fromUser is not checked, so labels also follow programmatic setProgress calls.
        switch (this.type) {

            case 0:
                final Setting owner = this.setting;
                // The progress is shown as-is, followed by a unit suffix.
                owner.voxDelayValue.setText(progress + " Detik");
                break;
            case 1:
                this.setting.updateMicBoostLabel(progress);
                break;
            case 2:
                this.setting.updateSpeakerBoostLabel(progress);
                break;
            default:
                this.setting.updateVoxLevelLabel(progress);
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {

        // No type does anything when a drag starts.
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                break;
        }
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {

        switch (this.type) {

            case 0:
                final int delayProgress = seekBar.getProgress();
                // VOX delay and level are stored and applied as the raw progress value, with no
                // scaling.
                this.setting.dataSave.sInt("vox_delay", delayProgress, true);
                RunConfig.voxDelay = delayProgress;
                break;
            case 1:
                final int micProgress = seekBar.getProgress();
                final Setting micSetting = this.setting;
                micSetting.dataSave.sInt("mic_boost_progress", micProgress, true);
                // Gain rises by 0.2 per step from 1.0: progress 0 gives 1.0, progress 5 gives 2.0
                // and progress 10 gives 3.0.
                RunConfig.micGain = 1.0F + (float) micProgress * 0.2F;
                Toast.makeText(micSetting, "Mic Boost Disimpan", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                final int speakerProgress = seekBar.getProgress();
                final Setting speakerSetting = this.setting;
                speakerSetting.dataSave.sInt("speaker_boost_progress", speakerProgress, true);
                // Uses the same mapping as the mic gain, stored under its own key.
                RunConfig.speakerGain = 1.0F + (float) speakerProgress * 0.2F;
                Toast.makeText(speakerSetting, "Speaker Boost Disimpan", Toast.LENGTH_SHORT).show();
                break;
            default:
                final int levelProgress = seekBar.getProgress();
                this.setting.dataSave.sInt("vox_level", levelProgress, true);
                RunConfig.voxLevel = levelProgress;
                break;
        }
    }
}
