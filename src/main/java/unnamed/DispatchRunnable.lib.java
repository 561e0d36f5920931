// Not built. Library members and kinds of unnamed.DispatchRunnable, moved here from DispatchRunnable.java with their lines
// intact; each block is headed by the lines it came from and why it needs more than small mends.

// ---- DispatchRunnable.java lines 42-49 (no-argument constructor: the Guava TimeoutFuture kind 28) ----
    /**
     * The no-argument form always takes action 28 with a target assigned afterwards; a null target
     * makes that action return at once.
     */
    public DispatchRunnable() {
        this.action = 28;
    }

// ---- DispatchRunnable.java lines 58-70 (publishPendingValue: androidx LiveData.postValue internals (mDataLock, mPendingData are not public in the served lifecycle)) ----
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
// ---- DispatchRunnable.java lines 345-441 (kinds 2, 7, 16, 19, 20: appcompat list auto-scroll, drop-down, SearchView IME, Toolbar overflow, ToolbarActionBar menu; 3, 18: Material BottomSheetBehavior settle and TextInputLayout end icon; 4, 5: androidx.fragment; 6: animated drawable frame -- internals of the served libraries (not public), which run their own copies) ----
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
// ---- DispatchRunnable.java lines 442-444 (kind 8: ContentFragment.update(), no class of either version has it and no code posts kind 8) ----
            case 8:
                ((ContentFragment) this.target).update();
                return;
// ---- DispatchRunnable.java lines 445-757 (kinds 9-28: RecyclerView fast-scroller, item animator and StaggeredGridLayoutManager, androidx.fragment, viewpager2 grace period, LiveData.postValue, ViewDragHelper, view property animators, Play services GoogleApiClient and sign-in, Guava TimeoutFuture -- internals of the served libraries or of unserved ones (Guava)) ----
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
// ---- DispatchRunnable.java lines 758-767 (default: Play services task cancellation internals) ----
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
// ---- DispatchRunnable.java, lines replaced by small mends (kept here as they were) ----
            // The manager is refreshed and marked active before follow-up action 8 is posted for
            // the same owner.
            case 0: {
                App.manager.refresh();
                App.manager.setActive(true);
                TaskOwner owner = (TaskOwner) this.target;
                App.post(new IndexedRunnable(8, owner));
                        AudioTrackApi23.check();
                        AudioTrack.Builder trackBuilder = AudioTrackApi23.configure(AudioTrackApi23.newBuilder().setAudioAttributes(attributesBuilder.build()).setAudioFormat(format).setBufferSizeInBytes(output.bufferSizeInBytes));
                        if (output.lowLatency && sdk >= 26) {
                            AudioTrackApi26.setLowLatencyMode(trackBuilder);
                        }
                            EngineLogger logger = (EngineLogger) AudioEngineUtils.getInstance().logger;
                            String logMessage = "AudioEngine: ".concat(message);
                            logger.getClass();
                            LogWriter.write(logMessage);
// ---- DispatchRunnable.java kind 1, lines replaced to join AudioEngine's names (removeFinishedSessions
// after every session is marked finished; shutdown to complete a stop asked while the output ran) ----
                    engine.reset();
                    // Only an engine that was in state 4 when the loop ended is restarted, and
                    // only after reset.
                    if (restart) {
                        engine.restart();
                    }
