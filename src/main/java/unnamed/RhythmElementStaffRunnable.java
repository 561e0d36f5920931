/*
 * Runs one of several UI and storage tasks, chosen by taskId, with up to four untyped payloads
 * whose meaning depends on the task. The cases here cover several jobs: rendering a rhythm element
 * onto a staff, pushing a navigation entry and showing its fragment as an overlay, and forwarding
 * to NavigationManager for overlay or custom-program navigation. Others save a picked image as an
 * avatar or custom image, or save a free-practice configuration. Each case casts its payloads back
 * to fixed types, so the id and the payload layout a caller passes must match.
 */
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

public final class RhythmElementStaffRunnable implements Runnable {
   /**
    * Selects the branch in run(). The two typed constructors fix it at 8 and 3; the generic
    * constructor takes any value.
    */
   public final int taskId;
   public final Object payload1;
   public final Object payload2;
   public final Object payload3;
   public final Object payload4;

   /**
    * The payloads are stored out of argument order, matching the casts in case 8: the activity
    * goes to payload1, the navigation manager to payload2 and the entry to payload3.
    */
   public RhythmElementStaffRunnable(final NavigationManager payload, final NavigationEntry payload2, final CRTActivity payload3, final BaseFragment payload4) {
      super();
      this.taskId = 8;
      this.payload2 = payload;
      this.payload3 = payload2;
      this.payload1 = payload3;
      this.payload4 = payload4;
   }

