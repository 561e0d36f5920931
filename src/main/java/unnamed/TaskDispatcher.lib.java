// Not built. Library members and kinds of unnamed.TaskDispatcher, moved here from TaskDispatcher.java with their lines
// intact; each block is headed by the lines it came from and why it needs more than small mends.

// ---- TaskDispatcher.java lines 35-35 (class header: ResultMapper, EventHandler, TaskExecutor, ResultProducer are the library callbacks moved below; OnCompleteCallback, SeekBarListener and InsetsListener are now the served OnCompleteListener, ClickableCallback and OnApplyWindowInsetsListener) ----
public final class TaskDispatcher implements OnCompleteCallback, ResultMapper, ChapterNameListener, ClickableCallback, SeekBarListener, InsetsListener, EventHandler, TaskExecutor, ResultProducer {
// ---- TaskDispatcher.java lines 46-125 (dispatchEvent (a library event fan-out) and apply (Google datatransport SQLiteEventStore batch load; datatransport is not served)) ----
    /**
     * The target handles the provider before the payload does.
     */
    @Override
    public void dispatchEvent(Provider provider) {
        ((EventHandler) this.target).dispatchEvent(provider);
        ((EventHandler) this.payload).dispatchEvent(provider);
    }

    /**
     * Loads events for the requested priority first. It then fills up to queryConfig.limit from
     * the other priorities, in enum order.
     */
    @Override
    public Object apply(Object obj) {
        EventStore eventStore = (EventStore) this.target;
        TransportRequest transportRequest = (TransportRequest) this.payload;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        QueryConfig queryConfig = eventStore.queryConfig;
        ArrayList queryEvents = eventStore.queryEvents(database, transportRequest, queryConfig.limit);
        for (ThreadPriority threadPriority : ThreadPriority.values()) {
            if (threadPriority != transportRequest.priority) {
                // Recomputed each pass, because earlier queries grow the list. With limit 200 and
                // 150 found, the next priority is asked for 50.
                int remaining = queryConfig.limit - queryEvents.size();
                if (remaining <= 0) {
                    break;
                }
                queryEvents.addAll(eventStore.queryEvents(database, transportRequest.withPriority(threadPriority), remaining));
            }
        }
        HashMap hashMap = new HashMap();
        // Builds a clause such as "event_id IN (4,7,9)". The comma is left off after the last id.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < queryEvents.size(); i++) {
            sb.append(((EventRecord) queryEvents.get(i)).id);
            if (i < queryEvents.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Groups metadata rows into one set per event id.
                Set set = (Set) hashMap.get(Long.valueOf(eventId));
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(Long.valueOf(eventId), set);
                }
                set.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
            // Closed before the records are rebuilt. On any failure the catch closes the cursor
            // and rethrows.
            cursor.close();
            int index = 0;
            ListIterator listIterator = queryEvents.listIterator(0);
            while (listIterator.hasNext()) {
                EventRecord eventRecord = (EventRecord) listIterator.next();
                long eventId = eventRecord.id;
                if (hashMap.containsKey(Long.valueOf(eventId))) {
                    // An event with metadata is replaced at the same index by a copy whose payload
                    // carries it. An event without metadata keeps its record. set() does not
                    // change the list size, so the iterator stays valid.
                    EventPayloadBuilder builder = eventRecord.payload.createBuilder();
                    for (MetadataEntry metadataEntry : (Set<MetadataEntry>) hashMap.get(Long.valueOf(eventId))) {
                        builder.putMetadata(metadataEntry.name, metadataEntry.value);
                    }
                    queryEvents.set(index, new EventRecord(eventId, eventRecord.request, builder.build()));
                }
                index++;
            }
            return queryEvents;
        } catch (Throwable t) {
            cursor.close();
            throw t;
        }
    }

// ---- TaskDispatcher.java lines 153-166 (onFileReady: a file-download callback nothing uses; FileDownload and DownloadResult exist in neither version) ----
    @Override
    public void onFileReady(File file) {
        FileDownload fileDownload = (FileDownload) this.target;
        DownloadResult downloadResult = (DownloadResult) this.payload;
        // Result and file are stored before onReady runs, so the callback sees both. onReady may
        // be null.
        fileDownload.downloadResult = downloadResult;
        fileDownload.file = file;
        Runnable runnable = fileDownload.onReady;
        if (runnable != null) {
            runnable.run();
        }
    }

