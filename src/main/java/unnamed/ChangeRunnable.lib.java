// Not built. Library members and kinds of unnamed.ChangeRunnable, moved here from ChangeRunnable.java with their lines
// intact; each block is headed by the lines it came from and why it needs more than small mends.

// ---- ChangeRunnable.java lines 45-47 (locals used only by kind 9) ----
        // The index is used only by the digest loop in kind 9.
        int index = 0;
        String digestStr = null;
// ---- ChangeRunnable.java lines 53-103 (kinds 0, 1: Facebook SDK login heartbeat and MetadataViewObserver lambdas, package-private internals that the served SDK runs itself; kind 2: kshoji USB-MIDI driver attach, library not served; kind 3: Google datatransport forced upload, not served; kind 4: a library typeface-callback lambda whose target type is unknown) ----
            case 0:
                LoginEventLogger loginEventLogger = (LoginEventLogger) target;
                Bundle bundle = (Bundle) argument;
                // The crash guard returns early for classes in blockedClasses. Any throwable from
                // the guarded body is passed to reportCrash rather than thrown from run.
                if (FacebookSdkCrashGuard.blockedClasses.contains(LoginEventLogger.class)) {
                    return;
                }
                try {
                    loginEventLogger.appEventsLogger.logEvent("fb_mobile_login_heartbeat", bundle);
                    return;
                } catch (Throwable throwable) {
                    FacebookSdkCrashGuard.reportCrash(throwable, LoginEventLogger.class);
                    return;
                }
            case 1:
                View view = (View) target;
                GlobalFocusListener globalFocusListener = (GlobalFocusListener) argument;
                if (FacebookSdkCrashGuard.blockedClasses.contains(GlobalFocusListener.class)) {
                    return;
                }
                try {
                    // Only EditText views reach the handler. Focus on any other view is ignored.
                    if (view instanceof EditText) {
                        globalFocusListener.handleTextInput(view);
                        return;
                    }
                    return;
                } catch (Throwable throwable) {
                    FacebookSdkCrashGuard.reportCrash(throwable, GlobalFocusListener.class);
                    return;
                }
            case 2:
                UsbDeviceHandler.handleDevice(((UsbDeviceHolder) target).deviceManager, (UsbDevice) argument);
                return;
            case 3:
                ScheduledTaskRunner scheduledTaskRunner = (ScheduledTaskRunner) target;
                CountDownLatch countDownLatch = (CountDownLatch) argument;
                try {
                    TransportContext context = ((TransportContext) scheduledTaskRunner.threadHolder.request).withPriority(Priority.HIGHEST);
                    TransportRuntime.getInstance().uploader.logAndUpdateState(context, 1);
                } catch (Exception ignored) {
                    // a failed forced send is not reported
                }
                // This stays outside the try so a thread waiting on the latch is released even
                // when the forced send throws.
                countDownLatch.countDown();
                return;
            case 4:
                ((TypefaceSetter) target).setTypeface((Typeface) argument);
                return;
// ---- ChangeRunnable.java lines 201-279 (kinds 8, 9: Facebook SDK codeless ViewIndexer timer and hash lambdas; kind 10: Facebook SDK text formatter -- internals of the served SDK, which runs its own copies) ----
            case 8:
                IndexingJob indexingJob = (IndexingJob) target;
                IndexingTimerTask indexingTimerTask = (IndexingTimerTask) argument;
                if (FacebookSdkCrashGuard
                        .blockedClasses.contains(IndexingJob.class)) {
                    return;
                }
                try {
                    try {
                        Timer timer = indexingJob.timer;
                        if (timer != null) {
                            // The previous timer is cancelled so that only one timer drives
                            // indexing at a time. Clearing lastHash means the next hash check
                            // cannot skip the first run.
                            timer.cancel();
                        }
                        indexingJob.lastHash = null;
                        Timer timer2 = new Timer();
                        // The task runs at once and then every 1000 ms. Timer throws if the task
                        // was already scheduled or cancelled, and that exception is caught and
                        // logged below.
                        timer2.scheduleAtFixedRate(indexingTimerTask, 0L, 1000L);
                        indexingJob.timer = timer2;
                    } catch (Exception exception) {
                        Log.e(IndexingJob.TAG, "Error scheduling indexing job", exception);
                    }
                    return;
                } catch (Throwable throwable) {
                    FacebookSdkCrashGuard.reportCrash(throwable, IndexingJob.class);
                    return;
                }
            case 9:
                String str = (String) target;
                IndexingJob indexingJob2 = (IndexingJob) argument;
                if (FacebookSdkCrashGuard.blockedClasses.contains(IndexingJob.class)) {
                    return;
                }
                try {
                    byte[] bytes = str.getBytes(StringEncoding.encoding);
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                        messageDigest.update(bytes);
                        byte[] digest = messageDigest.digest();
                        StringBuilder sb = new StringBuilder();
                        int length = digest.length;
                        // Each byte becomes two lowercase hex digits, high nibble first, so a
                        // 16-byte MD5 digest gives 32 characters. For example, byte -93 masks to
                        // 163, which gives "a" (10) and "3".
                        while (index < length) {
                            int value = digest[index] & 255;
                            sb.append(Integer.toHexString((value >> 4) & 15));
                            sb.append(Integer.toHexString(value & 15));
                            index++;
                        }
                        digestStr = sb.toString();
                    } catch (NoSuchAlgorithmException ignored) {
                        // without MD5 the hash stays null
                    }
                    Date date = DateHolder.currentDate;
                    DateHolder dateHolder = SettingsProvider2.getInstance();
                    // The run is skipped only when a hash was computed and it equals the last one.
                    // A null hash never skips.
                    if (digestStr != null && digestStr.equals(indexingJob2.lastHash)) {
                        return;
                    }
                    String tag = IndexingJob.TAG;
                    indexingJob2.runIndexing(MessageDigestHelper.computeDigest(str, dateHolder, ThreadFactoryProvider.getFactory()), digestStr);
                    return;
                } catch (Throwable throwable) {
                    FacebookSdkCrashGuard.reportCrash(throwable, IndexingJob.class);
                    return;
                }
            case 10:
                String str2 = (String) target;
                String str3 = (String) argument;
                HashSet set = SharedFieldsHolder.knownKeys;
                // Formatting is called with no float values.
                TextFormatter.format(str2, str3, new float[0]);
                return;
// ---- ChangeRunnable.java kinds 6 and 7, lines replaced to join other parts' names (BarTimeline.getDuration,
// AppInfo.shortCountIn) ----
                long duration2 = rhythmImitationFragment.staff.getDuration2() + position;
                if (rhythmReadingFragment.settings.options.limitToTwoBeats
