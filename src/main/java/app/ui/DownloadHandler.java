/*
 * Passes each web view download to the shared TaskDispatcher as a DispatchTask with code 9 and the
 * download URL. A static decode method turns a Base64 string into one separator-delimited segment,
 * with escapes restored.
 */
package app.ui;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import app.startup.BrowserActivity;
import app.task.DispatchTask;
import app.webview.TaskDispatcher;

import java.util.Calendar;
import java.util.concurrent.Executors;

public final class DownloadHandler implements DownloadListener {

	public final BrowserActivity host;

	public DownloadHandler(BrowserActivity activity) {
		this.host = activity;
		tag();
	}

	@Override
	public final void onDownloadStart(String url, String agent, String content, String mimetype, long size) {
		// Only the URL reaches the task; user agent, content disposition, MIME type and size are
		// dropped here.
		TaskDispatcher.getInstance().dispatch(new DispatchTask(this, 9, url));
		tag();
	}

	public static void ignore(String from, String to) {
	}

	public static String tag() {
		return "u96su0px73ra3sjjl7x24r3";
	}

	/**
	 * Same steps as ClickListener.decode but with its own separator: invalid Base64, or a text
	 * without the separator so that index 1 throws, returns value unchanged.
	 */
	public static String decode(String value) {
		String part;
		try {
			Executors.defaultThreadFactory();
			byte[] data = Base64.decode(value, Base64.DEFAULT);
			String decoded = new String(data);
			tag();
			ViewConfiguration.getLongPressTimeout();
			part = decoded.split("\u00f9a\u010b")[1];
		} catch (Exception e) {
			tag();
			return value;
		}
		SystemClock.uptimeMillis();
		tag();
		Calendar.getInstance();
		tag();
		ignore("'", "'");
		part = part.replace("\\'", "'");
		Calendar.getInstance();
		tag();
		ignore("\\n", "\\n");
		tag();
		ignore("\n", "\n");
		part = part.replace("\\n", "\n");
		Resources.getSystem();
		tag();
		System.currentTimeMillis();
		tag();
		ignore("", "");
		// After quotes and newlines are restored, literal backslash-r pairs are deleted rather
		// than converted.
		part = part.replace("\\r", "");
		tag();
		return part;
	}
}
