/*
 * Wraps a system WebView as the screen's page. The full constructor turns on JavaScript and DOM
 * storage, applies the user agent and cache settings, exposes a JsBridge to the page's scripts,
 * and installs a kind-1 web client and a chrome client. animateProgress drives the loading bar;
 * the listeners write progress and hide the bar once it reaches 100.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.config.AppSettings;
import app.startup.BrowserActivity;
import app.startup.StringDecoder;
import app.ui.WebClientHandler;

/** The system WebView's page: what WebViewConfigurator is for the X5 view. */
public final class BrowserView {
    public final Context context;
    public final BrowserActivity host;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Last value the progress animation wrote; ProgressAnimatorListener reads it to decide whether
     * to hide the bar.
     */
    public int progress;
    public View videoProgressView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueAnimator progressAnimator;

    /** A page of the screen with no view of its own, as the JS bridge of the X5 view needs. */
    public BrowserView(BrowserActivity host) {
        this.host = host;
        this.context = host;
    }

    public BrowserView(BrowserActivity host, WebView view, ProgressBar progressBar) {
        this(host);
        this.webView = view;
        this.progressBar = progressBar;
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // An empty setting keeps the view's own user agent.
        if (!"".equals(AppSettings.userAgent)) {
            settings.setUserAgentString(AppSettings.userAgent);
        }
        // With caching off, every load goes to the network and ignores the cache.
        settings.setCacheMode(AppSettings.cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        view.addJavascriptInterface(new JsBridge(this), StringDecoder.decode(WebViewConfigurator.decodeText("")));
        view.setWebViewClient(new WebClientHandler(1, this));
        view.setWebChromeClient(new ChromeClient(this));
    }

    public void animateProgress(int from, int to, int duration) {
        // A running animation is stopped first so two animators do not fight over the bar;
        // removing its update listeners keeps it from writing progress again.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // Example: animating 30 to 100 over 300 ms sets the bar and progress through the values,
        // easing out, and the end listener hides the bar at 100.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
