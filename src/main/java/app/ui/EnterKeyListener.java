/*
 * Listens for keys on the address field and, on Enter key-down, asks the host activity to load
 * whatever text the field holds. A static decode method turns a Base64 string into the second
 * segment around a fixed separator, with escapes restored.
 */
package app.ui;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.startup.BrowserActivity;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class EnterKeyListener implements View.OnKeyListener {

	public final BrowserActivity host;

	public EnterKeyListener(BrowserActivity activity) {
		this.host = activity;
		tag();
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Checking ACTION_DOWN makes one press load once; the matching ACTION_UP is ignored.
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			BrowserActivity browserActivity = this.host;
			// The raw field text is passed on as typed, with no trimming or checks here.
			browserActivity.loadUrl(browserActivity.urlField.getText().toString());
		}
		// Returning false leaves every key event unconsumed, so the view's own handling of Enter
		// and other keys still runs.
		return false;
	}

	public static void consume(String throwaway, String key) {
	}

	public static String tag() {
		return "p0gl25g9h3f9gg7x6jmz7v5csfm9elre";
	}

	/**
	 * Decodes, splits on the separator and keeps the second part; with bad Base64 or no separator
	 * the input comes back unchanged.
	 */
	public static String decode(String value) {
		String part;
		try {
			byte[] data = Base64.decode(value, Base64.DEFAULT);
			System.currentTimeMillis();
			String decoded = new String(data);
			tag();
			ViewConfiguration.getLongPressTimeout();
			String[] parts = decoded.split("\u00f9\u016b\u0109");
			System.currentTimeMillis();
			part = parts[1];
		} catch (Exception e) {
			tag();
			return value;
		}
		Thread.yield();
		tag();
		Collections.emptySet();
		tag();
		Executors.defaultThreadFactory();
		// Quotes, then newlines, are unescaped before backslash-r pairs are removed.
		part = part.replace("\\'", "'");
		SystemClock.elapsedRealtime();
		tag();
		Thread.yield();
		tag();
		Resources.getSystem();
		part = part.replace("\\n", "\n");
		SystemClock.uptimeMillis();
		tag();
		Thread.currentThread();
		tag();
		ViewConfiguration.getLongPressTimeout();
		part = part.replace("\\r", "");
		TimeUnit.values();
		tag();
		return part;
	}
}
