/*
 * Robolectric tests for BrowserActivity with the X5 engine selected, run on Robolectric's WebView
 * with no X5 core. setUp sets the engine flag, user agent and a stored zoom before building the
 * activity. It then keeps the GestureWebView and the plain WebView behind it, whose shadow reports
 * loaded URLs and JavaScript interfaces. Link, page-finish, SSL, permission and bridge tests
 * mirror the system-engine ones through the X5 client types. The last two tests build
 * GestureWebView and TouchWebView directly to check edge-drag handoff and horizontal scroll
 * limits.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppSettings;
import app.startup.BrowserActivity;
import app.util.ColorHelper;
import app.webview.ScreenSize;
import gnht.lgo4.dnk6.webview.GestureWebView;
import gnht.lgo4.dnk6.webview.TouchWebView;

/** The browser screen's jobs on the X5 view, which runs on Robolectric's WebView with no X5 core. */
@RunWith(RobolectricTestRunner.class)
public class X5EngineTest {
    private BrowserActivity activity;
    private GestureWebView x5;
    private WebView view;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Set before the activity is built, so setup picks the X5 view and applies this user
        // agent.
        AppSettings.x5Engine = true;
        AppSettings.userAgent = "ShellAgent";
        // A zoom of 30 is stored and handed to AppSettings before the activity starts, so the
        // first test can see it reset.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("zoom", 0);
        preferences.edit().putInt("", 30).commit();
        AppSettings.preferences = preferences;
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        x5 = activity.webView;
        view = (WebView) x5.getView();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void setupTakesTheSettingsAndResetsASmallZoom() {
        // Setup loads AppSettings.site into the view.
        assertEquals(AppSettings.site, shadowOf(view).getLastLoadedUrl());
        assertEquals("ShellAgent", view.getSettings().getUserAgentString());
        assertEquals(android.webkit.WebSettings.LOAD_DEFAULT, view.getSettings().getCacheMode());
        // The stored 30 is replaced by 100 both in ColorHelper.textZoom and in the preference.
        assertEquals(100, ColorHelper.textZoom);
        assertEquals(100, preferences.getInt("", 0));
        assertTrue(x5.getWebChromeClient() instanceof BrowserChromeClient);
        assertTrue(shadowOf(view).getJavascriptInterface("") instanceof JsBridge2);
        // In X5 mode the system browserView is hidden.
        assertEquals(View.GONE, activity.browserView.getVisibility());
    }

