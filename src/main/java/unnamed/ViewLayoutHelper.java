package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

/**
 * Edge-to-edge layout: the activities draw behind the system bars, and the views that must stay
 * clear of them get the bars' insets added to their padding. The last insets seen are kept.
 */
public final class ViewLayoutHelper {

	private static final String TAG = "ViewLayoutHelper";

	private static ViewLayoutHelper instance;

	/** System bars and display cutout of the current window. */
	public Insets insets = Insets.NONE;

	public static synchronized ViewLayoutHelper getInstance() {
		if(instance == null) {
			instance = new ViewLayoutHelper();
		}
		return instance;
	}

	public Insets getInsets() {
		return insets;
	}

	public Insets getMetrics() {
		return insets;
	}

	/** The system bars and cutout insets of windowInsets, which become the current insets. */
	public Insets compute(WindowInsetsCompat windowInsets) {
		insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
		return insets;
	}

	/**
	 * Lets the activity draw behind the status bar, and behind the navigation bar too when
	 * transparentNavigation is set, and keeps the insets of its window.
	 */
	public static void setUpActivity(Activity activity, boolean transparentNavigation) {
		Window window = activity.getWindow();
		WindowCompat.setDecorFitsSystemWindows(window, false);
		window.setStatusBarColor(Color.TRANSPARENT);
		if(transparentNavigation) {
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
				getInstance().compute(windowInsets);
				return ViewCompat.onApplyWindowInsets(view, windowInsets);
			}
		});
	}

	/**
	 * Adds the insets of the chosen sides to the view's own padding, now and whenever the insets
	 * change. The name only identifies the view in the log.
	 */
	public static void applyInsets(View view, final String name, final boolean left, final boolean top,
			final boolean right, final boolean bottom) {
		if(view == null) {
			Log.w(TAG, name + ": no view to apply the insets to");
			return;
		}
		final int paddingLeft = view.getPaddingLeft();
		final int paddingTop = view.getPaddingTop();
		final int paddingRight = view.getPaddingRight();
		final int paddingBottom = view.getPaddingBottom();
		ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
				Insets bars = getInstance().compute(windowInsets);
				v.setPadding(paddingLeft + (left ? bars.left : 0), paddingTop + (top ? bars.top : 0),
						paddingRight + (right ? bars.right : 0), paddingBottom + (bottom ? bars.bottom : 0));
				return windowInsets;
			}
		});
		ViewCompat.requestApplyInsets(view);
	}

	public static void setupLayout(View view, String name, boolean left, boolean top, boolean right, boolean bottom) {
		applyInsets(view, name, left, top, right, bottom);
	}

	/** Sets the view's margins to the given margins plus the insets. */
	public static void apply(View view, Insets margins, Insets insets) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if(params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
			marginParams.setMargins(margins.left + insets.left, margins.top + insets.top,
					margins.right + insets.right, margins.bottom + insets.bottom);
			view.setLayoutParams(marginParams);
		}
	}

	/** Has the insets applied again to the fragment's views, after its layout changed. */
	public static void resetLayout(Fragment fragment) {
		if(fragment != null && fragment.getView() != null) {
			ViewCompat.requestApplyInsets(fragment.getView());
		}
	}

	/** Has the insets applied to the views of the fragment now on top. */
	public static void updateForFragment(Fragment fragment) {
		resetLayout(fragment);
	}
}
