/*
 * Runs on the main thread and drives the barcode capture loop for a CameraActivity. The
 * constructor starts a DecodeThread and the camera preview. restartPreviewAndDecode then sends the
 * next preview frame to the decode thread's handler and asks the camera to autofocus. Messages
 * from that thread and from the autofocus callback move `state` between 1 (frames and focus armed)
 * and 2 (result taken). They can re-arm focus, deliver a result, open a URL, restart decoding or
 * finish the activity with a result. A delivered result vibrates when enabled, then either posts a
 * ResultEvent on the MessageBus or shows a toast for empty text, and the activity is finished in
 * both cases.
 */
package capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import scanner.res.R;

import common.ResultEvent;

import camera.AutoFocusCallback;
import camera.CameraManager;
import camera.PreviewCallback;

import app.startup.StringDecoder;
import bus.MessageBus;

import app.browser.core.scan.activity.CameraActivity;

import decoding.ViewfinderResultPointCallback;

import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

import result.ScanResult;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 * 这个类处理所有的消息，包括捕获状态机
 *
 */
public final class CaptureHandler extends Handler {
	/**
	 * Screen this handler serves; its viewfinderView, vibrateEnabled flag and result/finish calls
	 * are all used from here.
	 */
	public final CameraActivity activity;
	/**
	 * Worker thread that decodes preview frames; its handler is only read after handlerInitLatch
	 * has been awaited.
	 */
	public final DecodeThread decodeThread;
	/**
	 * 1 while a preview frame and autofocus are armed, 2 once a result arrived;
	 * restartPreviewAndDecode only acts in state 2.
	 */
	public int state;

	/**
	 * Returns a constant and has no side effects; every caller here discards the result.
	 */
	public static String marker()
	{
		return "";
	}

	/**
	 * Empty body, so calls to it have no effect.
	 */
	public static void check(String x,String y)
	{
		;
	}

	// Base64 解码并取分隔符后的部分，失败时原样返回
	public static String decodeString(String filecontent) {
		// Malformed Base64 or a decoded text without a second part throws inside the try, and the
		// catch returns the input unchanged.
		String joinfile = "";

		try {
			Collections.emptyList();
			byte[] decodedBytes = Base64.decode(filecontent, Base64.DEFAULT);
			Calendar.getInstance();
			String decodedString = new String(decodedBytes);
			marker();
			String divi = "";
			check(divi, divi);
			String[] parts = decodedString.split(divi);
			System.currentTimeMillis();
			joinfile = parts[1];
			
		} 
		catch (Exception e) {
			marker();
			return filecontent;
		}
		ViewConfiguration.getPressedStateDuration();
		marker();
		String spaceFlag = "\\'";
		check(spaceFlag, spaceFlag);
		spaceFlag = "'";
		marker();
		// Turns backslash-escaped single quotes back into plain quotes in the extracted text.
		joinfile = joinfile.replace("\\'", spaceFlag);
		Thread.currentThread();
		marker();
		spaceFlag = "";
		check(spaceFlag, spaceFlag);
		marker();
		spaceFlag = "\n";
		check(spaceFlag, spaceFlag);
		
		joinfile = joinfile.replace("", spaceFlag);
		Runtime.getRuntime();
		marker();
		Thread.currentThread();
		marker();
		ViewConfiguration.getPressedStateDuration();
		joinfile = joinfile.replace("", "");
		marker();
		return joinfile;
	}


	/**
	 * The decode thread is started before any frame is requested, because restartPreviewAndDecode
	 * blocks on its latch; state is set to 2 first so that call passes its guard and arms the
	 * first frame.
	 */
	public CaptureHandler(CameraActivity activity, Vector decodeFormats,
			String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ViewfinderResultPointCallback(activity.viewfinderView));
		decodeThread.start();
		state = 2;

