/*
 * Runs a metronome-and-tap calibration sequence as a step machine from 0 to 9, driven by
 * Choreographer frames. On every frame, doFrame works out which click is audible from the session
 * start time and the engine's output latency. It then moves the step forward at fixed beat counts
 * or tap times, and starts or tops up the click schedule. Taps from the touch pad, the audio
 * engine listener or the space and enter keys all go through recordTap, which stores them from
 * step 6 on, and the twelfth tap marks the ready time. updateViews redraws texts and buttons for
 * the current step, and resetCalibration returns everything to step 0.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.drill.DrillConfig;

import java.util.ArrayList;

import unnamed.AudioEngine;
import unnamed.AudioSession;
import unnamed.TapListener;
import unnamed.AudioLatency;
import unnamed.TouchListener;
import unnamed.CalibrateClickListener;
import unnamed.UiRunnable;
import unnamed.ErrorReporter;
import unnamed.Toaster;
import unnamed.AppHelper;
import unnamed.NavigationManager;

public class CalibrateFragment
extends BaseFragment
implements Choreographer.FrameCallback, TapListener {

    /**
     * beatInterval is derived from this tempo once, in onCreateView.
     */
    public static final int DEFAULT_TEMPO = DrillConfig.getDefaultConfig(
        20
    ).tempo;

    /**
     * Tap and frame times share the System.nanoTime time base. The list is created by the first
     * recorded tap and is cleared, not dropped, on reset.
     */
    public ArrayList<Long> tapTimes;
    /**
     * Time of the latest tap from the twelfth on during step 6; 0 means not yet reached, and steps
     * 7 to 9 are timed from it.
     */
    public long readyTime;
    public long beatInterval;
    public long startTime;
    /**
     * Number of clicks scheduled so far in pendingTick, which is also the index of the next click.
     */
    public int beatCount2 = 0;
    /**
     * Step 0 means the next frame restarts the sequence at step 1.
     */
    public int step = 0;
    /**
     * A skip request that the next frame consumes by jumping to step 6 when the step is still
     * below 6.
     */
    public boolean skipToTap;

    public TextView titleText;
    public TextView messageText;
    public TextView tapMessageText;
    public Button tapInputButton;
    public Button leftButton;
    public Button rightButton;
    public Button centerButton;

    public AudioEngine metronome;
    /**
     * Session holding the scheduled clicks; null until the metronome starts and again after a
     * reset.
     */
    public AudioSession pendingTick;

    /**
     * While true, the side buttons stay hidden before step 6; resetCalibration clears it.
     */
    public boolean firstCalibration;

    public String startLabel;
    public String restartLabel;
    public String finishLabel;
    public String skipIntroLabel;
    public String tapXMoreTimesFormat;

    @Override
    public final boolean isMultiTouchAllowed() {
        return false;
    }

    @Override
    public final boolean hasActionBar() {
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_ENTER) {

            // Subtracting the event's reported delay dates the tap closer to the key press than to
            // when it was handled.
            long realTapTime =
                System.nanoTime()-AppHelper.getEventLatencyNanos(event);

            recordTap(realTapTime);

            return true;
        }
        return false;
    }

    @Override
    public final View
    onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {

        super.onCreateView(i, c, b);

        rootView = i.inflate(R.layout.fragment_calibrate, c, false);

        firstCalibration = !App.getBoolean("has_already_calibrated_once", false);

        titleText = rootView.findViewById(R.id.title);
        messageText = rootView.findViewById(R.id.message);

        tapMessageText = rootView.findViewById(R.id.tap_message);
        tapInputButton = rootView.findViewById(R.id.tap_input);

        leftButton = rootView.findViewById(R.id.left_button);
        rightButton = rootView.findViewById(R.id.right_button);
        centerButton = rootView.findViewById(R.id.center_button);

        tapInputButton.setOnTouchListener(new TouchListener(0, this));
        leftButton.setOnClickListener(new CalibrateClickListener(this, 0));
        rightButton.setOnClickListener(new CalibrateClickListener(this, 1));
        centerButton.setOnClickListener(new CalibrateClickListener(this, 2));

        tapXMoreTimesFormat =
            getResources().getString(R.string.calibrate_message_tap_x_more_times);
        startLabel = getResources().getString(R.string.calibrate_button_start);
        restartLabel = getResources().getString(R.string.calibrate_button_restart);
        finishLabel = getResources().getString(R.string.calibrate_button_finish);
        skipIntroLabel = getResources().getString(R.string.calibrate_button_skip_intro);

        // For example at 120 bpm, 60,000,000,000 / 120 = 500,000,000 ns per click.
        beatInterval = 60000000000L/DEFAULT_TEMPO; // 60e9/bpm

        metronome = app.getAudioEngine(false);

        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The tap listener and the keep-screen-on flag are cleared here and set again in onResume, both
        // only when tapInput exists.
        if (app.audioEngine!=null) {
            app.audioEngine.listener = null;
            activity.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (app.audioEngine!=null) {
            app.audioEngine.listener = this;
            activity.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The app may have replaced the stream that stopped with the activity.
        metronome = app.getAudioEngine(false);
        Choreographer.getInstance().postFrameCallback(this);
    }

    public final void resetCalibration() {
        firstCalibration = false;

        // Stopping the session silences clicks already queued ahead; beatCount2 is zeroed so a new
        // session schedules again from time 0.
        if (pendingTick != null) {
            metronome.stopSession(pendingTick);
        }
        pendingTick = null;
        beatCount2 = 0;
        startTime = 0;
        readyTime = 0;
        // With step 0 the next frame restarts at step 1 with a fresh startTime.
        step = 0;
        if (tapTimes != null) {
            tapTimes.clear();
        }

        updateViews();
    }

    public final void scheduleBeats(int amount) {

        try {
            for(int i=0; i<amount; i++) {

                // Clicks sit at beatCount2 × beatInterval from the session start, so at
                // 500,000,000 ns the ninth click (beatCount2 = 8) falls at 4,000,000,000 ns.
                long time = beatCount2*beatInterval;

                metronome.scheduleMetronomeClick(
                    pendingTick, time, true, 50, 6
                );

                beatCount2++;
            }
        } catch (IllegalStateException e) {
            // On an engine failure the error is reported, a message is shown and the screen is
            // left.
            ErrorReporter.report(e);
            Toaster.showSnackbarText("Audio encountered a problem. Be sure your audio device works correctly.");
            NavigationManager
                .getInstance()
                    .goBackOne(fragmentId);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if(metronome!=null) {
            // A stopped session plays no more clicks, so the calibration starts over on return.
            resetCalibration();
        }
    }

    public final void recordTap(long tapTime) {

        // Taps before step 6 are ignored; after step 6 they are still stored but no longer move
        // readyTime.
        if(step>= 6) {

            if (tapTimes == null) {
                tapTimes = new ArrayList<>();
            }

            tapTimes.add(tapTime);

            // Only when we are in the main tap step
            if (step == 6) {

                // Every tap from the twelfth on moves readyTime to that tap; doFrame leaves step 6
                // on the first frame at or after it.
                if(tapTimes.size() >= 12) {
                    readyTime = tapTime;
                }
            }

            // Views are updated through runOnUiThread because recordTap is reached from onTap as
            // well as from key events.
            activity.runOnUiThread(new UiRunnable(this, 0));
        }
    }

    public final void updateViews() {

        titleText.setVisibility(step >= 5 ? View.INVISIBLE : View.VISIBLE);
        messageText.setVisibility(step >= 5 ? View.INVISIBLE : View.VISIBLE);

        tapMessageText.setVisibility(step >= 5 ? View.VISIBLE : View.INVISIBLE);
        tapInputButton.setVisibility(step >= 5 ? View.VISIBLE : View.GONE);

        // Side buttons show from step 7, and before step 6 only on a repeat calibration; otherwise
        // the single center button takes their place.
        boolean showSideButtons =
            (step >= 7 || (step < 6 && !firstCalibration));

        leftButton.setVisibility(showSideButtons ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(showSideButtons ? View.VISIBLE : View.GONE);
        centerButton.setVisibility(showSideButtons ? View.GONE : View.VISIBLE);

        // Each label is compared before setText so an unchanged text is not set again.
        if (step == 1) {

            if (!leftButton.getText().equals(startLabel)) {
                leftButton.setText(startLabel);
            }

            if (!centerButton.getText().equals(startLabel)) {
                centerButton.setText(startLabel);
            }

        } else {

            if (!leftButton.getText().equals(restartLabel)) {
                leftButton.setText(restartLabel);
            }

            if (!centerButton.getText().equals(restartLabel)) {
                centerButton.setText(restartLabel);
            }
        }

        if (step < 7) {

            if (!rightButton.getText().equals(skipIntroLabel)) {
                rightButton.setText(skipIntroLabel);
            }

        } else if (!rightButton.getText().equals(finishLabel)) {
            rightButton.setText(finishLabel);
        }

        switch (step) {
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
                // For example after 5 taps the message asks for 12 - 5 = 7 more, and Math.max
                // keeps it at 0 past twelve.
                if (tapTimes != null && !tapTimes.isEmpty()) {
                    tapMessageText.setText(
                        String.format(
                            tapXMoreTimesFormat,
                            Math.max(0, 12-tapTimes.size())
                        )
                    );
                } else {
                    tapMessageText.setText(R.string.calibrate_message_tap);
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

    @Override
    public final void doFrame(long frameTimeNanos) {

        // currentBeat stays 0 until the time since the session start passes the latency, then
        // counts 1 plus the whole intervals beyond it. With a latency of 100,000,000 ns, an
        // interval of 500,000,000 ns and 1,200,000,000 ns elapsed, that gives 1,100,000,000 /
        // 500,000,000 = 2, plus 1, so beat 3.
        long latency = AudioLatency.getLatencyNanos(metronome);

        long currentTime = frameTimeNanos;
        int currentBeat = 0;

        long intervalBetweenSessionStartAndNow = (pendingTick!=null)
            ? currentTime-pendingTick.startTime : 0;

        if(pendingTick!=null) {
            if(pendingTick.startTime>0) {
                if(intervalBetweenSessionStartAndNow>latency) {
                    currentBeat =
                        (int)(
                            (intervalBetweenSessionStartAndNow-latency)/
                                beatInterval
                        )+1;
                }
            }
        }

        // At most one transition happens per frame. Steps 1 to 4 each last four clicks (beats 1,
        // 5, 9, 13), step 5 lasts two (beat 15), and steps 8 and 9 come two and five intervals
        // after readyTime. Step 0 is checked first, so a skip still waits for startTime to be set.
        if(step==0) {
            step = 1;
            startTime = currentTime;
            updateViews();
        } else if(skipToTap && step<6) {
            skipToTap=false;
            step=6;
            updateViews();
        } else if(step==1 && currentBeat>=1) {
            step=2;
            updateViews();
        } else if(step==2 && currentBeat>=5) {
            step=3;
            updateViews();
        } else if(step==3 && currentBeat>=9) {
            step=4;
            updateViews();
        } else if(step==4 && currentBeat>=13) {
            step=5;
            updateViews();
        } else if(step==5 && currentBeat>=15) {
            step=6;
            updateViews();
        } else if(step==6 && readyTime>0 && currentTime>=readyTime) {
            step=7;
            updateViews();
        } else if(step==7 && currentTime>=readyTime+beatInterval*2) {
            step=8;
            updateViews();
        } else if(step==8 && currentTime>=readyTime+beatInterval*5) {
            step=9;
            updateViews();
        }

        if(step>=1) {

            // Start the metronome once the intro delay has elapsed and the engine is ready
            if (pendingTick == null
                    && currentTime >= startTime + 3636000000L
                    && metronome != null
                    && metronome.engineState == 2) {

                // Eight clicks are queued before the session starts. From step 2 on, four more are
                // added whenever the audible beat comes within four of the scheduled count: with 8
                // queued, reaching beat 4 adds clicks 9 to 12.
                pendingTick = metronome.createSession();
                scheduleBeats(8);
                metronome.startSession(pendingTick);

            } else if (pendingTick != null
                    && step >= 2 && currentBeat >= beatCount2-4) {

                scheduleBeats(4);
            }
        }

        // The callback is re-posted only while the fragment is attached and has a view, which ends
        // the frame loop when the view goes; onResume posts it again.
        if(isAdded()) {
            if(getView() != null) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    }

    @Override
    public final void onTap(int whichPad, long realTapTime) {

        if(!isAdded()) {
            return;
        }

        // whichPad is not used, so a tap on any pad counts the same.
        recordTap(realTapTime);
    }
}
