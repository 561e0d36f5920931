// Not built. Library members and kinds of unnamed.DispatchTask, moved here from DispatchTask.java with their lines
// intact; each block is headed by the lines it came from and why it needs more than small mends.

// ---- DispatchTask.java lines 27-27 (import of the Google datatransport JobInfoSchedulerService used only by kind 28; datatransport is not served) ----
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import java.util.Objects;
// ---- DispatchTask.java lines 58-108 (constructor(CrashCore, Exception) (Crashlytics, kind 16) and provideDelegate/addProvider (Firebase components OptionalProvider and LazySet, kinds 13 and 14): Firebase is not served) ----
    public DispatchTask(CrashCore core, Exception exception) {
        // The constructor tags the task as kind 16, so running it records the exception as a
        // non-fatal event through the core's controller; the core is the target and the exception
        // the argument.
        this.action = 16;
        Map map = Collections.EMPTY_MAP;
        this.target = core;
        this.argument = exception;
    }

    /**
     * Hands the waiting handler its value exactly once. The first call swaps the UNSET delegate
     * for the value and takes the handler under the provider's lock, then notifies it after the
     * lock is released, so the handler's code never runs while the monitor is held. Any later call
     * finds the delegate set and goes to Checks.fail.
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
            // The handler was cleared inside the lock, so only this first caller can reach it.
            handler.onProvided(valueProvider);
            return;
        }
        Checks.fail("provide() can be called only once.");
    }

    /**
     * Adds a provider to the lazy set, holding the set's lock so the check of values and the add
     * happen as one step. Until values exist, the provider is queued in providers. Once they
     * exist, it is resolved at once with get() and its result is added.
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

// ---- DispatchTask.java lines 181-293 (kind 5: a library serial executor (OrderedExecutor); kinds 6-9: Facebook SDK app-events, kit detection and access-token refresh internals, which the served SDK runs itself) ----
            case 5:
                /**
                 * Kind 5 runs one task of a serial executor.
                 */
                OrderedExecutor orderedExecutor = (OrderedExecutor) this.target;
                Runnable runnable = (Runnable) this.argument;
                try {
                    runnable.run();
                    return;
                } finally {
                    // The finally block starts the next queued task even when the runnable throws,
                    // and also after the early return, so one failing task cannot stall the queue.
                    orderedExecutor.runNext();
                }
            case 6:
                AppIdPair appIdPair = (AppIdPair) this.target;
                LoggedEvent loggedEvent = (LoggedEvent) this.argument;
                Class cls = EventQueue.class;
                /**
                 * When the crash guard has disabled the queue class, the event is dropped without
                 * being recorded.
                 */
                if (FacebookSdkCrashGuard.disabledClasses.contains(cls)) {
                    return;
                }
                try {
                    OverlayHelper eventCollection = EventQueue.eventCollection;
                    // The per-app-pair state is fetched or created and given the event under the
                    // collection's lock, so concurrent loggers don't race on the same state.
                    synchronized (eventCollection) {
                        SessionEventState sessionEventState = eventCollection.getOrCreateState(appIdPair);
                        if (sessionEventState != null) {
                            sessionEventState.addEvent(loggedEvent);
                        }
                    }
                    String cachedId = EventsLogger.cachedId;
                    // A flush runs at once only when the flush mode is not 2 and more than 100
                    // events are held; 101 events in mode 0 flush now with reason 5. In every
                    // other case a flush is scheduled 15 seconds out, unless one is already
                    // pending.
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
                if (FacebookSdkCrashGuard.disabledClasses.contains(cls2)) {
                    return;
                }
                try {
                    // Kind 7 hands the session state for the app pair to the settings provider,
                    // behind the same disabled-class guard and throwable handling as kind 6.
                    SettingsProvider2.handleSessionState(appIdPair2, sessionEventState2);
                    return;
                } catch (Throwable th2) {
                    FacebookSdkCrashGuard.handleThrowable(th2, cls2);
                    return;
                }
            case 8:
                Integer num = (Integer) this.target;
                List list2 = (List) this.argument;
                /**
                 * An ignored code, or a code in neither list, leaves the pending events untouched.
                 */
                if (!ArrayUtils.contains(EventRetryState.ignoredCodes, num)) {
                    if (ArrayUtils.contains(EventRetryState.retryCodes, num)) {
                        int i = EventRetryState.retryCount;
                        // After five retries the pending events are dropped and the counter is
                        // reset. Otherwise the failed batch is put back at the front of the queue.
                        // With retryCount 4, the batch is re-queued and the count becomes 5, so
                        // the next retryable failure clears everything.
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
                String[] strArr = {"com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share", "com.facebook.places.Places", "com.facebook.messenger.Messenger", "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing", "com.facebook.gamingservices.GamingServices", "com.facebook.all.All", "com.android.billingclient.api.BillingClient", "com.android.vending.billing.IInAppBillingService"};
                String[] strArr2 = {"core_lib_included", "login_lib_included", "share_lib_included", "places_lib_included", "messenger_lib_included", "applinks_lib_included", "marketing_lib_included", "gamingservices_lib_included", "all_lib_included", "billing_client_lib_included", "billing_service_lib_included"};
                // Bitmask of the kits found on the classpath.
                int i2 = 0;
                /**
                 * Both arrays hold 11 entries at matching indexes, so a class found at index i
                 * sets flag i in the bundle and adds bit i. If only the first and third classes
                 * load, the mask is 1 + 4 = 5.
                 */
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
                /**
                 * The initialize event is logged only when the mask differs from the stored one,
                 * so it repeats only after the set of kits changes. The stored default is 0, so an
                 * app with no kits found never logs.
                 */
                if (sharedPreferences.getInt("kitsBitmask", 0) != i2) {
                    sharedPreferences.edit().putInt("kitsBitmask", i2).apply();
                    eventsLogger.logSdkEvent("fb_sdk_initialize", bundle);
                    return;
                }
                return;
// ---- DispatchTask.java lines 314-371 (kind 11: Facebook SDK event logging internal; kind 12: androidx.activity result dispatch internal (androidx.activity.a); kinds 13, 14: Firebase components; kinds 15, 16: Firebase Crashlytics -- not served or not public) ----
            case 11:
                String eventName = (String) this.target;
                Bundle eventParams = (Bundle) this.argument;
                /**
                 * Kind 11 logs one named event through a new logger built on the SDK context,
                 * behind the same guard used by kinds 6 and 7.
                 */
                Class cls3 = EventLogHelper.class;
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
                /**
                 * The argument and the host are wrapped in an ActivityResultTask, which goes to
                 * the host's dispatcher rather than running on this thread.
                 */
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
                /**
                 * Nothing is written while the crash handler's handlingException flag is set.
                 */
                if (crashHandler != null && crashHandler.handlingException.get()) {
                    return;
                }
                /**
                 * The event time is kept in whole seconds; 12345 ms becomes 12.
                 */
                long j = currentTimeMillis2 / 1000;
                String sessionId = crashController.getCurrentSessionId();
                /**
                 * A non-fatal event needs an open session; without one it is dropped with a
                 * warning.
                 */
                if (sessionId == null) {
                    Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", (Throwable) null);
                    return;
                }
                EventMetadata eventMetadata = new EventMetadata(sessionId, j, map2);
                SessionWriter sessionWriter = crashController.sessionWriter;
                String str8 = "Persisting non-fatal event for session " + sessionId;
                /**
                 * Level 2 is the verbose level, so the message is built but only logged when
                 * verbose logging is enabled for the tag.
                 */
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", str8, (Throwable) null);
                }
                sessionWriter.persistEvent(th3, currentThread, "error", eventMetadata, false);
                return;
// ---- DispatchTask.java lines 395-405 (kind 20: Play services Tasks callable internals (the served Tasks API runs its own)) ----
            case 20:
                Callable callable = (Callable) this.target;
                PendingResult pendingResult = (SettableResult) ((FutureHolder) this.argument).future;
                try {
                    // The callable's return value completes the pending result, and any Exception
                    // completes it as a failure. An Error is not caught and leaves run without
                    // setting either.
                    pendingResult.setResult(callable.call());
                } catch (Exception e4) {
                    pendingResult.setFailure(e4);
                }
                return;
// ---- DispatchTask.java lines 537-601 (kind 27: Facebook SDK internal; kind 28: Google datatransport JobInfoSchedulerService, not served) ----
            case 27:
                ArrayList arrayList3 = (ArrayList) this.target;
                RequestBatch requestBatch = (RequestBatch) this.argument;
                int size = arrayList3.size();
                /**
                 * First, each queued response is delivered to its callback in list order.
                 */
                for (int i8 = 0; i8 < size; i8++) {
                    Pair pair = (Pair) arrayList3.get(i8);
                    ((ResponseCallback) pair.first).onResponse((ServerResponse) pair.second);
                }
                ArrayList callbacks = requestBatch.callbacks;
                int size2 = callbacks.size();
                /**
                 * Then each token-refresh callback is settled from the batch's refresh result.
                 */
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
                    try {
                        ManagerProvider managerProvider = SdkServices.tokenManager;
                        if ((UserToken) managerProvider.getManager().currentToken != null) {
                            UserToken currentToken = (UserToken) managerProvider.getManager().currentToken;
                            // The current token is replaced only if it belongs to the same owner
                            // as the token being refreshed, and the refresh brought something:
                            // fetched permissions, a new token string or an absolute expiry. An
                            // expiresInSeconds value alone does not trigger an update.
                            if (Objects.equals(currentToken != null ? currentToken.ownerId : null, userToken.ownerId) && (atomicBoolean.get() || str14 != null || i10 != 0)) {
                                Date date = userToken.expires;
                                // An absolute expiry in seconds wins. Failing that, a relative one
                                // is added to now; 3600 gives now plus 3,600,000 ms. If neither is
                                // set, the old expiry stays.
                                if (refreshResult.expiresAtSeconds != 0) {
                                    date = new Date(refreshResult.expiresAtSeconds * 1000L);
                                } else if (refreshResult.expiresInSeconds != 0) {
                                    date = new Date(new Date().getTime() + (refreshResult.expiresInSeconds * 1000L));
                                }
                                String str16 = str14 == null ? userToken.token : str14;
                                // The fetched permission sets are used only when
                                // permissionsFetched is set; otherwise the old token's sets are
                                // kept.
                                Set set4 = !atomicBoolean.get() ? userToken.permissions : set;
                                Set set5 = !atomicBoolean.get() ? userToken.declinedPermissions : set2;
                                Set set6 = !atomicBoolean.get() ? userToken.expiredPermissions : set3;
                                Date date2 = l != null ? new Date(l.longValue() * 1000) : userToken.dataAccessExpiration;
                                if (str15 == null) {
                                    str15 = userToken.domain;
                                }
                                // Fields the refresh did not supply fall back to the old token's
                                // values, and the refresh time is set to now.
                                managerProvider.getManager().setCurrentToken(new UserToken(str16, userToken.appId, userToken.ownerId, set4, set5, set6, userToken.source, date, new Date(), date2, str15), true);
                            }
                        }
                    } finally {
                        // The in-progress flag is cleared in finally, whether the token was
                        // replaced, skipped or an exception was thrown, so a later refresh can
                        // start.
                        atomicBoolean2.set(false);
                    }
                }
                return;
            /**
             * Kind 28 tells the job scheduler service that the job is done; passing false for the
             * reschedule flag means it is not run again.
             */
            case 28:
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
// ---- DispatchTask.java lines 318-339 (default action (a backup upload): nothing in either version creates it, and BackupManager/BackupThread exist in neither version; nothing shows what it collects or where it uploads, so it cannot be written without inventing it) ----
            // Any action not listed above, including values above 29, runs a backup.
            default:
                final BackupManager backupManager = (BackupManager) this.target;
                ApiCallback apiCallback = (ApiCallback) this.argument;
                final long startTime4 = EventBus.getInstance().startTiming();
                String str20 = Constants.LOG_TAG;
                ((ArrayList) backupManager.items).clear();
                try {
                    JSONArray array = backupManager.collectData();
                    // Timing is stopped on both the success and the failure path, so every
                    // startTiming call is matched.
                    EventBus.getInstance().stopTiming(startTime4);
                    // The upload runs on its own thread with the collected array and the callback,
                    // so run returns at once.
                    new BackupThread(backupManager, array, apiCallback).start();
                    return;
                } catch (JSONException e3) {
                    EventBus.getInstance().stopTiming(startTime4);
                    String str21 = Constants.LOG_TAG;
                    ErrorReporter.logException(e3);
                    // On a JSON error the exception is reported and the callback is told of the
                    // failure; no thread is started.
                    backupManager.notifyFailure(apiCallback);
                    return;
                }
// ---- DispatchTask.java actions 17 and 18, lines replaced to join other parts' names (BaseFragment.activity
// and CRTActivity.setHelperIds) ----
                customProgramChaptersFragment.hostActivity.showItems((String[]) arrayList.toArray(new String[0]));
                /**
                 * The drills list is shown the same way as the chapters list.
                 */
                customProgramDrillsFragment.hostActivity.showItems((String[]) arrayList2.toArray(new String[0]));
