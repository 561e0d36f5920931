package unnamed;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.midi.MidiDeviceInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramChaptersFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramDrillsFragment;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that performs one of several unrelated tasks, picked by action. The types of target and
 * argument depend on the action, and a mismatch fails with a ClassCastException when run() reaches
 * the cast.
 */
public final class DispatchTask implements Runnable {
    // Selects which task run() performs.
    public final int action;
    public final Object target;
    public final Object argument;

    /**
     * Always action 16: run() persists the exception as a non-fatal event for the core's current
     * session.
     */
    public DispatchTask(CrashCore core, Exception exception) {
        this.action = 16;
        Map map = Collections.EMPTY_MAP;
        this.target = core;
        this.argument = exception;
    }

    /**
     * Hands the value provider to a deferred provider, once only. Under the provider's lock, the
     * pending handler is taken and cleared and the delegate is set. Any call after the delegate is
     * set goes to Checks.fail.
     */
    private final void provideDelegate() {
        DeferredProvider deferredProvider = (DeferredProvider) this.target;
        ValueProvider valueProvider = (ValueProvider) this.argument;
        if (deferredProvider.delegate == DeferredProvider.UNSET) {
            ProviderHandler handler;
            synchronized (deferredProvider) {
                handler = deferredProvider.handler;
                deferredProvider.handler = null;
                deferredProvider.delegate = valueProvider;
            }
            // Runs after the lock is released, so onProvided does not execute while holding the
            // provider's monitor.
            handler.onProvided(valueProvider);
            return;
        }
        Checks.fail("provide() can be called only once.");
    }

    /**
     * Before the set's values exist, providers are queued. After that, each new provider is
     * resolved at once with get(). Both branches run under the set's lock, so a provider goes into
     * exactly one of the two collections.
     */
    private final void addProvider() {
        LazySet lazySet = (LazySet) this.target;
        ValueProvider valueProvider = (ValueProvider) this.argument;
        synchronized (lazySet) {
            if (lazySet.values == null) {
                lazySet.providers.add(valueProvider);
            } else {
                lazySet.values.add(valueProvider.get());
            }
        }
    }

