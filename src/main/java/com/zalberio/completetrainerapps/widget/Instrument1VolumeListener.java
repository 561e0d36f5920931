/*
 * Stores user drags of the first two-voice instrument slider in the shared dialog and, when the
 * drag ends, has the dialog apply all four volumes and preview them with two voices.
 */
package com.zalberio.completetrainerapps.widget;

import android.widget.SeekBar;

public final class Instrument1VolumeListener implements SeekBar.OnSeekBarChangeListener {

    public final VolumeMixerDialogPreference.VolumeMixerDialog dialog;

    public Instrument1VolumeListener(VolumeMixerDialogPreference.VolumeMixerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Skips programmatic setProgress calls, such as the initial fill.
        if (fromTouch) {
            dialog.instrument1Volume = progress;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        VolumeMixerDialogPreference.VolumeMixerDialog.applyVolumes(dialog, true);
    }
}