		// Start ourselves capturing previews and decoding.
		CameraManager cameraManager = CameraManager.instance;
		Camera camera = CameraManager.camera;
		// Starts the preview only if it is not already running, and records that so the previewing
		// checks below succeed.
		if (camera != null && !cameraManager.previewing) {
			camera.startPreview();
			cameraManager.previewing = true;
		}
		restartPreviewAndDecode();
		marker();
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// Autofocus finished: focus is re-armed only while state is 1, so focusing repeats in a
		// loop until a result sets state 2; the callback is told to post this same message back
		// here.
		case R.id.c09m:
			if (state == 1) {
				CameraManager cameraManager = CameraManager.instance;
				Camera camera = CameraManager.camera;
				if (camera != null && cameraManager.previewing) {
					AutoFocusCallback autoFocusCallback = cameraManager.autoFocusCallback;
					autoFocusCallback.autoFocusHandler = this;
					autoFocusCallback.autoFocusMessage = R.id.c09m;
					camera.autoFocus(autoFocusCallback);
				}
			}
			break;
		// Arms one more preview frame for decoding, like restartPreviewAndDecode but without its
		// state guard or the autofocus request.
		case R.id.j2pv: {
			state = 1;
			CameraManager cameraManager = CameraManager.instance;
			try {
				// Waits until the decode thread has built its handler, so the handler read next is
				// the one that should receive frames; an interrupt just skips the wait.
				decodeThread.handlerInitLatch.await();
			} catch (InterruptedException e) {
				// 被中断时直接继续
			}
			DecodeHandler decodeHandler = decodeThread.handler;
			Camera camera = CameraManager.camera;
			if (camera != null && cameraManager.previewing) {
				PreviewCallback previewCallback = cameraManager.previewCallback;
				previewCallback.previewHandler = decodeHandler;
				previewCallback.previewMessage = R.id.f7cl;
				// A one-shot callback delivers a single frame per arming, so each later frame
				// needs this message or a restart; a normal callback keeps delivering frames.
				if (cameraManager.useOneShotPreviewCallback) {
					camera.setOneShotPreviewCallback(previewCallback);
				} else {
					camera.setPreviewCallback(previewCallback);
				}
			}
			break;
		}
		case R.id.k0dn: {
			// Moving to state 2 stops the autofocus loop and lets a later restart message re-arm
			// decoding.
			state = 2;
			Bundle bundle = message.getData();
			Bitmap barcode = null;
			if (bundle != null) {
				marker();
				check("","");
				// The bitmap stays null when the message has no data bundle; the key comes from
				// decodeString and StringDecoder.decode.
				barcode = (Bitmap) bundle.getParcelable(StringDecoder.decode(decodeString("")));
			}
			handleDecode(activity, (ScanResult) message.obj,barcode);
			break;
		}
		case R.id.oph5: {
			String url = (String) message.obj;

			marker();
			String action = StringDecoder.decode(decodeString(""));

			// Opens the URL carried in message.obj, with the intent action produced by
			// decodeString and StringDecoder.decode.
			Intent intent = new Intent(action, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			activity.startActivity(intent);
			break;
		}
		case R.id.okz0:
			// Has no effect unless state is 2.
			restartPreviewAndDecode();
			break;
		case R.id.jwx8:
			// message.obj must be the result Intent; the activity closes right after setting it.
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
			break;
		}
		marker();
	}

	/**
	 * The state 2 to 1 switch makes repeated calls arm only once until the next result. Each call
	 * routes one frame to the decode handler under f7cl, starts autofocus that reports back here
	 * under c09m, and redraws the viewfinder.
	 */
	public final void restartPreviewAndDecode() {
		if (state == 2) {
			state = 1;
			CameraManager cameraManager = CameraManager.instance;
			try {
				decodeThread.handlerInitLatch.await();
			} catch (InterruptedException e) {
				// 被中断时直接继续
			}
			DecodeHandler decodeHandler = decodeThread.handler;
			Camera camera = CameraManager.camera;
			if (camera != null && cameraManager.previewing) {
				PreviewCallback previewCallback = cameraManager.previewCallback;
				previewCallback.previewHandler = decodeHandler;
				previewCallback.previewMessage = R.id.f7cl;
				if (cameraManager.useOneShotPreviewCallback) {
					camera.setOneShotPreviewCallback(previewCallback);
				} else {
					camera.setPreviewCallback(previewCallback);
				}
			}
			CameraManager focusManager = CameraManager.instance;
			Camera focusCamera = CameraManager.camera;
			if (focusCamera != null && focusManager.previewing) {
				AutoFocusCallback autoFocusCallback = focusManager.autoFocusCallback;
				autoFocusCallback.autoFocusHandler = this;
				autoFocusCallback.autoFocusMessage = R.id.c09m;
				focusCamera.autoFocus(autoFocusCallback);
			}
			View viewfinderView = activity.viewfinderView;
			viewfinderView.invalidate();
		}
		marker();
	}


	/**
	 * Vibrates for 200 ms when the activity allows it, with the service name taken from
	 * decodeString and StringDecoder.decode, then hands the result on.
	 */
	private void handleDecode(CameraActivity activity, ScanResult rawResult,Bitmap barcode) {
		if (activity.vibrateEnabled) {
			marker();
			Collections.emptyList();
			String serviceName = StringDecoder.decode(decodeString(""));
			Vibrator vibrator = (Vibrator) activity.getSystemService(serviceName);
			vibrator.vibrate(200L);
		}
		handleDecodeInternally(rawResult,barcode);
	}
	/**
	 * 处理扫描结果：文本为空时提示，否则发送结果事件，最后关闭页面。
	 * @param rawResult
	 *            The scan result.
	 * @param barcode
	 *            The bitmap taken from the message data, may be null.
	 */
	private void handleDecodeInternally(ScanResult rawResult, Bitmap barcode) {
		// rawResult must be non-null; text that is null or empty goes to the toast branch.
		String result = rawResult.text;
		if (TextUtils.isEmpty(result)) {
			marker();
			check("","");
			String text = StringDecoder.decode(decodeString(""));
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		} else {
			// Non-empty text is sent to MessageBus subscribers inside a ResultEvent.
			ResultEvent resultEvent = new ResultEvent(33221);
			resultEvent.resultText = result;
			MessageBus.getInstance().post(resultEvent);
		}
		// Reached in both branches, so a blank scan also closes the screen instead of scanning
		// again.
		activity.finish();
	}

}