    @Override
    public final void run() {
        // Each case casts target and argument to the types that action expects, then returns.
        switch (this.action) {
            case 0:
                com.zalberio.completetrainerapps.api.ApiListRequest listRequest = (com.zalberio.completetrainerapps.api.ApiListRequest) this.target;
                List list = (List) this.argument;
                listRequest.listener.onListLoaded(list);
                return;
            case 1:
                com.zalberio.completetrainerapps.api.ApiMapRequest mapRequest = (com.zalberio.completetrainerapps.api.ApiMapRequest) this.target;
                Map map = (Map) this.argument;
                mapRequest.listener.onMapLoaded(map);
                return;
            case 2:
                com.zalberio.completetrainerapps.api.ApiRequest apiRequest = (com.zalberio.completetrainerapps.api.ApiRequest) this.target;
                String str = (String) this.argument;
                ApiCallback callback = apiRequest.callback;
                new RuntimeException(str);
                callback.onFailure();
                return;
            case 3:
                MidiController midiController = (MidiController) this.target;
                midiController.openDevice((MidiDeviceInfo) this.argument);
                return;
            case 4:
                AudioEngine audioEngine = (AudioEngine) this.target;
                AudioSource audioSource = (AudioSource) this.argument;
                audioEngine.getClass();
                String str2 = Constants.LOG_TAG;
                String str3 = App.instance.getApplicationContext().getCacheDir() + "/" + audioEngine.cachePathTemplate + "/" + audioSource.cacheName;
                // 47 is the '/' character. The path is split at its last slash, so
                // ".../cache/t/src" gives the directory ".../cache/t" and the file name "src.wav".
                String substring = str3.substring(0, str3.lastIndexOf(47));
                String str4 = str3.substring(str3.lastIndexOf(47) + 1) + ".wav";
                File file = new File(substring);
                // Creates the directory when it is missing. A failed mkdirs still counts as
                // success if the directory exists afterwards.
                if (!file.exists() ? !(file.mkdirs() || file.exists()) : false) {
                    ErrorReporter.logException(new RuntimeException("Can't create directory " + substring));
                } else {
                    // The sound is written under a name ending in "_" and renamed only after
                    // writeWav returns, so a file with the final name holds a complete write.
                    File file2 = new File(file, str4 + "_");
                    File file3 = new File(file, str4);
                    // Nothing is written if either name already exists, so a file being written or
                    // already finished is not produced again.
                    if (!file2.exists() && !file3.exists()) {
                        try {
                            file2.createNewFile();
                            audioSource.writeWav(new FileOutputStream(file2, false));
                            file2.renameTo(file3);
                        } catch (IOException e) {
                            // Both names are removed on failure, so the existence check above does
                            // not block the next attempt. Errors from deleting are ignored.
                            try {
                                file2.delete();
                                file3.delete();
                            } catch (Exception unused) {
                            }
                            ErrorReporter.setCustomKey("crashingAudioSource", audioSource.toString());
                            ErrorReporter.logException(e);
                            // Every failure is reported, but only an out-of-space error is shown
                            // to the user.
                            if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                                Toaster.showMessage(R.string.error_audio_source_ENOSPC_text);
                            }
                        }
                        String str5 = Constants.LOG_TAG;
                    }
                }
                return;
            case 5:
                // runNext is in a finally block, so the executor moves on to its next task even
                // when this runnable throws.
                OrderedExecutor orderedExecutor = (OrderedExecutor) this.target;
                Runnable runnable = (Runnable) this.argument;
                try {
                    runnable.run();
                    return;
                } finally {
                    orderedExecutor.runNext();
                }
            case 6:
                AppIdPair appIdPair = (AppIdPair) this.target;
                LoggedEvent loggedEvent = (LoggedEvent) this.argument;
                Class cls = EventQueue.class;
                // Does nothing once the crash guard has disabled this class. Any throwable below
                // is handed to the guard instead of propagating.
                if (FacebookSdkCrashGuard.disabledClasses.contains(cls)) {
                    return;
                }
                try {
                    OverlayHelper eventCollection = EventQueue.eventCollection;
                    // The event is added under the collection's lock. A null state drops the
                    // event.
                    synchronized (eventCollection) {
                        SessionEventState sessionEventState = eventCollection.getOrCreateState(appIdPair);
                        if (sessionEventState != null) {
                            sessionEventState.addEvent(loggedEvent);
                        }
                    }
                    String cachedId = EventsLogger.cachedId;
                    // Flushes at once, with reason 5, when more than 100 events are held and flush
                    // mode is not 2. Otherwise a flush is scheduled 15 seconds out, unless one is
                    // already pending.
                    if (FlushSettings.getFlushMode() != 2 && EventQueue.eventCollection.getEventCount() > 100) {
                        EventQueue.flushNow(5);
                    } else if (EventQueue.scheduledFlush == null) {
                        EventQueue.scheduledFlush = EventQueue.scheduler.schedule(EventQueue.flushRunnable, 15, TimeUnit.SECONDS);
                    }
                    return;
                } catch (Throwable th) {
                    FacebookSdkCrashGuard.handleThrowable(th, cls);
                    return;
                }
            case 7:
                AppIdPair appIdPair2 = (AppIdPair) this.target;
                SessionEventState sessionEventState2 = (SessionEventState) this.argument;
                Class cls2 = EventQueue.class;
                // Same crash-guard rule as action 6.
                if (FacebookSdkCrashGuard.disabledClasses.contains(cls2)) {
                    return;
                }
                try {
                    SettingsProvider2.handleSessionState(appIdPair2, sessionEventState2);
                    return;
                } catch (Throwable th2) {
                    FacebookSdkCrashGuard.handleThrowable(th2, cls2);
                    return;
                }
            case 8:
                Integer num = (Integer) this.target;
                List list2 = (List) this.argument;
                // Codes in the ignored list, and codes in neither list, do nothing. For a retry
                // code the batch is put back at the front of the pending queue, at most five times
                // in a row. With the counter at 5, the whole pending queue is cleared and the
                // counter reset to 0.
                if (!ArrayUtils.contains(EventRetryState.ignoredCodes, num)) {
                    if (ArrayUtils.contains(EventRetryState.retryCodes, num)) {
                        int i = EventRetryState.retryCount;
                        if (i >= 5) {
                            EventRetryState.getPendingEvents().clear();
                            EventRetryState.retryCount = 0;
                            return;
                        } else {
                            EventRetryState.getPendingEvents().addAll(0, list2);
                            EventRetryState.retryCount = i + 1;
                            return;
                        }
                    }
                    return;
                }
                return;
            case 9:
                Context context = (Context) this.target;
                EventsLogger eventsLogger = (EventsLogger) this.argument;
                Bundle bundle = new Bundle();
                // Both arrays are read by the same index, so they must keep the same order and a
                // length of 11.
                String[] strArr = {"com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share", "com.facebook.places.Places", "com.facebook.messenger.Messenger", "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing", "com.facebook.gamingservices.GamingServices", "com.facebook.all.All", "com.android.billingclient.api.BillingClient", "com.android.vending.billing.IInAppBillingService"};
                String[] strArr2 = {"core_lib_included", "login_lib_included", "share_lib_included", "places_lib_included", "messenger_lib_included", "applinks_lib_included", "marketing_lib_included", "gamingservices_lib_included", "all_lib_included", "billing_client_lib_included", "billing_service_lib_included"};
                // Bitmask of the kits found on the classpath.
                int i2 = 0;
                // Bit i is set when class i loads. For example, if only the first two load, the
                // mask is 1 + 2 = 3.
                for (int i3 = 0; i3 < 11; i3++) {
                    String str6 = strArr[i3];
                    String str7 = strArr2[i3];
                    try {
                        Class.forName(str6);
                        bundle.putInt(str7, 1);
                        i2 += 1 << i3;
                    } catch (ClassNotFoundException unused2) {
                    }
                }
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0);
                // The SDK event is logged only when the mask differs from the stored one, which
                // defaults to 0. With no kits found and nothing stored, nothing is logged.
                if (sharedPreferences.getInt("kitsBitmask", 0) != i2) {
                    sharedPreferences.edit().putInt("kitsBitmask", i2).apply();
                    eventsLogger.logSdkEvent("fb_sdk_initialize", bundle);
                    return;
                }
                return;
            case 10:
                JSONObject jSONObject = (JSONObject) this.target;
                AtomicInteger atomicInteger = (AtomicInteger) this.argument;
                long startTime = EventBus.getInstance().startTiming();
                boolean z = false;
                try {
                    for (int i4 = 0; i4 < 4; i4++) {
                        // The merge call comes before "|| z", so all four slots are merged even
                        // after one returns true. A missing SlotN key passes null.
                        z = Toaster.mergeSlotData(i4, jSONObject.has("Slot" + i4) ? jSONObject.getJSONObject("Slot" + i4) : null) || z;
                    }
                    // 1 when any slot merge returned true, 3 when none did. A JSON error also
                    // yields 1.
                    atomicInteger.set(z ? 1 : 3);
                } catch (JSONException e2) {
                    ErrorReporter.logException(e2);
                    atomicInteger.set(1);
                }
                EventBus.getInstance().stopTiming(startTime);
                return;
            case 11:
                String eventName = (String) this.target;
                Bundle eventParams = (Bundle) this.argument;
                Class cls3 = EventLogHelper.class;
                // Same crash-guard rule as action 6.
                if (FacebookSdkCrashGuard.disabledClasses.contains(cls3)) {
                    return;
                }
                try {
                    Context context2 = SdkConfig.getContext();
                    new EventsLogger(context2, null).logEvent(eventName, eventParams);
                    return;
                } catch (Throwable th4) {
                    FacebookSdkCrashGuard.handleThrowable(th4, cls3);
                    return;
                }
            case 12:
                ComponentHost componentHost = (ComponentHost) this.target;
                androidx.activity.a activityComponent = (androidx.activity.a) this.argument;
                componentHost.dispatcher.dispatch(new ActivityResultTask(activityComponent, componentHost));
                return;
            case 13:
                provideDelegate();
                return;
            case 14:
                addProvider();
                return;
            case 15:
                ((CrashController) this.target).setFlag((String) this.argument, Boolean.FALSE);
                return;
            case 16:
                CrashCore crashCore = (CrashCore) this.target;
                Throwable th3 = (Throwable) this.argument;
                Map map2 = Collections.EMPTY_MAP;
                CrashController crashController = crashCore.controller;
                Thread currentThread = Thread.currentThread();
                long currentTimeMillis2 = System.currentTimeMillis();
                CrashHandler crashHandler = crashController.crashHandler;
                // A non-fatal is not recorded while the crash handler is busy with an exception.
                if (crashHandler != null && crashHandler.handlingException.get()) {
                    return;
                }
                // Seconds, rounded down: 12345 ms gives 12.
                long j = currentTimeMillis2 / 1000;
                String sessionId = crashController.getCurrentSessionId();
                // Without an open session, the exception is logged as a warning and dropped.
                if (sessionId == null) {
                    Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", (Throwable) null);
                    return;
                }
                EventMetadata eventMetadata = new EventMetadata(sessionId, j, map2);
                SessionWriter sessionWriter = crashController.sessionWriter;
                String str8 = "Persisting non-fatal event for session " + sessionId;
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", str8, (Throwable) null);
                }
                sessionWriter.persistEvent(th3, currentThread, "error", eventMetadata, false);
                return;
            case 17:
                CustomProgramChaptersFragment customProgramChaptersFragment = (CustomProgramChaptersFragment) this.target;
                ArrayList<String> arrayList = (ArrayList) this.argument;
                customProgramChaptersFragment.hostActivity.showItems((String[]) arrayList.toArray(new String[0]));
                return;
            case 18:
                CustomProgramDrillsFragment customProgramDrillsFragment = (CustomProgramDrillsFragment) this.target;
                ArrayList<String> arrayList2 = (ArrayList) this.argument;
                customProgramDrillsFragment.hostActivity.showItems((String[]) arrayList2.toArray(new String[0]));
                return;
            case 19:
                ThreadConfig threadConfig = (ThreadConfig) this.target;
                Runnable runnable2 = (Runnable) this.argument;
                // Priority and StrictMode policy are set on the calling thread before the task
                // runs and are not restored afterwards. A null policy leaves the thread's current
                // policy in place.
                android.os.Process.setThreadPriority(threadConfig.priority);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable2.run();
                return;
            case 20:
                Callable callable = (Callable) this.target;
                PendingResult pendingResult = (SettableResult) ((FutureHolder) this.argument).future;
                try {
                    // Only Exception is caught. An Error thrown by call() propagates and leaves
                    // the result unset.
                    pendingResult.setResult(callable.call());
                } catch (Exception e4) {
                    pendingResult.setFailure(e4);
                }
                return;
            case 21:
                CardScroller cardScroller = (CardScroller) this.target;
                View view = (View) this.argument;
                BaseFragment baseFragment = (BaseFragment) cardScroller.fragment;
                CRTActivity cRTActivity = (CRTActivity) cardScroller.activity;
                Rect rect = new Rect();
                ScrollView scrollView = (ScrollView) cardScroller.scrollView;
                scrollView.getDrawingRect(rect);
                int top = ResourceUtils.getRelativeTop(scrollView, view);
                int height = view.getHeight() + top;
                // The card's bottom is below the visible area, so scroll down by the overflow plus
                // the list's top and bottom padding. With scrollY 100, bottom 900 and visible
                // bottom 800, the base target is 200.
                if (height > rect.bottom) {
                    int scrollY = (scrollView.getScrollY() + height) - rect.bottom;
                    int dimensionPixelSize = (cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop) + scrollY) + cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingBottom);
                    String str9 = Constants.LOG_TAG;
                    scrollView.smoothScrollTo(0, dimensionPixelSize);
                    return;
                }
                if (baseFragment instanceof FlexibleSpaceFragment) {
                    FlexibleSpaceFragment flexibleSpaceFragment = (FlexibleSpaceFragment) baseFragment;
                    // The offset is the header height, less the top inset, less the collapsed
                    // header size. That size is the minimum height when the content is too short,
                    // otherwise the action bar plus the top window inset.
                    int offset = (flexibleSpaceFragment.headerHeight - baseFragment.getTopInset()) - (flexibleSpaceFragment.contentTooShort ? flexibleSpaceFragment.subtitle != null ? flexibleSpaceFragment.minHeightWithSubtitle : flexibleSpaceFragment.minHeightWithoutSubtitle : flexibleSpaceFragment.actionBarHeight + flexibleSpaceFragment.windowInsets.top);
                    LinearLayout linearLayout = (LinearLayout) cardScroller.cardLayout;
                    View view2 = linearLayout == null ? (LinearLayout) cardScroller.container : (View) linearLayout.getParent();
                    int top2 = ResourceUtils.getRelativeTop(view2, view) + offset;
                    // A negative value means the card's top sits under the header, so the list
                    // scrolls up to reveal it.
                    if (top2 < 0) {
                        int scrollY2 = (scrollView.getScrollY() + top2) - cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop);
                        int dimensionPixelSize2 = scrollY2 + cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingBottom);
                        String str10 = Constants.LOG_TAG;
                        scrollView.smoothScrollTo(0, dimensionPixelSize2);
                        return;
                    }
                    return;
                }
                // For other fragments, a card above the visible area is scrolled to its top minus
                // the top padding.
                if (top < rect.top) {
                    scrollView.getScrollY();
                    int dimensionPixelSize3 = top - cRTActivity.getResources().getDimensionPixelSize(R.dimen.listOfCards_paddingTop);
                    String str11 = Constants.LOG_TAG;
                    scrollView.smoothScrollTo(0, dimensionPixelSize3);
                    return;
                }
                return;
            case 22:
                FixedQuestionsFragment fixedQuestionsFragment = (FixedQuestionsFragment) this.target;
                List list3 = (List) this.argument;
                fixedQuestionsFragment.questions.add(list3);
                LayoutTransitions.animateChanges(fixedQuestionsFragment.contentLayout, null);
                LinearLayout linearLayout2 = fixedQuestionsFragment.contentLayout;
                // The question is added to the list first, so size() already counts it. With
                // contentStartIndex 2 and three questions, the view goes in at index 4, after the
                // other question views.
                linearLayout2.addView(fixedQuestionsFragment.createQuestionView(list3, linearLayout2, false), (fixedQuestionsFragment.contentStartIndex + fixedQuestionsFragment.questions.size()) - 1);
                fixedQuestionsFragment.updateQuestionNumbers();
                return;
            case 23:
                FixedQuestionsFragment fixedQuestionsFragment2 = (FixedQuestionsFragment) this.target;
                ViewGroup viewGroup = (ViewGroup) this.argument;
                LayoutTransitions.animateChanges(fixedQuestionsFragment2.contentLayout, null);
                fixedQuestionsFragment2.contentLayout.removeView(viewGroup);
                return;
            case 24:
                Integer[] numArr = (Integer[]) this.target;
                String[] strArr3 = (String[]) this.argument;
                long startTime2 = EventBus.getInstance().startTiming();
                // Each index selects a uid from the uids array. Empty uids are skipped.
                int length = numArr.length;
                for (int i5 = 0; i5 < length; i5++) {
                    String str12 = strArr3[numArr[i5].intValue()];
                    if (!TextUtils.isEmpty(str12)) {
                        // The uid's text is removed from the saved list, with empty entries
                        // stripped before and after.
                        App.putString2("saved_free_practice_uids", FreePracticeFragment.removeEmptyUids(FreePracticeFragment.removeEmptyUids(App.getStringPreference("saved_free_practice_uids", "")).replace(str12, "")));
                        if (App.getStringPreference("last_saved_or_loaded_free_practice", "").equals(str12)) {
                            App.removePreference("last_saved_or_loaded_free_practice");
                        }
                        String c = str12 + "_";
                        App.removePreference("free_practice_" + c + "name");
                        App.removePreference("free_practice_" + c + "tempo");
                        App.removePreference("free_practice_" + c + "loop");
                        App.removePreference("free_practice_" + c + "swing_eighths");
                        App.removePreference("free_practice_" + c + "multiple_time_signatures");
                        App.removePreference("free_practice_" + c + "metronome");
                        App.removePreference("free_practice_" + c + "instrument");
                        App.removePreference("free_practice_" + c + "metronome_volume");
                        App.removePreference("free_practice_" + c + "instrument_volume");
                        int i6 = 0;
                        // Staff keys run staff_<s>_<n> from 0 upward. Deletion stops at the first
                        // staff whose entry 0 is empty, and within a staff at the first empty
                        // entry, so entries after a gap stay.
                        while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + c + "staff_" + i6 + "_" + 0, (String) null))) {
                            int i7 = 0;
                            while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + c + "staff_" + i6 + "_" + i7, (String) null))) {
                                App.removePreference("free_practice_" + c + "staff_" + i6 + "_" + i7);
                                i7++;
                            }
                            i6++;
                        }
                    }
                }
                // The save time, the sync request and the message follow even when no uid was
                // removed.
                App.putString2("free_practice_configurations_lastSave", "" + System.currentTimeMillis());
                SyncTask.getInstance().requestSync(3);
                Toaster.showMessage(R.string.free_practice_configurations_deleted_message);
                EventBus.getInstance().stopTiming(startTime2);
                return;
            case 25:
                FreePracticeFragment freePracticeFragment = (FreePracticeFragment) this.target;
                String str13 = (String) this.argument;
                long startTime3 = EventBus.getInstance().startTiming();
                // Loads on the current thread and records the uid as last loaded, then hands the
                // model to the main thread as action 26.
                StaffModel loadPreferences = FreePracticeFragment.loadPreferences(str13);
                App.putString2("last_saved_or_loaded_free_practice", str13);
                App.postToMain(new DispatchTask(26, freePracticeFragment, loadPreferences));
                EventBus.getInstance().stopTiming(startTime3);
                return;
            case 26:
                FreePracticeFragment freePracticeFragment2 = (FreePracticeFragment) this.target;
                freePracticeFragment2.configuration = (StaffModel) this.argument;
                // The loaded configuration is set first, then saved in the background.
                freePracticeFragment2.savePreferencesInBackground(new FreePracticeTask(freePracticeFragment2, 13));
                return;
            case 27:
                ArrayList arrayList3 = (ArrayList) this.target;
                RequestBatch requestBatch = (RequestBatch) this.argument;
                int size = arrayList3.size();
                // All batch responses reach their callbacks before any token refresh is applied.
                for (int i8 = 0; i8 < size; i8++) {
                    Pair pair = (Pair) arrayList3.get(i8);
                    ((ResponseCallback) pair.first).onResponse((ServerResponse) pair.second);
                }
                ArrayList callbacks = requestBatch.callbacks;
                int size2 = callbacks.size();
                for (int i9 = 0; i9 < size2; i9++) {
                    TokenRefreshCallback refreshCallback = (TokenRefreshCallback) callbacks.get(i9);
                    RefreshResult refreshResult = refreshCallback.refreshResult;
                    UserToken userToken = refreshCallback.accessToken;
                    AtomicBoolean atomicBoolean = refreshCallback.permissionsFetched;
                    Set set = refreshCallback.permissions;
                    Set set2 = refreshCallback.declinedPermissions;
                    Set set3 = refreshCallback.expiredPermissions;
                    AtomicBoolean atomicBoolean2 = (AtomicBoolean) refreshCallback.owner.refreshInProgress;
                    String str14 = (String) refreshResult.token;
                    int i10 = refreshResult.expiresAtSeconds;
                    Long l = (Long) refreshResult.dataExpirationSeconds;
                    String str15 = (String) refreshResult.domain;
                    // refreshInProgress is cleared in the finally block for every callback,
                    // whether the token is replaced, left alone or an exception is thrown.
                    try {
                        ManagerProvider managerProvider = SdkServices.tokenManager;
                        if ((UserToken) managerProvider.getManager().currentToken != null) {
                            UserToken currentToken = (UserToken) managerProvider.getManager().currentToken;
                            // The token is replaced only when the current token has the same owner
                            // and something new arrived: fetched permissions, a new token string
                            // or an absolute expiry.
                            if ((currentToken != null ? currentToken.ownerId : null) == userToken.ownerId && (atomicBoolean.get() || str14 != null || i10 != 0)) {
                                Date date = userToken.expires;
                                // An absolute expiry in seconds wins. Next comes a relative one
                                // counted from now, where 3600 gives now plus 3,600,000 ms.
                                // Otherwise the old expiry stays.
                                if (refreshResult.expiresAtSeconds != 0) {
                                    date = new Date(refreshResult.expiresAtSeconds * 1000L);
                                } else if (refreshResult.expiresInSeconds != 0) {
                                    date = new Date(new Date().getTime() + (refreshResult.expiresInSeconds * 1000L));
                                }
                                // Each missing field keeps the old token's value. Permission sets
                                // are replaced only when they were fetched.
                                String str16 = str14 == null ? userToken.token : str14;
                                Set set4 = !atomicBoolean.get() ? userToken.permissions : set;
                                Set set5 = !atomicBoolean.get() ? userToken.declinedPermissions : set2;
                                Set set6 = !atomicBoolean.get() ? userToken.expiredPermissions : set3;
                                Date date2 = l != null ? new Date(l.longValue() * 1000) : userToken.dataAccessExpiration;
                                if (str15 == null) {
                                    str15 = userToken.domain;
                                }
                                managerProvider.getManager().setCurrentToken(new UserToken(str16, userToken.appId, userToken.ownerId, set4, set5, set6, userToken.source, date, new Date(), date2, str15), true);
                            }
                        }
                    } finally {
                        atomicBoolean2.set(false);
                    }
                }
                return;
            // Passing false to jobFinished means the job is not rescheduled.
            case 28:
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
            // Any action not listed above, including values above 28, runs a backup.
            default:
                final BackupManager backupManager = (BackupManager) this.target;
                ApiCallback apiCallback = (ApiCallback) this.argument;
                final long startTime4 = EventBus.getInstance().startTiming();
                String str20 = Constants.LOG_TAG;
                ((ArrayList) backupManager.items).clear();
                try {
                    // Data is collected on the calling thread, and the upload runs on a new
                    // BackupThread. Timing stops on both paths before the thread starts or the
                    // failure is reported.
                    JSONArray array = backupManager.collectData();
                    EventBus.getInstance().stopTiming(startTime4);
                    new BackupThread(backupManager, array, apiCallback).start();
                    return;
                } catch (JSONException e3) {
                    EventBus.getInstance().stopTiming(startTime4);
                    String str21 = Constants.LOG_TAG;
                    ErrorReporter.logException(e3);
                    backupManager.notifyFailure(apiCallback);
                    return;
                }
        }
    }

    /**
     * The action must match the types run() expects for target and argument.
     */
    public DispatchTask(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Action 24. The fragment parameter is not stored.
     */
    public DispatchTask(FreePracticeFragment fragment, Integer[] indices, String[] uids) {
        this.action = 24;
        this.target = indices;
        this.argument = uids;
    }
}
