/*
 * Sends one preview frame to the set handler, with the preview width as arg1 and height as arg2.
 * It then drops the handler, so later frames are ignored until it is set again.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

public final class PreviewCallback implements Camera.PreviewCallback {
	public Handler previewHandler;
	public int previewMessage;

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewHandler != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			previewHandler = null;
		}
	}
}
