/*
 * Routes the events of a Tencent X5 WebView to one of two hosts chosen at construction: mode 0
 * drives a BrowserActivity, and the other branches drive a WebViewConfigurator. In mode 0, each
 * finished page may get a toolbar color sampled from its pixels. It also queues a delayed handler
 * message, then runs the user's custom script and scripts assembled from decoded strings. Mode 0
 * links go outside the view unless the activity handles them, and a handled link still goes
 * outside when an internal keyword list is set and none of its entries matches. In the other
 * branches, link loads are tested against decoded prefixes and either handed to an Intent or
 * loaded in the view behind an animated progress bar.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.startup.BrowserActivity;
import app.startup.StringDecoder;

import app.web.WebViewConfigurator;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.util.ColorHelper;
import app.config.AppSettings;

public final class BrowserClient extends WebViewClient {

    /**
     * Selects the branch each callback takes; target must be a BrowserActivity when mode is 0 and
     * a WebViewConfigurator otherwise, since the branches cast it without checking.
     */
    public final int mode;
    public final Object target;

    public BrowserClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        blank();
    }

    /**
     * Returns the empty string; every caller here discards the result.
     */
    public static String blank() {
        return "";
    }

    /**
     * Takes two strings and does nothing with them.
     */
    public static void ignore(String a, String b) {
        // sin efecto
    }

    /**
     * Decodes the input as Base64 with DEFAULT flags, turns the bytes into a String with the
     * platform charset and keeps element 1 of split(""). Any exception in that part, such as bad
     * Base64 or a split with fewer than two elements, returns the input unchanged.
     */
    public static String decodeBase64(String encoded) {
        String atob;
        try {
            android.view.ViewConfiguration.getPressedStateDuration();
            byte[] bytes = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);

            android.view.ViewConfiguration.getPressedStateDuration();
            String text = new String(bytes);
            blank();
            Executors.defaultThreadFactory();

            atob = text.split("")[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }
        Thread.yield();
        blank();

        ignore("\\'", "\\'");
        blank();
        ignore("'", "'");
        // Turns each escaped quote (backslash then quote) into a plain quote.
        String r1 = atob.replace("\\'", "'");

        Parcel.obtain();
        blank();
        Looper.getMainLooper();
        blank();
        ignore("\n", "\n");
        // Replacing the empty string inserts a newline before every character and at the end, so
        // "ab" becomes newline, a, newline, b, newline.
        String r2 = r1.replace("", "\n");

        Looper.getMainLooper();
        blank();
        blank();
        ignore("", "");
        String r3 = r2.replace("", "");

        VelocityTracker.obtain();
        blank();
        return r3;
    }

    /**
     * Both branches defer to the library's default handling.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onLoadResource(view, url);
                blank();
                break;
            default:
                super.onLoadResource(view, url);
                blank();
                break;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                // The cast throws ClassCastException if mode 0 was paired with any other target
                // type.
                BrowserActivity host = (BrowserActivity) target;
                super.onPageFinished(view, url);

                String bgColor = AppSettings.themeColor;
                blank();
                String part2 = "";
                ignore("", "");
                // The color is sampled only when no theme color is configured and the drawing
                // cache exists. getPixel throws if the bitmap is narrower than 101 or shorter than
                // 4 pixels.
                if ("".equals(bgColor)) {
                    Bitmap drawingCache = view.getDrawingCache();
                    if (drawingCache != null) {
                        int pixel = drawingCache.getPixel(100, 3);
                        ColorHelper.applyColor(host, pixel);
                    }
                }

                // Posts message 0 to the host's handler 5000 ms later; every finished page posts
                // another one.
                host.handler.sendEmptyMessageDelayed(0, 5000);

                // Build.VERSION.SDK is the API level as a string; onPageLoaded runs only from API
                // 16 up.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    host.onPageLoaded();
                }

                String customScript = AppSettings.customScript;
                // The custom script runs only when it is non-empty; the null callback discards its
                // result.
                if (!"".equals(customScript)) {
                    host.webView.evaluateJavascript(customScript, null);
                }

                if (!AppSettings.scriptDisabled) {
                    blank();
                    Calendar.getInstance();
                    host.webView.evaluateJavascript(StringDecoder.decode(decodeBase64("")), null);
                }

                blank();
                ignore("", "");
                String part1 = StringDecoder.decode(decodeBase64(""));
                // part2 stays empty unless appendExtraScript is set, so the script run below is
                // part1 + part3 in that case.
                if (AppSettings.appendExtraScript) {
                    blank();
                    ignore("", "");
                    part2 = StringDecoder.decode(decodeBase64(""));
                }
                blank();
                System.currentTimeMillis();
                String part3 = StringDecoder.decode(decodeBase64(""));
                String finalScript = part1 + part2 + part3;
                host.webView.evaluateJavascript(finalScript, null);

                blank();
                break;
            }

            // Hides the progress bar and shows the view, then gives the host the page title when a
            // host is attached.
            default: {
                WebViewConfigurator cfg = (WebViewConfigurator) target;
                cfg.progressBar.setVisibility(View.GONE);
                cfg.webView.setVisibility(View.VISIBLE);
                if (cfg.host != null) {
                    cfg.host.updateTitle(view.getTitle());
                }
                super.onPageFinished(view, url);
                blank();
                break;
            }
        }
    }

    /**
     * In mode 1 the URL serves as a provisional title until onPageFinished replaces it with the
     * page title, and super is not called. Other modes use the default.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                WebViewConfigurator cfg = (WebViewConfigurator) target;
                if (cfg.host != null) {
                    cfg.host.updateTitle(url);
                }
                blank();
                break;
            }
            default:
                super.onPageStarted(view, url, favicon);
                blank();
                break;
        }
    }

    /**
     * In mode 1 the request overload delegates to the string overload, so both entry points share
     * the same prefix rules.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity host = (BrowserActivity) target;
                // The lowercased URL goes to isHandledUrl. Keyword matching lowercases both sides,
                // so it is case-insensitive.
                String input = url.toLowerCase();
                if (BrowserActivity.isHandledUrl(host, input)) {
                    String keywords = AppSettings.internalKeywords;
                    blank();
                    android.os.SystemClock.elapsedRealtime();
                    if (!keywords.equals("")) {
                        blank();
                        ignore(",", ",");
                        // For keywords "shop,news", a URL containing "NEWS" sets blocked and
                        // returns false, so it loads in the view. A URL with neither word opens
                        // externally and returns true. An empty keyword list also returns false.
                        // Entries keep surrounding spaces, and an empty entry matches any URL
                        // because contains("") is true.
                        String[] split = keywords.split(",");
                        boolean blocked = false;
                        for (String keyword : split) {
                            if (url.toLowerCase().contains(keyword.toLowerCase())) {
                                blocked = true;
                                break;
                            }
                        }
                        if (!blocked) {
                            BrowserActivity.openExternal(host.context, url);
                            return true;
                        }
                    }
                } else {
                    BrowserActivity.openExternal(host, url);
                    return true;
                }
                return false;
            }
            default: {
                WebViewConfigurator cfg = (WebViewConfigurator) target;
                // Every break out of this labeled block, including exceptions in the tests, falls
                // through to loading the URL in this view with a fresh progress bar.
                loadInView:
                {
                    Uri uri;
                    boolean firstMatch;
                    try {
                        blank();
                        ignore("", "");
                        String firstPrefix = StringDecoder.decode(decodeBase64(""));
                        // URLs starting with either decoded prefix or with "ftp" are loaded in the
                        // view rather than handed off.
                        if (url.startsWith(firstPrefix)) break loadInView;

                        blank();
                        ignore("", "");
                        String secondPrefix = StringDecoder.decode(decodeBase64(""));
                        if (url.startsWith(secondPrefix)) break loadInView;

                        blank();
                        TimeUnit.values();
                        if (url.startsWith("ftp")) break loadInView;

                        uri = Uri.parse(url);
                        // A URL with no scheme is loaded in the view; uri must be assigned before
                        // the Intent step below, which is why parse errors also break out.
                        if (TextUtils.isEmpty(uri.getScheme())) break loadInView;

                        blank();
                        Looper.getMainLooper();
                        // Records whether the URL starts with a third decoded prefix; a match
                        // skips the nested tests and goes straight to the Intent.
                        firstMatch = url.startsWith(StringDecoder.decode(decodeBase64("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    blank();
                    System.nanoTime();
                    String sharedPrefix = StringDecoder.decode(decodeBase64(""));
                    try {
                        // las URL con un prefijo conocido se abren con un Intent, las demás se ignoran
                        if (!firstMatch) {
                            blank();
                            ignore("", "");
                            if (!url.startsWith(StringDecoder.decode(decodeBase64("")))) {
                                blank();
                                ignore("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    ViewConfiguration.getPressedStateDuration();
                                    if (!url.startsWith(StringDecoder.decode(decodeBase64("")))) {
                                        blank();
                                        Thread.currentThread();
                                        if (!url.startsWith(StringDecoder.decode(decodeBase64("")))) {
                                            blank();
                                            ignore("", "");
                                            if (!url.startsWith(StringDecoder.decode(decodeBase64("")))) {
                                                blank();
                                                TimeUnit.values();
                                                if (!url.startsWith(StringDecoder.decode(decodeBase64("")))) {
                                                    blank();
                                                    ignore("", "");
                                                    if (!url.startsWith(StringDecoder.decode(decodeBase64("")))
                                                            && !url.startsWith(sharedPrefix)) {
                                                        blank();
                                                        TimeUnit.values();
                                                        if (!url.startsWith(StringDecoder.decode(decodeBase64("")))) {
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
                        url.startsWith(sharedPrefix);
                        blank();
                        ignore("", "");
                        String action = StringDecoder.decode(decodeBase64(""));
                        // Builds an Intent from a decoded action and the URI parsed above. If
                        // startActivity throws, for example when no activity can handle it, the
                        // catch lets control reach the in-view load.
                        Intent intent = new Intent(action, uri);
                        cfg.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // si falla, la URL se carga en el WebView
                    }
                }

                // Resets the load state and progress to zero, shows the bar and animates it from 0
                // to 95 over 400 units of animateProgress. Returning false lets the WebView load
                // the URL itself, and onPageFinished hides the bar again.
                cfg.loadState = 0;
                cfg.progressBar.setProgress(0);
                cfg.progressBar.setVisibility(View.VISIBLE);
                cfg.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    /**
     * Both branches defer to the library's default error handling.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 0:
                super.onReceivedError(view, errorCode, description, failingUrl);
                blank();
                break;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                blank();
                break;
        }
    }

    /**
     * Mode 1 returns null, so the WebView fetches every resource itself; other modes ask super.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                blank();
                return null;
            default: {
                WebResourceResponse resp = super.shouldInterceptRequest(view, url);
                blank();
                return resp;
            }
        }
    }

    /**
     * Mode 1 cancels the load on any SSL error; other modes use the default handling.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                handler.cancel();
                blank();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                blank();
                break;
        }
    }
}