    @Test
    public void siteLinksStayInsideByKeywordAndOtherLinksGoToAnotherApp() {
        WebViewClient site = x5.getWebViewClient();
        // "shop" keeps a matching host inside; outside hosts and mailto: links go to another app
        // with the URI unchanged.
        AppSettings.internalKeywords = "shop";
        assertFalse(site.shouldOverrideUrlLoading(x5, "https://shop.example.net/"));
        assertTrue(site.shouldOverrideUrlLoading(x5, "https://other.org/"));
        assertEquals("https://other.org/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(site.shouldOverrideUrlLoading(x5, "mailto:a@example.org"));
        assertEquals("mailto:a@example.org", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void siteFinishedRunsScriptsColoursTheBarsAndEndsLoading() {
        List<String> scripts = new ArrayList<>();
        // Swapping the field for a recording view shows the custom script runs through
        // activity.webView, while the callbacks still receive the original x5.
        activity.webView = new GestureWebView(activity, null) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        AppSettings.customScript = "start()";
        // The view is laid out at 200 by 100 and the status bar preset to green, so the assert
        // below shows onPageFinished recolouring the bar.
        x5.layout(0, 0, 200, 100);
        activity.getWindow().setStatusBarColor(0xff00ff00);
        x5.getWebViewClient().onPageFinished(x5, AppSettings.site);
        assertEquals("start()", scripts.get(0));
        assertNotEquals(0xff00ff00, activity.getWindow().getStatusBarColor());
        assertEquals(100, activity.progressBar.getProgress());
        // After 5000 ms the delayed hide has run.
        idle(5000);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void openedPageTitlesAnimatesProgressShowsTheViewAndCancelsSslErrors() {
        activity.open("https://example.org/");
        // Read after open(), this client hides the bar as soon as the page finishes and shows a
        // hidden view again.
        WebViewClient page = x5.getWebViewClient();
        page.onPageStarted(x5, "https://example.org/", null);
        assertEquals("https://example.org/", activity.getTitle().toString());
        assertFalse(page.shouldOverrideUrlLoading(x5, "https://example.org/next"));
        // One second of looper time brings the progress animation to 95.
        idle(1000);
        assertEquals(95, activity.progressBar.getProgress());
        x5.setVisibility(View.GONE);
        page.onPageFinished(x5, "https://example.org/next");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, x5.getVisibility());
        boolean[] cancelled = {false};
        // The X5 handler also needs proceed; the client calls cancel.
        page.onReceivedSslError(x5, new SslErrorHandler() {
            @Override public void proceed() { }
            @Override public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void permissionRequestIsGrantedAndTheBridgeDownloads() {
        String[][] granted = new String[1][];
        x5.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://example.com"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { }
        });
        assertEquals(PermissionRequest.RESOURCE_AUDIO_CAPTURE, granted[0][0]);
        // Storage is mounted so the bridge saves. The toast's path locates the file, and deleting
        // it checks it exists and cleans up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JsBridge2 bridge = (JsBridge2) shadowOf(view).getJavascriptInterface("");
        bridge.down("data:text/plain;base64," + Base64.encodeToString("x5".getBytes(), Base64.NO_WRAP), "b.txt");
        idle(0);
        File file = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        assertTrue(file.delete());
    }

    @Test
    public void moveFromTheLeftFifthGoesToTheParent() {
        // Null until the parent is asked, so each assert sees the latest request.
        Boolean[] disallowed = new Boolean[1];
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        GestureWebView gesture = new GestureWebView(activity, null);
        parent.addView(gesture);
        int[] touches = {0};
        // The listener returns false for the first event and true afterwards; the count below
        // shows all four events still reach it.
        gesture.setOnTouchListenerWebview((v, e) -> touches[0]++ > 0);
        // The boundary is a fifth of ScreenSize.width.
        float leftFifth = ScreenSize.width / 5f;
        // A press just inside the left fifth, then a move, lets the parent intercept (false), so
        // an edge drag goes to the parent.
        gesture.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, leftFifth - 1));
        gesture.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, leftFifth + 50));
        assertEquals(Boolean.FALSE, disallowed[0]);
        // A press just right of the boundary makes the view keep the drag (true).
        gesture.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, leftFifth + 1));
        gesture.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, leftFifth + 50));
        assertEquals(Boolean.TRUE, disallowed[0]);
        assertEquals(4, touches[0]);
    }

    @Test
    public void horizontalScrollIsAnsweredAtBothEnds() {
        // Range 300 minus extent 100 leaves 200 pixels of travel.
        int[] offset = {0};
        TouchWebView touch = new TouchWebView(activity, null) {
            @Override protected int computeHorizontalScrollOffset() { return offset[0]; }
            @Override protected int computeHorizontalScrollRange() { return 300; }
            @Override protected int computeHorizontalScrollExtent() { return 100; }
        };
        // At offset 0 the view cannot scroll toward the start but can toward the end.
        assertFalse(touch.canScrollHorizontally(-1));
        assertTrue(touch.canScrollHorizontally(1));
        // At 199 the end check already fails: toward the end it is true only while the offset is
        // below 200 - 1 = 199.
        offset[0] = 199;
        assertTrue(touch.canScrollHorizontally(-1));
        assertFalse(touch.canScrollHorizontally(1));
    }

    /**
     * Builds an event at x and y 10 whose down and event times are both now.
     */
    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }
}
