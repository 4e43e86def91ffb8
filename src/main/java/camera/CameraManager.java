/*
 * Holds one camera, which is static and so shared by all instances, and the two one-shot callbacks
 * that forward preview frames and focus results to handlers. openDriver opens the camera only when
 * none is open and binds it to the surface. stopPreview, when previewing is set, halts the preview
 * and detaches both handlers. closeDriver releases the camera, so a later openDriver opens it
 * afresh.
 */
package camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	public static CameraManager instance;
	public static Camera camera;
	public boolean previewing;
	public final boolean useOneShotPreviewCallback = true;
	public final PreviewCallback previewCallback = new PreviewCallback();
	public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

	public static void init() {
		if (instance == null) {
			instance = new CameraManager();
		}
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewCallback.previewHandler = null;
			autoFocusCallback.autoFocusHandler = null;
			previewing = false;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
