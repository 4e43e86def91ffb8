/*
 * Relays one autofocus result: it posts the success flag to the set handler after a 1.5 second
 * pause, then drops the handler until it is set again.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

public final class AutoFocusCallback implements Camera.AutoFocusCallback {
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
	public Handler autoFocusHandler;
	public int autoFocusMessage;

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
			autoFocusHandler = null;
		}
	}
}
