/*
 * Robolectric tests for the scanner path. CameraActivity's preview callback hands a frame to the
 * decode thread's handler, and the decode outcome comes back to CaptureHandler on the main looper.
 * That outcome either posts a ResultEvent on MessageBus and finishes the activity, or re-arms the
 * callback for the next frame. Frames are synthetic luminance buffers, with or without a QR code,
 * and await bridges the decode thread and the paused main looper. The last test posts
 * CaptureHandler's messages directly.
 */
package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import app.browser.core.scan.activity.CameraActivity;
import app.config.AppSettings;
import bus.MessageBus;
import camera.CameraManager;
import camera.PreviewCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import common.ResultEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import result.ScanResult;
import scanner.res.R;

@RunWith(RobolectricTestRunner.class)
public class CaptureHandlerTest {
    /**
     * Collects each ResultEvent posted on MessageBus while registered.
     */
    public static class Events {
        public final List<ResultEvent> received = new ArrayList<>();

        @Subscribe
        public void on(ResultEvent event) {
            received.add(event);
        }
    }

    private final Events events = new Events();
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private Camera camera;
    private Camera.Size size;

    @Before
    public void setUp() {
        AppSettings.vibrate = false;
        // Registered before the activity is built, so no event posted during setup or a test is
        // missed.
        MessageBus.getInstance().register(events);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        // The Robolectric Camera the activity opened, reached through CameraManager's static
        // field; its preview size fixes the frame dimensions.
        camera = CameraManager.camera;
        size = camera.getParameters().getPreviewSize();
    }

    @After
    public void tearDown() {
        MessageBus.getInstance().unregister(events);
        controller.pause();
    }

    /**
     * Builds only the luminance plane, width times height bytes, all white. With text, a square QR
     * code is drawn in the top-left corner, its side the smaller preview dimension, e.g. 480 for a
     * 640 by 480 preview.
     */
    private byte[] frame(String text) throws Exception {
        byte[] y = new byte[size.width * size.height];
        Arrays.fill(y, (byte) 0xff);
        if (text != null) {
            int side = Math.min(size.width, size.height);
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int r = 0; r < side; r++) {
                for (int c = 0; c < side; c++) {
                    // BitMatrix.get takes x then y, so column c and row r map to index r * width +
                    // c.
                    if (m.get(c, r)) {
                        y[r * size.width + c] = 0;
                    }
                }
            }
        }
        return y;
    }

    /**
     * Waits up to about five seconds, sleeping real time for the decode thread and idling the main
     * looper so its posted messages run, then fails if the condition never holds.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void qrFrameEndsInResultEventAndFinishes() throws Exception {
        assertTrue(shadowOf(camera).isPreviewing());
        // The decoded text comes back as a ResultEvent, and the activity finishes.
        shadowOf(camera).invokePreviewCallback(frame("https://example.com/scanned"));
        await(() -> !events.received.isEmpty());
        assertEquals("https://example.com/scanned", events.received.get(0).resultText);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankFrameRestartsDecoding() throws Exception {
        PreviewCallback callback = CameraManager.instance.previewCallback;
        DecodeHandler decodeHandler = activity.handler.decodeThread.handler;
        // The callback's handler is null right after the frame is handed on; after the failed
        // decode it is re-armed with the same decode handler and message f7cl, with no event and
        // no finish.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertNull(callback.previewHandler);
        await(() -> callback.previewHandler != null);
        assertSame(decodeHandler, callback.previewHandler);
        assertEquals(R.id.f7cl, callback.previewMessage);
        assertTrue(events.received.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void messagesDoWhatTheHandlerSays() {
        CaptureHandler handler = activity.handler;
        PreviewCallback callback = CameraManager.instance.previewCallback;

        // okz0 restarts decoding once a result has come
        callback.previewHandler = null;
        // Forcing state 2 and clearing the preview handler lets the asserts show okz0 moving state
        // to 1 and re-arming the callback with the decode thread's handler.
        handler.state = 2;
        handler.obtainMessage(R.id.okz0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handler.state);
        assertSame(handler.decodeThread.handler, callback.previewHandler);

        // oph5 opens the address
        handler.obtainMessage(R.id.oph5, "https://example.com/a").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/a", started.getDataString());

        // a code with empty text: toast, no event
        handler.obtainMessage(R.id.k0dn, new ScanResult(new Result("", null, null, BarcodeFormat.QR_CODE))).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(events.received.isEmpty());
        // The empty-text result still finishes the activity.
        assertTrue(activity.isFinishing());

        // jwx8 hands the intent back as the result
        Intent data = new Intent().putExtra("k", "v");
        handler.obtainMessage(R.id.jwx8, data).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries RESULT_OK and the very Intent object that was sent.
        assertSame(data, shadowOf(activity).getResultIntent());
    }
}
