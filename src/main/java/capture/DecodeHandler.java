/*
 * Decodes camera frames on the thread whose looper it is bound to and reports back to the
 * activity's handler. Each frame message carries the bytes in obj and the width and height in arg1
 * and arg2. The frame is read as luminance, binarized and decoded. The outcome returns as a
 * success message holding a ScanResult, or as a failure message.
 */
package capture;

import android.os.Handler;
import android.os.Message;

import app.browser.core.scan.activity.CameraActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

import result.ScanResult;

import scanner.res.R;

public final class DecodeHandler extends Handler {
	public final CameraActivity activity;
	public final MultiFormatReader multiFormatReader = new MultiFormatReader();

	public DecodeHandler(CameraActivity activity, Map<DecodeHintType, Object> hints) {
		this.activity = activity;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.f7cl) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// Uses the whole frame from the top-left corner as luminance, without mirroring it.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Clears the reader's state after every attempt, so one frame's try does not carry
			// into the next.
			multiFormatReader.reset();
		}
		Handler handler = activity.handler;
		// When the activity has no handler, the outcome is dropped.
		if (handler == null) {
			return;
		}
		if (rawResult != null) {
			Message.obtain(handler, R.id.k0dn, new ScanResult(rawResult)).sendToTarget();
		} else {
			Message.obtain(handler, R.id.j2pv).sendToTarget();
		}
	}
}
