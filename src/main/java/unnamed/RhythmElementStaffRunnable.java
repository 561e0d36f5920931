package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.drill.DrillRhythmElement;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.RhythmElementsFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.ImageSavedCallback;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.musictheory.TimeSignature;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;

import org.json.JSONObject;

/**
 * Runs one of several unrelated tasks chosen by taskId. What each payload slot holds depends on
 * taskId, and run() casts each slot to the type that task expects.
 */
public final class RhythmElementStaffRunnable implements Runnable {
   public final int taskId;
   public final Object payload1;
   public final Object payload2;
   public final Object payload3;
   public final Object payload4;

   /**
    * This is task 8. The slots do not follow parameter order: the manager goes to payload2, the
    * spec to payload3 and the activity to payload1. Case 8 reads them back from those same slots.
    */
   public RhythmElementStaffRunnable(final NavigationManager payload, final FragmentSpec payload2, final CRTActivity payload3, final BaseFragment payload4) {
      super();
      this.taskId = 8;
      this.payload2 = payload;
      this.payload3 = payload2;
      this.payload1 = payload3;
      this.payload4 = payload4;
   }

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

   /**
    * This is task 3. The fragment argument is not stored. The three strings shift into payload1 to
    * payload3 and the configuration goes to payload4.
    */
   public RhythmElementStaffRunnable(final FreePracticeFragment payload, final String payload2, final String payload3, final String payload4, final FreePracticeConfiguration payload5) {
      super();
      this.taskId = 3;
      this.payload1 = payload2;
      this.payload2 = payload3;
      this.payload3 = payload4;
      this.payload4 = payload5;
   }

   /**
    * The caller must put objects of the types that run() casts for this taskId into each slot. A
    * mismatch only fails, as a ClassCastException, when run() executes.
    */
   public RhythmElementStaffRunnable(final Object payload, final Object payload2, final Object payload3, final Object payload4, final int taskId) {
      super();
      this.taskId = taskId;
      this.payload1 = payload;
      this.payload2 = payload2;
      this.payload3 = payload3;
      this.payload4 = payload4;
   }

