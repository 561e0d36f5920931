/*
 * Makes the window draw edge to edge and styles both system bars. Each bar's color is transparent
 * when its style mode is 0; otherwise it is the dark or light scrim, chosen by the matching flag.
 * Status-bar contrast is switched off, and navigation-bar contrast is enforced only when the
 * navigation style has mode 0. An insets controller picked by API level then sets the bar icon
 * appearance.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class SystemBarsStyler extends BarStylerBase {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        // These getClass() calls work as null checks: a null argument throws NullPointerException
        // before the window is changed.
        statusBarStyle.getClass();
        navigationBarStyle.getClass();
        boolean hasNavigationScrim = navigationBarStyle.mode != 0;
        window.getClass();
        view.getClass();
        UiDialogs.setDecorFitsSystemWindows(window, false);
        // For example, a mode other than 0 with statusBarIsDark true gives the status bar the
        // darkScrim color.
        window.setStatusBarColor(statusBarStyle.mode == 0 ? 0 : statusBarIsDark ? statusBarStyle.darkScrim : statusBarStyle.lightScrim);
        window.setNavigationBarColor(navigationBarStyle.mode == 0 ? 0 : navigationBarIsDark ? navigationBarStyle.darkScrim : navigationBarStyle.lightScrim);
        ShortcutBuilderApi29.disableStatusBarContrast(window);
        window.setNavigationBarContrastEnforced(!hasNavigationScrim);
        KeyboardController keyboardController = new KeyboardController(view);
        int sdk = Build.VERSION.SDK_INT;
        InsetsControllerBase insetsController;
        // The controller is picked by API level: 30 and up, 26 and up, 23 and up, otherwise the
        // oldest one. Only the API 30 controller is given the window.
        if (sdk >= 30) {
            InsetsControllerApi30 controller30 = new InsetsControllerApi30(window.getInsetsController(), keyboardController);
            insetsController = controller30;
            controller30.window = window;
        } else if (sdk >= 26) {
            insetsController = new InsetsControllerApi26(window, keyboardController);
        } else if (sdk >= 23) {
            insetsController = new InsetsControllerApi23(window, keyboardController);
        } else {
            insetsController = new InsetsControllerApi20(window, keyboardController);
        }
        // Light bars are requested exactly when the bar is not dark, so statusBarIsDark false
        // gives setLightStatusBars(true).
        insetsController.setLightStatusBars(!statusBarIsDark);
        insetsController.setLightNavigationBars(!navigationBarIsDark);
    }
}
