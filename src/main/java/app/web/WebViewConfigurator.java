/*
 * Configures a Tencent X5 WebView and its progress bar for the browser activity, and animates that
 * bar while pages load. The constructor does all the setup in one pass. It exposes a JsBridge2
 * object to page script, restores the saved text zoom from shared preferences, and applies script,
 * storage, cache and layout settings. It then sends extra flags to the X5 extension and attaches
 * the client and chrome client last. animateProgress is called afterwards and keeps a single
 * ValueAnimator in progressAnimator. The public fields give the clients and listeners, which all
 * receive this instance, access to the view, the settings and full-screen custom view state.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.startup.BrowserActivity;
import app.startup.SdkApplication;
import app.startup.StringDecoder;
import gnht.lgo4.dnk6.webview.GestureWebView;
import app.ui.BrowserClient;

import app.config.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.ColorHelper;

public final class WebViewConfigurator {
    public View containerView;
    public final Context context;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public final BrowserActivity host;
    /**
     * Starts at 0; nothing in this file changes it.
     */
    public int loadState = 0;
    /**
     * Kept so animateProgress can stop the animator that is still running before it starts a new
     * one.
     */
    public ValueAnimator progressAnimator;
    public final ProgressBar progressBar;
    public WebSettings settings;
    public final GestureWebView webView;

    /**
     * The clients and the bridge receive this instance before the fields are assigned. They are
     * only attached to the WebView at the end, once every setting has been applied.
     */
    public WebViewConfigurator(BrowserActivity host, GestureWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        BrowserClient client = new BrowserClient(1, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();
        JsBridge2 jsBridge = new JsBridge2(this);
        emptyString();
        // The interface name comes from decodeText followed by StringDecoder, so page script
        // reaches JsBridge2 under that decoded name.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decode(decodeText("")));
        this.settings.setBlockNetworkImage(false);
        Context appContext = SdkApplication.context;
        // SdkApplication.context must be set before a configurator is built, otherwise
        // construction fails here with IllegalStateException.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int defaultZoom = ColorHelper.textZoom;
        emptyString();
        Locale.getDefault();
        // Opens the preferences on first use and caches them in the static
        // AppSettings.preferences, so later reads and the write below reuse the same object.
        if (AppSettings.preferences == null) {
            AppSettings.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences storedPreferences = AppSettings.preferences;
        emptyString();
        Collections.emptySet();
        // A stored text zoom below 50% is reset to 100% and saved back.
        if ((ColorHelper.textZoom = storedPreferences.getInt("", defaultZoom)) < 50) {
            ColorHelper.textZoom = 100;
            Context saveContext = SdkApplication.context;
            if (saveContext == null) {
                throw new IllegalStateException();
            }
            int resetZoom = ColorHelper.textZoom;
            if (AppSettings.preferences == null) {
                AppSettings.preferences = saveContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously. For example, a stored zoom of 30 becomes 100 on disk
            // and on screen, while a stored 120 is used unchanged.
            AppSettings.preferences.edit().putInt("", resetZoom).commit();
        }
        int textZoom = ColorHelper.textZoom;
        this.settings.setTextZoom(textZoom);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgentString = AppSettings.userAgent;
        emptyString();
        TimeUnit.values();
        // A custom user agent is applied only when AppSettings.userAgent is not empty. Otherwise
        // the WebView keeps its default agent.
        if (!"".equals(userAgentString)) {
            settings.setUserAgentString(AppSettings.userAgent);
        }
        int cacheMode;
        // The same flag also switches the application cache on or off further down, so the cache
        // mode and the app cache follow one setting.
        if (AppSettings.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings.setCacheMode(cacheMode);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(AppSettings.cacheEnabled);
        // Long.MAX_VALUE places no size limit on the application cache.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = webView.getContext().getApplicationContext();
        emptyString();
        ignore("", "");
        // getDir creates the directory if it is missing. Mode 4 equals Context.MODE_MULTI_PROCESS,
        // matching the preferences above.
        settings.setAppCachePath(applicationContext.getDir(StringDecoder.decode(decodeText("")), 4).getPath());
        Context viewContext = webView.getContext();
        emptyString();
        TimeUnit.values();
        settings.setDatabasePath(viewContext.getDir(StringDecoder.decode(decodeText("")), 4).getPath());
        settings.setMixedContentMode(0);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The flags are sent only when the X5 extension is available. Each key name is decoded the
        // same way as the bridge name.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            emptyString();
            ignore("", "");
            data.putBoolean(StringDecoder.decode(decodeText("")), true);
            emptyString();
            SystemClock.elapsedRealtime();
            data.putBoolean(StringDecoder.decode(decodeText("")), false);
            emptyString();
            VelocityTracker.obtain();
            data.putInt(StringDecoder.decode(decodeText("")), 1);
            IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
            emptyString();
            SystemClock.uptimeMillis();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decode(decodeText("")), data);
        }
        IX5WebViewExtension extension = webView.getX5WebViewExtension();
        if (extension != null) {
            extension.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        // Focus is requested in three ways so the view gets key and touch focus however it is next
        // reached.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar runs from 0 to 100, and progress values animated later are drawn against that
        // maximum.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached last so callbacks only start after configuration is complete.
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        emptyString();
    }

    // Decodes a Base64 payload and takes its second segment; the input is returned unchanged if that fails.
    public static String decodeText(String s) {
        String segment;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String text = new String(bytes);
            emptyString();
            ignore("", "");
            // Index 1 needs at least one separator in the decoded text. A payload without one
            // throws here and is returned unchanged by the catch.
            segment = text.split("")[1];
        } catch (Exception e) {
            emptyString();
            return s;
        }
        emptyString();
        Calendar.getInstance();
        emptyString();
        Thread.yield();
        // Escaped single quotes become plain quotes before the remaining replacements run.
        String unescaped = segment.replace("\\'", "'");
        Locale.getDefault();
        emptyString();
        Calendar.getInstance();
        emptyString();
        String withNewlines = unescaped.replace("", "\n");
        emptyString();
        Parcel.obtain();
        emptyString();
        ignore("", "");
        String result = withNewlines.replace("", "");
        Looper.getMainLooper();
        emptyString();
        return result;
    }

    public static String emptyString() {
        return "";
    }

    public static void ignore(String first, String second) {}

    /**
     * Animates the bar from one value to another over duration milliseconds. Both listeners
     * receive this instance. For example, animateProgress(20, 100, 300) counts 20 up to 100 in 300
     * ms, moving fast at first and slowing near the end because of the decelerate interpolator.
     */
    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator progressAnimator = this.progressAnimator;
        // Only a running animator is stopped. Its update listeners are removed before cancel so it
        // no longer writes to the bar, while a finished animator is simply replaced.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        (this.progressAnimator = ValueAnimator.ofInt(from, to)).addUpdateListener(new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyString();
    }
}
