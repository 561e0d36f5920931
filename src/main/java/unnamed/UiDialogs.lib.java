// Not built (see README): library members that R8 merged into unnamed.UiDialogs, moved here with
// their lines intact because they need more than small mends to compile against the served
// libraries:
// - objectPool, arrayPool, bufferPool: pools of an inlined library whose pool classes are not in
//   the project and not public API of a served library.
// - attachSavedStateHandlesProvider, getSavedStateHandlesViewModel: androidx.lifecycle 2.5+
//   SavedStateHandleSupport internals (SavedStateHandlesProvider, SavedStateHandlesVM, creation
//   extras); the build has lifecycle 2.3.1, which has none of them.
// - getSameUidProcesses: Firebase Sessions ProcessDetailsProvider (its ProcessDetails data class
//   and Kotlin collection internals); Firebase is not a library of the build.
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.lifecycle.SavedStateHandleAttacher;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.ExceptionsKt;
import kotlin.UninitializedPropertyAccessException;

/**
 * Static helpers: shared pools, attaching a saved-state-handles provider, listing this app's
 * processes, and fetching the view model for saved state handles.
 */
public abstract class UiDialogs {

    /**
     * Three pools are created once, when the class loads, and shared by all callers; each is built
     * with the same argument.
     */
    public static final ObjectPool objectPool = new ObjectPool(9);

    public static final ArrayPool arrayPool = new ArrayPool(9);

    public static final BufferPool bufferPool = new BufferPool(9);

    /**
     * Allowed only while the owner's lifecycle is INITIALIZED or CREATED; in any other state it
     * logs a warning and returns without registering anything. The provider and its lifecycle
     * observer are added only when the registry has no provider under the handles key, so repeated
     * calls do not register twice.
     */
    public static final void attachSavedStateHandlesProvider(SavedStateOwner savedStateOwner) {
        String key;
        StateProvider stateProvider;
        LifecycleState state = savedStateOwner.getLifecycle().state;
        if (state != LifecycleState.INITIALIZED && state != LifecycleState.CREATED) {
            Logger2.warn("Failed requirement.");
            return;
        }
        // Look for an already registered provider under the handles provider key
        Iterator iterator = ((LinkedEntryMap) savedStateOwner.getSavedStateRegistry().components).iterator();
        // Each pass takes an entry's key and provider. The loop ends either on the entry whose key
        // matches, keeping its provider, or when the entries run out, leaving the provider null.
        do {
            LinkedEntryIterator linkedEntryIterator = (LinkedEntryIterator) iterator;
            if (!linkedEntryIterator.hasNext()) {
                stateProvider = null;
                break;
            }
            Map.Entry entry = (Map.Entry) linkedEntryIterator.next();
            key = (String) entry.getKey();
            stateProvider = (StateProvider) entry.getValue();
        } while (!objectsEqualNullSafe(key, "androidx.lifecycle.internal.SavedStateHandlesProvider"));
        if (stateProvider == null) {
            // The owner must also be a ViewModelOwner; otherwise this cast throws a
            // ClassCastException.
            HandlesProvider handlesProvider = new HandlesProvider(savedStateOwner.getSavedStateRegistry(), (ViewModelOwner) savedStateOwner);
            savedStateOwner.getSavedStateRegistry().registerProvider("androidx.lifecycle.internal.SavedStateHandlesProvider", handlesProvider);
            savedStateOwner.getLifecycle().addObserver(new SavedStateHandleAttacher(handlesProvider));
        }
    }

    /**
     * Returns the running processes that share this app's uid, each with its name, pid,
     * importance, and whether it is the app's default process. When the activity service is
     * missing or reports no processes, the list is built from an empty collection.
     */
    public static ArrayList getSameUidProcesses(Context context) {
        // Calling getClass() on a null context throws a NullPointerException before any other
        // work.
        context.getClass();
        int i = context.getApplicationInfo().uid;
        String str = context.getApplicationInfo().processName;
        // "activity" is the value of Context.ACTIVITY_SERVICE. The instanceof test turns any other
        // returned object into null instead of a failed cast.
        Object systemService = context.getSystemService("activity");
        List list = null;
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService
                : null;
        if (activityManager != null) {
            list = activityManager.getRunningAppProcesses();
        }
        if (list == null) {
            list = EmptyCollections.INSTANCE;
        }
        ArrayList<ActivityManager.RunningAppProcessInfo> JavaCompat = ListConverter.asCollection(list);
        ArrayList<ActivityManager.RunningAppProcessInfo> arrayList = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo next : JavaCompat) {
            if (((ActivityManager.RunningAppProcessInfo) next).uid == i) {
                arrayList.add(next);
            }
        }
        ArrayList<ProcessInfo> arrayList2 = new ArrayList<>(ListCopier.copy(arrayList));
        Iterator it3 = arrayList.iterator();
        while (it3.hasNext()) {
            ActivityManager.RunningAppProcessInfo next2 = (ActivityManager.RunningAppProcessInfo) it3.next();
            String str2 = next2.processName;
            // A process reported without a name makes this throw a NullPointerException.
            Objects.requireNonNull(str2);
            // The last argument is true only when the name equals the application's processName.
            // For example, "com.example" is true and "com.example:sync" is false.
            arrayList2.add(new ProcessInfo(str2, next2.pid, next2.importance, objectsEqualNullSafe(next2.processName, str)));
        }
        return arrayList2;
    }

  // Obtains the view model that holds the saved state handles of the given owner
  public static final SavedStateHandlesViewModel getSavedStateHandlesViewModel(ViewModelStoreOwner owner) {
    // The factory holds a single initializer, for SavedStateHandlesViewModel. The array is copied
    // before the factory gets it.
    ArrayList initializers = new ArrayList();
    LifecycleAccess.INSTANCE.getClass();
    Object obj = DefaultSavedStateKeys.DEFAULT_KEY;
    initializers.add(new ViewModelInitializer(SavedStateHandlesViewModel.class));
    ViewModelInitializer[] initializerArray = (ViewModelInitializer[]) initializers.toArray(new ViewModelInitializer[0]);
    ViewModelInitializer[] initializerCopy = Arrays.copyOf(initializerArray, initializerArray.length);
    ViewModelInitializers factory = new ViewModelInitializers(11, initializerCopy);
    ViewModelStore store = owner.getViewModelStore();
    // Uses the owner's own default creation extras when it supplies them, and empty extras
    // otherwise.
    CreationExtras defaultCreationExtras = owner instanceof CreationExtrasOwner
        ? ((CreationExtrasOwner) owner).getDefaultViewModelCreationExtras()
        : EmptyCreationExtras.EMPTY;

    // The view model is fetched from the owner's store under a fixed key, so later calls for the
    // same owner look up that key again instead of a per-class default key.
    return (SavedStateHandlesViewModel) new RequestBuilder(
        store, factory, defaultCreationExtras
    ).get(SavedStateHandlesViewModel.class, "androidx.lifecycle.internal.SavedStateHandlesVM");
  }
}
