/*
 * Camera preview screen for scanning. onCreate binds the preview surface and viewfinder and
 * initialises CameraManager. Each onResume opens the camera driver on the preview surface's holder
 * and creates a CaptureHandler. onPause takes this down in order: it quits the decode thread's
 * looper, drops the handler, then stops the preview and closes the driver.
 */
package app.browser.core.scan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import app.config.AppSettings;

import camera.CameraManager;

import capture.CaptureHandler;

import java.io.IOException;

import scanner.res.R;

public class CameraActivity extends Activity {
	public View viewfinderView;
	public SurfaceView surfaceView;
	public boolean vibrateEnabled;
	public CaptureHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		surfaceView = findViewById(R.id.preview_view);
		viewfinderView = findViewById(R.id.viewfinder_view);
		CameraManager.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a changed vibrate setting is picked up the next time the
		// screen returns.
		vibrateEnabled = AppSettings.vibrate;
		try {
			CameraManager.instance.openDriver(surfaceView.getHolder());
		} catch (IOException e) {
			// If the camera cannot be opened, the screen closes and returns before any
			// CaptureHandler is made.
			finish();
			return;
		}
		// onPause sets handler to null, so each resume after a pause gets a fresh handler.
		if (handler == null) {
			handler = new CaptureHandler(this, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Quitting the decode thread's looper before stopping the preview means decoding halts
			// before the camera goes away.
			handler.decodeThread.handler.getLooper().quit();
			handler = null;
		}
		CameraManager.instance.stopPreview();
		CameraManager.instance.closeDriver();
	}
}
