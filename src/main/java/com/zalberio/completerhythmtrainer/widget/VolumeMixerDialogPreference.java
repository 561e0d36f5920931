/*
 * Stores four volumes as one string preference of the form main/v1/v2/v3, and edits them in a
 * dialog with four seek bars. Each volume is held as an int from 0 to 1000 standing for 0.0 to
 * 1.0. Dragging a bar updates its field, releasing it reports all four volumes to volumeListener
 * at once, and only closing with the positive button formats and persists the string.
 */
package com.zalberio.completerhythmtrainer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.zalberio.completerhythmtrainer.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VolumeMixerDialogPreference extends DialogPreference {
  /**
   * allSettersChanged is true when the release came from the volume2 or volume3 bar and false for
   * the main and volume1 bars.
   */
  public interface VolumeChangeListener {
    void onVolumesChanged(boolean allSettersChanged, float mainVolume, float volume1, float volume2, float volume3);
  }

  public int mainVolume, volume1, volume2, volume3;
  public String volumeValue;
  public VolumeChangeListener volumeListener;

  public VolumeMixerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_preference_volume_mixer);
	}

  public VolumeMixerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setDialogLayoutResource(R.layout.dialog_preference_volume_mixer);
  }

  @Override
  public Object onGetDefaultValue(TypedArray a, int index) {
    // The default from XML is kept as a string, the same form setValue stores.
    return a.getString(index);
  }

  @Override
  public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    // When restoring, volumeValue is the fallback in case nothing was persisted.
    setValue(restoreValue ? getPersistedString(volumeValue) : (String) defaultValue);
  }

  public void setValue(String value) {
    if (shouldPersist()) {
      persistString(value);
    }
    // Preference listeners are notified only when the text actually changes.
    if (!value.equals(volumeValue)) {
      volumeValue = value;
      notifyChanged();
    }
  }

  @Override
  public View onCreateDialogView()
  {
    // A missing or malformed value opens every bar at 1000. Example: "0.50/1.00/.75/1.00" gives
    // 500, 1000, 750 and 1000.
    if(!TextUtils.isEmpty(volumeValue) && volumeValue.matches("[0-9.]+/[0-9.]+/[0-9.]+/[0-9.]+")) {
      String[] volumes = volumeValue.split("/");
      this.mainVolume = (int)(Float.parseFloat(volumes[0]) * 1000f);
      this.volume1 = (int)(Float.parseFloat(volumes[1]) * 1000f);
      this.volume2 = (int)(Float.parseFloat(volumes[2]) * 1000f);
      this.volume3 = (int)(Float.parseFloat(volumes[3]) * 1000f);
    } else {
      this.mainVolume = (int)(1f * 1000f);
      this.volume1 = (int)(1f * 1000f);
      this.volume2 = (int)(1f * 1000f);
      this.volume3 = (int)(1f * 1000f);
    }

    View view = super.onCreateDialogView();

    SeekBar mainVolumeControl = (SeekBar)view.findViewById(R.id.metronome_volume_seekbar);
    SeekBar volume1Control = (SeekBar)view.findViewById(R.id.instrument_volume_seekbar);
    SeekBar volume2Control = (SeekBar)view.findViewById(R.id.instrument1_volume_seekbar);
    SeekBar volume3Control = (SeekBar)view.findViewById(R.id.instrument2_volume_seekbar);

    // The maximum is set before the progress because a seek bar clamps progress to its current
    // maximum, which defaults to 100.
    mainVolumeControl.setMax(1000);
    volume1Control.setMax(1000);
    volume2Control.setMax(1000);
    volume3Control.setMax(1000);

    mainVolumeControl.setProgress(this.mainVolume);
    volume1Control.setProgress(this.volume1);
    volume2Control.setProgress(this.volume2);
    volume3Control.setProgress(this.volume3);

    mainVolumeControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      // Reports on release rather than on every step of a drag.
      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        notifyVolumeChanged(VolumeMixerDialogPreference.this, false);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {}

      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change a field; the setProgress calls above are ignored here.
        if(fromUser) {
          VolumeMixerDialogPreference.this.mainVolume = progress;
        }
      }
    });

    volume1Control.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        notifyVolumeChanged(VolumeMixerDialogPreference.this, false);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {}

      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
          VolumeMixerDialogPreference.this.volume1 = progress;
        }
      }
    });

    volume2Control.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        notifyVolumeChanged(VolumeMixerDialogPreference.this, true);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {}

      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
          VolumeMixerDialogPreference.this.volume2 = progress;
        }
      }
    });

    volume3Control.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        notifyVolumeChanged(VolumeMixerDialogPreference.this, true);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {}

      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
          VolumeMixerDialogPreference.this.volume3 = progress;
        }
      }
    });

    return view;
  }

  /**
   * Converts each stored int back to a 0 to 1 float, so 750 is reported as 0.75; without a
   * listener nothing happens.
   */
  public static void notifyVolumeChanged(VolumeMixerDialogPreference preference, boolean allSettersChanged) {
    if(preference.volumeListener != null) {
      preference.volumeListener.onVolumesChanged(allSettersChanged, preference.mainVolume / 1000f, preference.volume1 / 1000f, preference.volume2 / 1000f, preference.volume3 / 1000f);
    }
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    float mainVolumeF = this.mainVolume / 1000f;
    float volume1F = this.volume1 / 1000f;
    float volume2F = this.volume2 / 1000f;
    float volume3F = this.volume3 / 1000f;
    // English symbols keep a dot as the decimal separator in any locale, matching the pattern
    // onCreateDialogView parses; "##.00" drops a zero integer part, so 750 becomes ".75" and 1000
    // becomes "1.00".
    DecimalFormat decimalFormat = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    String value = decimalFormat.format(mainVolumeF) + "/" + decimalFormat.format(volume1F) + "/" + decimalFormat.format(volume2F) + "/" + decimalFormat.format(volume3F);
    // On cancel, or when a change listener rejects the value, nothing is persisted and the next
    // dialog reparses the old string, although volumeListener already received the dragged values.
    if (positiveResult && callChangeListener(value)) {
      setValue(value);
    }
    super.onDialogClosed(positiveResult);
  }
}
