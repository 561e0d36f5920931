package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen measures of an activity, read from its current resources: sizes in pixels and dp,
 * orientation, tablet and large screen classes, action bar and status bar heights.
 */
public final class ContextHelper {
    public final Activity activity;

    public ContextHelper(Activity activity) {
        this.activity = activity;
    }

    private DisplayMetrics metrics() {
        return activity.getResources().getDisplayMetrics();
    }

    private Configuration configuration() {
        return activity.getResources().getConfiguration();
    }

    public int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int getScreenWidthDp() {
        return configuration().screenWidthDp;
    }

    public boolean isPortrait() {
        return configuration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLandscape() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The orientation a drill keeps while it runs: the one the screen is in.
     */
    public boolean prefersLandscape() {
        return isLandscape();
    }

    /**
     * At least 600 dp in the smallest width.
     */
    public boolean isTablet() {
        return configuration().smallestScreenWidthDp >= 600;
    }

    /**
     * A large or extra large screen.
     */
    public boolean isLargeScreen() {
        return (configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int getSmallestWidthDp() {
        return configuration().smallestScreenWidthDp;
    }

    /**
     * Cards are laid out in two columns on tablets held in landscape (the sw600dp-land layouts).
     */
    public boolean isTwoColumnLayout() {
        return isTablet() && isLandscape();
    }

    /**
     * The widest a card's action bar can be: the width of one column of cards.
     */
    public int getMaxActionBarWidth() {
        return getScreenWidth() / (isTwoColumnLayout() ? 2 : 1);
    }

    public int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, metrics());
        }
        return dpToPx(56);
    }

    public int getStatusBarHeight() {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : dpToPx(24);
    }
}
