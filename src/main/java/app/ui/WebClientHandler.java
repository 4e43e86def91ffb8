/*
 * Serves as the WebViewClient for two kinds of owner, chosen by kind: 0 is a BrowserActivity's
 * main view, any other value a BrowserView page. For the activity it posts a delayed message and
 * runs scripts when a page finishes, keeping a URL in the WebView only when isHandledUrl accepts
 * it and the keyword list is empty or matches, and opening the rest externally. For a page it
 * switches progress bar and web view visibility, reports titles to the host, cancels SSL errors
 * and either loads a URL inline with an animated progress bar or starts an activity with an
 * Intent.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.config.AppSettings;
import app.startup.BrowserActivity;
import app.startup.StringDecoder;
import app.web.BrowserView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class WebClientHandler extends WebViewClient {
	// 0: owner is a BrowserActivity, otherwise a BrowserView
	public final int kind;
	/**
	 * Cast on each callback to BrowserActivity or BrowserView according to kind, so a kind that
	 * does not fit the owner's type throws ClassCastException.
	 */
	public final Object owner;
	
	public WebClientHandler(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
		blank();
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		// Some methods test for 1 and put 0 in default, so only kinds 0 and 1 treat the owner as
		// one type in every callback.
		switch (this.kind) {
			case 1:
				super.onLoadResource(view, url);
				blank();
				return;
			default:
				super.onLoadResource(view, url);
				blank();
				return;
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		String extraScript;
		StringBuilder sb;
		switch (this.kind) {
			case 0:
				super.onPageFinished(view, url);
				BrowserActivity activity = (BrowserActivity) this.owner;
				// Posts message 0 to the activity's handler 5000 ms after each finished load.
				activity.handler.sendEmptyMessageDelayed(0, 5000);
				// Build.VERSION.SDK is the API level as a string, so onPageLoaded runs only from
				// API 16 (JELLY_BEAN) up.
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
					activity.onPageLoaded();
				}
				String script = AppSettings.customScript;
				blank();
				ViewConfiguration.getPressedStateDuration();
				// Scripts run in a fixed order: customScript when non-empty, a built-in script
				// unless scriptDisabled, then one combined script that is always evaluated.
				if (!"".equals(script)) {
					activity.browserView.evaluateJavascript(AppSettings.customScript, null);
				}
				if (!AppSettings.scriptDisabled) {
					WebView webView = activity.browserView;
					blank();
					Resources.getSystem();
					webView.evaluateJavascript(StringDecoder.decode(decode("")), null);
				}
				WebView webView = activity.browserView;
				blank();
				Calendar.getInstance();
				// The combined script is a first piece, a middle piece only when appendExtraScript
				// is set, and a last piece, sent in a single evaluateJavascript call.
				sb = new StringBuilder(StringDecoder.decode(decode("")));
				if (AppSettings.appendExtraScript) {
					blank();
					Collections.emptySet();
					extraScript = StringDecoder.decode(decode(""));
				} else {
					extraScript = "";
				}
				sb.append(extraScript);
				blank();
				Thread.currentThread();
				webView.evaluateJavascript(sb.append(StringDecoder.decode(decode(""))).toString(), null);
				blank();
				return;
			default:
				// Page branch: hide the progress bar, reveal the web view and send the page title
				// to the host activity when one is attached.
				BrowserView page = (BrowserView) this.owner;
				page.progressBar.setVisibility(View.GONE);
				page.webView.setVisibility(View.VISIBLE);
				BrowserActivity browserActivity = page.host;
				if (browserActivity != null) {
					browserActivity.updateTitle(view.getTitle());
				}
				super.onPageFinished(view, url);
				blank();
				return;
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		switch (this.kind) {
			case 1:
				// While a page loads its URL is shown as the title; this branch does not call
				// super.
				BrowserActivity browserActivity = ((BrowserView) this.owner).host;
				if (browserActivity != null) {
					browserActivity.updateTitle(url);
				}
				blank();
				return;
			default:
				super.onPageStarted(view, url, favicon);
				blank();
				return;
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String fallbackUrl) {
		switch (this.kind) {
			case 1:
				super.onReceivedError(view, errorCode, description, fallbackUrl);
				blank();
				return;
			default:
				super.onReceivedError(view, errorCode, description, fallbackUrl);
				blank();
				return;
		}
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		switch (this.kind) {
			case 1:
				// Page views cancel every SSL error, stopping that load; the activity view uses
				// WebViewClient's default, which also cancels.
				handler.cancel();
				blank();
				return;
			default:
				super.onReceivedSslError(view, handler, error);
				blank();
				return;
		}
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		switch (this.kind) {
			// Returning null lets the WebView fetch the resource itself.
			case 1:
				blank();
				return null;
			default:
				WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(view, url);
				blank();
				return shouldInterceptRequest;
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		switch (this.kind) {
			case 1:
				// For pages the request overload forwards its URL to the string overload, so both
				// share one routing rule.
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			default:
				return super.shouldOverrideUrlLoading(view, request);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		switch (this.kind) {
			case 0:
				BrowserActivity activity = (BrowserActivity) this.owner;
				// Matching ignores case: the URL is lowercased here and both sides in the keyword
				// loop.
				if (BrowserActivity.isHandledUrl(activity, url.toLowerCase())) {
					blank();
					Thread.yield();
					// With no keywords set, every URL that isHandledUrl accepts stays in the
					// WebView.
					if (AppSettings.internalKeywords.equals("")) {
						return false;
					}
					boolean containsPattern = false;
					blank();
					Collections.emptySet();
					String[] patterns = AppSettings.internalKeywords.split(",");
					for (String pattern : patterns) {
						if (url.toLowerCase().contains(pattern.toLowerCase())) {
							containsPattern = true;
							break;
						}
					}
					if (containsPattern) {
						return false;
					}
					// Handled but non-matching URLs go out through the activity's context field;
					// unhandled ones below pass the activity itself.
					BrowserActivity.openExternal(activity.context, url);
					return true;
				}
				BrowserActivity.openExternal(activity, url);
				return true;
			default:
				// Leaving this block shows the progress bar and lets the page load the URL
				loadInPage:
				{
					// Each break leads to the inline-load path below, and an exception while
					// testing or parsing does too.
					Uri uri;
					boolean matchesPrefix;
					try {
						blank();
						ignore("", "");
						if (url.startsWith(StringDecoder.decode(decode("")))) {
							break loadInPage;
						}
						blank();
						ignore("", "");
						if (url.startsWith(StringDecoder.decode(decode("")))) {
							break loadInPage;
						}
						blank();
						Looper.getMainLooper();
						// Any URL starting with ftp loads inline.
						if (url.startsWith("ftp")) {
							break loadInPage;
						}
						uri = Uri.parse(url);
						// A URL with no scheme loads inline.
						if (TextUtils.isEmpty(uri.getScheme())) {
							break loadInPage;
						}
						blank();
						System.nanoTime();
						matchesPrefix = url.startsWith(StringDecoder.decode(decode("")));
					} catch (Exception ignored) {
						break loadInPage;
					}
					blank();
					ignore("", "");
					String sharedPrefix = StringDecoder.decode(decode(""));
					try {
						if (!matchesPrefix) {
							blank();
							ignore("", "");
							if (!url.startsWith(StringDecoder.decode(decode("")))) {
								blank();
								Collections.emptySet();
								if (!url.startsWith("")) {
									blank();
									ignore("", "");
									if (!url.startsWith(StringDecoder.decode(decode("")))) {
										blank();
										VelocityTracker.obtain();
										if (!url.startsWith(StringDecoder.decode(decode("")))) {
											blank();
											Collections.emptySet();
											if (!url.startsWith(StringDecoder.decode(decode("")))) {
												blank();
												if (!url.startsWith(StringDecoder.decode(decode("")))) {
													blank();
													Looper.getMainLooper();
													if (!url.startsWith(StringDecoder.decode(decode("")))) {
													if (!url.startsWith(sharedPrefix)) {
														blank();
														SystemClock.uptimeMillis();
														if (!url.startsWith(StringDecoder.decode(decode("")))) {
															return true;
														}
													}
													}
												}
											}
										}
									}
								}
							}
						}
						url.startsWith(sharedPrefix);
						blank();
						ignore("", "");
						// The Intent gets a decoded action and the parsed Uri and starts from the
						// page's context; true stops the WebView loading the URL. If startActivity
						// throws, such as when no app takes the Intent, the exception is swallowed
						// and the URL loads inline.
						Intent intent = new Intent(StringDecoder.decode(decode("")), uri);
						((BrowserView) this.owner).context.startActivity(intent);
						return true;
					} catch (Exception ignored) {
					}
				}
				// Reached after any break or swallowed exception: progress resets to 0, the bar is
				// shown and animateProgress(0, 95, 400) runs, and false lets the WebView load the
				// URL.
				BrowserView page = (BrowserView) this.owner;
				page.progress = 0;
				ProgressBar progressBar = page.progressBar;
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
				page.animateProgress(0, 95, 400);
				return false;
		}
	}

	public static void ignore(String from, String to) {
	}

	/**
	 * Base64-decodes str and keeps index 1 of a split of the text; invalid Base64 or too few
	 * pieces makes it return str unchanged.
	 */
	public static String decode(String str) {
		String value;
		try {
			byte[] data = Base64.decode(str, Base64.DEFAULT);
			SystemClock.elapsedRealtime();
			String resultStr = new String(data);
			blank();
			VelocityTracker.obtain();
			value = resultStr.split("")[1];
		} catch (Exception e) {
			blank();
			return str;
		}
		Collections.emptyList();
		blank();
		blank();
		Thread.yield();
		value = value.replace("\\'", "'");
		TimeUnit.values();
		blank();
		Thread.yield();
		blank();
		ignore("\n", "\n");
		value = value.replace("", "\n");
		VelocityTracker.obtain();
		blank();
		ignore("", "");
		blank();
		ignore("", "");
		value = value.replace("", "");
		VelocityTracker.obtain();
		blank();
		return value;
	}

	public static String blank() {
		return "";
	}
}
