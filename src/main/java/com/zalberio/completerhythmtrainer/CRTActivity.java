/*
 * Hosts one main fragment plus a stack of overlay fragments and routes touch flings, key presses,
 * menu items and notifications to the topmost of them, or to a helper session while one is active.
 * Launch and new intents are turned into NavigationManager calls, covering join links and app
 * shortcuts. On restore it rebuilds the overlay list from fragment tags and the helper session
 * from the saved bundle. It shares a weak activity reference and a back-press callback with
 * NavigationManager, moving the callback between activity instances. If the app version changes
 * while paused, onResume saves the main fragment's state into the top navigation entry and
 * restarts itself with an "isActivityRefresh" extra, which handleIntent uses to rebuild the main
 * fragment from that entry.
 */
package com.zalberio.completerhythmtrainer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.internal.view.SupportMenu;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.InvalidInstallationActivity;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.LoginFragment;
import com.zalberio.completetrainerapps.fragments.MainFragment;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ActionRunnable;
import unnamed.TaskDispatcher;
import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.AppDialog;
import unnamed.AppHelper;
import unnamed.BackPressedCallback;
import unnamed.Constants;
import unnamed.ContextHelper;
import unnamed.DebugLogger;
import unnamed.DelayedAction;
import unnamed.Destination;
import unnamed.DispatchRunnable;
import unnamed.ErrorReporter;
import unnamed.HelperSession;
import unnamed.ImageLoader;
import unnamed.InitCompleteListener;
import unnamed.InitTask;
import unnamed.NavigationManager;
import unnamed.ResourceUtils;
import unnamed.NavigationEntry;
import unnamed.StringUtils;
import unnamed.SyncTask;
import unnamed.ToastQueue;
import unnamed.Toaster;
import unnamed.UiDialogs;
import unnamed.ViewLayoutHelper;

/**
 * Implements the gesture listener so the detector built in onCreate reports back to this activity;
 * only onFling does real work, and the other callbacks decline the event.
 */
public class CRTActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {
  public static final int DEFAULT_VALUE = 0;
  public App app;

  public ContextHelper contextHelper;

  /**
   * Version code captured in onCreate; onResume compares it with the current one to detect a
   * change and restart the activity.
   */
  public int savedAppVersion;
  /**
   * Non-null while a helper sequence is running; during that time every qualifying fling and every
   * key release advances it instead of reaching any fragment.
   */
  public HelperSession helperSession;

  /**
   * At most one progress dialog is kept and reused across showProgressDialog calls; null when none
   * is shown.
   */
  public AppDialog progressDialog;

  public BaseFragment currentFragment;
  /**
   * Overlay stack whose last element is the topmost overlay and receives input; on restore it is
   * refilled from the fragment tags "overlay_1", "overlay_2" and so on.
   */
  public final ArrayList<BaseFragment> overlayFragments = new ArrayList<BaseFragment>();

  public GestureDetector gestureDetector;
  /**
   * Uptime in milliseconds of the last onPause, 0 after a fresh start; it is saved under
   * "pausedWhen" and restored from there.
   */
  public long pausedTime;

  /**
   * Packs the score with fixed node and scoringVersion values into extras and opens the
   * leaderboard as an overlay for the given screen ID.
   */
  public static void submitLeaderboardScore(int score, String screenID) {
    Bundle extras = new Bundle();
    extras.putInt("node0", 5);
    extras.putInt("node1", score);
    extras.putInt("node2", 0);
    extras.putInt("node3", 0);
    extras.putInt("scoringVersion", 1);
    NavigationManager.getInstance().displayScreenOverlay2(Destination.LEADERBOARD, screenID, extras);
  }

  public final void notifyFragments(final int event) {
    // Calls from other threads repost themselves to the main thread, so fragments are only touched
    // on the UI thread; the main fragment is notified first, then the overlays from bottom to top.
    if (!ResourceUtils.isMainThread()) {
      App.postToMain(() -> notifyFragments(event));
      return;
    }

    if (currentFragment != null) {
      currentFragment.onNotification(event);
    }
    for (BaseFragment fragment : this.overlayFragments) {
      fragment.onNotification(event);
    }
  }