// ---- TaskDispatcher.java lines 189-282 (execute (datatransport SQLiteEventStore delete/markFailed), produceResult (Firebase components tracing and LibraryVersion factory) and initAnalytics (Facebook SDK crash/instrument init) -- not served, or internals of the served Facebook SDK) ----
    @Override
    public Object execute() {
        final Object payload = this.payload;
        final EventEncoder eventEncoder = (EventEncoder) this.target;
        switch (this.kind) {
            case 13:
                final Iterable iterable = (Iterable) payload;
                final EventStore eventStore = (EventStore) eventEncoder.store;
                // Checked first, so an empty iterable issues no DELETE. The iterable is walked
                // again by joinIds, so it must support more than one iteration.
                if (iterable.iterator().hasNext()) {
                    eventStore.getWritableDatabase().compileStatement("DELETE FROM events WHERE _id in ".concat(EventStore.joinIds(iterable))).execute();
                }
                return null;
            default:
                // Payload maps each key to an integer. Each entry is marked failed on the fallback
                // store.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) payload).entrySet()) {
                    ((EventStore) eventEncoder.fallbackStore).markFailed(((Integer) entry.getValue()).intValue(), EventStatus.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    @Override
    public Object produceResult(ThreadHolder threadHolder) {
        Object payload = this.payload;
        String name = (String) this.target;
        switch (this.kind) {
            case 2:
                ComponentDefinition component = (ComponentDefinition) payload;
                // The finally block closes the trace section even when the factory throws.
                try {
                    Trace.beginSection(name);
                    return component.factory.produceResult(threadHolder);
                } finally {
                    Trace.endSection();
                }
            // The target is the library name. The version comes from resolving the payload against
            // the context.
            default:
                Context context = (Context) threadHolder.get(Context.class);
                String resolve = ((AppNameResolver) payload).resolve(context);
                return new LibraryVersion(name, resolve);
        }
    }

    /**
     * Each stage is skipped when its class is in disabledClasses. Any Throwable is reported
     * instead of propagated. A null crashSettings counts as disabled.
     */
    public void initAnalytics() {
        CrashSettings crashSettings = (CrashSettings) this.target;
        String key = (String) this.payload;
        Set set = FacebookSdkCrashGuard.disabledClasses;
        if (!set.contains(CrashReporter.class)) {
            try {
                boolean enabled = crashSettings != null && crashSettings.enabled;
                ThreadFactoryProvider threadFactoryProvider = ThreadFactoryProvider.INSTANCE;
                CrashGuardCheck crashGuardCheck = CrashGuardCheck.INSTANCE;
                boolean check;
                if (!set.contains(CrashGuardCheck.class)) {
                    try {
                        CrashGuardCheck.INSTANCE.initialize();
                        // check stays false when CrashGuardCheck is disabled or its initialization
                        // throws.
                        check = CrashGuardCheck.settings.isEnabled();
                    } catch (Throwable t) {
                        FacebookSdkCrashGuard.report(t, CrashGuardCheck.class);
                        check = false;
                    }
                } else {
                    check = false;
                }
                if (enabled && check) {
                    CrashReporter crashReporter = CrashReporter.INSTANCE;
                    if (!FacebookSdkCrashGuard.disabledClasses.contains(crashReporter)) {
                        try {
                            // The initialized flag ensures the report task is submitted only once.
                            if (!CrashReporter.initialized) {
                                CrashReporter.initialized = true;
                                ThreadFactoryProvider.getExecutor().execute(new ReportTask(0, key));
                            }
                        } catch (Throwable t) {
                            FacebookSdkCrashGuard.report(t, crashReporter);
                        }
                    }
                }
            } catch (Throwable outer) {
                FacebookSdkCrashGuard.report(outer, CrashReporter.class);
            }
        }
    }

// ---- TaskDispatcher.java, lines replaced by small mends: the callbacks pointed at the served
// Play Billing, Play review, Play services Tasks and androidx.core types; the inlined Play Core review
// flow (PlayCoreDialogWrapperActivity intent, result receiver) replaced by ReviewManager.launchReviewFlow ----
    public void onAcknowledgeResponse(BillingResult billingResult) {
        int responseCode = billingResult.responseCode;
responseCode + ", message: " + billingResult.debugMessage);
    @Override
    public void onSeekBarChanged(ProgressEvent progressEvent) {
    @Override
    public void launchReviewFlow(Task task) {
        ReviewClient reviewClient = (ReviewClient) this.target;
        ReviewInfoImpl reviewInfoImpl = (ReviewInfoImpl) task.getResult();
        Task completedTask;
        // skipFlow yields an already completed task with a null result, and no dialog is shown.
        // Otherwise the wrapper activity completes the task through the result receiver on the
        // client's handler.
        if (reviewInfoImpl.skipFlow) {
            completedTask = Toaster.completedTask(null);
        } else {
            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfoImpl.pendingIntent);
            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
            intent.putExtra("result_receiver", new ResultReceiverProxy((Handler) reviewClient.handler, taskCompletionSource));
            activity.startActivity(intent);
            completedTask = taskCompletionSource.task;
        }
        // Listeners are attached in both branches.
        completedTask.addFailureListener(new Logger2(20));
        ReviewCallback reviewCallback = new ReviewCallback(activity, 1);
        completedTask.addSuccessListener(ExecutorHolder.MAIN, reviewCallback);
    @Override
    public InsetsCompat applyWindowInsets(View view, InsetsCompat insetsCompat) {
        FloatingActionButton floatingActionButton = (FloatingActionButton) this.target;
        LayoutMargins layoutMargins = (LayoutMargins) this.payload;
        LayoutMargins computed = ViewLayoutHelper.getInstance().compute(insetsCompat);
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

// ---- TaskDispatcher.java onChapterNameEdited, lines replaced to join CustomProgramChaptersFragment's
// names (syncManager.loading, program, programHelper.runInBackground, syncManager.save, cardEditor) ----
        // The flag is raised only around setName and setVersion. It is cleared before the refresh
        // and persist.
        fragment.chapterState.suppressUpdates = true;
        customProgramChapter.setName(newName);
        fragment.chapterRepository.setVersion();
        fragment.chapterState.suppressUpdates = false;
        fragment.adapter.refresh(fragment.chaptersList, false, false);
        fragment.chapterState.persist();
            View view = fragment.chaptersAdapter.getViewAt(indexOf);
