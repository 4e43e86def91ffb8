/*
 * Dismisses a popup on the main thread a fixed time after start() is called.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Dismisses a popup a few seconds after start(). */
public final class PopupDismisser implements Runnable {
    public static final long DELAY_MS = 3000;
    public final PopupWindow popupWindow;

    public PopupDismisser(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void start() {
        // Posting to the main looper lets start() be called from any thread; each call posts
        // another dismissal.
        new Handler(Looper.getMainLooper()).postDelayed(this, DELAY_MS);
    }

    @Override
    public void run() {
        popupWindow.dismiss();
    }
}
