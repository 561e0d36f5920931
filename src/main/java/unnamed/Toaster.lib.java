// Not built (see README): library members that R8 merged into unnamed.Toaster, moved here with
// their lines intact because they need more than small mends to compile against the served
// libraries:
// - SESSION_ID_KEY: Firebase Sessions datastore preference key (androidx.datastore); neither is
//   a library of the build.
// - awaitTask, awaitTaskWithTimeout, submitCallable, completedTask, whenAllTasks, getTaskResult:
//   Play services Tasks internals (the package-private task implementation and its listener
//   queue); the public API of the served play-services-tasks is Tasks.await / Tasks.call /
//   Tasks.forResult / Tasks.whenAll.
// - updateElevation: Material MaterialShapeDrawable internals (its drawable state); the public
//   API is MaterialShapeUtils.setParentAbsoluteElevation.
// - getGoogleAppId: Play services StringResourceValueReader (its resource package lookup is
//   internal).
// - showSnackbarOnView's inlined Material Snackbar.make / SnackbarManager.show body: the
//   snackbar constructor and the manager are not public API; showSnackbarOnView now calls
//   Snackbar.make and show().
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.drill.DrillRhythmElement;
import com.zalberio.completetrainerapps.drill.DrillTimeSignature;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.BarUtils;
import com.zalberio.musictheory.Cursor;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that block on or combine pending tasks, derive a view's elevation from its
 * ancestors, read the google_app_id string resource and show a styled snackbar.
 */
public abstract class Toaster {

    /**
     * One shared key object names the stored session id preference "session_id", so readers and
     * writers of that preference can use the same key.
     */
    public static final PreferenceKey SESSION_ID_KEY = new PreferenceKey("session_id");

    /**
     * Blocks the calling thread until the task ends, then returns its result or throws through
     * getTaskResult. The main thread is rejected by Checks.checkNotMainThread. On a looper thread
     * named GoogleApiHandler it only logs a warning and returns null without waiting, so a null
     * here can also mean "not awaited".
     */
    public static Object awaitTask(PendingTask task) throws InterruptedException, ExecutionException {
        Checks.checkNotMainThread("Must not be called on the main application thread");
        Looper myLooper = Looper.myLooper();
        if (myLooper != null && Objects.equals(myLooper.getThread().getName(), "GoogleApiHandler")) {
            Logger2.warn("Must not be called on GoogleApiHandler thread.");
            return null;
        }
        // An already finished task is read at once, with no listener registration and no waiting.
        if (task.isComplete()) {
            return getTaskResult(task);
        }
        // One callback is registered three times: as a cancel listener, as a failure listener, and
        // as a raw entry put straight into the task's listener queue. All three use the direct
        // executor, so the waiting thread does not depend on another thread being free to run the
        // callback.
        LatchCallback latchCallback = new LatchCallback(29);
        InlineExecutor executor = DefaultExecutors.direct;
        task.addCanceledListener(executor, latchCallback);
        task.addFailureListener(executor, latchCallback);
        ListenerEntry entry = new ListenerEntry((Executor) executor, (TaskListener) latchCallback);
        task.listenerQueue.add(entry);
        // The raw entry bypasses the add-listener methods used for the other two registrations, so
        // flushListeners is called after adding it.
        task.flushListeners();
        ((CountDownLatch) latchCallback.latch).await();
        return getTaskResult(task);
    }

