/*
 * Handles a tap by hiding the host activity's progress bar and calling finishLoading, unless
 * AppSettings.keepOverlay is on and enableTransparent is false. A static decode method turns a
 * Base64 string into the second segment around a fixed separator, with escape sequences restored.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.config.AppSettings;
import app.startup.BrowserActivity;

import java.util.Collections;
import java.util.concurrent.Executors;

public final class ClickListener implements View.OnClickListener {

	public final int kind;
	public final BrowserActivity host;
	/**
	 * When true, a click always dismisses the overlay, whatever AppSettings.keepOverlay says.
	 */
	public final boolean enableTransparent;

	public ClickListener(BrowserActivity browserActivity, boolean enableTransparent, int kind) {
		this.kind = kind;
		this.host = browserActivity;
		this.enableTransparent = enableTransparent;
		tag();
	}

	@Override
	public final void onClick(View view) {
		// Both branches do the same work, so kind does not change the outcome.
		switch (this.kind) {
		case 0:
			if (!AppSettings.keepOverlay || this.enableTransparent) {
				this.host.progressBar.setVisibility(View.GONE);
				this.host.finishLoading();
			}
			tag();
			return;
		default:
			if (!AppSettings.keepOverlay || this.enableTransparent) {
				this.host.progressBar.setVisibility(View.GONE);
				this.host.finishLoading();
			}
			tag();
			return;
		}
	}

	public static String tag() {
		return "akporah6rleq599oj8sqghzlop67";
	}

	/**
	 * Base64-decodes value, splits the text on a fixed separator and keeps the second segment, so
	 * a decoded text of the form X<sep>Y yields Y. Invalid Base64, or a text without the separator
	 * (index 1 then throws), is caught and value is returned unchanged.
	 */
	public static String decode(String value) {
		String part;
		try {
			VelocityTracker.obtain();
			byte[] data = Base64.decode(value, Base64.DEFAULT);
			Collections.emptySet();
			// The bytes are read with the platform default charset.
			String decoded = new String(data);
			tag();
			ignore("\u01d4e\u0109", "\u01d4e\u0109");
			String[] parts = decoded.split("\u01d4e\u0109");
			Resources.getSystem();
			part = parts[1];
		} catch (Exception e) {
			tag();
			return value;
		}
		ViewConfiguration.getLongPressTimeout();
		tag();
		ignore("\\'", "\\'");
		tag();
		ignore("'", "'");
		// Escapes are undone in order: backslash-quote becomes a quote, backslash-n a newline, and
		// backslash-r pairs are deleted.
		part = part.replace("\\'", "'");
		System.currentTimeMillis();
		tag();
		ignore("\\n", "\\n");
		tag();
		SystemClock.elapsedRealtime();
		part = part.replace("\\n", "\n");
		Executors.defaultThreadFactory();
		tag();
		Thread.currentThread();
		tag();
		Parcel.obtain();
		part = part.replace("\\r", "");
		Executors.defaultThreadFactory();
		tag();
		return part;
	}

	public static void ignore(String from, String to) {
	}

}