  /**
   * Replaces the fragment_container content with the new fragment under tag "main" with no
   * transition.
   */
  public final void showMainFragment(BaseFragment newFragment) {
    if (isFinishing()) {
      return;
    }

    try {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      // The finishing check is repeated before replace and commit; an IllegalStateException from
      // the transaction is swallowed, so the fragment is simply not shown.
      if (!isFinishing()) {
        ft.setTransition(0);
        ft.replace(R.id.fragment_container, newFragment, "main");
      }
      if (!isFinishing()) {
        ft.commit();
      }
    } catch (IllegalStateException e) {
    }
  }

  public final void showProgressDialog(final boolean show, final int message,
      final boolean cancellable, final DialogInterface.OnCancelListener cancelListener) {
    // Reposts to the main thread because the dialog and its views must be handled there.
    if (!ResourceUtils.isMainThread()) {
      App.postToMain(() -> showProgressDialog(show, message, cancellable, cancelListener));
      return;
    }

    if (isFinishing()) {
      return;
    }

    if (show) {
      // A dialog that is no longer showing is dropped so a fresh one is built; a dialog that is
      // still showing is updated in place rather than stacking a second one.
      if (progressDialog != null) {
        if (!progressDialog.isShowing()) {
          progressDialog = null;
        }
      }
      if (progressDialog == null) {
        AlertDialogBuilder progressDialogBuilder = new AlertDialogBuilder(this);
        progressDialogBuilder.content(message);
        progressDialogBuilder.progress();
        progressDialog = new AppDialog(progressDialogBuilder);
        progressDialog.setCancelable(cancellable);
        if (cancellable) {
          progressDialog.setOnCancelListener(cancelListener);
        }
        progressDialog.show();
      } else {

        // In-place update: the text comes from the message resource, and the content view is
        // hidden when that text is empty.
        CharSequence text = progressDialog.builder.context.getString(message);
        progressDialog.contentText.setText(text);
        progressDialog.contentText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        progressDialog.setCancelable(cancellable);
        if (cancellable) {
          progressDialog.setOnCancelListener(cancelListener);
        }
      }
    } else {
      if (progressDialog != null) {
        // A dismiss that throws IllegalArgumentException is ignored, and the reference is cleared
        // either way so the next show builds a new dialog.
        try {
          progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
        progressDialog = null;
      }
    }
  }

  @Override
  public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
    // Every configuration override passes through App's locale override, so this activity's
    // resources follow the locale the app picks.
    super.applyOverrideConfiguration(App.instance.overrideConfigurationLocale(overrideConfiguration));
  }