    /**
     * Works like awaitTask, but waits at most j milliseconds. For example, j = 5000 waits up to 5
     * s before giving up.
     */
    public static Object awaitTaskWithTimeout(PendingTask task, long j) throws InterruptedException, ExecutionException, TimeoutException {
        Checks.checkNotMainThread("Must not be called on the main application thread");
        Looper myLooper = Looper.myLooper();
        if (myLooper != null && Objects.equals(myLooper.getThread().getName(), "GoogleApiHandler")) {
            Logger2.warn("Must not be called on GoogleApiHandler thread.");
            return null;
        }
        // These checks run after the thread checks. The unit is the MILLISECONDS constant, so its
        // check cannot fail.
        Checks.checkNotNull("Task must not be null", task);
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Checks.checkNotNull("TimeUnit must not be null", timeUnit);
        if (task.isComplete()) {
            return getTaskResult(task);
        }
        LatchCallback latchCallback = new LatchCallback(29);
        InlineExecutor executor = DefaultExecutors.direct;
        task.addCanceledListener(executor, latchCallback);
        task.addFailureListener(executor, latchCallback);
        ListenerEntry entry = new ListenerEntry((Executor) executor, (TaskListener) latchCallback);
        task.listenerQueue.add(entry);
        task.flushListeners();
        // await returns false when the time runs out, and that becomes a TimeoutException. The
        // task is not cancelled here, and the registered listeners stay on it.
        if (!((CountDownLatch) latchCallback.latch).await(j, timeUnit)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        return getTaskResult(task);
    }

    /**
     * Returns at once with a new, unfinished task. The executor runs a CallableRunnable that is
     * given both that task and the callable. A null executor is rejected before the task is
     * created.
     */
    public static PendingTask submitCallable(Executor executor, Callable callable) {
        Checks.checkNotNull("Executor must not be null", executor);
        PendingTask task = new PendingTask();
        executor.execute(new CallableRunnable(25, task, callable));
        return task;
    }

    /**
     * Builds a task that already holds the given result, so a caller can skip registering
     * listeners. whenAllTasks uses it for a null or empty list, with a null result.
     */
    public static PendingTask completedTask(Object result) {
        PendingTask task = new PendingTask();
        task.setResult(result);
        return task;
    }

    /**
     * Sets the holder's stored elevation to the sum of getElevation() over all View ancestors of
     * the view. This runs only when an elevation config exists and is enabled. It invalidates only
     * when the sum changed, so an unchanged hierarchy causes no redraw. Example: parents with
     * elevations 2 px and 4 px give 6 px.
     */
    public static void updateElevation(View view, ElevationHolder holder) {
        ElevationConfig elevationConfig = holder.state.elevationConfig;
        if (elevationConfig != null && elevationConfig.enabled) {
            float newElevation = 0;
            ViewParent parent = view.getParent();
            // The walk stops at the first parent that is not a View, such as the root of the view
            // hierarchy, whose parent is not a View.
            while (parent instanceof View) {
                newElevation += ((View) parent).getElevation();
                parent = parent.getParent();
            }
            ShapeState state = holder.state;
            if (state.elevation != newElevation) {
                state.elevation = newElevation;
                holder.invalidate();
            }
        }
    }

    /**
     * Returns one task for a list of tasks. A null or empty list gives an already completed task
     * with a null result. A null element is reported through ErrorReporter.nullArgument, and the
     * method returns null instead of a task.
     */
    public static PendingTask whenAllTasks(List<PendingTask> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            for (PendingTask item : tasks) {
                // All elements are checked before any listener is attached, so a list holding a
                // null leaves none of its tasks with a listener.
                if (item == null) {
                    ErrorReporter.nullArgument("null tasks are not accepted");
                    return null;
                }
            }
            PendingTask task = new PendingTask();
            // A single CountingListener is shared by every task. It gets the task count (3 for
            // three tasks) and the combined task. Each task registers it the same three ways
            // awaitTask registers its callback.
            CountingListener listener = new CountingListener(tasks.size(), task);
            for (PendingTask item : tasks) {
                InlineExecutor executor = DefaultExecutors.direct;
                item.addCanceledListener(executor, listener);
                item.addFailureListener(executor, listener);
                ListenerEntry entry = new ListenerEntry((Executor) executor, (TaskListener) listener);
                item.listenerQueue.add(entry);
                item.flushListeners();
            }
            return task;
        }
        return completedTask(null);
    }