   @Override
   public final void run() {
      // Although default sits mid-switch, it only catches ids with no case label. Every branch
      // ends in break, so nothing falls into case 9.
      switch (this.taskId) {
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
         case 9: {
            RhythmElementsFragment fragment = (RhythmElementsFragment) this.payload1;
            StaffView staffView = (StaffView) this.payload2;
            TimeSignature timeSignature = (TimeSignature) this.payload3;
            DrillRhythmElement rhythmElement = (DrillRhythmElement) this.payload4;

            // Only draw once the staff has a usable width
            if (staffView.getWidthMinusPadding() > 0) {
               fragment.staffRenderer.render(RhythmElementsFragment.buildStaffElements(timeSignature, rhythmElement), staffView);
            }
            break;
         }
         case 8: {
            NavigationManager navigationManager = (NavigationManager) this.payload2;
            FragmentSpec spec = (FragmentSpec) this.payload3;
            CRTActivity activity = (CRTActivity) this.payload1;
            BaseFragment fragment = (BaseFragment) this.payload4;

            // The spec and the overlay are recorded even if the activity is finishing.
            navigationManager.fragmentSpecs.add(spec);

            ArrayList<BaseFragment> overlayFragments = activity.overlayFragments;
            overlayFragments.add(fragment);
            activity.findViewById(R.id.fragment_overlay_container)
                  .setVisibility(View.VISIBLE);

            if (!activity.isFinishing()) {
               // The size is read after the add, so the first overlay is tagged "overlay_1".
               String tag = "overlay_" + overlayFragments.size();
               try {
                  HostFragmentManager fragmentManager = activity.getHostFragmentManager();
                  FragmentTransactionRecord fragmentTransaction = new FragmentTransactionRecord(
                        fragmentManager);
                  // isFinishing is checked again before each step; the transaction is neither
                  // added nor committed once it turns true.
                  if (!activity.isFinishing()) {
                     fragmentTransaction.addFragment(R.id.fragment_overlay_container, fragment, tag, 1);
                  }
                  if (!activity.isFinishing()) {
                     fragmentTransaction.commitTransaction(false);
                  }
               } catch (IllegalStateException e) {
               }
            }
            // This runs on every path, so the navigating flag never stays set.
            navigationManager.navigating = false;
            navigationManager.onNavigationDone();
            break;
         }
         case 7: {
            NavigationManager navigationManager = (NavigationManager) this.payload1;
            navigationManager.navigate((Destination) this.payload2, (String) this.payload3, (Bundle) this.payload4);
            break;
         }
         case 6: {
            NavigationManager navigationManager = (NavigationManager) this.payload1;
            navigationManager.openCustomProgramChapter((CustomProgram) this.payload2, (CustomProgramChapter) this.payload3, (String) this.payload4);
            break;
         }
         case 0:
            // fall-through
         case 1: {
            CRTActivity activity = (CRTActivity) this.payload1;
            Bitmap bitmap;
            Bitmap tmp;
            String path;
            File file;
            FileOutputStream fos;
            ImageView imageView;
            Runnable delayedAction;

            // taskId 0 saves an avatar and taskId 1 saves a custom image. They differ in payload3
            // and payload4 and in how completion is signalled.
            if (this.taskId == 0) {
               imageView = (ImageView) this.payload3;
               delayedAction = (Runnable) this.payload4;
            } else {
               imageView = null;
               delayedAction = null;
            }


            ImageSavedCallback uri = null;
            DelayedAction evt = null;
            // When the activity is finishing, nothing is saved and neither callback runs.
            if (!activity.isFinishing()) {
               if (this.taskId == 1) {
                  uri = (ImageSavedCallback) this.payload3;
                  evt = (DelayedAction) this.payload4;
               }

               try {
                  Uri imageUri = (Uri) this.payload2;
                  InputStream inputStream = activity.getContentResolver().openInputStream(imageUri);
                  bitmap = BitmapFactory.decodeStream(inputStream);
                  if (this.taskId == 0) {
                     // For example, an 800x600 image gives dimension 600, so the result is a
                     // centred 600x600 square.
                     int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());

                     // Create square bitmap
                     tmp = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension, 2);

                     // concat adds no separator, so the directory string must already end with
                     // one.
                     path = UserSession.getAvatarDirectory()
                           .concat("picked_avatar");
                     file = new File(path);
                     if (file.exists()) {
                        file.delete();
                     }
                     // The file is opened with append false, so any previous image is replaced.
                     fos = new FileOutputStream(path, false);
                     tmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                     // The avatar completion is posted to the main thread. The custom-image
                     // callback below runs on the current thread.
                     App.postToMain(new SourceRemovalTask(activity, path, imageView, delayedAction));
                  } else {
                     path = UserSession.getCustomImageDirectory()
                           .concat("picked_custom_image");
                     file = new File(path);
                     if (file.exists()) {
                        file.delete();
                     }
                     fos = new FileOutputStream(path, false);
                     bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                     uri.run();
                  }
               } catch (Exception e) {
                  // Only taskId 1 has a failure callback; a failed avatar save is silent.
                  if (this.taskId != 0) {
                     evt.run();
                  }
               }
            }
            break;
         }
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
         case 3: {
            // begin and end bracket the save.
            long start = EventBus.getInstance().begin();
            FreePracticeConfiguration configuration = (FreePracticeConfiguration) this.payload4;
            String name = (String) this.payload1;
            String originalName = (String) this.payload2;
            String id = (String) this.payload3;

            // A renamed configuration gets a new timestamp id, and the entry under the old id is
            // left in place. An unchanged name saves over the same id.
            if (!name.equals(originalName)) {
               // the name changed: save under a new id
               id = AppHelper.getInstance().generateTimestampId();

               App.putString2("free_practice_" + id + "_name", name);

               String uids = FreePracticeFragment.removeEmptyUids(App.getStringPreference("saved_free_practice_uids", ""));
               // The uid list is comma-separated: "a,b" plus "c" gives "a,b,c", and an empty list
               // gives just "c".
               App.putString2("saved_free_practice_uids", FreePracticeFragment.removeEmptyUids(TextUtils.isEmpty(uids) ? id : StringUtils.join(uids, ",", id)));

               App.putString2("last_saved_or_loaded_free_practice", id);
            }
            String prefKeyPart = id + "_";
            FreePracticeFragment.savePreferences(prefKeyPart, configuration);

            // Update the last save time for the FP configurations
            App.putString2("free_practice_configurations_lastSave", "" + System.currentTimeMillis());

            SyncTask.getProvider().setState(3);

            // State 3 is set before the main-thread action 11 is posted.
            App.postToMain(new DelayedAction(11));

            EventBus.getInstance().end(start);
            break;
         }
      }
   }
}