  @Override
  public final void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    // Applying an empty Configuration right after attaching makes the locale override take effect
    // even when no other override is supplied.
    applyOverrideConfiguration(new Configuration());
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent e) {
    try {
      // Events with more than one pointer are consumed before reaching any view when the main
      // fragment disallows multi-touch; this check looks only at the main fragment, even while an
      // overlay is shown.
      if (e.getPointerCount() > 1 && currentFragment != null && !currentFragment.isMultiTouchAllowed()) {
        return true;
      }

      // The gesture detector sees each event first, and an event it reports as handled never
      // reaches the views.
      if (gestureDetector.onTouchEvent(e)) {
        return true;
      }

      return super.dispatchTouchEvent(e);
    } catch (ArrayIndexOutOfBoundsException e1) {
      return false;
    } catch (IllegalArgumentException e1) {
      return false;
    }
  }

  public final void popOverlayFragment() {
    if (overlayFragments.isEmpty()) {
      return;
    }

    // The list shrinks and the container is hidden before the finishing check, so the in-memory
    // stack stays consistent even when no transaction is committed.
    BaseFragment topFragment = overlayFragments.remove(overlayFragments.size()-1);

    if (overlayFragments.isEmpty()) {
      View overlayContainer = findViewById(R.id.fragment_overlay_container);
      overlayContainer.setVisibility(View.GONE);
    }

    if (isFinishing()) {
      return;
    }

    try {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.remove(topFragment);
      ft.commit();
    } catch (IllegalStateException e) {
    }

    // After the removal the layout helper is updated for whatever is now on top, either the next
    // overlay or the main fragment.
    ViewLayoutHelper.updateForFragment(getTopFragment());
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    String tag = Constants.TAG;
    // Activity results go to every LoginFragment in the overlay stack; the main fragment does not
    // receive them here.
    for (BaseFragment fragment : overlayFragments) {
      if (fragment instanceof LoginFragment) {
        ((LoginFragment) fragment).handleActivityResult(requestCode, resultCode, data);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    String tag = Constants.TAG;

    contextHelper = new ContextHelper(this);

    Intent newIntent = getIntent();

    app = App.instance;
    savedAppVersion = app.appInfo.versionCode;

    // The theme must be set before super.onCreate so that inflated views use the dark or light
    // theme.
    if (app.isDarkMode()) {
      setTheme(R.style.Theme_App_Dark);
    } else {
      setTheme(R.style.Theme_App);
    }

    super.onCreate(savedInstanceState);

    // A drawable that cannot be loaded means the installation is broken
    try {
      Resources res = getResources();
      // A null drawable or any exception sends the user to InvalidInstallationActivity and
      // finishes this activity before any content is set.
      if (ResourcesCompat.getDrawable(res, R.drawable.continue_card_background, null) == null) {
        startActivity(new Intent(this, InvalidInstallationActivity.class));
        finish();
        return;
      }
    } catch (Exception e) {
      ErrorReporter.report(e);
      startActivity(new Intent(this, InvalidInstallationActivity.class));
      finish();
      return;
    }

    try {
      InitCompleteListener onInitializationCompleteListener = new InitCompleteListener(8);
      // InitTask must start on the UI thread; the exception thrown otherwise is caught below, so
      // in that case initialization is skipped.
      if (Looper.getMainLooper() != Looper.myLooper()) {
        throw new IllegalStateException("Must be called on the UI thread");
      }
      new InitTask(this, onInitializationCompleteListener).execute();
    } catch (Exception e) {
      // Initialization failures are ignored
    }

    // Track this Activity in NavigationManager and move the back press handler to it
    NavigationManager navigationManager = NavigationManager.getInstance();
    BackPressedCallback backPressedCallback = navigationManager.backPressHandler;

    // Only one activity is registered with NavigationManager; if another live instance holds the
    // registration, the shared callback is removed from it and re-added to this activity's
    // dispatcher.
    Reference activityRef = navigationManager.activityRef;
    CRTActivity otherCRTActivity = activityRef != null ? (CRTActivity) activityRef.get() : null;
    if (otherCRTActivity != null && otherCRTActivity != this) {
      backPressedCallback.remove();
    }
    // Registration is skipped when this activity is already the tracked one, so the callback is
    // not added twice; the weak reference does not keep a destroyed activity reachable.
    if (otherCRTActivity != this) {
      OnBackPressedDispatcher newOnBackPressedDispatcher = getOnBackPressedDispatcher();
      newOnBackPressedDispatcher.addCallback(backPressedCallback);
      navigationManager.activityRef = new WeakReference<CRTActivity>(this);
    }

    setContentView(R.layout.activity_main);
    ViewLayoutHelper.setUpActivity(this, false);
    // Window insets are applied on all four sides of the achievement toast container.
    ViewLayoutHelper.applyInsets(findViewById(R.id.achievement_unlock_toast_container), "AchievementUnlockToastContainer", true, true, true, true);

    // Hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    gestureDetector = new GestureDetector(this, this);

    if (savedInstanceState != null) {

      // An empty navigation stack on restore leaves nothing to rebuild, so it is treated like a
      // fresh launch.
      if (NavigationManager.getInstance().navStack.peek() == null) {

        DebugLogger.warn("Navigation stack is empty when restoring activity");

        pausedTime = 0;
        handleIntent(newIntent, false);

      } else {

        pausedTime = savedInstanceState.getLong("pausedWhen");

        boolean displayingOverlayFragment = savedInstanceState.getBoolean("displayingOverlayFragment", false);
        if (displayingOverlayFragment) {
          View overlayContainer = findViewById(R.id.fragment_overlay_container);
          overlayContainer.setVisibility(View.VISIBLE);

          // index is incremented before the first lookup, so the search starts at "overlay_1" and
          // stops at the first tag with no fragment, adding overlays in tag order.
          int index = 0;
          while (true) {
            index++;
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("overlay_" + index);
            if (fragment != null) {
              overlayFragments.add(fragment);
            } else {
              break;
            }
          }
        }

        // A helper session is rebuilt at its saved index only when helper IDs were saved;
        // otherwise it stays null.
        String[] helperIDs = savedInstanceState.getStringArray("helperIDs");
        helperSession = (helperIDs != null) ? new HelperSession(this, savedInstanceState.getInt("helperIDIndex", 0),
                helperIDs) : null;
      }
    } else {
      pausedTime = 0;
      handleIntent(newIntent, false);
    }

    ImageLoader.preload("full_screen_dialog_background.jpg");

  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    String tag = Constants.TAG;
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main, menu);
    // Group dividers are enabled through SupportMenu when available, or through the platform API
    // from Android P; older platform menus go without them.
    if (menu instanceof SupportMenu) {
      ((SupportMenu) menu).setGroupDividerEnabled(true);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        menu.setGroupDividerEnabled(true);
      }
    }
    return true;
  }

  @Override
  public final void onDestroy() {
    String tag = Constants.TAG;
    // The dialog is dismissed so its window does not outlive the activity.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    contextHelper = null;
    NavigationManager navigationManager = NavigationManager.getInstance();
    Reference activityRef = navigationManager.activityRef;
    CRTActivity trackedActivity = activityRef != null ? (CRTActivity) activityRef.get() : null;
    // The NavigationManager registration is cleared only if it points to this activity or its
    // referent is already gone; if a newer activity has taken over, its callback is left in place.
    if (trackedActivity == null || trackedActivity == this) {
      navigationManager.backPressHandler.remove();
      navigationManager.activityRef = null;
    }
    super.onDestroy();
  }

  @Override
  public final boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    try {
      // The larger displacement decides between horizontal and vertical, and both that
      // displacement and the matching velocity must exceed 100. Example: diffX = -150, diffY = 40,
      // velocityX = -300 gives a left swipe, sent to the top overlay's onSwipeLeft.
      float diffY = e2.getY() - e1.getY();
      float diffX = e2.getX() - e1.getX();
      if (Math.abs(diffX) > Math.abs(diffY)) {
        if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
          if (diffX > 0) {
            // A running helper session takes a swipe in any direction and just advances.
            if (helperSession != null) {
              helperSession.showNext();
              return true;
            } else if (!overlayFragments.isEmpty()) {
              return overlayFragments.get(overlayFragments.size() - 1).onSwipeRight();
            } else {
              return currentFragment.onSwipeRight();
            }
          } else {
            if (helperSession != null) {
              helperSession.showNext();
              return true;
            } else if (!overlayFragments.isEmpty()) {
              return overlayFragments.get(overlayFragments.size() - 1).onSwipeLeft();
            } else {
              return currentFragment.onSwipeLeft();
            }
          }
        }
      } else {
        if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
          if (diffY > 0) {
            if (helperSession != null) {
              helperSession.showNext();
              return true;
            } else if (!overlayFragments.isEmpty()) {
              return overlayFragments.get(overlayFragments.size() - 1).onSwipeDown();
            } else {
              return currentFragment.onSwipeDown();
            }
          } else {
            if (helperSession != null) {
              helperSession.showNext();
              return true;
            } else if (!overlayFragments.isEmpty()) {
              return overlayFragments.get(overlayFragments.size() - 1).onSwipeUp();
            } else {
              return currentFragment.onSwipeUp();
            }
          }
        }
      }
    } catch (Exception exception) {
    }
    return false;
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    if (currentFragment == null) {
      return super.onKeyDown(keyCode, event);
    }
    // While an overlay is shown only the top overlay is asked, and the main fragment is not
    // consulted; unhandled keys fall through to the default handling.
    if (!overlayFragments.isEmpty()) {
      if (overlayFragments.get(overlayFragments.size() - 1).onKeyDown(keyCode, event)) {
        return true;
      }
    } else if (currentFragment.onKeyDown(keyCode, event)) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event) {
    // Any key release advances a running helper session and is consumed, even for keys with no
    // other meaning.
    if (helperSession != null) {
      helperSession.showNext();
      return true;
    }
    if (currentFragment == null) {
      return super.onKeyUp(keyCode, event);
    }
    if (!overlayFragments.isEmpty()) {
      if (overlayFragments.get(overlayFragments.size() - 1).onKeyUp(keyCode, event)) {
        return true;
      }
    } else if (currentFragment.onKeyUp(keyCode, event)) {
      return true;
    }
    // An Escape key that no fragment handled acts as back through the dispatcher, so the
    // registered back-press callback handles it.
    if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
      getOnBackPressedDispatcher().onBackPressed();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public final void onLongPress(MotionEvent e) {
  }

  @Override
  public final void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    // justReceived is true here, so an intent without recognised data leaves the current screen
    // unchanged.
    handleIntent(newIntent, true);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = false;
    // The main fragment gets the first chance at every menu item.
    if (currentFragment != null && currentFragment.onOptionsItemSelected(item)) {
      returnValue = true;
    } else {
      int id = item.getItemId();
      // Home acts as back on every screen except MainFragment, where it falls through to the
      // default handling.
      if (id == android.R.id.home && !(currentFragment instanceof MainFragment)) { // is back button being pressed?
        getOnBackPressedDispatcher().onBackPressed();
        returnValue = true;
      } else if (id == R.id.menu_share) { // R.id.menu_share
        try {
          // A failure to start the chooser is swallowed, but the item still counts as handled.
          startActivity(Intent.createChooser(createShareIntent(),
                  getResources().getString(R.string.share_chooser)));
          returnValue = true;
        } catch (Exception e) {
          returnValue = true;
        }
      } else if (id == R.id.menu_my_account) { // R.id.menu_my_account
        NavigationManager.getInstance().goToMyAccount();
        returnValue = true;
      } else if (id == R.id.menu_refresh) { // R.id.menu_refresh
        // Starts a sync refresh, then sends the session a command chosen by whether the signed-in
        // user is a student.
        SyncTask.getInstance().refresh();

        int command = (app.getSessionState().user != null && app.getSessionState().user.isAStudent())
                ? 9 : 1;
        app.getSessionState().update(command, null);

        returnValue = true;
      } else if (id == R.id.menu_settings) { // R.id.menu_settings
        startActivity(new Intent(this, SettingsActivity.class));
        returnValue = true;
      } else if (id == R.id.menu_teachers) { // R.id.menu_teachers
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://teacher.example"));
        try {
          startActivity(intent);
        } catch (Exception e) {
          Toaster.showText("No app found to handle intent");
        }
      } else if (id == R.id.menu_about) { // R.id.menu_about
        NavigationManager.getInstance().goToScreen2(Destination.ABOUT, null, null);
        returnValue = true;
      } else if (id == R.id.menu_full_version) { // R.id.menu_full_version
        UiDialogs.showBuyDialog(this, R.string.dialog_full_version_title, 0);
        returnValue = true;
      } else if (id == R.id.menu_calibrate) { // R.id.menu_calibrate
        NavigationManager.getInstance().goToScreen2(Destination.CALIBRATE, null, null);
        returnValue = true;
      } else if (id == R.id.menu_display_test) { // R.id.menu_display_test
        NavigationManager.getInstance().goToScreen2(Destination.DISPLAY_TEST, null, null);
        returnValue = true;
      } else if (id == R.id.menu_send_report) { // R.id.menu_send_report
        Toaster.showText("The app will crash in 3 seconds so the report can be sent to us. Thank you!");
        // Posts a delayed action to the main handler 3000 ms later, matching the wait stated in
        // the toast.
        App.instance.getMainHandler().postDelayed(new DelayedAction(14), 3000);
        returnValue = true;
      }
    }
    return returnValue || super.onOptionsItemSelected(item);
  }

  public final boolean isMenuItemEnabled(int menuItem) {
    if (menuItem == R.id.menu_refresh) { // R.id.menu_refresh
      // Refresh is disabled when no SyncTask exists, or while its state is 1 and it is running.
      return SyncTask.hasInstance() && !(SyncTask.getInstance().state
              == 1 && SyncTask.getInstance().running);
    }
    return true;
  }

  /**
   * Unlisted items fall through to false, so any menu item not named here is hidden.
   */
  public final boolean isMenuItemVisible(int menuItem) {
    if (menuItem == R.id.menu_save) { // R.id.menu_save
      return false;
    }
    if (menuItem == R.id.menu_edit) { // R.id.menu_edit
      return false;
    }
    if (menuItem == R.id.menu_share) { // R.id.menu_share
      return true;
    }
    if (menuItem == R.id.menu_my_account) { // R.id.menu_my_account
      return true;
    }
    if (menuItem == R.id.menu_refresh) { // R.id.menu_refresh
      return SyncTask.hasInstance();
    }
    if (menuItem == R.id.menu_tutorial) { // R.id.menu_tutorial
      return false;
    }
    if (menuItem == R.id.menu_change_tempo) { // R.id.menu_change_tempo
      return false;
    }
    if (menuItem == R.id.menu_calibrate) { // R.id.menu_calibrate
      return true;
    }
    if (menuItem == R.id.menu_settings) { // R.id.menu_settings
      return true;
    }
    if (menuItem == R.id.menu_teachers) { // R.id.menu_teachers
      return true;
    }
    if (menuItem == R.id.menu_about) { // R.id.menu_about
      return true;
    }
    if (menuItem == R.id.menu_full_version) { // R.id.menu_full_version
      // The full-version item is shown only while the license is not valid.
      return !app.activityTracker.licenseValid;
    }
    if (menuItem == R.id.menu_send_report) { // R.id.menu_send_report
      String tag = Constants.TAG;
      return false;
    }
    if (menuItem == R.id.menu_display_test) { // R.id.menu_display_test
      String tag = Constants.TAG;
      return false;
    }
    return false;
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    String tag = Constants.TAG;
    boolean returnValue = super.onPrepareOptionsMenu(menu);

    // When a main fragment exists, it prepares the menu; the activity's own visibility and enabled
    // rules are applied only when there is none.
    if (currentFragment != null) {
      currentFragment.onPrepareOptionsMenu(menu);
    } else {
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        item.setVisible(this.isMenuItemVisible(item.getItemId()));
        item.setEnabled(this.isMenuItemEnabled(item.getItemId()));
      }
    }

    return returnValue || true;
  }

  @Override
  public final void onPause() {
    String tag = Constants.TAG;
    // Uses uptime rather than wall-clock time, so the stored value is not affected by clock
    // changes.
    pausedTime = SystemClock.uptimeMillis();
    super.onPause();
  }

  @Override
  public final void onResume() {
    String tag = Constants.TAG;
    super.onResume();

    // A version change makes the activity tear down its overlays, save state and relaunch itself
    // with the same intent.
    if (savedAppVersion != app.appInfo.versionCode) {
      // Overlay entries are popped from the navigation stack together with their fragments,
      // keeping both stacks in step.
      while (NavigationManager.getInstance().navStack.peek() != null
              && NavigationManager.getInstance().navStack.peek().isOverlay) {
        NavigationManager.getInstance().navStack.pop();
        App.instance.currentActivity.popOverlayFragment();
      }

      // Saving the main fragment's state into the top entry lets the restarted activity rebuild
      // the same screen.
      NavigationEntry lastEntry = NavigationManager.getInstance().navStack.peek();
      if (lastEntry != null) {
        if (App.instance.currentActivity.currentFragment != null) {
          Bundle arguments = new Bundle();
          App.instance.currentActivity.currentFragment.onSaveInstanceState(arguments);
          lastEntry.savedState = arguments;
        }
      }

      Intent refreshIntent = getIntent();
      // The "isActivityRefresh" extra makes handleIntent rebuild from the top navigation entry
      // instead of reading the launch data again.
      refreshIntent.putExtra("isActivityRefresh", true);
      finish();
      startActivity(refreshIntent);
    } else {
      if (pausedTime > 0) {
        SystemClock.uptimeMillis();
      }

      {
        ToastQueue toastHelper = ToastQueue.getInstance();
        // Toasts that queued up while the activity was away are flushed by a posted runnable once
        // it has resumed.
        if (!((ArrayList) toastHelper.pending).isEmpty()) {
          App.postToMain(new ActionRunnable(5, toastHelper));
        }
      }
    }

  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    String tag = Constants.TAG;
    super.onSaveInstanceState(outState);

    // These keys mirror the ones read back in onCreate.
    if (helperSession != null) {
      outState.putStringArray("helperIDs", helperSession.helperIds);
      outState.putInt("helperIDIndex", helperSession.helperIndex);
    }

    // Only a flag is saved; the overlay fragments themselves are restored by the fragment manager
    // under their tags.
    if (!overlayFragments.isEmpty()) {
      outState.putBoolean("displayingOverlayFragment", true);
    }

    outState.putLong("pausedWhen", pausedTime);
  }

  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    return false;
  }

  @Override
  public final void onShowPress(MotionEvent e) {
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  @Override
  public final void onStart() {
    String tag = Constants.TAG;
    super.onStart();
  }

  @Override
  public final void onStop() {
    String tag = Constants.TAG;
    super.onStop();
  }

  @Override
  public final boolean onTouchEvent(MotionEvent e) {
    // Touches that no view consumed also reach the gesture detector.
    return gestureDetector.onTouchEvent(e);
  }

  public final void clearOverlayFragments() {
    // Each pop shrinks the list even when the activity is finishing, so this loop always ends.
    while (!overlayFragments.isEmpty()) {
      popOverlayFragment();
    }
  }

  public final void dismissProgressDialog() {
    showProgressDialog(false, 0, false, null);
  }

  public final void setHelperIds(String... ids) {
    // Ignored while a session already exists; the new IDs are not queued behind it.
    if (helperSession == null) {
      helperSession = new HelperSession(this, 0, ids);
    }
  }

  /**
   * Shows the helper overlay helperId, unless a helper session is already running.
   */
  public final void showOverlayHelper(String helperId) {
    setHelperIds(helperId);
  }

  public final BaseFragment getTopFragment() {
    // Returns the main fragment when there are no overlays, otherwise the overlay picked by
    // StringUtils.getFromEnd with offset 1.
    if (overlayFragments.isEmpty()) {
      return currentFragment;
    } else {
      return (BaseFragment) StringUtils.getFromEnd(overlayFragments, 1);
    }
  }

  public final Intent createShareIntent() {
    // Logs a sharing event with the fragment's class name before building the intent.
    if (currentFragment != null) {
      AnalyticsTracker.getInstance().logEvent("events", "sharing", currentFragment.getClass().getSimpleName());
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    String text = null;
    // The share text comes from the top overlay or else the main fragment; a null text falls back
    // to the share_default string, and the subject is the app name.
    if (!overlayFragments.isEmpty()) {
      text = ((BaseFragment) StringUtils.getFromEnd(overlayFragments, 1)).getShareText();
    } else if (currentFragment != null) {
      text = currentFragment.getShareText();
    }
    shareIntent.putExtra(Intent.EXTRA_TEXT,
            (text == null) ? getResources().getString(R.string.share_default) : text);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
            getResources().getString(R.string.app_name));
    return shareIntent;
  }

  public final void openCustomProgram(final String customProgramId) {
    // When local data is not loaded yet, a non-cancellable progress dialog is shown and the load
    // is dispatched off the main thread.
    if (app.getAuxState(false) == null) {
      showProgressDialog(true, R.string.reading_local_data, false, null);
      // Local data is read asynchronously before retrying
      TaskDispatcher callback = new TaskDispatcher(9, this, customProgramId);
      App.runAsync(new DispatchRunnable(0, callback));
      return;
    }

    CustomProgram customProgram = (CustomProgram) app.getAuxState(true).getCustomPrograms().get(customProgramId);
    // An unknown program ID shows a toast and resets to the custom training screen.
    if (customProgram == null) {
      Toaster.showResource(R.string.custom_program_unavailable);
      NavigationManager.getInstance().resetToCustomTraining(null, false);
    } else {
      NavigationManager.getInstance().goToCustomProgram(customProgram, null, null);
    }
  }

  public final void handleIntent(Intent intent, boolean justReceived) {
    // Launch data is read unless this is a refresh restart with a non-empty navigation stack.
    if (!intent.getBooleanExtra("isActivityRefresh", false) || NavigationManager.getInstance().navStack.peek() == null) {
      String uri = intent.getDataString();
      // Join links are accepted over http or https; the last path segment becomes "shareUID", so a
      // path ending in /abc passes "abc".
      if (uri != null && (uri.startsWith("http://app.example/join") || uri.startsWith("https://app.example/join"))) {
        DebugLogger.info("Activity launched with the intent " + uri);
        Uri data = intent.getData();
        if (data != null) {
          Bundle args = new Bundle();
          args.putString("shareUID", data.getLastPathSegment());
          NavigationManager.getInstance().goToScreenClearing(Destination.CUSTOM_TRAINING_WIZARD, args);
        }
      } else if (uri != null && uri.startsWith("shortcut_")) {
        DebugLogger.info("Activity launch with the intent " + uri);

        // From Android N_MR1 the shortcut name without its prefix is passed on, so
        // "shortcut_arcade" gives "arcade".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && uri.startsWith("shortcut_")) {
          AppHelper.addAppShortcut(this, uri.substring("shortcut_".length()));
        }

        if (uri.equals("shortcut_continue")) {
          // The continue shortcut tries the home screen first and falls back to the main screen.
          boolean handled = NavigationManager.getInstance().tryGoToHomeScreen(null);
          if (!handled) {
            NavigationManager.getInstance().popToMain(null);
          }
        } else if (uri.equals("shortcut_arcade")) {
          NavigationManager.getInstance().goToScreenClearing(Destination.ARCADE, null);
        } else if (uri.equals("shortcut_custom_training")) {
          NavigationManager.getInstance().resetToCustomTraining(null, true);
        } else if (uri.startsWith("shortcut_custom_program_")) {
          openCustomProgram(uri.substring("shortcut_custom_program_".length()));
          // Returns right away because the program may only open after local data has been read
          // asynchronously.
          return;
        } else if (uri.equals("shortcut_polyrhythms")) {
          NavigationManager.getInstance().goToScreenClearing(Destination.POLYRHYTHMS, null);
        } else if (uri.equals("shortcut_free_practice")) {
          NavigationManager.getInstance().goToScreenClearing(Destination.FREE_PRACTICE, null);
        } else {
          NavigationManager.getInstance().popToMain(null);
        }
      } else if (!justReceived) {
        NavigationManager.getInstance().popToMain(null);
      }
    } else {
      NavigationEntry stackEntry = NavigationManager.getInstance().navStack.peek();
      // The refresh path needs a non-overlay top entry; otherwise it logs an error and returns
      // without showing a fragment.
      if (stackEntry == null) {
        StringUtils.logError("applyCurrentEntryToActivity() called, but navigation stack is empty");
        return;
      } else if (stackEntry.isOverlay) {
        StringUtils.logError("applyCurrentEntryToActivity() called, but last entry is an overlay");
        return;
      }

      // The fragment is rebuilt from the navigation entry, which may carry the state saved in
      // onResume, and is shown as the main fragment.
      BaseFragment fragment = NavigationManager.createFragment(stackEntry);

      showMainFragment(fragment);
    }
  }
}
