/*
 * Turns moves on the volume mixer dialog into audible previews. The new values are written
 * straight into the settings activity's AudioEngine, then a short clip plays with the banks
 * currently stored. SettingsActivity installs an instance while resumed and removes it on pause.
 * The engine it writes to exists only between onStart and onStop. Nothing plays unless all four
 * bank ids are stored and each one resolves to a bank.
 */
package com.zalberio.completerhythmtrainer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalberio.completerhythmtrainer.widget.VolumeMixerDialogPreference;

class VolumeMixerListener implements VolumeMixerDialogPreference.VolumeChangeListener {

  private final SettingsActivity activity;

  public VolumeMixerListener(SettingsActivity a) {
    activity = a;
  }

  @Override
  public void onVolumesChanged(boolean twoVoice, float metronomeVolume, float instrumentVolume, float instrument1Volume, float instrument2Volume) {
    // Volumes are written to the engine before playing, unlike playSoundBankPreview, which resets
    // them to full.
    activity.metronomePlayer.metronomeVolume = metronomeVolume;
    activity.metronomePlayer.instrumentVolume = instrumentVolume;
    activity.metronomePlayer.instrument1Volume = instrument1Volume;
    activity.metronomePlayer.instrument2Volume = instrument2Volume;

    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(activity);

    String metronomeBankId = sharedPreferences.getString("metronome_sound_bank", null);
    String instrumentBankId = sharedPreferences.getString("instrument_sound_bank", null);
    String instrument1BankId = sharedPreferences.getString("two_voice_instrument1_sound_bank", null);
    String instrument2BankId = sharedPreferences.getString("two_voice_instrument2_sound_bank", null);
    if( metronomeBankId != null && instrumentBankId != null && instrument1BankId != null && instrument2BankId != null ) {
      Metronome metronomeBank = Metronome.fromId(metronomeBankId);
      InstrumentBank instrumentBank = InstrumentBank.fromId(instrumentBankId);
      InstrumentBank instrument1Bank = InstrumentBank.fromId(instrument1BankId);
      InstrumentBank instrument2Bank = InstrumentBank.fromId(instrument2BankId);
      if( metronomeBank != null && instrumentBank != null && instrument1Bank != null && instrument2Bank != null ) {
        boolean stereoSound = sharedPreferences.getBoolean("stereo_sound", true);

        // twoVoice selects the preview. The single-voice preview uses the metronome and the main
        // instrument. The two-voice preview uses both voice banks, with 70 and 30 in stereo and 50
        // each otherwise.
        if( !twoVoice ) {
          SoundBankPreview.playSingleVoice(
            metronomeBank,
            stereoSound ? 40 : 50,
            instrumentBank,
            stereoSound ? 60 : 50,
            activity.metronomePlayer
          );
        } else {
          SoundBankPreview.playTwoVoices(
            metronomeBank,
            50,
            instrument1Bank,
            stereoSound ? 70 : 50,
            instrument2Bank,
            stereoSound ? 30 : 50,
            activity.metronomePlayer
          );
        }
      }
    }
  }
}
