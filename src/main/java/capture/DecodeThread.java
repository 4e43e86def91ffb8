/*
 * Runs a looper thread for decoding and builds its DecodeHandler on that thread from hints for
 * formats, character set and the result-point callback. Callers must wait on handlerInitLatch
 * before reading handler, because handler is set only after run starts.
 */
package capture;

import android.os.Looper;

import app.browser.core.scan.activity.CameraActivity;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {
	public final CameraActivity activity;
	public final Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
	public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	public DecodeHandler handler;

	public DecodeThread(CameraActivity activity, Vector decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.activity = activity;
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Hashtable rejects null values, so resultPointCallback must not be null.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