    /**
     * Must be called only on a finished task; the callers ensure this through isComplete or the
     * latch. Success is checked first, then cancellation (CancellationException). Any other
     * outcome is wrapped in an ExecutionException with the task's exception as the cause.
     */
    public static Object getTaskResult(PendingTask task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        if (task.canceled) {
            throw new CancellationException("Task is already canceled");
        }
        throw new ExecutionException(task.getException());
    }

    /**
     * Looks up the string resource named google_app_id. A null or empty packageName falls back to
     * the context's resource package. The method returns null instead of throwing when the
     * resource is missing.
     */
    public static String getGoogleAppId(Context context, String packageName) {
        Checks.requireNonNull(context);
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("google_app_id", "string", TextUtils.isEmpty(packageName) ? ContextHelper.getResourcePackageName(context) : packageName);
        // getIdentifier returns 0 when no such resource name exists in that package.
        if (identifier == 0) {
            return null;
        }
        try {
            return resources.getString(identifier);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // The app member as it was, with Material's Snackbar.make and SnackbarManager.show inlined.
    public static void showSnackbarOnView(Activity activity, View view, String message, String actionTitle, View.OnClickListener clickListener) {
        // Walks up from the view. A CoordinatorLayout is taken at once, and the FrameLayout with
        // id android.R.id.content also ends the walk. Any other FrameLayout is kept as a fallback,
        // and each later one overwrites it. Example: with no CoordinatorLayout, a view inside
        // FrameLayouts A then B, under the content view, ends on the content view.
        ViewGroup customView = null;
        if (view != null) {
            do {
                if (view instanceof CoordinatorLayout) {
                    // We've found a CoordinatorLayout, use it
                    customView = (ViewGroup) view;
                    break;
                } else if (view instanceof FrameLayout) {
                    if (view.getId() == android.R.id.content) {
                        // If we've hit the decor content view, then we didn't find a CoL in the
                        // hierarchy, so use it.
                        customView = (ViewGroup) view;
                        break;
                    } else {
                        // It's not the content view but we'll use it as our fallback
                        customView = (ViewGroup) view;
                    }
                }

                if (view != null) {
                    final ViewParent parent = view.getParent();
                    view = parent instanceof View ? (View) parent : null;
                }
            } while (view != null);
        }

        // With a null view, or no CoordinatorLayout or FrameLayout above it, only an error is
        // logged and nothing is shown.
        if (customView == null) {
            Logger2.error("No suitable parent found from the given view. Please provide a valid view.");
            return;
        }

        Context context = customView.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // The two attributes are read together. Only when both resolve (not the -1 default) is the
        // mtrl layout used; otherwise the design layout is used. The TypedArray is recycled right
        // after reading.
        TypedArray styleAttributes = context.obtainStyledAttributes(AppSnackbar.STYLE_ATTRS);
        int snackbarButtonStyleResId = styleAttributes.getResourceId(0, -1);
        int snackbarTextViewStyleResId = styleAttributes.getResourceId(1, -1);
        styleAttributes.recycle();

        int layoutId =
                snackbarButtonStyleResId != -1 && snackbarTextViewStyleResId != -1
                        ? R.layout.mtrl_layout_snackbar_include
                        : R.layout.design_layout_snackbar_include;

        final SnackbarContentLayout content =
                (SnackbarContentLayout)
                        inflater.inflate(layoutId, customView, false);

        AppSnackbar snackbar = new AppSnackbar(context, customView, content, content);

        ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(message);

        // With an empty title this block is skipped, and the action button and hasAction stay as
        // the AppSnackbar constructor left them. Inside, the action is enabled only when the title
        // is non-empty and a listener is given.
        if (!TextUtils.isEmpty(actionTitle)) {
            final Button actionView = ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView();
            if (TextUtils.isEmpty(actionTitle) || clickListener == null) {
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                snackbar.hasAction = false;
            } else {
                snackbar.hasAction = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(actionTitle);
                // The caller's listener is not set directly; it is wrapped in a StaffClickListener
                // together with the snackbar.
                actionView.setOnClickListener(new StaffClickListener(4, snackbar, clickListener));
            }
        }
        final SnackbarFrame snackbarLayout = snackbar.view;
        snackbarLayout.setBackgroundResource(R.drawable.snack_background);

        // A theme colour of 0 counts as unset, and the layout's own colour is kept. Colours are
        // read from the activity's theme, not from customView's context.
        int snackbarTextColor = ResourceUtils.getThemeColor(R.attr.App_SnackBarTextColor, activity);
        if(snackbarTextColor != 0) {
            ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setTextColor(snackbarTextColor);
        }

        int snackbarActionColor = ResourceUtils.getThemeColor(R.attr.App_SnackBarActionColor, activity);
        if(snackbarActionColor != 0) {
            ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView().setTextColor(snackbarActionColor);
        }

        // The cast needs the snackbar view to carry FrameLayout parameters. The 8 dp margins and
        // horizontal padding scale with density; at density 2 both are 16 px.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
        int margin = ResourceUtils.dpToPx(8.0F, activity);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        snackbarLayout.setLayoutParams(layoutParams);

        snackbarLayout.setPadding(ResourceUtils.dpToPx(8.0F, activity), 0, ResourceUtils.dpToPx(8.0F, activity), 0);

        // The duration is chosen before the manager is locked. On API 29 and up it comes from
        // AccessibilityHelper with flag value 3, or 7 when there is an action. Below 29 it is -2
        // for an action under touch exploration, and 0 otherwise.
        AppHelper snackbarManager = AppHelper.getFallbackInstance();
        AccessibilityManager accessibilityManager = snackbar.accessibilityManager;
        boolean hasAction = snackbar.hasAction;
        int duration;
        if (Build.VERSION.SDK_INT >= 29) {
            duration = AccessibilityHelper.getRecommendedTimeoutMillis(accessibilityManager, (hasAction ? 4 : 0) | 3);
        } else if (hasAction && accessibilityManager.isTouchExplorationEnabled()) {
            duration = -2;
        } else {
            duration = 0;
        }
        SnackbarManagerCallback callback = snackbar.managerCallback;
        // All record changes happen under the manager's payload lock, so concurrent show calls
        // cannot interleave their updates to the current and next records.
        synchronized (snackbarManager.payload) {
            if (!snackbarManager.isCurrent(callback)) {
                // Queue the snackbar as the next one, reusing the pending entry if it is the same
                SnackbarEntry next = (SnackbarEntry) snackbarManager.nextRecord;
                // If the pending next record already belongs to this snackbar, only its duration
                // changes, so the snackbar is not queued twice.
                if (next != null && next.callbackRef.get() == callback) {
                    ((SnackbarEntry) snackbarManager.nextRecord).duration = duration;
                } else {
                    snackbarManager.nextRecord = new SnackbarEntry(duration, callback);
                }
                SnackbarEntry current = (SnackbarEntry) snackbarManager.currentRecord;
                // If cancelling the current record with reason 4 succeeds, the method returns and
                // the new record stays queued as next.
                if (current != null && snackbarManager.cancelRecord(current, 4)) {
                    return;
                }
                // Reached when there is no current record or cancelling it failed: the current
                // record is dropped and the next one is shown now.
                snackbarManager.currentRecord = null;
                snackbarManager.showNextRecord();
                return;
            }
            // Already shown: update its duration and restart the timeout
            SnackbarEntry current = (SnackbarEntry) snackbarManager.currentRecord;
            current.duration = duration;
            ((Handler) snackbarManager.handler).removeCallbacksAndMessages(current);
            snackbarManager.scheduleTimeout((SnackbarEntry) snackbarManager.currentRecord);
        }
    }
}
