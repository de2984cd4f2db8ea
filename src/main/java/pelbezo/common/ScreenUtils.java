/*
 * True when the decor view's root insets report a display cutout; false before API 28, with no
 * activity, or while insets are still null.
 */
package pelbezo.common;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class ScreenUtils {
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < 28 || activity == null) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