   /**
    * The fragment argument is not stored. payload1 to payload4 hold the new name, the original
    * name, the configuration id and the staff model for case 3.
    */
   public RhythmElementStaffRunnable(final FreePracticeFragment payload, final String payload2, final String payload3, final String payload4, final StaffModel payload5) {
      super();
      this.taskId = 3;
      this.payload1 = payload2;
      this.payload2 = payload3;
      this.payload3 = payload4;
      this.payload4 = payload5;
   }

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
      // Every branch ends in break. Ids with no case label do nothing.
      switch (this.taskId) {
         // The library tasks 2, 4, 5, 10 and 11, and the default task nothing starts, are in
         // RhythmElementStaffRunnable.lib.java.
         case 9: {
            RhythmElementsFragment fragment = (RhythmElementsFragment) this.payload1;
            StaffView staffView = (StaffView) this.payload2;
            TimeSignature timeSignature = (TimeSignature) this.payload3;
            DrillRhythmElement rhythmElement = (DrillRhythmElement) this.payload4;

            // Only draw once the staff has a usable width
            if (staffView.getWidthMinusPadding() > 0) {
               fragment.staffRenderer.renderToView(RhythmElementsFragment.buildStaff(timeSignature, rhythmElement), staffView);
            }
            break;
         }
         case 8: {
            NavigationManager navigationManager = (NavigationManager) this.payload2;
            NavigationEntry spec = (NavigationEntry) this.payload3;
            CRTActivity activity = (CRTActivity) this.payload1;
            BaseFragment fragment = (BaseFragment) this.payload4;

            // The entry is pushed, the fragment is listed and the container is shown before the
            // finishing check, so all three happen even when no transaction is committed.
            navigationManager.navStack.push(spec);

            ArrayList<BaseFragment> overlayFragments = activity.overlayFragments;
            overlayFragments.add(fragment);
            activity.findViewById(R.id.fragment_overlay_container)
                  .setVisibility(View.VISIBLE);

            if (!activity.isFinishing()) {
               // Overlays are numbered by list size after the add; e.g. the third open overlay
               // gets the tag overlay_3.
               String tag = "overlay_" + overlayFragments.size();
               try {
                  FragmentManager fragmentManager = activity.getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                  // The activity is checked again before the add and before the commit, since it
                  // can start finishing in between. commitAllowingStateLoss lets the commit run
                  // after state is saved, and an IllegalStateException from the transaction is
                  // swallowed.
                  if (!activity.isFinishing()) {
                     fragmentTransaction.add(R.id.fragment_overlay_container, fragment, tag);
                  }
                  if (!activity.isFinishing()) {
                     fragmentTransaction.commitAllowingStateLoss();
                  }
               } catch (IllegalStateException e) {
               }
            }
            // The pending flag is reset and the stack normalized on every path, including when the
            // activity was finishing or the transaction threw.
            navigationManager.transactionPending = false;
            navigationManager.normalizeStack();
            break;
         }
         case 7: {
            NavigationManager navigationManager = (NavigationManager) this.payload1;
            navigationManager.displayScreenOverlay2((Destination) this.payload2, (String) this.payload3, (Bundle) this.payload4);
            break;
         }
         case 6: {
            NavigationManager navigationManager = (NavigationManager) this.payload1;
            navigationManager.goToCustomProgram((CustomProgram) this.payload2, (CustomProgramChapter) this.payload3, (String) this.payload4);
            break;
         }
         // Tasks 0 and 1 share the decode and write steps, with payload1 as the activity and
         // payload2 as the picked image Uri. Task 0 makes an avatar and takes an ImageView and a
         // Runnable. Task 1 makes a custom image and takes a success callback and a failure
         // action.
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

            if (this.taskId == 0) {
               imageView = (ImageView) this.payload3;
               delayedAction = (Runnable) this.payload4;
            } else {
               imageView = null;
               delayedAction = null;
            }


            ImageSavedCallback uri = null;
            DelayedAction evt = null;
            // A finishing activity skips the whole save, and no callback runs.
            if (!activity.isFinishing()) {
               if (this.taskId == 1) {
                  uri = (ImageSavedCallback) this.payload3;
                  evt = (DelayedAction) this.payload4;
               }

               try {
                  Uri imageUri = (Uri) this.payload2;
                  InputStream inputStream = activity.getContentResolver().openInputStream(imageUri);
                  bitmap = BitmapFactory.decodeStream(inputStream);
                  inputStream.close();
                  if (this.taskId == 0) {
                     // The square side is the shorter edge; e.g. a 1200x800 image gives an 800x800
                     // center crop.
                     int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());

                     // Create square bitmap
                     tmp = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension, 2);

                     path = UserSession.getAvatarDirectory()
                           .concat("picked_avatar");
                     file = new File(path);
                     // Each save writes one fixed file name, replacing the previous file, so only
                     // the latest picked avatar or custom image is kept.
                     if (file.exists()) {
                        file.delete();
                     }
                     fos = new FileOutputStream(path, false);
                     tmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                     fos.close();

                     // Completion of the avatar is handed to the main thread with the file path,
                     // the image view and the runnable.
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
                     fos.close();
                     // The success callback runs on this thread, after the file is closed.
                     uri.run();
                  }
               } catch (Exception e) {
                  // Any failure lands here, including an image BitmapFactory cannot decode, since
                  // it returns null. Only task 1 reports the failure, by running its failure
                  // action; avatar failures pass silently.
                  if (this.taskId != 0) {
                     evt.run();
                  }
               }
            }
            break;
         }
         case 3: {
            // The begin and end calls bracket the whole save, with end given the value begin
            // returned.
            long start = EventBus.getInstance().begin();
            StaffModel configuration = (StaffModel) this.payload4;
            String name = (String) this.payload1;
            String originalName = (String) this.payload2;
            String id = (String) this.payload3;

            // A renamed configuration gets a fresh timestamp id, so the old one stays saved under
            // its own id. With an unchanged name, the configuration is written under its existing
            // id and its name key is not rewritten.
            if (!name.equals(originalName)) {
               // the name changed: save under a new id
               id = AppHelper.getInstance().generateTimestampId();

               App.putString("free_practice_" + id + "_name", name);

               String uids = FreePracticeFragment.removeEmptyUids(App.getStringPreference("saved_free_practice_uids", ""));
               // The new id becomes the whole list when the cleaned list is empty; otherwise it is
               // joined onto it with a comma separator.
               App.putString("saved_free_practice_uids", FreePracticeFragment.removeEmptyUids(TextUtils.isEmpty(uids) ? id : StringUtils.join(uids, ",", id)));

               App.putString("last_saved_or_loaded_free_practice", id);
            }
            // The prefix is the id plus an underscore, e.g. 42_ for id 42, and it is passed with
            // the model to savePreferences.
            String prefKeyPart = id + "_";
            FreePracticeFragment.savePreferences(prefKeyPart, configuration);

            // Update the last save time for the FP configurations
            App.putString("free_practice_configurations_lastSave", "" + System.currentTimeMillis());

            // After the save time is stored, the sync provider's state is set and a DelayedAction
            // is posted to the main thread.
            SyncTask.getProvider().setState(3);

            App.postToMain(new DelayedAction(11));

            EventBus.getInstance().end(start);
            break;
         }
      }
   }
}
