/*
 * Builds and shows the app's dialogs, returns the preset drill configurations of chapter 4, and
 * holds small helpers for parcels, closing, comparison, themed resources, window insets, stack
 * traces and ZigZag decoding. Each dialog method that builds its own dialog first checks for the
 * main thread; off it, the arguments go to a runnable posted through App.postToMain. On it, the
 * method fills an AlertDialogBuilder, stops if the activity is finishing, wraps the builder in a
 * DialogWrapper, attaches any listeners and calls show last. getPresetConfig overlays the default
 * config of the drill's type with tempo, limits, time signatures, rhythm elements and sometimes
 * fixed question bars, chosen by level and drill number.
 */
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
 * Declared abstract, so it cannot be instantiated. Every member shown is static and is reached as
 * UiDialogs.name(...), so the class holds no per-instance state, and the name array below is its
 * only field.
 */
public abstract class UiDialogs {

    /**
     * Positions 0 to 3 serve as the indices of these names, so any code that stores or passes an
     * index into this array depends on the order. Reordering the entries changes what a stored
     * index means, and new names only keep old indices valid when appended. The final modifier
     * fixes the array reference, not its elements.
     */
    public static final String[] interpolatorNames = {
            "standard",
            "accelerate",
            "decelerate",
            "linear",
    };

