package app.util;

import android.view.Window;

import app.startup.BrowserActivity;

public final class ColorHelper {
    /** The pages' text zoom in percent. */
    public static int textZoom = 100;

    /** Colours the screen's status and navigation bars. */
    public static void applyColor(BrowserActivity activity, int pixel) {
        Window window = activity.getWindow();
        window.setStatusBarColor(pixel);
        window.setNavigationBarColor(pixel);
    }
}
