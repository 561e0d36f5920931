package unnamed;

import android.animation.ValueAnimator;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zalberio.audioengine.AudioOutput_AudioTrack;
import com.zalberio.completetrainerapps.App;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

// Runs one of several posted actions on its target, chosen by the action number.
public final class DispatchRunnable implements Runnable {
    public final int action;
    public Object target;

    /**
     * The no-argument form always takes action 28 with a target assigned afterwards; a null target
     * makes that action return at once.
     */
    public DispatchRunnable() {
        this.action = 28;
    }

    /**
     * target must be of the type the chosen action casts to, or run throws ClassCastException.
     */
    public DispatchRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    /**
     * Moves the value queued by postValue into the main value.
     */
    private final void publishPendingValue() {
        Object pendingValue;
        // The pending slot is read and reset to NOT_SET under mDataLock, so a later postValue
        // queues a new dispatch instead of joining this one; setValue runs outside the lock.
        synchronized (((LiveData) target).mDataLock) {
            pendingValue = ((LiveData) target).mPendingData;
            ((LiveData) target).mPendingData = LiveData.NOT_SET;
        }
        ((LiveData) target).setValue(pendingValue);
    }

    @Override
    public final void run() {
        switch (action) {
            // The manager is refreshed and marked active before follow-up action 8 is posted for
            // the same owner.
            case 0: {
                App.manager.refresh();
                App.manager.setActive(true);
                TaskOwner owner = (TaskOwner) this.target;
                App.post(new IndexedRunnable(8, owner));
                return;
            }
            case 1: {
                // A negative priority raises this thread above normal, so rendering can keep pace
                // with playback.
                android.os.Process.setThreadPriority(-19);
                // fiveSecondsOfFrames is sampleRate times five, computed in long arithmetic: at
                // 48000 Hz it is 240000 frames.
                AudioOutput_AudioTrack output = (AudioOutput_AudioTrack) this.target;
                // Number of frames in five seconds of audio
                long fiveSecondsOfFrames = output.sampleRate * 5000000000L / 1000000000L;
                AudioTrack audioTrack;
                try {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 23) {
                        AudioFormat format = new AudioFormat.Builder().setEncoding(2).setSampleRate(output.sampleRate).setChannelMask(12).build();
                        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder().setUsage(14).setContentType(2);
                        boolean lowLatency = output.lowLatency;
                        // Low latency is set as an attributes flag on API 24 and 25 only; from API
                        // 26 it is set on the track builder instead.
                        if (lowLatency && sdk >= 24 && sdk < 26) {
                            attributesBuilder.setFlags(256);
                        }
                        AudioTrackApi23.check();
                        AudioTrack.Builder trackBuilder = AudioTrackApi23.configure(AudioTrackApi23.newBuilder().setAudioAttributes(attributesBuilder.build()).setAudioFormat(format).setBufferSizeInBytes(output.bufferSizeInBytes));
                        if (output.lowLatency && sdk >= 26) {
                            AudioTrackApi26.setLowLatencyMode(trackBuilder);
                        }
                        audioTrack = trackBuilder.build();
                    } else {
                        // Before API 23 the track is built through the older constructor with the
                        // same sample rate and byte buffer size.
                        audioTrack = new AudioTrack(3, output.sampleRate, 12, 2, output.bufferSizeInBytes, 1);
                    }
                } catch (UnsupportedOperationException e) {
                    AudioEngineUtils.reportError(2, e);
                    audioTrack = null;
                } catch (IllegalArgumentException e) {
                    // An error whose message mentions the sample rate is reported with code 1;
                    // every other argument error is reported with 11.
                    if (e.getMessage().contains("sample rate")) {
                        AudioEngineUtils.reportError(1, e);
                    } else {
                        AudioEngineUtils.reportError(11, e);
                    }
                    audioTrack = null;
                }
                // audioTrack is null after any creation failure.
                output.audioTrack = audioTrack;
                AudioOutput_AudioTrack current = (AudioOutput_AudioTrack) this.target;
                AudioTrack track = current.audioTrack;
                // With no track the task ends here, and stopRequested and the engine state are
                // left unchanged.
                if (track != null) {
                    // wantedFrames keeps the requested size so it can be compared with the size
                    // the system granted.
                    int wantedFrames = current.bufferSizeInFrames;
                    if (Build.VERSION.SDK_INT >= 23) {
                        // From API 23 the granted size replaces the requested one, and a mismatch
                        // is logged.
                        current.bufferSizeInFrames = track.getBufferSizeInFrames();
                        if (((AudioOutput_AudioTrack) this.target).bufferSizeInFrames != wantedFrames) {
                            String message = StringUtils.builder(wantedFrames, "The wanted buffer size in frames was ", " but the actual buffer size is ").append(((AudioOutput_AudioTrack) this.target).bufferSizeInFrames).toString();
                            EngineLogger logger = (EngineLogger) AudioEngineUtils.getInstance().logger;
                            String logMessage = "AudioEngine: ".concat(message);
                            logger.getClass();
                            LogWriter.write(logMessage);
                        }
                    }
                    AudioOutput_AudioTrack prepared = (AudioOutput_AudioTrack) this.target;
                    int frames = prepared.bufferSizeInFrames;
                    // Two interleaved samples per frame: 256 frames give 512 floats and 512
                    // shorts.
                    int sampleCount = frames * 2;
                    float[] samples = new float[sampleCount];
                    short[] pcm = new short[sampleCount];
                    BufferSizeTuner tuner;
                    // Auto-tuning is used only when the system granted exactly the requested size.
                    if (prepared.autoTuneBuffer && wantedFrames == frames) {
                        AudioTrack tunedTrack = prepared.audioTrack;
                        String property = ((AudioManager) AudioEngineUtils.getContext().getSystemService("audio")).getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
                        int framesPerBuffer;
                        // A missing or unparsable property gives framesPerBuffer -1.
                        if (property != null) {
                            try {
                                framesPerBuffer = Integer.parseInt(property);
                            } catch (Exception e) {
                                framesPerBuffer = -1;
                            }
                        } else {
                            framesPerBuffer = -1;
                        }
                        tuner = new BufferSizeTuner(tunedTrack, framesPerBuffer);
                    } else {
                        tuner = null;
                    }
                    AudioOutput_AudioTrack starting = (AudioOutput_AudioTrack) this.target;
                    boolean started;
                    // With a callback, playback starts before the first buffer; without one, it
                    // starts after the first loop pass.
                    if (starting.callback != null) {
                        AudioOutput_AudioTrack.playAndDispatch(starting);
                        started = true;
                    } else {
                        started = false;
                    }
                    AudioOutput_AudioTrack running;
                    while (true) {
                        running = (AudioOutput_AudioTrack) this.target;
                        // stopRequested is checked once per buffer, so a stop takes effect after
                        // at most one render and write.
                        if (running.stopRequested) {
                            break;
                        }
                        try {
                            // renderAudio fills samples for bufferSizeInFrames frames; a
                            // NullPointerException is reported and ends the loop.
                            running.engine.renderAudio(samples, running.bufferSizeInFrames, running.callback);
                        } catch (NullPointerException e) {
                            AudioEngineUtils.reportError(11, e);
                            ((AudioOutput_AudioTrack) this.target).stopRequested = true;
                        }
                        if (!((AudioOutput_AudioTrack) this.target).stopRequested) {
                            long nanoTime = System.nanoTime();
                            AudioOutput_AudioTrack timed = (AudioOutput_AudioTrack) this.target;
                            // While outputLatency still holds this sentinel, the timestamp is
                            // refreshed after every buffer.
                            if (timed.outputLatency != -9223372036854775807L) {
                                long written = timed.framesWritten;
                                // During the first five seconds of written frames the timestamp is
                                // refreshed every 0.5 s, and after that every 5 s.
                                if (written > fiveSecondsOfFrames && nanoTime > timed.lastTimestampUpdate + 5000000000L
                                        || written <= fiveSecondsOfFrames && nanoTime > timed.lastTimestampUpdate + 500000000L) {
                                    timed.lastTimestampUpdate = nanoTime;
                                    timed.updateTimestamp();
                                }
                            } else {
                                timed.lastTimestampUpdate = nanoTime;
                                timed.updateTimestamp();
                            }
                            // Scales float samples to 16-bit: 1.0 becomes 32767 and 0.5 becomes
                            // 16383.
                            for (int index = 0; index < sampleCount; index++) {
                                pcm[index] = (short) (int) (samples[index] * 32767.0F);
                            }
                            ((AudioOutput_AudioTrack) this.target).audioTrack.write(pcm, 0, sampleCount);
                            AudioOutput_AudioTrack writer = (AudioOutput_AudioTrack) this.target;
                            long writtenFrames = writer.bufferSizeInFrames;
                            // framesWritten counts frames, not samples, and drives the five-second
                            // threshold above.
                            writer.framesWritten += writtenFrames;
                            if (tuner != null) {
                                // Steps the buffer down until underruns appear, then back up on new underruns
                                AudioTrack tunedTrack = (AudioTrack) tuner.track;
                                // State 0 waits, state 1 shrinks and state 2 only grows; any other
                                // state does nothing.
                                int state = tuner.state;
                                boolean resized;
                                if (state != 0) {
                                    if (state == 1) {
                                        // Any rise in the underrun count since the last check ends
                                        // shrinking, without a resize this time.
                                        int underruns = AudioTrackApi24.getUnderrunCount(tunedTrack);
                                        if (underruns > tuner.underruns) {
                                            state = 2;
                                            resized = false;
                                        } else if (!(resized = tuner.adjust(-1))) {
                                            state = 2;
                                        }
                                        tuner.underruns = underruns;
                                    } else if (state == 2) {
                                        int underruns = AudioTrackApi24.getUnderrunCount(tunedTrack);
                                        // In state 2 the buffer grows one step only when new
                                        // underruns have appeared.
                                        resized = underruns > tuner.underruns ? tuner.adjust(1) : false;
                                        tuner.underruns = underruns;
                                    } else {
                                        resized = false;
                                    }
                                } else {
                                    // Tuning waits until eight system buffers have played: with
                                    // 192 frames per buffer that is 1536 frames. With
                                    // framesPerBuffer -1 the threshold is -8, so the first check
                                    // passes.
                                    if (tunedTrack.getPlaybackHeadPosition() > tuner.framesPerBuffer * 8) {
                                        // The current underrun count becomes the baseline for
                                        // state 1.
                                        tuner.underruns = AudioTrackApi24.getUnderrunCount(tunedTrack);
                                        state = 1;
                                    }
                                    resized = false;
                                }
                                tuner.state = state;
                                if (resized) {
                                    AudioOutput_AudioTrack resizedOutput = (AudioOutput_AudioTrack) this.target;
                                    // After a resize the granted size is read back from the track
                                    // and used for the next render.
                                    resizedOutput.bufferSizeInFrames = resizedOutput.audioTrack.getBufferSizeInFrames();
                                    sampleCount = ((AudioOutput_AudioTrack) this.target).bufferSizeInFrames * 2;
                                    // Arrays only grow; after a shrink the larger arrays are
                                    // reused, and sampleCount limits how much is converted and
                                    // written.
                                    if (samples.length < sampleCount) {
                                        samples = new float[sampleCount];
                                        pcm = new short[sampleCount];
                                    }
                                }
                            }
                        }
                        if (!started) {
                            AudioOutput_AudioTrack.playAndDispatch((AudioOutput_AudioTrack) this.target);
                            started = true;
                        }
                    }
                    running.audioTrack.stop();
                    ((AudioOutput_AudioTrack) this.target).audioTrack.release();
                    AudioOutput_AudioTrack stopped = (AudioOutput_AudioTrack) this.target;
                    // stopRequested is cleared so the same output can be started again.
                    stopped.stopRequested = false;
                    AudioEngine engine = stopped.engine;
                    // restart is read before state is overwritten with 5.
                    boolean restart = engine.state == 4;
                    engine.state = 5;
                    engine.running = false;
                    ArrayList players = engine.players;
                    // Players are walked over a copy, so onPlayerStateChanged may change
                    // engine.players without disturbing the loop.
                    ArrayList playersCopy = new ArrayList<>(players);
                    int playerCount = playersCopy.size();
                    int playerIndex = 0;
                    while (playerIndex < playerCount) {
                        Object item = playersCopy.get(playerIndex);
                        playerIndex++;
                        AudioPlayer player = (AudioPlayer) item;
                        player.state = 4;
                        engine.onPlayerStateChanged(player);
                    }
                    engine.reset();
                    if (engine.listeners.size() == 1) {
                        try {
                            EngineListener listener = (EngineListener) engine.listeners.get(0);
                        } catch (IndexOutOfBoundsException e) {
                        }
                    } else {
                        ArrayList listeners = engine.listeners;
                        ArrayList listenersCopy = new ArrayList<>(listeners);
                        int listenerCount = listenersCopy.size();
                        int listenerIndex = 0;
                        while (listenerIndex < listenerCount) {
                            Object item = listenersCopy.get(listenerIndex);
                            listenerIndex++;
                            EngineListener listener = (EngineListener) item;
                        }
                    }
                    // Only an engine that was in state 4 when the loop ended is restarted, and
                    // only after reset.
                    if (restart) {
                        engine.restart();
                    }
                    return;
                }
                return;
            }
            case 2: {
                ListAutoScroller autoScroller = (ListAutoScroller) this.target;
                DropDownList listTarget = autoScroller.target;
                RampScroller scroller = autoScroller.scroller;
                // Each pass scrolls once and reposts itself for the next animation frame until
                // animating is cleared.
                if (autoScroller.animating) {
                    // needsReset restarts the ramp at the current time, with stopValue 0.5 and no
                    // stop time yet.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = currentAnimationTimeMillis;
                        scroller.stopTime = -1L;
                        scroller.deltaTime = currentAnimationTimeMillis;
                        scroller.stopValue = 0.5f;
                    }
                    // Scrolling continues while no stop time is set, or until rampDownDuration has
                    // passed after it.
                    if (scroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.stopTime + scroller.rampDownDuration) {
                        if (true != autoScroller.shouldAnimate()) {
                            autoScroller.animating = false;
                            return;
                        }
                        // The synthesized touch event is sent to the list only once per
                        // needsCancel and is recycled right after.
                        if (autoScroller.needsCancel) {
                            autoScroller.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            listTarget.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // deltaTime 0 means the ramp was never started, so no delta can be
                        // computed.
                        if (scroller.deltaTime != 0) {
                            long now = AnimationUtils.currentAnimationTimeMillis();
                            float value = scroller.valueAt(now);
                            long elapsed = now - scroller.deltaTime;
                            scroller.deltaTime = now;
                            // 4v - 4v² is 0 at v = 0 and 1 and peaks at 1 for v = 0.5; with v =
                            // 0.5, 16 ms elapsed and targetVelocity 2, the list scrolls 32 px.
                            int scrollDelta = (int) (((value * 4.0f) + ((-4.0f) * value * value)) * ((float) elapsed) * scroller.targetVelocity);
                            autoScroller.listView.scrollListBy(scrollDelta);
                            WeakHashMap viewAnimators = ViewSupport.viewAnimators;
                            listTarget.postOnAnimation(this);
                            return;
                        }
                        Logger2.fail("Cannot compute scroll delta before calling start()");
                        return;
                    }
                    autoScroller.animating = false;
                    return;
                }
                return;
            }
            case 3: {
                SettleTracker tracker = (SettleTracker) this.target;
                // posted is cleared first, so the tracker can be posted again from
                // continueSettlingToState.
                tracker.posted = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) tracker.behavior;
                DragHelper dragHelper = behavior.viewDragHelper;
                // While the drag helper is still settling, settling continues; once it stops, a
                // behavior still in state 2 is moved to targetState.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.continueSettlingToState(tracker.targetState);
                } else if (behavior.state == 2) {
                    behavior.setStateInternal(tracker.targetState);
                }
                return;
            }
            case 4: {
                TransitionEndTask endTask = (TransitionEndTask) this.target;
                endTask.container.endViewTransition(endTask.view);
                endTask.effect.complete();
                return;
            }
            case 5: {
                BaseDialogFragment dialogFragment = (BaseDialogFragment) this.target;
                dialogFragment.dismissListener.onDismiss(dialogFragment.dialog);
                return;
            }
            case 6: {
                FrameDrawable drawable = (FrameDrawable) this.target;
                drawable.advance(true);
                drawable.invalidateSelf();
                return;
            }
            case 7: {
                DropDownList dropDownList = (DropDownList) this.target;
                // The stored task is cleared before the drawable state is refreshed, so a new one
                // can be scheduled.
                dropDownList.resolveHoverTask = null;
                dropDownList.drawableStateChanged();
                return;
            }
            case 8:
                ((ContentFragment) this.target).update();
                return;
            case 9: {
                ScrollbarFader fader = (ScrollbarFader) this.target;
                ValueAnimator valueAnimator = fader.fadeAnimator;
                int animationState = fader.animationState;
                // State 1 has a running animator that is cancelled first; state 2 fades at once;
                // any other state is left alone.
                if (animationState != 1) {
                    if (animationState != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                fader.animationState = 3;
                // The fade starts from the current animated value, so it does not jump, and
                // reaches 0 after 500 ms.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                return;
            }
            case 10: {
                HostFragment hostFragment = (HostFragment) this.target;
                if (hostFragment.rootView != null) {
                    hostFragment.requireHost().getClass();
                    return;
                }
                return;
            }
            case 11:
                ((FragmentOps) this.target).executePending(true);
                return;
            case 12: {
                FragmentStateAdapter adapter = (FragmentStateAdapter) this.target;
                adapter.mIsInGracePeriod = false;
                adapter.gcFragments();
                return;
            }
            case 13:
                publishPendingValue();
                return;
            case 14: {
                ViewGroup viewGroup = ((ListScreenFragment) this.target).listView;
                viewGroup.focusableViewAvailable(viewGroup);
                return;
            }
            case 15:
                ((ListItemAnimator) this.target).runPendingAnimations();
                return;
            case 16: {
                SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) this.target;
                // The keyboard is shown only for a request that is still pending, and the flag is
                // cleared afterwards.
                if (searchText.mHasPendingShowSoftInputRequest) {
                    ((InputMethodManager) searchText.getContext().getSystemService("input_method")).showSoftInput(searchText, 0);
                    searchText.mHasPendingShowSoftInputRequest = false;
                    return;
                }
                return;
            }
            case 17:
                ((StaggeredGridLayoutManager) this.target).checkForGaps();
                return;
            case 18: {
                View view = ((TextInputLayout) this.target).endLayout.endIconView;
                view.performClick();
                view.jumpDrawablesToCurrentState();
                return;
            }
            case 19:
                ((Toolbar) this.target).showOverflowMenu();
                return;
            case 20: {
                ToolbarMenuHost menuHost = (ToolbarMenuHost) this.target;
                Window.Callback windowCallback = menuHost.windowCallback;
                Menu menu = menuHost.getMenu();
                MenuModel menuModel = menu instanceof MenuModel ? (MenuModel) menu : null;
                // Item-change dispatch is paused while the menu is rebuilt and resumed in finally,
                // even if a callback throws.
                if (menuModel != null) {
                    menuModel.stopDispatchingItemsChanged();
                }
                try {
                    menu.clear();
                    // onPreparePanel runs only if onCreatePanelMenu returns true; if either
                    // returns false, the menu is left empty.
                    if (!windowCallback.onCreatePanelMenu(0, menu) || !windowCallback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuModel != null) {
                        menuModel.startDispatchingItemsChanged();
                    }
                }
            }
            case 21:
                ((DragHelper) this.target).setDragState(0);
                return;
            case 22: {
                PropertyAnimator animator = (PropertyAnimator) this.target;
                AnimatorEventListener eventListener = animator.eventListener;
                FloatAnimator valueAnimator = FloatAnimator.ofFloat(1.0f);
                ArrayList pending = animator.pendingAnimations;
                // Pending values are copied and cleared before the animator starts, so values
                // added later go into a new batch.
                ArrayList pendingCopy = (ArrayList) pending.clone();
                pending.clear();
                int size = pendingCopy.size();
                int propertyMask = 0;
                int index = 0;
                while (index < size) {
                    ((PropertyValues) pendingCopy.get(index)).getClass();
                    index++;
                    // propertyMask is 2 when at least one pending value exists, and 0 otherwise.
                    propertyMask = 2;
                }
                HashMap animatorMap = animator.animatorMap;
                PropertyBundle bundle = new PropertyBundle();
                bundle.propertyMask = propertyMask;
                bundle.values = pendingCopy;
                animatorMap.put(valueAnimator, bundle);
                if (valueAnimator.updateListeners == null) {
                    valueAnimator.updateListeners = new ArrayList();
                }
                valueAnimator.updateListeners.add(eventListener);
                if (valueAnimator.listeners == null) {
                    valueAnimator.listeners = new ArrayList();
                }
                valueAnimator.listeners.add(eventListener);
                if (animator.durationSet) {
                    long duration = animator.duration;
                    // A negative duration is reported and nothing is started, although pending is
                    // already cleared and the animator mapped.
                    if (duration < 0) {
                        Logger2.failArgument(TextFormat.join("Animators cannot have negative duration: ", duration));
                        return;
                    }
                    valueAnimator.duration = duration;
                }
                if (animator.interpolatorSet) {
                    Interpolator interpolator = animator.interpolator;
                    // An interpolator that is set but null falls back to linear.
                    if (interpolator != null) {
                        valueAnimator.interpolator = interpolator;
                    } else {
                        valueAnimator.interpolator = new LinearInterpolator();
                    }
                }
                valueAnimator.start();
                return;
            }
            case 23: {
                OverlayPropertyAnimator animator = (OverlayPropertyAnimator) this.target;
                AnimatorEventListener eventListener = animator.eventListener;
                FloatAnimator valueAnimator = FloatAnimator.ofFloat(1.0f);
                ArrayList pending = animator.pendingAnimations;
                // Pending values are copied and cleared before the animator starts, so values
                // added later go into a new batch.
                ArrayList pendingCopy = (ArrayList) pending.clone();
                pending.clear();
                int size = pendingCopy.size();
                int propertyMask = 0;
                int index = 0;
                while (index < size) {
                    ((OverlayPropertyValues) pendingCopy.get(index)).getClass();
                    index++;
                    propertyMask = 2;
                }
                HashMap animatorMap = animator.animatorMap;
                OverlayPropertyBundle bundle = new OverlayPropertyBundle();
                bundle.propertyMask = propertyMask;
                bundle.values = pendingCopy;
                animatorMap.put(valueAnimator, bundle);
                if (valueAnimator.updateListeners == null) {
                    valueAnimator.updateListeners = new ArrayList();
                }
                valueAnimator.updateListeners.add(eventListener);
                if (valueAnimator.listeners == null) {
                    valueAnimator.listeners = new ArrayList();
                }
                valueAnimator.listeners.add(eventListener);
                if (animator.durationSet) {
                    long duration = animator.duration;
                    if (duration < 0) {
                        Logger2.failArgument(TextFormat.join("Animators cannot have negative duration: ", duration));
                        return;
                    }
                    valueAnimator.duration = duration;
                }
                if (animator.interpolatorSet) {
                    Interpolator interpolator = animator.interpolator;
                    // An interpolator that is set but null falls back to linear.
                    if (interpolator != null) {
                        valueAnimator.interpolator = interpolator;
                    } else {
                        valueAnimator.interpolator = new LinearInterpolator();
                    }
                }
                valueAnimator.start();
                return;
            }
            case 24:
                ((ApiConnection) this.target).onConnected();
                return;
            case 25: {
                ApiClient client = ((ApiConnection) ((SignOutTask) this.target).connection).client;
                // The disconnect message names the client's own class.
                client.disconnect(client.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            }
            case 26: {
                SignInSession session = (SignInSession) this.target;
                session.callbacks.onFailed(new ConnectionStatus(4));
                return;
            }
            case 27: {
                ClientConnector connector = (ClientConnector) this.target;
                EventRecorder recorder = connector.recorder;
                recorder.setState(0);
                // The recorder is reset and the timeout recorded before the same result is
                // delivered.
                ResultInfo timeoutResult = ResultCodes.timeoutResult;
                recorder.record(24, timeoutResult);
                connector.deliverResult(timeoutResult);
                return;
            }
            case 28: {
                DeadlineFuture timeoutFuture = (DeadlineFuture) this.target;
                if (timeoutFuture != null) {
                    ListenableTask delegate = timeoutFuture.delegate;
                    if (delegate != null) {
                        // target is cleared, so a second run of this task returns at once.
                        this.target = null;
                        // A finished delegate passes its result on only if timeoutFuture has no
                        // value yet.
                        if (delegate.isDone()) {
                            Object value = timeoutFuture.value;
                            if (value == null) {
                                if (delegate.isDone()) {
                                    Object doneValue = DeadlineFuture.getDoneValue(delegate);
                                    if (FutureBase.atomicHelper.casValue(timeoutFuture, null, doneValue)) {
                                        DeadlineFuture.complete(timeoutFuture);
                                    }
                                    return;
                                }
                                DelegateListener listener = new DelegateListener(timeoutFuture, delegate);
                                if (FutureBase.atomicHelper.casValue(timeoutFuture, null, listener)) {
                                    try {
                                        delegate.addListener(listener, DirectExecutor.INSTANCE);
                                        return;
                                    } catch (Throwable e) {
                                        FailureValue failure;
                                        try {
                                            failure = new FailureValue(e);
                                        } catch (Exception | Error e2) {
                                            failure = FailureValue.fallback;
                                        }
                                        FutureBase.atomicHelper.casValue(timeoutFuture, listener, failure);
                                        return;
                                    }
                                }
                                value = timeoutFuture.value;
                            }
                            // If timeoutFuture was cancelled, the delegate is cancelled too, with
                            // the same interrupt flag.
                            if (value instanceof CancelledValue) {
                                delegate.cancel(((CancelledValue) value).interrupted);
                            }
                        } else {
                            try {
                                Delayed timer = timeoutFuture.timer;
                                // timer is detached from the future before it is read.
                                timeoutFuture.timer = null;
                                String str = "Timed out";
                                String str2;
                                try {
                                    if (timer != null) {
                                        long abs = Math.abs(timer.getDelay(TimeUnit.MILLISECONDS));
                                        // Lateness over 10 ms is reported: a delay of -25 ms reads
                                        // "timeout delayed by 25 ms".
                                        if (abs > 10) {
                                            str = "Timed out (timeout delayed by " + abs + " ms after scheduled time)";
                                        }
                                    }
                                    str2 = str + ": " + delegate.toString();
                                } catch (Throwable e) {
                                    // If describing the delegate throws, the future still fails
                                    // with the short message before the error is rethrown.
                                    TimeoutError error = new TimeoutError(str);
                                    FailureValue failure = new FailureValue(error);
                                    if (FutureBase.atomicHelper.casValue(timeoutFuture, null, failure)) {
                                        DeadlineFuture.complete(timeoutFuture);
                                    }
                                    throw e;
                                }
                                TimeoutError error = new TimeoutError(str2);
                                FailureValue failure = new FailureValue(error);
                                // The compare-and-set succeeds only while timeoutFuture holds no
                                // value, so an earlier result wins over the timeout.
                                if (FutureBase.atomicHelper.casValue(timeoutFuture, null, failure)) {
                                    DeadlineFuture.complete(timeoutFuture);
                                }
                            } finally {
                                // The delegate is always cancelled with interruption, even when
                                // building the message throws.
                                delegate.cancel(true);
                            }
                        }
                    }
                }
                return;
            }
            default:
                // The listener is read and called under lock; a null listener means nothing
                // happens.
                synchronized (((CancelNotifier) this.target).lock) {
                    CancelListener listener = (CancelListener) ((CancelNotifier) this.target).listener;
                    if (listener != null) {
                        listener.onCanceled();
                    }
                }
                return;
        }
    }
}
