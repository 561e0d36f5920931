// Not built. Library members and kinds of unnamed.RhythmElementStaffRunnable, moved here from RhythmElementStaffRunnable.java with their lines
// intact; each block is headed by the lines it came from and why it needs more than small mends.

// ---- RhythmElementStaffRunnable.java lines 64-75 (constructor for tasks 4 and 5 (Facebook SDK in-app-purchase billing-client proxies)) ----
   /**
    * The runnable is stored in payload4, which is where cases 4 and 5 read their callback.
    */
   public RhythmElementStaffRunnable(final ProxyBinderBase payload1, final Runnable payload4, final Request payload2, final ArrayList payload3, final int taskId) {
      super();
      this.taskId = taskId;
      this.payload1 = payload1;
      this.payload4 = payload4;
      this.payload2 = payload2;
      this.payload3 = payload3;
   }

// ---- RhythmElementStaffRunnable.java lines 107-262 (task 4: Facebook SDK in-app-purchase billing-client proxy; task 2: Google datatransport DefaultScheduler.schedule (not served); task 10: Firebase Crashlytics user metadata and rollouts write (not served); task 11: Facebook SDK suggested-events classifier -- internals the served Facebook SDK runs itself) ----
         case 4: {
            ProxyBinder binder = (ProxyBinder) this.payload1;
            Runnable call = (Runnable) this.payload4;
            // The task is skipped entirely once the crash guard lists ProxyBinder. Any Throwable
            // is reported against that class instead of propagating.
            if (!FacebookSdkCrashGuard.ignoredClasses.contains(ProxyBinder.class)) {
               try {
                  Class<?> clazz = binder.interfaceClass;
                  // The proxy implements only the binder's interface and uses that interface's own
                  // class loader. Its calls are routed to ProxyHandler in mode 0 with the
                  // callback.
                  Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(),
                          new Class[]{clazz}, new ProxyHandler(binder, call, 0));
                  // The proxy is built before binding so that both can be handed to install
                  // together.
                  Object binderOutput = binder.binder.bind((Request) this.payload2, (ArrayList) this.payload3);
                  ProxyUtils.install(binder.context, binder.implClass, binder.getOptions(), binderOutput, proxy);
               } catch (Throwable t) {
                  FacebookSdkCrashGuard.report(t, ProxyBinder.class);
               }
            }
            break;
         }
         // schedule transport event
         case 2: {
            ThreadTaskHolder holder = (ThreadTaskHolder) this.payload2;
            String transportName = holder.taskId;
            TransportCallback listener = (TransportCallback) this.payload3;
            ScheduleEvent srcEvent = (ScheduleEvent) this.payload4;
            RunnerHolder holder2 = (RunnerHolder) this.payload1;

            try {
               TransportBackendFactory factory = holder2.listener.get(transportName);
               // An unregistered backend is reported to the listener as an
               // IllegalArgumentException rather than thrown.
               if (factory == null) {
                  String message = "Transport backend '" + transportName + "' is not registered";
                  RunnerHolder.LOGGER.warning(message);
                  listener.onScheduled(new IllegalArgumentException(message));
               } else {
                  ScheduleEvent evt = ((sm) factory).a(srcEvent);
                  ScheduleTask task = new ScheduleTask(holder2, holder, evt, 3);
                  holder2.secondaryStore.runGuarded(task);

                  // A null argument signals that scheduling succeeded.
                  listener.onScheduled(null);
               }
            } catch (Exception e) {
               RunnerHolder.LOGGER.warning("Error scheduling event " + e.getMessage());
               listener.onScheduled(e);
            }
            break;
         }
         // write user metadata and rollouts state for the session
         case 10: {
            SyncCallback callback = (SyncCallback) this.payload1;
            String sessionId = (String) this.payload2;
            Map<String, String> keysAndValues = (Map<String, String>) this.payload3;
            List descriptors = (List) this.payload4;

            UserMetadataStore mainHandler = (UserMetadataStore) callback.metadataStore;
            // Only the reference is read; the mark bit is ignored.
            AtomicMarkableReference<String> userId = (AtomicMarkableReference<String>) callback.userId;
            String id = (String) userId.getReference();
            // Without a user id the user-data file is neither written nor removed.
            if (id != null) {
               File userMetaFile = mainHandler.fileStore.getSessionFile(sessionId, "user-data");
               BufferedWriter writer = null;
               try {
                  UserMetadataJson metadataJson = new UserMetadataJson();
                  metadataJson.put("userId", id);
                  String data = metadataJson.toString();

                  FileOutputStream stream = new FileOutputStream(userMetaFile);
                  // The writer is closed in finally even when writing fails. Failures are only
                  // logged.
                  writer = new BufferedWriter(new OutputStreamWriter(stream, UserMetadataStore.CHARSET));
                  writer.write(data);
                  writer.flush();
               } catch (Exception e) {
                  Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e);
               } finally {
                  IoUtils.closeQuietly(writer, "Failed to close user metadata file.");
               }
            }
            // Keys are written only when there are some, so an empty map leaves stored keys
            // untouched.
            if (!keysAndValues.isEmpty()) {
               mainHandler.writeKeys(sessionId, keysAndValues, false);
            }
            if (!descriptors.isEmpty()) {
               File rolloutsFile = mainHandler.fileStore.getSessionFile(sessionId, "rollouts-state");
               if (descriptors.isEmpty()) {
                  UserMetadataStore.handleEmpty(rolloutsFile, "Rollout state is empty for session: " + sessionId);
               } else {
                  BufferedWriter writer = null;
                  try {
                     String rolloutsStateJson = UserMetadataStore.toJson(descriptors);
                     writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rolloutsFile), UserMetadataStore.CHARSET));
                     writer.write(rolloutsStateJson);
                     writer.flush();
                  } catch (Exception e) {
                     Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
                     // A partly written rollouts file is deleted, so no truncated JSON stays
                     // behind.
                     UserMetadataStore.safeDelete(rolloutsFile);
                  } finally {
                     IoUtils.closeQuietly(writer, "Failed to close rollouts state file.");
                  }
               }
            }
            break;
         }
         // run the classifier on the extracted features and record the result
         case 11: {
            JSONObject imagePotentialObjects = (JSONObject) this.payload1;
            String classificationCategory = (String) this.payload2;
            SharedFieldsHolder sharedFieldsHolder = (SharedFieldsHolder) this.payload3;
            String imageLabel = (String) this.payload4;

            if (!FacebookSdkCrashGuard.ignoredClasses.contains(SharedFieldsHolder.class)) {
               try {
                  // This inner catch silently drops every Exception. Only Errors reach the outer
                  // catch and get reported.
                  try {
                     // Lowercasing makes the platform part of the key independent of case.
                     String platform = TypefaceSetter.resolveName(ThreadFactoryProvider.get()).toLowerCase();
                     float[] detectorLabelScores = FeatureExtractor.extract(platform, imagePotentialObjects);
                     String imageLabelKey = FeatureExtractor.buildKey(classificationCategory, sharedFieldsHolder.content, platform);

                     if (detectorLabelScores != null) {

                        // There is a single input row, so index 0 of the result belongs to it.
                        String[] classifierLabelName = ModelRunner.predict(2, new float[][]{detectorLabelScores}, new String[]{imageLabelKey});

                        if (classifierLabelName != null) {

                           String imageLabelCommonName = classifierLabelName[0];
                           // Every predicted label is cached, "other" included. Only labels other
                           // than "other" are recorded.
                           PredictionCache.put(imageLabel, imageLabelCommonName);

                           if (!EqualityUtils.isEqual(imageLabelCommonName, "other")) {
                              HashSet set = SharedFieldsHolder.registeredSet;
                              TextFormatter.record(imageLabelCommonName, classificationCategory, detectorLabelScores);
                           }
                        }
                     }
                  } catch (Exception ex) {
                  }
               } catch (Throwable t) {
                  FacebookSdkCrashGuard.report(t, SharedFieldsHolder.class);
               }
            }
            break;
         }
