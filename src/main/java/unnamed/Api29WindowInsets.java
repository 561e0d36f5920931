/*
 * Adds lazily cached gesture and tappable-element insets on top of Api28WindowInsets. Each getter
 * converts the platform value through InsetsValues.fromPlatform on first use and returns the
 * stored result after that.
 */
package unnamed;

import android.view.WindowInsets;

public class Api29WindowInsets extends Api28WindowInsets {
  public InsetsValues systemGestureInsets = null;
  public InsetsValues mandatoryGestureInsets = null;
  public InsetsValues tappableInsets = null;

  public Api29WindowInsets(WindowInsetsWrapper root, WindowInsets insets) {
    super(root, insets);
  }

  @Override
  public InsetsValues getMandatorySystemGestureInsets() {
    // Null means not yet read, so each getter converts at most once while its field stays
    // non-null.
    if (mandatoryGestureInsets == null) {
      mandatoryGestureInsets = InsetsValues.fromPlatform(platformInsets.getMandatorySystemGestureInsets());
    }
    return mandatoryGestureInsets;
  }

  @Override
  public InsetsValues getSystemGestureInsets() {
    if (systemGestureInsets == null) {
      systemGestureInsets = InsetsValues.fromPlatform(platformInsets.getSystemGestureInsets());
    }
    return systemGestureInsets;
  }

  @Override
  public InsetsValues getTappableElementInsets() {
    if (tappableInsets == null) {
      tappableInsets = InsetsValues.fromPlatform(platformInsets.getTappableElementInsets());
    }
    return tappableInsets;
  }

  @Override
  public WindowInsetsWrapper inset(int left, int top, int right, int bottom) {
    // Wraps the platform's inset result with a null root, so the cached values of this instance
    // are not passed on.
    return WindowInsetsWrapper.wrap(null, platformInsets.inset(left, top, right, bottom));
  }

  @Override
  public void setSystemWindowInsets(InsetsValues systemWindowInsets) {
  }
}