    /**
     * Reads a leading int as a presence flag. Any nonzero value means an object follows, and the
     * creator reads it from the current parcel position. Zero means null, and nothing beyond the
     * int is consumed. The writing side must therefore put a nonzero int before the object and 0
     * for null, or every later read from the parcel is out of step. The raw Creator type is why
     * the result is typed Object and callers cast it.
     */
    public static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
        if (parcel.readInt() != 0) {
            return creator.createFromParcel(parcel);
        } else {
            return null;
        }
    }

    /**
     * Two nulls are equal, and a null compared with a non-null is unequal. Otherwise a.equals(b)
     * decides, so the result follows a's equals and is only symmetric when that method is.
     * Examples: (null, null) gives true, (null, "x") gives false, ("x", null) calls
     * "x".equals(null), which is false for String. The results match those of
     * java.util.Objects.equals.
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
        // The outer try routes any throwable, checked or not, through rethrow$ unchanged. This
        // lets a failing close reach the caller even though the method declares no checked
        // exception. A close failure that was already attached as suppressed below never reaches
        // this catch.
        try {
            // A null closeable is accepted and does nothing, so a caller can pass a resource that
            // was never opened without testing it first.
            if (closeable == null) {
                return;
            }
            // No exception is pending, so a failure in close is the only error and propagates,
            // through the outer catch, to the caller.
            if (th == null) {
                closeable.close();
                return;
            }
            // An exception is already on its way out. A failure in close must not replace it, so
            // the close failure is attached to th as a suppressed exception and swallowed here.
            // The caller is expected to keep throwing th, which then carries both.
            try {
                closeable.close();
            } catch (Throwable th2) {
                ExceptionsKt.addSuppressed(th, th2);
            }
        } catch (Throwable thrown) {
            // rethrow$ never returns normally. The throw keyword in front of it only satisfies the
            // compiler's flow analysis, so the catch block visibly ends the method.
            throw rethrow$(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so it cannot fail. The same throwable
        // object is thrown as is, checked exceptions included, with no wrapper around it. The
        // RuntimeException return type lets callers write throw rethrow$(e) so the compiler sees
        // the branch end.
        throw (T) thrown;
    }

    /**
     * Returns -1, 0 or 1 from comparisons rather than from subtraction, so extreme inputs cannot
     * overflow. For example, compareInts(Integer.MIN_VALUE, 1) is -1, while MIN_VALUE - 1 would
     * wrap to a large positive number and report the wrong order. The sign always agrees with
     * Integer.compare for the same arguments.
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

    /**
     * Shows the purchase dialog. title and text are string resource ids, each used only when
     * greater than 0: a text of 0 hides the text view and a title of 0 leaves the title unset. The
     * body counts drills for the unlock line, puts the store price on the buy button when one is
     * known, and wires buy, cancel and a helper view. The buying itself happens in the listeners,
     * not here.
     */
    public static void showBuyDialog(Activity activity, int title, int text) {

        // The dialog has to be built on the main thread. From any other thread, the same title and
        // text go to a BuyDialogRunnable posted with App.postToMain, and this call returns at
        // once. A background caller therefore gets control back before the dialog exists.
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new BuyDialogRunnable(activity, title, text, 0));
            return;
        }

        // The builder only collects the icon, the cancelable flag, the custom layout and the
        // optional title. Nothing is shown until the DialogWrapper is built from it further down.
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setIcon(R.drawable.app);
        // Cancelable is set as a plain field, not through a setter, and true lets the dialog be
        // dismissed without pressing one of its buttons.
        dialogBuilder.cancelable = true;
        dialogBuilder.setView(R.layout.dialog_buy);

        // A title id of 0 or below leaves the dialog untitled. The check runs before the finishing
        // test, so it costs nothing if the activity turns out to be closing.
        if (title > 0) {
            dialogBuilder.setTitle(title);
        }

        // The finishing check comes after the builder is configured but before DialogWrapper is
        // created. An activity that is closing therefore gets no dialog window, and the builder is
        // dropped without any further effect.
        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        // The view made from the layout given to setView is read back through the wrapper's
        // builder. Every lookup below searches inside it, so the listeners land on the views this
        // dialog will display.
        View dialogContentView = dialog.builder.customView;

        ((TextView)dialogContentView.findViewById(R.id.dialog_buy_text)).setVisibility(text > 0 ? View.VISIBLE : View.GONE);
        // Visibility and text share the text > 0 test, so a hidden text view keeps whatever text
        // the layout gave it, and setText is never called with 0.
        if (text > 0) {
            ((TextView)dialogContentView.findViewById(R.id.dialog_buy_text)).setText(text);
        }

        TextView unlock_features = dialogContentView.findViewById(R.id.dialog_unlock_features);
        // The resource string is a format pattern that receives two values, filled in by
        // String.format below.
        String unlockFeaturesText = activity.getResources().getString(R.string.dialog_unlock_features);
        // Total number of drills over all instruments and levels
        int features = 0;
        // Instruments run from 1 to 4 and levels from 1 up to DrillId.getLevelCount(instrument),
        // both inclusive. For example, an instrument whose two levels hold 6 and 9 drills adds 15.
        // The total is recomputed on every call, so it follows whatever DrillId reports at that
        // moment.
        for (int instrument = 1; instrument <= 4; instrument++) {
            for (int level = 1; level <= DrillId.getLevelCount(instrument); level++) {
                features += DrillId.getDrillCount(instrument, level);
            }
        }
        // The two arguments fill the pattern's placeholders in order: first the drill total, then
        // the constant 11. Their order must match the placeholders in the string resource, or the
        // values land in the wrong places.
        unlock_features.setText(
                String.format(
                        unlockFeaturesText,
                        features,
                        11
                )
        );

        Button buy = dialogContentView.findViewById(R.id.button_buy);
        // getPrice is asked by product id and may return null when no price for that id is known.
        // In that case the button keeps the label from the layout instead of the formatted price
        // text.
        String price = App.instance.activityTracker.getPrice("full_app_unlock_crt");
        if (price != null) {
            // The price string is inserted as returned by getPrice, already formatted, into the
            // one-slot pattern dialog_buy_with_price.
            buy.setText(String.format(activity.getResources().getString(R.string.dialog_buy_with_price), price));
        }
        // Buy and cancel share DialogButtonListener and differ only in the number passed with the
        // dialog, 2 for buy and 3 for cancel. What each number triggers is decided inside that
        // listener.
        buy.setOnClickListener(new DialogButtonListener(dialog, 2));

        dialogContentView.findViewById(R.id.button_cancel).setOnClickListener(new DialogButtonListener(dialog, 3));

        // The helper view's listener gets the activity as well as the dialog, unlike the two
        // buttons above, which receive only the dialog.
        dialogContentView.findViewById(R.id.cannot_afford_helper).setOnClickListener(new BuyRedeemClickListener(activity, dialog));

        // show comes last, after every listener is attached, so no button can be pressed before
        // its handler is in place.
        dialog.show();
    }

    /**
     * Shows the choice between a free and a paid cloud sync plan as two tappable rows with radio
     * buttons, with paid selected at first, plus choose and cancel buttons. The selection lives
     * only in the radio buttons' checked states and the row backgrounds, and the choose listener
     * reads it from the paid radio button.
     */
    public static void showCloudSyncDialog(final Activity activity) {

        if (!ResourceUtils.isMainThread()) {
            // Same thread hop as the buy dialog. ActivityDialogRunnable receives 1 here, while the
            // period dialog and the other-apps dialog pass 2 and 3.
            App.postToMain(new ActivityDialogRunnable(activity, 1));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setTitle(R.string.cloud_sync_title);
        dialogBuilder.setIcon(R.drawable.bgs);
        dialogBuilder.cancelable = true;
        // The layout must contain the paid and free rows, their radio buttons, the price text and
        // the choose and cancel buttons that are looked up below. A missing id would make
        // findViewById return null and the first use of it throw.
        dialogBuilder.setView(R.layout.dialog_cloud_sync_subscription_chooser);

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        View dialogContentView = dialog.builder.customView;

        // Prices are asked for by product id, monthly first and then yearly. When the store has
        // supplied none, the fixed texts 0.99€ and 9.99€ are used, so the format below always
        // receives two non-null strings.
        String priceMonthly = App.instance.activityTracker.getPrice("cloud_sync_and_web_access_crt");
        if (priceMonthly == null) priceMonthly = "0.99€";
        String priceYearly = App.instance.activityTracker.getPrice("cloud_sync_and_web_access_crt_yearly");
        if (priceYearly == null) priceYearly = "9.99€";

        ((TextView)dialogContentView.findViewById(R.id.paid_price)).setText(
                String.format(activity.getResources().getString(R.string.subscription_paid_price_both), priceMonthly, priceYearly)
        );

        // The rows are found first, and each radio button is then searched inside its own row, so
        // a radio id only needs to be unique within its row.
        final RelativeLayout paid_subscription_layout = dialogContentView.findViewById(R.id.paid_subscription_layout);
        final RelativeLayout free_subscription_layout = dialogContentView.findViewById(R.id.free_subscription_layout);

        final RadioButton radio_button_paid = paid_subscription_layout.findViewById(R.id.radio_button_paid);
        final RadioButton radio_button_free = free_subscription_layout.findViewById(R.id.radio_button_free);

        // With the radio buttons not clickable, taps on them fall to the enclosing row, whose
        // listener handles the change. A radio button checked directly would bypass the row's
        // listener and its background update.
        radio_button_paid.setClickable(false);
        radio_button_free.setClickable(false);

        // Initial state: the paid row gets the active background, using the dark variant when App
        // reports dark mode. The free row's background is cleared with resource 0, and only the
        // paid radio button is checked.
        paid_subscription_layout.setBackgroundResource(App.instance.isDarkMode() ? R.drawable.standard_selectable_background_active_dark : R.drawable.standard_selectable_background_active);
        free_subscription_layout.setBackgroundResource(0);
        radio_button_paid.setChecked(true);
        radio_button_free.setChecked(false);

        // The two listeners receive the same four views in mirrored order: tapped row, other row,
        // tapped radio, other radio. Each also gets its own number, 0 for the paid row and 1 for
        // the free row, so each listener sees its own row first.
        paid_subscription_layout.setOnClickListener(new SubscriptionOptionListener(paid_subscription_layout, free_subscription_layout, radio_button_paid, radio_button_free, 0));

        free_subscription_layout.setOnClickListener(new SubscriptionOptionListener(free_subscription_layout, paid_subscription_layout, radio_button_free, radio_button_paid, 1));

        // Only the paid radio button is passed, together with the dialog and the activity. The
        // choice reaches the listener only as whether that button is checked.
        dialogContentView.findViewById(R.id.button_choose).setOnClickListener(new SubscriptionChoiceListener(radio_button_paid, dialog, activity));

        // Cancel passes 0 to DialogButtonListener, a different number from the buy dialog's
        // cancel, which passes 3.
        dialogContentView.findViewById(R.id.button_cancel).setOnClickListener(new DialogButtonListener(dialog, 0));

        dialog.show();
    }

    /**
     * Shows the monthly or yearly period choice for the paid subscription, with monthly selected
     * at first. It follows the row and radio pattern of showCloudSyncDialog, but formats one price
     * into each row and sends the choice through BuyRedeemClickListener instead of
     * SubscriptionChoiceListener.
     */
    public static void showSubscriptionPeriodDialog(final Activity activity) {

        if (!ResourceUtils.isMainThread()) {
            // From a non-main thread, an ActivityDialogRunnable with 2 is posted and nothing is
            // built here.
            App.postToMain(new ActivityDialogRunnable(activity, 2));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setTitle(R.string.subscription_period);
        dialogBuilder.setIcon(R.drawable.bgs);
        dialogBuilder.cancelable = true;
        // This layout must hold both period rows with their radio buttons and texts, plus the
        // choose and cancel buttons.
        dialogBuilder.setView(R.layout.dialog_cloud_sync_subscription_period_chooser);

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        View dialogContentView = dialog.builder.customView;

        // As in the sync dialog, each radio button is looked up inside its own row rather than in
        // the whole content view.
        final RelativeLayout monthly_subscription_layout = dialogContentView.findViewById(R.id.monthly_subscription_layout);
        final RelativeLayout yearly_subscription_layout = dialogContentView.findViewById(R.id.yearly_subscription_layout);

        final RadioButton radio_button_monthly = monthly_subscription_layout.findViewById(R.id.radio_button_monthly);
        final RadioButton radio_button_yearly = yearly_subscription_layout.findViewById(R.id.radio_button_yearly);


        // Uses the same product ids and fallback texts as showCloudSyncDialog. Both prices are
        // read again on every call rather than cached, so a price that arrives later shows up the
        // next time the dialog opens.
        String priceMonthly = App.instance.activityTracker.getPrice("cloud_sync_and_web_access_crt");
        if (priceMonthly == null) priceMonthly = "0.99€";
        String priceYearly = App.instance.activityTracker.getPrice("cloud_sync_and_web_access_crt_yearly");
        if (priceYearly == null) priceYearly = "9.99€";

        // Each row has its own one-slot format string, so the monthly and yearly texts can word
        // the period differently around the price.
        String monthly_price_text = activity.getString(R.string.subscription_paid_price);
        String yearly_price_text = activity.getString(R.string.subscription_paid_price_yearly);

        ((TextView)monthly_subscription_layout.findViewById(R.id.monthly_text)).setText(
                String.format(monthly_price_text, priceMonthly)
        );
        ((TextView)yearly_subscription_layout.findViewById(R.id.yearly_text)).setText(
                String.format(yearly_price_text, priceYearly)
        );

        // As in the sync dialog, taps reach the row listeners instead of toggling the radio
        // buttons directly.
        radio_button_monthly.setClickable(false);
        radio_button_yearly.setClickable(false);

        // Monthly starts highlighted and checked, and yearly starts with background 0 and
        // unchecked, matching the paid-first default of the sync dialog.
        monthly_subscription_layout.setBackgroundResource(App.instance.isDarkMode() ? R.drawable.standard_selectable_background_active_dark : R.drawable.standard_selectable_background_active);
        yearly_subscription_layout.setBackgroundResource(0);
        radio_button_monthly.setChecked(true);
        radio_button_yearly.setChecked(false);

        // Rows pass 2 for monthly and 3 for yearly, continuing after the 0 and 1 that the sync
        // dialog's rows use.
        monthly_subscription_layout.setOnClickListener(new SubscriptionOptionListener(monthly_subscription_layout, yearly_subscription_layout, radio_button_monthly, radio_button_yearly, 2));

        yearly_subscription_layout.setOnClickListener(new SubscriptionOptionListener(yearly_subscription_layout, monthly_subscription_layout, radio_button_yearly, radio_button_monthly, 3));

        // The choose button's listener gets the yearly radio button, so whether that one is
        // checked is what it can read of the picked period. The first argument is 0, a different
        // constructor from the buy dialog's (activity, dialog) form.
        dialogContentView.findViewById(R.id.button_choose).setOnClickListener(new BuyRedeemClickListener(0, dialog, radio_button_yearly));

        // Cancel passes 1 to DialogButtonListener.
        dialogContentView.findViewById(R.id.button_cancel).setOnClickListener(new DialogButtonListener(dialog, 1));

        dialog.show();
    }

    /**
     * Warning for the custom drill editor: a fixed title resource, the caller's body, icon 0 for
     * no icon and a null callback, so the OK button keeps the builder's default action.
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

    /**
     * Shows a message dialog with an OK button. title and icon are resource ids used only when
     * greater than 0, and a non-null positive replaces the builder's positive callback. After the
     * wrapper exists, the icon is tinted with the theme's App_DialogIconTint color when that
     * resolves to a non-zero value.
     */
    public static void showIconDialog(final Activity activity, int title, int body, final int icon, final ClickableCallback positive) {

        if (!ResourceUtils.isMainThread()) {
            // The anonymous runnable calls this method again with the same arguments. On the main
            // thread the isMainThread test passes, so the re-dispatch happens at most once.
            App.postToMain(new Runnable() {
                @Override
                public void run() {
                    showIconDialog(activity, title, body, icon, positive);
                }
            });
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setMessage(body);
        // Only a positive button is set, so the dialog has a single OK button.
        dialogBuilder.setPositiveButton(R.string.dialog_ok);
        // Dim amount runs from 0 to 1, and 1.0 is the strongest dimming behind the dialog.
        dialogBuilder.dimAmount = 1.0F;

        if (title > 0) {
            dialogBuilder.setTitle(title);
        }

        // Setting the icon only for ids above 0 avoids loading resource 0. The same test guards
        // the tint step below, so a dialog without an icon is never tinted.
        if (icon > 0) {
            dialogBuilder.setIcon(icon);
        }

        // A null positive keeps whatever callback the builder set up by default instead of
        // clearing it.
        if (positive != null) {
            dialogBuilder.positiveCallback = positive;
        }

        // As in the other dialogs, a finishing activity ends the call before any window is
        // created.
        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);

        // Tinting needs the built dialog's icon, so it runs after DialogWrapper is created. A
        // resolved value of 0 is taken as no tint, and the icon keeps its own colors.
        if (icon > 0) {
            int tint = ResourceUtils.resolveColor(R.attr.App_DialogIconTint, activity);
            if (tint != 0) {
                ResourceUtils.tint(dialog.icon, tint);
            }
        }

        dialog.show();
    }

    /**
     * Message dialog for text that is already a String rather than a resource id, with an OK
     * button. No value is tested, so the title and text go to the builder exactly as given.
     */
    public static void showTitledTextDialog(Activity activity, String title, String text) {

        if (!ResourceUtils.isMainThread()) {
            // From a non-main thread, the strings go to a TitledDialogRunnable with 0, which is
            // posted, and this call returns.
            App.postToMain(new TitledDialogRunnable(activity, title, text, 0));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        // The title is assigned to the field directly because it is a String, not a resource id
        // for setTitle.
        dialogBuilder.title = title;
        dialogBuilder.setMessage(text);
        dialogBuilder.setPositiveButton(R.string.dialog_ok);
        // Same full dim as the other message dialogs.
        dialogBuilder.dimAmount = 1.0F;

        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        dialog.show();
    }

    /**
     * Shows the other-apps dialog: two entries, each made of an image and a text. The image and
     * text of an entry share one listener, so tapping either has the same effect.
     */
    public static void showOurOtherAppsDialog(final Activity activity) {

        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new ActivityDialogRunnable(activity, 3));
            return;
        }

        // No title, icon or buttons are set; the dialog consists only of the custom layout.
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.setView(R.layout.dialog_our_other_apps);

        if (activity.isFinishing()) {
            return;
        }

        // As in the other layout-based dialogs, the content view is taken from the wrapper's
        // builder after the wrapper is created.
        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        View dialogContentView = dialog.builder.customView;

        // OurAppsClickListener gets the activity and 0 for the first entry or 1 for the second.
        // Each instance is reused for both views of its entry.
        View.OnClickListener listener1 = new OurAppsClickListener(activity, 0);
        View.OnClickListener listener2 = new OurAppsClickListener(activity, 1);

        dialogContentView.findViewById(R.id.dialog_app1_image).setOnClickListener(listener1);
        dialogContentView.findViewById(R.id.dialog_app1_text).setOnClickListener(listener1);

        dialogContentView.findViewById(R.id.dialog_app2_image).setOnClickListener(listener2);
        dialogContentView.findViewById(R.id.dialog_app2_text).setOnClickListener(listener2);

        dialog.show();
    }

    /**
     * Shows a two-button dialog with resource ids for the title, the message and both button
     * labels, where a title of 0 means no title. Each callback that is not null replaces the
     * builder's default for its button. The Runnable overload and showConfirmation both end here.
     */
    public static void showOkCancelDialog(final Activity activity, int title, int message, int positive, int negative, final ClickableCallback positiveCallback, final ClickableCallback negativeCallback) {

        if (!ResourceUtils.isMainThread()) {
            // Same single re-dispatch as showIconDialog. All seven arguments are captured as
            // effectively final values and passed back unchanged.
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
        // Both labels are resource ids chosen by the caller, so the same method serves OK/Cancel,
        // Yes/No or any other pair.
        dialogBuilder.setPositiveButton(positive);
        dialogBuilder.setNegativeButton(negative);
        dialogBuilder.dimAmount = 1.0F;

        if (title > 0) {
            dialogBuilder.setTitle(title);
        }

        // Null callbacks are skipped, so each button keeps the builder's default action unless a
        // callback is supplied for it.
        if (positiveCallback != null) {
            dialogBuilder.positiveCallback = positiveCallback;
        }

        if (negativeCallback != null) {
            dialogBuilder.negativeCallback = negativeCallback;
        }

        // Checked last, after every builder field is set, so nothing is created for a finishing
        // activity.
        if (activity.isFinishing()) {
            return;
        }

        final DialogWrapper dialog = new DialogWrapper(dialogBuilder);
        dialog.show();
    }

    /**
     * The same dialog with plain runnables as button actions; a null runnable leaves its button
     * with no action but closing the dialog.
     */
    public static void showOkCancelDialog(final Activity activity, int title, int message, int positive, int negative, final Runnable positiveRunnable, final Runnable negativeRunnable) {
        // Each non-null runnable is wrapped in a ClickableCallback that ignores the AppDialog
        // argument and only runs it. A null runnable stays null and is skipped by the test in the
        // other overload. Passing a bare null literal for both callbacks matches both overloads,
        // so such calls need a cast to pick one.
        showOkCancelDialog(activity, title, message, positive, negative,
                positiveRunnable == null ? null : new ClickableCallback() {
                    @Override
                    public void onClick(AppDialog dialog) {
                        positiveRunnable.run();
                    }
                },
                negativeRunnable == null ? null : new ClickableCallback() {
                    @Override
                    public void onClick(AppDialog dialog) {
                        negativeRunnable.run();
                    }
                });
    }

    /**
     * A confirmation: message with a confirming and a cancelling button. Title 0 means no title.
     */
    public static void showConfirmation(Activity activity, int title, int message, int positive, int negative, ClickableCallback positiveCallback, ClickableCallback negativeCallback) {
        // Forwards every argument in the same order; it adds nothing beyond the delegation.
        showOkCancelDialog(activity, title, message, positive, negative, positiveCallback, negativeCallback);
    }

    /**
     * A warning of the custom drill editor, with the warning title and an OK button.
     */
    public static void showMessage(Activity activity, int body) {
        // Goes through showCustomDrillWarningDialog, so the title is always
        // custom_drill_warning_title whatever the body is.
        showCustomDrillWarningDialog(activity, body);
    }

    /**
     * A titled message with an OK button.
     */
    public static void showMessage(Activity activity, int title, int text) {
        // Icon 0 and a null callback leave only the title test of showIconDialog in effect.
        showIconDialog(activity, title, text, 0, null);
    }

    /** A titled text with an OK button. */
    public static void showDialog(Activity activity, String title, String text) {
        // Reaches showTitledTextDialog with the arguments unchanged, so it looks the same as
        // showWarning.
        showTitledTextDialog(activity, title, text);
    }

    /** A titled text with an OK button. */
    public static void showWarning(Activity activity, String title, String text) {
        // Same path as showDialog; the two names produce identical dialogs.
        showTitledTextDialog(activity, title, text);
    }

    /**
     * What the cloud sync subscription offers, with the choice between the free and the paid one.
     */
    public static void showInfoDialog(Activity activity) {
        // Only forwards to showCloudSyncDialog.
        showCloudSyncDialog(activity);
    }

    /**
     * Two-button dialog for a String title and a CharSequence message, so styled text with spans
     * can be passed. The button labels are fixed to the OK and cancel resources.
     */
    public static void showTextOkCancelDialog(Activity activity, String title, CharSequence text, ClickableCallback positiveCallback, ClickableCallback negativeCallback) {

        if (!ResourceUtils.isMainThread()) {
            // TextDialogRunnable carries the title, text and both callbacks across the thread hop,
            // and nothing is built on the calling thread.
            App.postToMain(new TextDialogRunnable(activity, title, text, positiveCallback, negativeCallback));
            return;
        }

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        dialogBuilder.title = title;
        dialogBuilder.setMessage(text);
        dialogBuilder.setPositiveButton(R.string.dialog_ok);
        dialogBuilder.setNegativeButton(R.string.dialog_cancel);
        dialogBuilder.dimAmount = 1.0F;
        // Unlike the negative callback just below, the positive one is assigned without a null
        // test. A null here therefore replaces whatever default the builder held, instead of
        // keeping it.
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

    /**
     * A referenced resource is loaded through AppCompatResources first. The typed array's own value is
     * used when the attribute is absent, its id is 0 (an inline color) or loading returns null.
     */
    public static ColorStateList getColorStateListFromStyle(Context context, TintTypedArray attributes, int i) {
        // hasValue is checked first because a default of 0 from getResourceId could not be told
        // apart from an absent attribute.
        if (attributes.getWrappedTypeArray().hasValue(i)) {
            int resourceId = attributes.getWrappedTypeArray().getResourceId(i, 0);
            // A resource id of 0 means the attribute holds an inline color, not a reference, so
            // only a real reference is loaded through AppCompatResources.
            if (resourceId != 0) {
                // Loading through the given context resolves the resource against that context and
                // its theme.
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        // TintTypedArray.getColorStateList reads the raw value itself, including a plain color
        // turned into a single-color list.
        return attributes.getColorStateList(i);
    }

    /**
     * Same order of attempts as getColorStateListFromStyle, but for a plain TypedArray. The
     * referenced resource is loaded through AppCompatResources first, and the array's own
     * getColorStateList is used for a literal color, a missing attribute or a failed load.
     */
    public static ColorStateList getColorStateListFromArray(Context context, TypedArray typedArray, int i) {
        // Testing hasValue first keeps a missing attribute from being read as resource id 0.
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        // Reached for a literal color, a missing attribute or a null load result, with the
        // platform's own reading of the value.
        return typedArray.getColorStateList(i);
    }

    /**
     * Drawable counterpart of the two color helpers, with the same rule that a referenced resource
     * is loaded through AppCompatResources first.
     */
    public static Drawable getDrawableFromArray(Context context, TypedArray typedArray, int i) {
        int resourceId;
        Drawable loadDrawable;
        // A drawable resource id is loaded through AppCompatResources first; getDrawable is the
        // fallback when there is no id or loading returns null.
        if (typedArray.hasValue(i) && (resourceId = typedArray.getResourceId(i, 0)) != 0 && (loadDrawable = AppCompatResources.getDrawable(context, resourceId)) != null) {
            return loadDrawable;
        }
        // Also reached when the attribute is missing, in which case TypedArray.getDrawable returns
        // null.
        return typedArray.getDrawable(i);
    }

  /**
   * Returns the preset DrillConfig for a chapter 4 drill, or null for any other chapter. The
   * object from DrillConfig.getDefaultConfig is changed in place through a switch on level and
   * then on drill number. A level or drill without a case falls to default, and the default config
   * is returned unchanged. Fixed questions are Bar objects filled note by note and handed to
   * addQuestion.
   */
  public static DrillConfig getPresetConfig(DrillId drillId) {
    // We start from the default drill config of this drill type
    DrillConfig drillConfig = DrillConfig.getDefaultConfig(drillId.getType());

    // Then we set the config. parameters according to the drill id
    int chapter = drillId.getChapter();
    int level = drillId.level;
    int drill = drillId.drill;
    // Only chapter 4 has preset configs here
    if (chapter != 4) {
      // The default config is fetched before this test, so for other chapters it is built and
      // thrown away. Null is the only signal a caller gets that no preset exists.
      return null;
    }
    TimeSignature timeSignature;
    Bar bar;
    Bar secondBar;
    // Levels 1 to 6 have cases. Drill numbers run 1 to 6 in levels 1, 3 and 4, 1 to 9 in levels 2
    // and 5, and 1 to 5 in level 6.
    switch (level) {
      case 1:
        switch (drill) {
          // Level 1 drill 1: 4/4 at tempo 66 with swung eighths, and six fixed one-bar questions
          // worth 800 points each. 6 × 800 = 4800, the same total as every other preset here that
          // sets both numberOfQuestions and pointsPerAnswer. All six level 1 drills set
          // swingEighths, and no other level does.
          case 1:
            drillConfig.tempo = 66;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 3;
            drillConfig.maxNumberOfNotes = 8;
            drillConfig.swingEighths = true;
            // Every element and every fixed bar in this case uses this same timeSignature value,
            // registered on the config first.
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // First question, in quarter beats at standard lengths: quarter 1 + three eighths 1.5
            // + eighth 0.5 + quarter 1 = 4, one full 4/4 bar. The bar was constructed with
            // drillConfig.tempo as assigned above, and the value is passed when the Bar is built,
            // so tempo must be set before the bars.
            NumberFormatter.addFour(bar,
                NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            // addQuestion receives this Bar object, and the next line points bar at a new one, so
            // each question keeps its own object and only the local name is reused.
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Second question: four eighths 2 + quarter 1 + two eighths 1 = 4 beats.
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Fifth question: dotted quarter 1.5 + three eighths 1.5 + quarter 1 = 4 beats.
            NumberFormatter.addFour(bar,
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Sixth question: eighth 0.5 + eighth 0.5 + quarter 1 + dotted quarter 1.5 + eighth
            // 0.5 = 4. Afterwards the config holds six fixed questions, matching numberOfQuestions
            // = 6.
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            break;
          // Drill 2 repeats drill 1's tempo, note range, swing and element list exactly. It sets
          // no question count, points or aimed bar count and adds no fixed questions, so those
          // keep their default values.
          case 2:
            drillConfig.tempo = 66;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 3;
            drillConfig.maxNumberOfNotes = 8;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            break;
          // Drill 3 keeps drill 1's settings apart from the question count and points. It adds a
          // quarter rest, an eighth rest and a tie, each with 0 as the last argument; drills 1 and
          // 2 list no rest or tie at all.
          case 3:
            drillConfig.tempo = 66;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 3;
            drillConfig.maxNumberOfNotes = 8;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          // Drill 4 turns to offbeats and ties: 5 to 9 notes, with three mandatory elements,
          // namely eighth rest then eighth, dotted quarter rest then eighth, and tie with 2. Six
          // fixed questions at 800 points again give 4800.
          case 4:
            drillConfig.tempo = 66;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 3);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // First question: quarter 1 + two eighths 1, tie, two eighths 1 + quarter 1 = 4 beats,
            // with the tie joining notes rather than taking time of its own.
            NumberFormatter.addFour(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tie.TIE
            );
            NumberFormatter.addThree(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Second question: quarter 1 + eighth 0.5 + eighth 0.5 + eighth rest 0.5 + eighth 0.5
            // + quarter 1 = 4 beats.
            NumberFormatter.addFour(bar,
                NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tie.TIE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Fourth question: dotted quarter rest 1.5 + eighth 0.5 + quarter 1, tie, two eighths
            // 1 = 4 beats.
            NumberFormatter.addFour(bar,
                NoteValue.DOTTED_QUARTER_REST,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE,
                Tie.TIE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_REST,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE,
                Tie.TIE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.EIGHTH_REST);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tie.TIE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tie.TIE
            );
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE,
                Tie.TIE,
                NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            // Sixth and last fixed question of drill 4, matching its numberOfQuestions of 6.
            drillConfig.addQuestion(bar);
            break;
          // Drill 5 repeats drill 4's element list, note range, tempo and swing, without a
          // question count, points, aimed bar count or fixed questions.
          case 5:
            drillConfig.tempo = 66;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 3);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            break;
          // Drill 6 is the timed one of level 1: drill 4's setup plus a half note with 0 as the
          // last argument.
          case 6:
            drillConfig.tempo = 66;
            // 32000 is paired with 75 bonus points. Every timed preset here keeps the product of
            // limit and bonus at 2,400,000: 32000 × 75, 40000 × 60 and 60000 × 40.
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 3);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 0);
            break;
          // Any other drill number in level 1 leaves the default config as it was, and that config
          // is still returned below.
          default:
            break;
        }
        break;
      // Level 2 sets no swing, uses tempo 60 for drills 1 to 6 and 54 for drills 7 to 9, and
      // groups its drills in threes: eighth-note triplets, quarter-note triplets, then sixteenth
      // triplets and sextuplets.
      case 2:
        switch (drill) {
          case 1:
            // Drill 1 makes seven eighth-triplet shapes mandatory, each with 1. Two hold a
            // quarter, two open with a rest, and three place a single eighth rest at each
            // position. Eight fixed questions follow, while numberOfQuestions keeps its default.
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
            ), 1);
            // Ordinary elements include single eighths and sixteenths with 6, the largest number
            // in this list.
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Second question opens with sixteenth 0.25 + eighth 0.5 + sixteenth 0.25 + eighth 0.5
            // = 1.5 beats, then an eighth brings it to beat 2 before the triplet.
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.QUARTER_REST);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_REST);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_REST);
            NumberFormatter.addThree(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_REST, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_REST);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addThree(bar,
                NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_REST,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addThree(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            );
            // Eighth and last fixed question of drill 1. No numberOfQuestions is set in this case,
            // so the count a session uses comes from the default config, not from the eight bars.
            drillConfig.addQuestion(bar);
            break;
          // Drill 2 is drill 1 without the aimed bar count and without fixed questions.
          case 2:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            break;
          // Drill 3 is the timed drill of this group, with 40000 and 60 bonus points. It lowers
          // the note maximum to 9 and adds a tie with 0.
          case 3:
            drillConfig.tempo = 60;
            drillConfig.timeLimit = 40000;
            drillConfig.bonusPoints = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          // Drill 4 makes quarter-note triplets mandatory in three shapes, three quarters with 2
          // and the two half-plus-quarter orders with 1 each. The eighth-note triplet stays as an
          // ordinary element.
          case 4:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tie.TIE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            NumberFormatter.addTuplet(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            NumberFormatter.addThree(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Fourth question: dotted eighth 0.75 + sixteenth 0.25 fill the first beat before the
            // quarter triplet marker.
            bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            bar.add(NoteValue.QUARTER_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            NumberFormatter.addThree(bar,
                NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            bar.add(NoteValue.HALF_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            bar.add(NoteValue.HALF_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.HALF_NOTE);
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            NumberFormatter.addThree(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            // Eight fixed questions close drill 4; as in drill 1, numberOfQuestions is left at its
            // default.
            break;
          // Drill 5 is drill 4 without the aimed bar count and without fixed questions.
          case 5:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            break;
          // Drill 6 is timed with 32000 and 75 bonus points and adds an eighth rest and a tie,
          // both with 0.
          case 6:
            drillConfig.tempo = 60;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          // Drill 7 slows to 54 and makes sixteenth triplets (5) and sixteenth sextuplets (2)
          // mandatory. A sixteenth pair replaces the single sixteenth of drills 1 to 6 among the
          // ordinary elements, and an eighth rest appears with 2.
          case 7:
            drillConfig.tempo = 54;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 5);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // First question: quarter 1 + eighth 0.5 come before its sixteenth triplet.
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.SIXTEENTH_NOTE_TRIPLET
            );
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_TRIPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_TRIPLET
            );
            NumberFormatter.addThree(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_REST);
            bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_REST,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_TRIPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.HALF_NOTE);
            drillConfig.addQuestion(bar);
            // Eighth fixed question of drill 7, again without a numberOfQuestions setting.
            break;
          // Drill 8 is drill 7 without the aimed bar count and without fixed questions.
          case 8:
            drillConfig.tempo = 54;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 5);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            break;
          // Drill 9 is timed with 32000 and 75, lowers the note maximum from 10 to 9 and adds a
          // tie with 0.
          case 9:
            drillConfig.tempo = 54;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 5);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          default:
            break;
        }
        break;
      // Level 3 is about thirty-seconds: drills 1 to 3 in 4/8 at 60 and drills 4 to 6 in 2/4 at
      // 42. No element list in this level contains a tuplet.
      case 3:
        switch (drill) {
          case 1:
            // Drill 1 makes single thirty-seconds mandatory with 8. The ordinary elements run from
            // quarter down to dotted sixteenth.
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 2);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Measured in thirty-seconds, a 4/8 bar holds 16: eighth 4 + eighth 4 + sixteenth 2 +
            // sixteenth 2 + four thirty-seconds 4 = 16.
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Second question: 4 + 1 + 1 + 2, then 2 + 1 + 1 + 4, again 16 thirty-seconds.
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Fourth question: dotted eighth 6 + 1 + 1 + sixteenth 2, then sixteenth 2 + eighth 4
            // = 16.
            NumberFormatter.addFour(bar,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_EIGHTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Last question, counting a dotted sixteenth as 3 and a dotted eighth as 6: 1 + 3 + 1
            // + 2, then 1 + 6 + 1 + 1 = 16.
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          // Drill 2 is drill 1 without the aimed bar count and without fixed questions.
          case 2:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 2);
            break;
          // Drill 3 is timed with 32000 and 75 and adds quarter, eighth and sixteenth rests and a
          // tie, each with 0.
          case 3:
            drillConfig.tempo = 60;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          // Drill 4 switches to 2/4 at tempo 42 with mandatory pairs: two thirty-seconds with 4,
          // and both orders of thirty-second with dotted sixteenth with 1 each. Each pair spans 2
          // or 4 thirty-seconds.
          case 4:
            drillConfig.tempo = 42;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // A 2/4 bar also holds 16 thirty-seconds: 4 + 2 + 2 + 4 + four single 1s = 16.
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Second question: 6 + 2 + 2 + 1, then 1 + 4 = 16.
            NumberFormatter.addFour(bar,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Last question: 1 + 3 + 3 + 1, then 1 + 1 + 6 = 16.
            NumberFormatter.addFour(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE,
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          // Drill 5 is drill 4 without the aimed bar count and without fixed questions.
          case 5:
            drillConfig.tempo = 42;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            break;
          // Drill 6 is timed with 40000 and 60 and adds three rests and a tie, each with 0.
          case 6:
            drillConfig.tempo = 42;
            drillConfig.timeLimit = 40000;
            drillConfig.bonusPoints = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          default:
            break;
        }
        break;
      // Level 4 is about double dots: 4/4 at 60 for drills 1 to 3 and 2/4 at 42 for drills 4 to 6.
      // Drills 1 to 3 set minNumberOfNotes as low as 2.
      case 4:
        switch (drill) {
          case 1:
            // Drill 1 makes double-dotted quarter plus sixteenth mandatory with 3 and
            // double-dotted half plus eighth with 1. In beats these are 1.75 + 0.25 = 2 and 3.5 +
            // 0.5 = 4, so each pair fills whole beats. Six fixed questions at 800 give 4800.
            drillConfig.tempo = 60;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 2;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 3);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // First question: quarter 1, tie, dotted eighth 0.75 + sixteenth 0.25, then
            // double-dotted quarter 1.75 + sixteenth 0.25 = 4 beats.
            NumberFormatter.addFour(bar,
                NoteValue.QUARTER_NOTE, Tie.TIE,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOUBLE_DOTTED_QUARTER_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Fourth question: half 2, tie, dotted quarter 1.5 + eighth 0.5 = 4 beats.
            bar.add(NoteValue.HALF_NOTE);
            bar.add(Tie.TIE);
            bar.add(NoteValue.DOTTED_QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Fifth question is one mandatory pair filling the bar, 3.5 + 0.5 = 4 beats, with two
            // notes, the value set as minNumberOfNotes.
            bar.add(NoteValue.DOUBLE_DOTTED_HALF_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tie.TIE
            );
            NumberFormatter.addFour(bar,
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE,
                NoteValue.SIXTEENTH_NOTE,
                Tie.TIE,
                NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          // Drill 2 is drill 1 without question count, points, aimed bar count or fixed questions.
          case 2:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 2;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 3);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            break;
          // Drill 3 adds quarter and eighth rests with 0 and is not timed, unlike the third drill
          // of most groups.
          case 3:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 2;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 3);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            break;
          // Drill 4 is in 2/4 at 42. The mandatory double-dotted eighth plus thirty-second is 7 +
          // 1 = 8 thirty-seconds, exactly one beat.
          case 4:
            drillConfig.tempo = 42;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 4;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // First question: eighth 4, tie, dotted sixteenth 3 + 1, then double-dotted eighth 7 +
            // 1 = 16 thirty-seconds.
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tie.TIE);
            NumberFormatter.addFour(bar,
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Third question is the mandatory pair twice, 8 + 8 = 16.
            NumberFormatter.addFour(bar,
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          // Drill 5 is drill 4 without question count, points, aimed bar count or fixed questions.
          case 5:
            drillConfig.tempo = 42;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 4;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            break;
          // Drill 6 is timed with 32000 and 75 and adds three rests, a dotted eighth and a tie,
          // each with 0.
          case 6:
            drillConfig.tempo = 42;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 4;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          default:
            break;
        }
        break;
      // Level 5 is about tuplets that cross the metre: sixteenth quadruplets in 12/8 (drills 1 to
      // 3, tempo 52), quintuplets in 4/4 (4 to 6, tempo 54) and septuplets in 4/4 (7 to 9, tempo
      // 48).
      case 5:
        switch (drill) {
          case 1:
            // Drill 1 is in 12/8 with 8 to 13 notes and makes one quadruplet mandatory, with an
            // eighth-note duplet allowed. Six fixed questions at 800 give 4800.
            drillConfig.tempo = 52;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.TWELVE_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_QUADRUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.DOTTED_QUARTER_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.DOTTED_QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.DOTTED_QUARTER_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            break;
          // Drill 2 sets 8 questions at 600, again 4800, but has no fixed questions and no aimed
          // bar count.
          case 2:
            drillConfig.tempo = 52;
            drillConfig.numberOfQuestions = 8;
            drillConfig.pointsPerAnswer = 600;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.TWELVE_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            break;
          // Drill 3 is timed with 40000 and 60 and lowers the note maximum to 12.
          case 3:
            drillConfig.tempo = 52;
            drillConfig.timeLimit = 40000;
            drillConfig.bonusPoints = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 12;
            timeSignature = TimeSignature.TWELVE_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            break;
          // Drill 4 is in 4/4 at 54 with 6 to 14 notes; the sixteenth quintuplet is mandatory with
          // 2. Six fixed questions at 800.
          case 4:
            drillConfig.tempo = 54;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 14;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            drillConfig.addQuestion(bar);
            break;
          // Drill 5: 8 questions at 600, no fixed questions, and the same element list as drill 4.
          case 5:
            drillConfig.tempo = 54;
            drillConfig.numberOfQuestions = 8;
            drillConfig.pointsPerAnswer = 600;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 14;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            break;
          // Drill 6 is timed with 32000 and 75 and lowers the note maximum to 13.
          case 6:
            drillConfig.tempo = 54;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            break;
          // Drill 7 has only four fixed questions at 1200 points each, 4 × 1200 = 4800. The
          // septuplet is mandatory with 2, and a sextuplet and a quintuplet are allowed with 1.
          case 7:
            drillConfig.tempo = 48;
            drillConfig.numberOfQuestions = 4;
            drillConfig.pointsPerAnswer = 1200;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 14;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addThree(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            NumberFormatter.addTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addFour(bar,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            // Four questions added, matching numberOfQuestions = 4.
            break;
          // Drill 8 raises the eighth triplet's number from 1 to 2 and drops the sextuplet and
          // quintuplet listed in drill 7. It sets 8 questions at 600 and has no fixed questions.
          case 8:
            drillConfig.tempo = 48;
            drillConfig.numberOfQuestions = 8;
            drillConfig.pointsPerAnswer = 600;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 14;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            break;
          // Drill 9 is timed with 32000 and 75, with the element list of drill 8.
          case 9:
            drillConfig.tempo = 48;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            break;
          default:
            break;
        }
        break;
      // Level 6 mixes everything and, unlike levels 1 to 5, adds no mandatory element in any
      // drill. Questions may span up to two bars, or three in drill 3.
      case 6:
        switch (drill) {
          case 1:
            // Drill 1 is in 2/4 at 42: ten questions at 480, giving 4800, with 1 to 2 bars per
            // question. Every element here has 1 as its last argument.
            drillConfig.tempo = 42;
            drillConfig.numberOfQuestions = 10;
            drillConfig.pointsPerAnswer = 480;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 7;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions; the same five questions are added twice, some of them spanning two bars
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // The first question spans two bars: quarter 1 + two eighths 1 fill the first 2/4 bar.
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            // A follow-on bar is built with false as the third argument, where every first bar
            // uses true. Both bars go to the two-argument addQuestion as one question.
            secondBar = new Bar(timeSignature, drillConfig.tempo, false);
            NumberFormatter.addTuplet(secondBar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addFour(secondBar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            // One question holding two bars; the other questions here hand over one bar.
            drillConfig.addQuestion(bar, secondBar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_SEXTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET
            );
            NumberFormatter.addThree(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            // Second bar of the fifth question: quarter 1 + quarter rest 1 = 2 beats.
            secondBar = new Bar(timeSignature, drillConfig.tempo, false);
            secondBar.add(NoteValue.QUARTER_NOTE);
            secondBar.add(NoteValue.QUARTER_REST);
            drillConfig.addQuestion(bar, secondBar);
            // From here the five questions repeat in the same order, which brings the count to the
            // ten set in numberOfQuestions.
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            secondBar = new Bar(timeSignature, drillConfig.tempo, false);
            NumberFormatter.addTuplet(secondBar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            NumberFormatter.addFour(secondBar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar, secondBar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_SEXTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET
            );
            NumberFormatter.addThree(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            NumberFormatter.addFour(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            NumberFormatter.addTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            secondBar = new Bar(timeSignature, drillConfig.tempo, false);
            secondBar.add(NoteValue.QUARTER_NOTE);
            secondBar.add(NoteValue.QUARTER_REST);
            drillConfig.addQuestion(bar, secondBar);
            break;
          // Drill 2 is in 4/4 at 54 with 8 to 13 notes and 1 to 2 bars, using the shared 4/4
          // element list.
          case 2:
            drillConfig.tempo = 54;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // The helper adds its elements under this timeSignature, so it must run after
            // addTimeSignature with the same value.
            addAllFourFourRhythmElements(drillConfig, timeSignature);
            break;
          // Drill 3 is timed with 60000 and 40 and allows up to three bars while aiming at two.
          // The note maximum drops to 12.
          case 3:
            drillConfig.tempo = 54;
            drillConfig.timeLimit = 60000;
            drillConfig.bonusPoints = 40;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 3;
            drillConfig.aimedNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 12;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            addAllFourFourRhythmElements(drillConfig, timeSignature);
            break;
          // Drill 4 is in 6/8 at 42 with 7 to 13 notes and 1 to 2 bars.
          case 4:
            drillConfig.tempo = 42;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 7;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.SIX_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            // Shared 6/8 elements, added under the signature just registered.
            addAllSixEightRhythmElements(drillConfig, timeSignature);
            break;
          // Drill 5 is timed with 60000 and 40, aims at two bars and lowers the note maximum to
          // 12.
          case 5:
            drillConfig.tempo = 42;
            drillConfig.timeLimit = 60000;
            drillConfig.bonusPoints = 40;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 2;
            drillConfig.aimedNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 7;
            drillConfig.maxNumberOfNotes = 12;
            timeSignature = TimeSignature.SIX_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            addAllSixEightRhythmElements(drillConfig, timeSignature);
            break;
          default:
            break;
        }
        break;
      // Levels outside 1 to 6 return the untouched default config for a chapter 4 id.
      default:
        break;
    }
    // Reached for every chapter 4 id, whether or not a case matched; only the chapter test above
    // returns null.
    return drillConfig;
  }

  // Rhythm elements shared by drills 2 and 3 of level 6
  private static void addAllFourFourRhythmElements(DrillConfig drillConfig, TimeSignature timeSignature) {
    // Thirty-three ordinary entries and no mandatory ones. They cover plain values from whole down
    // to sixteenth, each with its rest, eight eighth-triplet shapes, three quarter-triplet shapes,
    // the sixteenth triplet, the sextuplet, the quintuplet, two double-dotted pairs and the tie.
    // Both level 6 drills 2 and 3 call this, so a change here alters both.
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.WHOLE_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.WHOLE_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.HALF_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.HALF_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_HALF_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_HALF_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.QUARTER_NOTE
    ), 8);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.QUARTER_REST
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_QUARTER_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_QUARTER_REST
    ), 1);
    // Single eighths and sixteenths carry 12, the largest numbers here apart from the tie's 16.
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_NOTE
    ), 12);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_REST
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_EIGHTH_NOTE
    ), 6);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_EIGHTH_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.SIXTEENTH_NOTE
    ), 12);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.SIXTEENTH_REST
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
    ), 3);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 4);
    // The tie's 16 is the largest number in this list.
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tie.TIE
    ), 16);
  }

  // Rhythm elements shared by drills 4 and 5 of level 6
  private static void addAllSixEightRhythmElements(DrillConfig drillConfig, TimeSignature timeSignature) {
    // Seventeen ordinary entries for 6/8: dotted half and its rest, quarter and dotted quarter
    // with their rests, eighth, dotted eighth, sixteenth, four rest-led figures, two duplets, one
    // quadruplet and the tie with 6. No whole or half note appears, and no eighth or sixteenth
    // rest stands on its own.
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_HALF_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_HALF_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.QUARTER_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.QUARTER_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_QUARTER_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_QUARTER_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_NOTE
    ), 8);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_EIGHTH_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.SIXTEENTH_NOTE
    ), 6);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_REST, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_EIGHTH_REST, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.SIXTEENTH_REST, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.SIXTEENTH_NOTE_QUADRUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tie.TIE
    ), 6);
  }

  /**
   * Compares the configuration's fontScale with 1.3: 1.0 and 1.15 give false, 1.3 and above give
   * true. The value is read from the context's resources on each call, so it follows configuration
   * changes.
   */
  public static boolean isLargeFontScale(Context context) {
    return context.getResources().getConfiguration().fontScale >= 1.3f;
  }

  /**
   * Removes from e's stack trace the frames from the top through the outermost one whose class
   * name equals className exactly, so the frame after it becomes the top. Frames of nested or
   * anonymous classes carry their own $-suffixed names and do not match.
   */
  public static void trimStackTrace(RuntimeException e, String className) {
    StackTraceElement[] fullStackTrace = e.getStackTrace();
    // Find the index of the last element of the
    // stack trace that belongs to the specified className
    int index = -1;
    // The trace is fetched once and the same array is searched and then copied from.
    int len = fullStackTrace.length;
    // The loop does not stop at the first match, so index ends at the last one. Example: classes
    // [A, X, A, B] with className A give index 2, leaving [B]. With no match, index stays -1 and
    // the copy from 0 keeps the whole trace; a match at the last frame leaves an empty trace.
    for (int i = 0; i < len; i++) {
      if (className.equals(fullStackTrace[i].getClassName())) {
        index = i;
      }
    }
    // Update the stack trace to remove that element
    // and all the elements above it
    e.setStackTrace(Arrays.copyOfRange(fullStackTrace, index + 1, len));
  }

  /**
   * There are two paths by platform level. From API 30 (VERSION_CODES.R) on, the window handles
   * it. Older levels edit the decor view's system UI visibility value directly.
   */
  public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
    int sdkVer = Build.VERSION.SDK_INT;
    if (sdkVer >= Build.VERSION_CODES.R) {
      // From API 30 on, the window takes the flag itself and the decor view's visibility bits are
      // not read or written.
      window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    } else {
      View decorView = window.getDecorView();
      // The current visibility is read first so the update below touches only the three layout
      // bits.
      int flags = decorView.getSystemUiVisibility();
      if (decorFitsSystemWindows) {
        // Only the 0x700 bits (the layout-stable, hide-navigation and fullscreen layout flags)
        // change. They are cleared when the decor fits the system windows and set otherwise. Every other bit of the current visibility value is kept as read.
        flags = flags & (~0x700);
      } else {
        // Not fitting: the same three bits are ORed in, so for example flags 0x0004 become 0x0704.
        flags = flags | 0x700;
      }
      // Worked case for fitting: 0x0704 & ~0x700 = 0x0004. The combined value is written back in
      // one call.
      decorView.setSystemUiVisibility(flags);
    }
  }

  /**
   * Builds the message "lateinit property NAME has not been initialized"; for example, name
   * "adapter" yields "lateinit property adapter has not been initialized". trimStackTrace then
   * drops every frame up to the last UiDialogs frame, so the trace starts at the code that called
   * in from outside this class. The method always throws and never returns normally.
   */
  public static void throwUninitialized(String name) {
    UninitializedPropertyAccessException e = new UninitializedPropertyAccessException(
        "lateinit property " + name + " has not been initialized"
    );
    UiDialogs.trimStackTrace(e, UiDialogs.class.getName());
    throw e;
  }

  // Decodes a ZigZag-encoded value
  public static int decodeZigZag(int n) {
    // Worked values: 0 gives 0, 1 gives -1, 2 gives 1, 3 gives -2 and 4 gives 2. The unsigned
    // shift >>> keeps the sign bit from spreading, so n = -1 (all bits set) gives 0x7FFFFFFF ^ -1
    // = Integer.MIN_VALUE.
    return (n >>> 1) ^ -(n & 1);
  }

  // Decodes a ZigZag-encoded value
  public static long decodeZigZag(long n) {
    // Same mapping on 64 bits. 1L & n keeps the low bit as a long, so its negation is either zero
    // or all 64 bits set. Example: 5L gives 2 ^ -1 = -3.
    return (n >>> 1) ^ -(1L & n);
  }
}