// ---- RhythmElementStaffRunnable.java lines 412-432 (task 5: Facebook SDK in-app-purchase billing-client proxy) ----
         case 5: {
            ClassBinder binder = (ClassBinder) this.payload1;
            Runnable call = (Runnable) this.payload4;
            if (!FacebookSdkCrashGuard.ignoredClasses.contains(ClassBinder.class)) {
               try {
                  Class<?> clazz = binder.listenerInterface;
                  // Unlike case 4, the callback is wrapped in an array and the handler runs in
                  // mode 1.
                  Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(),
                          new Class[]{clazz}, new ProxyHandler(binder, new Object[]{call}, 1));
                  Object binderOutput = binder.createBinding((Request) this.payload2, (ArrayList) this.payload3);
                  // A null binding skips install, but the proxy has already been created.
                  if (binderOutput != null) {
                     ProxyUtils.install(binder.billingContext, binder.implClass, binder.getOptions(), binderOutput, proxy);
                  }
               } catch (Throwable t) {
                  FacebookSdkCrashGuard.report(t, ClassBinder.class);
               }
            }
            break;
         }
// ---- RhythmElementStaffRunnable.java, lines replaced by small mends (inlined androidx.fragment
// transaction internals pointed at FragmentManager/FragmentTransaction; navigator members joined to
// NavigationManager's names) ----
   public RhythmElementStaffRunnable(final NavigationManager payload, final FragmentSpec payload2, final CRTActivity payload3, final BaseFragment payload4) {
            FragmentSpec spec = (FragmentSpec) this.payload3;
            navigationManager.fragmentSpecs.add(spec);
                  HostFragmentManager fragmentManager = activity.getHostFragmentManager();
                  FragmentTransactionRecord fragmentTransaction = new FragmentTransactionRecord(
                        fragmentManager);
                     fragmentTransaction.addFragment(R.id.fragment_overlay_container, fragment, tag, 1);
                     fragmentTransaction.commitTransaction(false);
            navigationManager.navigating = false;
            navigationManager.onNavigationDone();
            navigationManager.navigate((Destination) this.payload2, (String) this.payload3, (Bundle) this.payload4);
            navigationManager.openCustomProgramChapter((CustomProgram) this.payload2, (CustomProgramChapter) this.payload3, (String) this.payload4);
// ---- RhythmElementStaffRunnable.java task 9, line replaced to join RhythmElementsFragment.buildStaff and
// StaffRenderer.renderToView ----
               fragment.staffRenderer.render(RhythmElementsFragment.buildStaffElements(timeSignature, rhythmElement), staffView);
// ---- RhythmElementStaffRunnable.java lines 99-109 (default task (a wizard staff display): nothing in either version creates it, and the types it needs (a page with a staff taking setElements, a StaffModel with elements, StaffView.display) exist in no class; WizardStaffPage shows its staff through setupStaff and ChangeRunnable's default kind instead) ----
         default: {
            WizardStaffPage wizardStaffPage = (WizardStaffPage) this.payload1;
            StaffModel model = (StaffModel) this.payload2;
            StaffView view = (StaffView) this.payload3;
            AudioEngine audioEngine = (AudioEngine) this.payload4;

            // The elements must be set first, because display reads the staff's notes.
            wizardStaffPage.page.staff.setElements(model.elements);
            view.display(wizardStaffPage.page.staff.notes, AudioLatency.of(audioEngine));
            break;
         }
