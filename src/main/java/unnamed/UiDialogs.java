package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.SavedStateHandleAttacher;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class UiDialogs {

    public static final ObjectPool objectPool = new ObjectPool(9);
    public static final ArrayPool arrayPool = new ArrayPool(9);
    public static final BufferPool bufferPool = new BufferPool(9);

    public static final String[] interpolatorNames = {
            "standard",
            "accelerate",
            "decelerate",
            "linear",
    };

    public static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
        // The parcel holds an int flag before the object; 0 means null, and then nothing more is
        // read. The writer must use the same layout.
        if (parcel.readInt() != 0) {
            return creator.createFromParcel(parcel);
        } else {
            return null;
        }
    }

    /**
     * Two nulls are equal; otherwise a's own equals() decides.
     */
    public static boolean objectsEqualNullSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    // Closes the closeable; a failure while closing is attached to the pending exception if there is one.
    public static final void closeQuietly(Closeable closeable, Throwable th) {
        try {
            if (closeable == null) {
                return;
            }
            // With no pending exception, a failure in close() propagates. With a pending one, it
            // is added to that exception as suppressed and not thrown.
            if (th == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable th2) {
                FileIo.addSuppressed(th, th2);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns only -1, 0 or 1 and never subtracts, so extreme values cannot overflow. Subtraction
     * would fail for compareInts(Integer.MIN_VALUE, 1).
     */
    public static int compareInts(int a, int b) {
        if (a < b) {
            return -1;
        } else if (a == b) {
            return 0;
        } else {
            return 1;
        }
    }

    public static void showBuyDialog(Activity activity, int title, int text) {

        // Dialogs are built only on the main thread; a call from another thread is reposted to the
        // main thread and this call returns.
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new BuyDialogRunnable(activity, title, text, 0));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setIcon(R.drawable.app);
        dialogBuilder.cancelable = true;
        dialogBuilder.setView(R.layout.dialog_buy);

        if (title > 0) {
            dialogBuilder.setTitle(title);
        }

        // Checked after the builder is set up but before the dialog is created, so no dialog is
        // shown for an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        View dialogContentView = dialog.builder.customView;

        ((TextView)dialogContentView.findViewById(R.id.dialog_buy_text)).setVisibility(text > 0 ? View.VISIBLE : View.GONE);
        if (text > 0) {
            ((TextView)dialogContentView.findViewById(R.id.dialog_buy_text)).setText(text);
        }

        TextView unlock_features = dialogContentView.findViewById(R.id.dialog_unlock_features);
        String unlockFeaturesText = activity.getResources().getString(R.string.dialog_unlock_features);
        // Total number of drills over all instruments and levels
        int features = 0;
        // Instruments run from 1 to 4 inclusive and levels from 1 to getLevelCount. For example, 4
        // instruments with 3 levels of 5 drills each give 60.
        for (int instrument = 1; instrument <= 4; instrument++) {
            for (int level = 1; level <= DrillId.getLevelCount(instrument); level++) {
                features += DrillId.getDrillCount(instrument, level);
            }
        }
        // The format string must take two arguments in this order: the drill total first, then 11.
        unlock_features.setText(
                String.format(
                        unlockFeaturesText,
                        features,
                        11
                )
        );

        Button buy = dialogContentView.findViewById(R.id.button_buy);
        String price = App.instance.activityTracker.getPrice("full_app_unlock_crt");
        // Without a known price, the button keeps the label from its layout.
        if (price != null) {
            buy.setText(String.format(activity.getResources().getString(R.string.dialog_buy_with_price), price));
        }
        buy.setOnClickListener(new DialogButtonListener(dialog, 2));

        dialogContentView.findViewById(R.id.button_cancel).setOnClickListener(new DialogButtonListener(dialog, 3));

        dialogContentView.findViewById(R.id.cannot_afford_helper).setOnClickListener(new BuyRedeemClickListener(activity, dialog));

        dialog.show();
    }

    public static void showCloudSyncDialog(final Activity activity) {

        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new ActivityDialogRunnable(activity, 1));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setTitle(R.string.cloud_sync_title);
        dialogBuilder.setIcon(R.drawable.bgs);
        dialogBuilder.cancelable = true;
        dialogBuilder.setView(R.layout.dialog_cloud_sync_subscription_chooser);

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        View dialogContentView = dialog.builder.customView;

        String priceMonthly = App.instance.activityTracker.getPrice("cloud_sync_and_web_access_crt");
        // These fixed strings are shown only when the tracker has no price for the product.
        if (priceMonthly == null) priceMonthly = "0.99€";
        String priceYearly = App.instance.activityTracker.getPrice("cloud_sync_and_web_access_crt_yearly");
        if (priceYearly == null) priceYearly = "9.99€";

        ((TextView)dialogContentView.findViewById(R.id.paid_price)).setText(
                String.format(activity.getResources().getString(R.string.subscription_paid_price_both), priceMonthly, priceYearly)
        );

        final RelativeLayout paid_subscription_layout = dialogContentView.findViewById(R.id.paid_subscription_layout);
        final RelativeLayout free_subscription_layout = dialogContentView.findViewById(R.id.free_subscription_layout);

        final RadioButton radio_button_paid = paid_subscription_layout.findViewById(R.id.radio_button_paid);
        final RadioButton radio_button_free = free_subscription_layout.findViewById(R.id.radio_button_free);

        // Making the radio buttons non-clickable lets the enclosing row layout receive the click
        // and run its listener.
        radio_button_paid.setClickable(false);
        radio_button_free.setClickable(false);

        // Starts with the paid row selected and highlighted; resource 0 removes the other row's
        // background.
        paid_subscription_layout.setBackgroundResource(App.instance.isDarkMode() ? R.drawable.standard_selectable_background_active_dark : R.drawable.standard_selectable_background_active);
        free_subscription_layout.setBackgroundResource(0);
        radio_button_paid.setChecked(true);
        radio_button_free.setChecked(false);

        paid_subscription_layout.setOnClickListener(new SubscriptionOptionListener(paid_subscription_layout, free_subscription_layout, radio_button_paid, radio_button_free, 0));

        free_subscription_layout.setOnClickListener(new SubscriptionOptionListener(free_subscription_layout, paid_subscription_layout, radio_button_free, radio_button_paid, 1));

        // The choice is read from the paid radio button alone.
        dialogContentView.findViewById(R.id.button_choose).setOnClickListener(new SubscriptionChoiceListener(radio_button_paid, dialog, activity));

        dialogContentView.findViewById(R.id.button_cancel).setOnClickListener(new DialogButtonListener(dialog, 0));

        dialog.show();
    }

    public static void showSubscriptionPeriodDialog(final Activity activity) {

        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new ActivityDialogRunnable(activity, 2));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setTitle(R.string.subscription_period);
        dialogBuilder.setIcon(R.drawable.bgs);
        dialogBuilder.cancelable = true;
        dialogBuilder.setView(R.layout.dialog_cloud_sync_subscription_period_chooser);

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        View dialogContentView = dialog.builder.customView;

        final RelativeLayout monthly_subscription_layout = dialogContentView.findViewById(R.id.monthly_subscription_layout);
        final RelativeLayout yearly_subscription_layout = dialogContentView.findViewById(R.id.yearly_subscription_layout);

        final RadioButton radio_button_monthly = monthly_subscription_layout.findViewById(R.id.radio_button_monthly);
        final RadioButton radio_button_yearly = yearly_subscription_layout.findViewById(R.id.radio_button_yearly);


        String priceMonthly = App.instance.activityTracker.getPrice("cloud_sync_and_web_access_crt");
        if (priceMonthly == null) priceMonthly = "0.99€";
        String priceYearly = App.instance.activityTracker.getPrice("cloud_sync_and_web_access_crt_yearly");
        if (priceYearly == null) priceYearly = "9.99€";

        String monthly_price_text = activity.getString(R.string.subscription_paid_price);
        String yearly_price_text = activity.getString(R.string.subscription_paid_price_yearly);

        ((TextView)monthly_subscription_layout.findViewById(R.id.monthly_text)).setText(
                String.format(monthly_price_text, priceMonthly)
        );
        ((TextView)yearly_subscription_layout.findViewById(R.id.yearly_text)).setText(
                String.format(yearly_price_text, priceYearly)
        );

        radio_button_monthly.setClickable(false);
        radio_button_yearly.setClickable(false);

        monthly_subscription_layout.setBackgroundResource(App.instance.isDarkMode() ? R.drawable.standard_selectable_background_active_dark : R.drawable.standard_selectable_background_active);
        yearly_subscription_layout.setBackgroundResource(0);
        radio_button_monthly.setChecked(true);
        radio_button_yearly.setChecked(false);

        monthly_subscription_layout.setOnClickListener(new SubscriptionOptionListener(monthly_subscription_layout, yearly_subscription_layout, radio_button_monthly, radio_button_yearly, 2));

        yearly_subscription_layout.setOnClickListener(new SubscriptionOptionListener(yearly_subscription_layout, monthly_subscription_layout, radio_button_yearly, radio_button_monthly, 3));

        // Here the choice is read from the yearly radio button.
        dialogContentView.findViewById(R.id.button_choose).setOnClickListener(new BuyRedeemClickListener(0, dialog, radio_button_yearly));

        dialogContentView.findViewById(R.id.button_cancel).setOnClickListener(new DialogButtonListener(dialog, 1));

        dialog.show();
    }

    /**
     * Shows the warning with no icon and no callback, so OK only closes the dialog.
     */
    public static void showCustomDrillWarningDialog(Activity activity, int body) {

        showIconDialog(
                activity,
                R.string.custom_drill_warning_title,
                body,
                0,
                null
        );
    }

    public static void showIconDialog(final Activity activity, int title, int body, final int icon, final ClickableCallback positive) {

        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new Runnable() {
                @Override
                public void run() {
                    // Re-enters this method on the main thread with the same arguments, where the
                    // thread check then passes.
                    showIconDialog(activity, title, body, icon, positive);
                }
            });
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setMessage(body);
        dialogBuilder.setPositiveButton(R.string.dialog_ok);
        dialogBuilder.dimAmount = 1.0F;

        if (title > 0) {
            dialogBuilder.setTitle(title);
        }

        if (icon > 0) {
            dialogBuilder.setIcon(icon);
        }

        // A null callback leaves the builder's own value untouched, whereas showTextOkCancelDialog
        // stores the positive callback even when it is null.
        if (positive != null) {
            dialogBuilder.positiveCallback = positive;
        }

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);

        // The icon is tinted only when an icon was set and the theme resolves a nonzero color; 0
        // means no tint is applied.
        if (icon > 0) {
            int tint = ResourceUtils.resolveColor(R.attr.App_DialogIconTint, activity);
            if (tint != 0) {
                ResourceUtils.tint(dialog.icon, tint);
            }
        }

        dialog.show();
    }

    public static void showTitledTextDialog(Activity activity, String title, String text) {

        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new TitledDialogRunnable(activity, title, text, 0));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.title = title;
        dialogBuilder.setMessage(text);
        dialogBuilder.setPositiveButton(R.string.dialog_ok);
        dialogBuilder.dimAmount = 1.0F;

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        dialog.show();
    }

    public static void showOurOtherAppsDialog(final Activity activity) {

        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new ActivityDialogRunnable(activity, 3));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setView(R.layout.dialog_our_other_apps);

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        View dialogContentView = dialog.builder.customView;

        // The image and the text of each entry share one listener, so a click on either leads to
        // the same result.
        View.OnClickListener listener1 = new OurAppsClickListener(activity, 0);
        View.OnClickListener listener2 = new OurAppsClickListener(activity, 1);

        dialogContentView.findViewById(R.id.dialog_app1_image).setOnClickListener(listener1);
        dialogContentView.findViewById(R.id.dialog_app1_text).setOnClickListener(listener1);

        dialogContentView.findViewById(R.id.dialog_app2_image).setOnClickListener(listener2);
        dialogContentView.findViewById(R.id.dialog_app2_text).setOnClickListener(listener2);

        dialog.show();
    }

    public static void showOkCancelDialog(final Activity activity, int title, int message, int positive, int negative, final ClickableCallback positiveCallback, final ClickableCallback negativeCallback) {

        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new Runnable() {
                @Override
                public void run() {
                    showOkCancelDialog(activity, title, message, positive, negative, positiveCallback, negativeCallback);
                }
            });
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positive);
        dialogBuilder.setNegativeButton(negative);
        dialogBuilder.dimAmount = 1.0F;

        if (title > 0) {
            dialogBuilder.setTitle(title);
        }

        if (positiveCallback != null) {
            dialogBuilder.positiveCallback = positiveCallback;
        }

        if (negativeCallback != null) {
            dialogBuilder.negativeCallback = negativeCallback;
        }

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        dialog.show();
    }

    public static void showTextOkCancelDialog(Activity activity, String title, CharSequence text, ClickableCallback positiveCallback, ClickableCallback negativeCallback) {

        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new TextDialogRunnable(activity, title, text, positiveCallback, negativeCallback));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.title = title;
        dialogBuilder.setMessage(text);
        dialogBuilder.setPositiveButton(R.string.dialog_ok);
        dialogBuilder.setNegativeButton(R.string.dialog_cancel);
        dialogBuilder.dimAmount = 1.0F;
        dialogBuilder.positiveCallback = positiveCallback;
        if (negativeCallback != null) {
            dialogBuilder.negativeCallback = negativeCallback;
        }

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        dialog.show();
    }

    public static final void attachSavedStateHandlesProvider(SavedStateOwner savedStateOwner) {
        String key;
        StateProvider stateProvider;
        LifecycleState state = savedStateOwner.getLifecycle().state;
        // The provider can only be attached while the lifecycle is still INITIALIZED or CREATED;
        // in any later state this logs a warning and returns without registering anything.
        if (state != LifecycleState.INITIALIZED && state != LifecycleState.CREATED) {
            Logger2.warn("Failed requirement.");
            return;
        }
        // Look for an already registered provider under the handles provider key
        Iterator iterator = ((LinkedEntryMap) savedStateOwner.getSavedStateRegistry().components).iterator();
        // Walks the registry until the handles provider key is found; stateProvider ends non-null
        // only on a match, and reaching the end leaves it null.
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
        // Registration happens only when no provider exists under the key, so a repeated call on
        // the same owner finds the entry and does nothing.
        if (stateProvider == null) {
            // The owner must also be a ViewModelOwner; any other owner fails here with a
            // ClassCastException.
            HandlesProvider handlesProvider = new HandlesProvider(savedStateOwner.getSavedStateRegistry(), (ViewModelOwner) savedStateOwner);
            savedStateOwner.getSavedStateRegistry().registerProvider("androidx.lifecycle.internal.SavedStateHandlesProvider", handlesProvider);
            savedStateOwner.getLifecycle().addObserver(new SavedStateHandleAttacher(handlesProvider));
        }
    }

    public static ArrayList getSameUidProcesses(Context context) {
        // Forces a NullPointerException on a null context before any lookup is done.
        context.getClass();
        int i = context.getApplicationInfo().uid;
        String str = context.getApplicationInfo().processName;
        Object systemService = context.getSystemService("activity");
        List list = null;
        // The instanceof check also covers a null service, so a missing activity manager yields an
        // empty list instead of failing.
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService
                : null;
        if (activityManager != null) {
            list = activityManager.getRunningAppProcesses();
        }
        // A null process list is treated as empty, so the method then returns an empty result.
        if (list == null) {
            list = EmptyCollections.INSTANCE;
        }
        ArrayList<ActivityManager.RunningAppProcessInfo> JavaCompat = ListConverter.asCollection(list);
        ArrayList<ActivityManager.RunningAppProcessInfo> arrayList = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo next : JavaCompat) {
            // Keeps only processes that run under this application's uid.
            if (((ActivityManager.RunningAppProcessInfo) next).uid == i) {
                arrayList.add(next);
            }
        }
        ArrayList<ProcessInfo> arrayList2 = new ArrayList<>(ListCopier.copy(arrayList));
        Iterator it3 = arrayList.iterator();
        while (it3.hasNext()) {
            ActivityManager.RunningAppProcessInfo next2 = (ActivityManager.RunningAppProcessInfo) it3.next();
            String str2 = next2.processName;
            // A matching process with a null name throws here rather than producing an entry.
            Objects.requireNonNull(str2);
            // The flag is true only for the process whose name equals this application's main
            // process name.
            arrayList2.add(new ProcessInfo(str2, next2.pid, next2.importance, objectsEqualNullSafe(next2.processName, str)));
        }
        return arrayList2;
    }

    /**
     * A referenced resource is loaded through ColorResources first. The typed array's own value is
     * used when the attribute is absent, its id is 0 (an inline color) or loading returns null.
     */
    public static ColorStateList getColorStateListFromStyle(Context context, StyledAttributes attributes, int i) {
        if (((TypedArray) attributes.typedArray).hasValue(i)) {
            int resourceId = ((TypedArray) attributes.typedArray).getResourceId(i, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ColorResources.loadColorStateList(resourceId, context);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return attributes.getColorStateList(i);
    }

    /**
     * Same order as the StyledAttributes variant: a resource id first, then the typed array's own
     * value.
     */
    public static ColorStateList getColorStateListFromArray(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ColorResources.loadColorStateList(resourceId, context);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(i);
    }

    public static Drawable getDrawableFromArray(Context context, TypedArray typedArray, int i) {
        int resourceId;
        Drawable loadDrawable;
        // A drawable resource id is loaded through DrawableResources first; getDrawable is the
        // fallback when there is no id or loading returns null.
        if (typedArray.hasValue(i) && (resourceId = typedArray.getResourceId(i, 0)) != 0 && (loadDrawable = DrawableResources.loadDrawable(context, resourceId)) != null) {
            return loadDrawable;
        }
        return typedArray.getDrawable(i);
    }
}
