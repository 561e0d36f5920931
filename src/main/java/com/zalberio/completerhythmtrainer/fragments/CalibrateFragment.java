/*
 * Runs a tap-latency calibration as a step machine advanced once per display frame by doFrame.
 * calibrationStep goes from 0 to 9: steps 1 to 5 show introduction messages, each advanced when
 * enough metronome beats of the calibration track have been heard, after allowing for output
 * latency. Step 6 collects taps from the touch button, the space and enter keys, and audio
 * triggers until 12 are recorded in tapTimes; steps 7 to 9 then follow at fixed beat offsets after
 * the twelfth tap. The track is created a fixed delay after the tutorial starts, and clicks are
 * queued a few beats ahead as it plays. updateUi maps the current step onto view visibility,
 * button labels and messages, and resetCalibration or onBackStep move the machine back.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.AddStaffClickListener;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.AudioEngine;
import com.zalberio.completerhythmtrainer.AudioPlayback;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.ScreenAwakeHelper;

import java.util.ArrayList;

import audio.AudioSourceListener;

public class CalibrateFragment extends BaseFragment implements AudioSourceListener,
    ScreenAwakeHelper.Listener,
    Choreographer.FrameCallback {

  public TextView titleText, messageText, tapMessageText;
  public Button tapInputButton;
  public Button leftButton, rightButton, centerButton;

  public AudioEngine metronome;
  public AudioPlayback calibrationTrack;

  /**
   * Nanoseconds between metronome clicks, derived from tempo in g0; for example a tempo of 120
   * gives 60,000,000,000 / 120 = 500,000,000 ns.
   */
  public long beatIntervalNanos;
  public float tolerance = 0.4f;

  public final static int INITIAL_STEP = 0;
  /**
   * 0 means not started yet; doFrame moves the step forward, and resetCalibration or onBackStep
   * move it back.
   */
  public int calibrationStep = INITIAL_STEP;
  public int tempo = DrillConfig.getDefaultConfig(20).tempo;
  /**
   * Number of clicks already queued on calibrationTrack; the next click is placed at
   * scheduledBeats × beatIntervalNanos from the track start.
   */
  public int scheduledBeats = 0;

  public long startTime;
  /**
   * Time of the twelfth tap during step 6; 0 means not reached yet, and steps 7 to 9 are timed
   * from it.
   */
  public long tapsCompleteTime;

  public ArrayList<Long> tapTimes;
  public String tapMoreTimesFormat;
  public String startButtonText;
  public String restartButtonText;
  public String finishButtonText;
  public String skipIntroButtonText;

  /**
   * On a first calibration, left and right buttons stay hidden before step 6 so the introduction
   * cannot be skipped; resetCalibration clears the flag.
   */
  public boolean firstCalibration;
  /**
   * Makes doFrame jump straight to step 6 on its next frame, but only if the step is still below
   * 6.
   */
  public boolean skipToTapping;

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.g0(inflater, container, savedInstanceState);

    rootView = inflater.inflate(R.layout.fragment_calibrate, container, false);

    if (Build.VERSION.SDK_INT >= 21) {
      // Add padding for the status bar
      ViewGroup baseLayout = (ViewGroup) rootView.findViewById(R.id.base_layout);
      // Top padding is increased by the status bar height so the content starts below the status
      // bar.
      baseLayout.setPadding(baseLayout.getPaddingLeft(),
          baseLayout.getPaddingTop() + activity.systemUiHelper.getStatusBarHeight(),
          baseLayout.getPaddingRight(), baseLayout.getPaddingBottom());
    }

    firstCalibration = !App.getBooleanPreference("has_already_calibrated_once", false);

    titleText = (TextView) rootView.findViewById(R.id.title);
    messageText = (TextView) rootView.findViewById(R.id.message);
    tapMessageText = (TextView) rootView.findViewById(R.id.tap_message);

    tapInputButton = (Button) rootView.findViewById(R.id.tap_input);

    leftButton = (Button) rootView.findViewById(R.id.left_button);
    rightButton = (Button) rootView.findViewById(R.id.right_button);
    centerButton = (Button) rootView.findViewById(R.id.center_button);

    tapInputButton.setOnTouchListener(new StaffTouchListener(this));
    leftButton.setOnClickListener(new CalibrateClickListener(this, 0));
    rightButton.setOnClickListener(new AddStaffClickListener(this));
    centerButton.setOnClickListener(new CalibrateClickListener(this, 1));

    tapMoreTimesFormat = S().getString(R.string.calibrate_message_tap_x_more_times);
    startButtonText = S().getString(R.string.calibrate_button_start);
    restartButtonText = S().getString(R.string.calibrate_button_restart);
    finishButtonText = S().getString(R.string.calibrate_button_finish);
    skipIntroButtonText = S().getString(R.string.calibrate_button_skip_intro);

    beatIntervalNanos = 60 * 1000000000L / (long) tempo;

    metronome = app.getAudioEngine();

    return rootView;
  }

  @Override
  public void n0() {
    super.n0();

    ScreenAwakeHelper screenAwakeHelper = activity.screenAwakeHelper;
    if (screenAwakeHelper != null) {
      // Keeps the screen on while this fragment is active; m0 removes the listener and the flag
      // again.
      screenAwakeHelper.listener = this;
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Starts the per-frame loop; doFrame re-posts itself after that.
    Choreographer.getInstance().postFrameCallback(this);
  }

  @Override
  public void m0() {
    super.m0();

    ScreenAwakeHelper screenAwakeHelper = activity.screenAwakeHelper;
    if (screenAwakeHelper != null) {
      screenAwakeHelper.listener = null;
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  public void q0() {
    super.q0();
    if (metronome != null) {
      // Detaches from the engine and stops any calibration track still playing.
      metronome.removeListener(this);
      if (calibrationTrack != null) {
        metronome.stopPlayback(calibrationTrack, 50);
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    activity.goBack();
  }

  @Override
  public boolean usesToolbar() {
    return false;
  }

  @Override
  public boolean usesNavigationDrawer() {
    return false;
  }

  public final void updateUi() {
    // Steps below 5 show title and message; from step 5 the tap message and tap button take their
    // place.
    titleText.setVisibility(calibrationStep < 5 ? View.VISIBLE :
        View.INVISIBLE);
    messageText.setVisibility(calibrationStep < 5 ? View.VISIBLE :
        View.INVISIBLE);
    tapMessageText.setVisibility(calibrationStep >= 5 ? View.VISIBLE :
        View.INVISIBLE);
    tapInputButton.setVisibility(calibrationStep >= 5 ? View.VISIBLE :
        View.GONE);
    // Left and right buttons show from step 7, or before step 6 on a repeat calibration; the
    // center button is shown exactly when they are hidden. For example, a first calibration at
    // step 3 shows only the center button, and step 6 always shows only the center button.
    leftButton.setVisibility((calibrationStep >= 7 || (calibrationStep < 6
            && !firstCalibration)) ? View.VISIBLE :
        View.GONE);
    rightButton.setVisibility((calibrationStep >= 7 || (calibrationStep < 6
            && !firstCalibration)) ? View.VISIBLE :
        View.GONE);
    centerButton.setVisibility((calibrationStep >= 7 || (calibrationStep < 6
            && !firstCalibration)) ? View.GONE :
        View.VISIBLE);

    // leftButton/centerButton
    if (calibrationStep == 1) {
      // Each label is compared before setText so a call on every step change does not reset text
      // that is already correct.
      if (!leftButton.getText().equals(startButtonText)) {
        leftButton.setText(startButtonText);
      }
      if (!centerButton.getText().equals(startButtonText)) {
        centerButton.setText(startButtonText);
      }
    } else {
      if (!leftButton.getText().equals(restartButtonText)) {
        leftButton.setText(restartButtonText);
      }
      if (!centerButton.getText().equals(restartButtonText)) {
        centerButton.setText(restartButtonText);
      }
    }

    // rightButton
    if (calibrationStep < 7) {
      if (!rightButton.getText().equals(skipIntroButtonText)) {
        rightButton.setText(skipIntroButtonText);
      }
    } else {
      if (!rightButton.getText().equals(finishButtonText)) {
        rightButton.setText(finishButtonText);
      }
    }

    switch (calibrationStep) {
      case 1:
        messageText.setText(R.string.calibrate_message_introduction);
        break;
      case 2:
        messageText.setText(R.string.calibrate_message_listen);
        break;
      case 3:
        messageText.setText(R.string.calibrate_message_synchronized);
        break;
      case 4:
        messageText.setText(R.string.calibrate_message_accurate);
        break;
      case 5:
        tapMessageText.setText(R.string.calibrate_message_ready);
        break;
      case 6:
        if (tapTimes == null || tapTimes.size() == 0) {
          tapMessageText.setText(R.string.calibrate_message_tap);
        } else {
          // Shows the remaining tap count, floored at 0; for example 5 recorded taps shows 12 - 5
          // = 7.
          tapMessageText.setText(String.format(tapMoreTimesFormat,
              Math.max(0, 12 - (tapTimes != null ? tapTimes.size() : 0))
          ));
        }
        break;
      case 7:
        tapMessageText.setText(R.string.calibrate_message_done);
        break;
      case 8:
        tapMessageText.setText(R.string.calibrate_message_continue);
        break;
      case 9:
        tapMessageText.setText(R.string.calibrate_message_finish);
        break;
    }
  }

  // Choreographer.FrameCallback method
  @Override
  public void doFrame(long frameTimeNanos) {
    // Counts beats whose click should already be audible: elapsed time since the track started,
    // minus output latency, divided by the beat interval, plus one. With a 500 ms interval, 100 ms
    // latency and 1,150 ms elapsed: (1,150 - 100) / 500 = 2, plus 1 gives 3. The count stays 0
    // until the track has started and its first click has passed the latency.
    long surfaceLatency = AppUtils.getOutputLatency(metronome);
    int beatsCompleted = 0;
    if (calibrationTrack != null && calibrationTrack.startNanos > 0) {
      long diff = frameTimeNanos - calibrationTrack.startNanos;
      if (diff > surfaceLatency) {
        beatsCompleted = (int) ((diff - surfaceLatency) / beatIntervalNanos) + 1;
      }
    }

    // Update step
    switch (calibrationStep) {
      case 0: // Start showing the tutorial UI
        // The first frame opens the tutorial and records startTime, which the track-start delay
        // below is measured from.
        calibrationStep = 1;
        startTime = frameTimeNanos;
        updateUi();
        break;
      default:
        // A pending skip takes priority over the beat-driven steps.
        if (skipToTapping && calibrationStep < 6) {
          skipToTapping = false;
          calibrationStep = 6;
          updateUi();
        } else if (calibrationStep == 1 && beatsCompleted >= 1) {
          calibrationStep = 2;
          updateUi();
        } else if (calibrationStep == 2 && beatsCompleted >= 5) {
          calibrationStep = 3;
          updateUi();
        } else if (calibrationStep == 3 && beatsCompleted >= 9) {
          calibrationStep = 4;
          updateUi();
        } else if (calibrationStep == 4 && beatsCompleted >= 13) {
          calibrationStep = 5;
          updateUi();
        } else if (calibrationStep == 5 && beatsCompleted >= 15) {
          calibrationStep = 6;
          updateUi();
        } else if (calibrationStep == 6 && tapsCompleteTime > 0
            && frameTimeNanos >= (tapsCompleteTime + 0 * beatIntervalNanos)) {
          calibrationStep = 7;
          updateUi();
        } else if (calibrationStep == 7
            && frameTimeNanos >= (tapsCompleteTime + 2 * beatIntervalNanos)) {
          calibrationStep = 8;
          updateUi();
        } else if (calibrationStep == 8
            && frameTimeNanos >= (tapsCompleteTime + 5 * beatIntervalNanos)) {
          calibrationStep = 9;
          updateUi();
        }
        break;
    }

    // Play calibration track
    if (calibrationStep >= 1 && calibrationTrack == null &&
        frameTimeNanos >= startTime + 3636000000L &&
        metronome != null && metronome.state == 2) {
      calibrationTrack = metronome.createPlayback();
      scheduleTicks(8);
      metronome.startPlayback(calibrationTrack);
    } else if (calibrationTrack != null && calibrationStep >= 2 &&
        beatsCompleted >= scheduledBeats - 4) {
      // Make sure there are at least 4 beats in the queue
      scheduleTicks(4);
    }

    // The loop continues only while this condition holds; once it fails, the step machine stops
    // advancing until n0 posts the callback again.
    if (X() && !paused) {
      Choreographer.getInstance().postFrameCallback(this);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER) {
      // Subtracts the event's age so the tap is stamped with when the key was pressed, not when it
      // was handled.
      long eventTimeNanos = System.nanoTime() - AppUtils.getEventAgeNanos(event);
      onTapInput(eventTimeNanos);
      return true;
    }
    return false;
  }

  // AudioSourceListener method
  @Override
  public void onTick(int currentMeasure, int currentBeat,
                     int currentTick, long nanoTime) {}

  @Override
  public void onTrigger(int triggerId, int currentBeatNumber,
                        int currentBeat, int currentTick, long nanoTime) {
    // Every audio trigger counts as a tap, stamped with the trigger's own time.
    onTapInput(nanoTime);
  }

  public final void resetCalibration() {
    // After a reset this is no longer a first calibration, so the restart and skip buttons show
    // before step 6; step 0 makes the next frame restart the tutorial with a new startTime and a
    // new track.
    firstCalibration = false;
    if (calibrationTrack != null) {
      metronome.stopPlayback(calibrationTrack, 50);
    }
    calibrationTrack = null;
    scheduledBeats = 0;
    startTime = 0;
    tapsCompleteTime = 0;
    calibrationStep = INITIAL_STEP;
    if (tapTimes != null) {
      tapTimes.clear();
    }
    updateUi();
  }

  public void scheduleTicks(int numberOfBeats) {
    for (int i = 0; i < numberOfBeats; i++) {
      // Each click is placed at its own beat index × beatIntervalNanos from the track start.
      metronome.scheduleClick(calibrationTrack, scheduledBeats * beatIntervalNanos, 50);
      scheduledBeats++;
    }
  }

  public final void onTapInput(long eventTimeNanos) {
    // Taps before step 6 are ignored; later taps are still recorded, but only taps in step 6 set
    // tapsCompleteTime, and each one from the twelfth on moves it later until the next frame
    // leaves step 6.
    if (calibrationStep < 6) {
      return;
    }
    if (tapTimes == null) {
      tapTimes = new ArrayList<Long>();
    }
    tapTimes.add(eventTimeNanos);
    if (calibrationStep == 6 && tapTimes.size() >= 12) {
      tapsCompleteTime = eventTimeNanos;
    }
    // The view update is posted with runOnUiThread, whatever thread delivered the tap, and the
    // step is checked again when it runs.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (calibrationStep >= 6) {
          updateUi();
        }
      }
    });
  }

  public final void onBackStep() {
    // At the start, stepping back keeps step 1 and moves startTime back by the track-start delay,
    // so that delay already counts as elapsed. Any later step resets the whole calibration
    // instead.
    if (calibrationStep <= 1) {
      calibrationStep = 1;
      startTime -= 3636000000L;
    } else {
      resetCalibration();
    }
  }
}
