/*
 * Robolectric tests that drive BrowserActivity's system-WebView setup by calling the clients it
 * installs directly, since Robolectric's WebView loads no pages. Each test builds a resumed
 * activity, takes a WebViewClient, WebChromeClient, download listener or JavaScript interface off
 * the view's shadow and invokes one callback. It then checks the activity's progress bar, title,
 * window, started intents, toasts or dialogs. Timed behaviour is stepped by advancing the main
 * looper clock. Several tests write static AppSettings fields, which stay set for later tests in
 * the same process.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppSettings;
import app.startup.BrowserActivity;
import app.startup.SdkApplication;
import app.task.ActionListener;
import bus.MessageBus;
import event.EventMessage;
import gnht.lgo4.dnk6.webview.TouchWebView;

/** The browser screen's jobs on the system WebView (Robolectric's WebView: the test calls the engine's callbacks). */
@RunWith(RobolectricTestRunner.class)
public class SystemEngineTest {
    private BrowserActivity activity;
    private WebView view;
    /**
     * Filled only while this test object is registered on MessageBus.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so its WebView
        // already carries the clients and listeners the tests read from the shadow.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Captured once, so tests that later swap activity.browserView still pass this original
        // view to the callbacks.
        view = activity.browserView;
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due; idle(0)
     * runs only what is already due.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Subscribe
    public void on(EventMessage event) {
        events.add(event);
    }

    @Test
    public void siteLinksStayInsideByKeywordAndOtherLinksGoToAnotherApp() {
        WebViewClient site = shadowOf(view).getWebViewClient();
        // Checked before this test sets internalKeywords: the outside link stays in the view and
        // the call returns false.
        assertFalse(site.shouldOverrideUrlLoading(view, "https://other.org/"));
        AppSettings.internalKeywords = "shop,news";
        // The upper-case host still matches the lower-case keyword "shop". Once keywords are set,
        // a link matching none of them returns true and its URL is started as another activity's
        // data.
        assertFalse(site.shouldOverrideUrlLoading(view, "https://SHOP.example.net/x"));
        assertTrue(site.shouldOverrideUrlLoading(view, "https://other.org/"));
        assertEquals("https://other.org/", shadowOf(activity).getNextStartedActivity().getDataString());
        // A non-web scheme such as tel: takes the same outside path, with the URI passed
        // unchanged.
        assertTrue(site.shouldOverrideUrlLoading(view, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void siteFinishedRunsTheScriptAndEndsLoading5sLater() {
        List<String> scripts = new ArrayList<>();
        // The recording view shows that onPageFinished runs AppSettings.customScript through the
        // activity.browserView field, not through the view argument, which is still the original.
        activity.browserView = new TouchWebView(activity, null) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        AppSettings.customScript = "start()";
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/");
        assertEquals("start()", scripts.get(0));
        // Finishing sets progress to 100 but leaves the bar shown, because the hide is posted with
        // a delay.
        assertEquals(100, activity.progressBar.getProgress());
        // Still shown at 4900 ms and gone 100 ms later, so the delay is over 4900 ms and at most
        // 5000 ms.
        idle(4900);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        idle(100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void openedPageTitlesAnimatesProgressAndCancelsSslErrors() {
        activity.open("https://example.org/");
        assertEquals("https://example.org/", shadowOf(view).getLastLoadedUrl());
        // Read after open(), so this is the client in place once a page has been opened; unlike
        // the client in the previous test, its onPageFinished hides the bar at once.
        WebViewClient page = shadowOf(view).getWebViewClient();
        page.onPageStarted(view, "https://example.org/", null);
        assertEquals("https://example.org/", activity.getTitle().toString());
        // With the bar hidden first, the asserts show that allowing an in-view link (false) is
        // also what shows the bar again.
        activity.progressBar.setVisibility(View.GONE);
        assertFalse(page.shouldOverrideUrlLoading(view, "https://example.org/next"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // One second of looper time lets the progress animation reach 95.
        idle(1000);
        assertEquals(95, activity.progressBar.getProgress());
        // Hidden so the check below shows onPageFinished making the view visible.
        view.setVisibility(View.GONE);
        page.onPageFinished(view, "https://example.org/next");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        boolean[] cancelled = {false};
        // Even with a null SslError, the client calls cancel rather than proceed.
        page.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void downloadLinkNotTakenByAnotherAppIsOfferedInTheDownloadBar() throws Exception {
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // download URL cannot go to another app and falls back to the download bar.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(view).getDownloadListener().onDownloadStart("https://example.org/f.zip", "", "", "application/zip", 1);
        // Polls for about two seconds, sleeping real time so work on another thread can finish and
        // running with idle(0) what it posted to the main looper.
        for (int i = 0; i < 200 && !activity.startButton.isEnabled(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(activity.startButton.isEnabled());
        assertTrue(shadowOf(activity.startButton).getOnClickListener() instanceof ActionListener);
    }

    @Test
    public void pageDownloadWritesTheFileWhenStorageIsMounted() throws Exception {
        // The object the activity registered as the page's JavaScript interface; down takes a data
        // URL and a file name.
        JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface("");
        String data = "data:text/plain;base64," + Base64.encodeToString("hi".getBytes(), Base64.NO_WRAP);
        // With storage unmounted, down shows no toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        bridge.down(data, "a.txt");
        idle(0);
        assertNull(ShadowToast.getLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the file is written and a "Saved to <path>" toast names it; the
        // name passed here has a directory part.
        bridge.down(data, "dir/a.txt");
        idle(0);
        String path = ShadowToast.getTextOfLatestToast().substring("Saved to ".length());
        File file = new File(path);
        // The reported path has no slash, so "dir/" is dropped and the bare name is read relative
        // to the working directory, then deleted.
        assertFalse(path.contains("/"));
        assertEquals("hi", new String(Files.readAllBytes(file.toPath())));
        assertTrue(file.delete());
        // A name with no extension still shows exactly one more toast, making two, since the
        // unmounted call showed none.
        bridge.down(data, "noext");
        idle(0);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void alertAndConfirmButtonsAnswerThePage() {
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        boolean[] confirmed = {false};
        // The result reaches this receiver; a positive click on the alert dialog confirms it.
        chrome.onJsAlert(view, "", "hello", new JsResult(r -> confirmed[0] = r.getResult()));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsResult confirm = new JsResult(r -> { });
        // A negative click on the confirm dialog cancels that result, checked on its shadow.
        chrome.onJsConfirm(view, "", "sure?", confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(confirmed[0]);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void progressAndTitleShowThePage() {
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        view.setVisibility(View.GONE);
        // At 60 the bar is already hidden and the view shown, so the page appears before loading
        // completes.
        chrome.onProgressChanged(view, 60);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        chrome.onReceivedTitle(view, "Page");
        assertEquals("Page", activity.getTitle().toString());
        assertTrue(chrome.getVideoLoadingProgressView() instanceof ProgressBar);
    }

    @Test
    public void fullscreenVideoShowsAndHidesTheCustomView() {
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Registered only around onShowCustomView, so exactly the events that call posts are
        // counted.
        MessageBus.getInstance().register(this);
        AppSettings.popupEnabled = true;
        View video = new View(activity);
        boolean[] hidden = {false};
        // Entering fullscreen posts one EventMessage, sets SdkApplication.enabled, hides the page
        // view, attaches the video to the decor view, sets FLAG_FULLSCREEN and, with popupEnabled,
        // shows the popup.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        MessageBus.getInstance().unregister(this);
        assertEquals(1, events.size());
        assertTrue(SdkApplication.enabled);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(activity.getWindow().getDecorView(), video.getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.popupWindow.isShowing());
        // The popup closes once PopupDismisser.DELAY_MS of looper time has passed.
        idle((int) PopupDismisser.DELAY_MS);
        assertFalse(activity.popupWindow.isShowing());
        // Leaving fullscreen calls the callback given to onShowCustomView, detaches the video,
        // shows the page view and clears the fullscreen flag.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void fileChooserHandsTheChosenFileToThePage() {
        Uri[][] chosen = new Uri[1][];
        // The chooser is started for a result, and the picked URI reaches the page's callback as a
        // one-element array.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertEquals(Uri.parse("content://f/1"), chosen[0][0]);
        // The stored callback is cleared once the result is delivered.
        assertNull(activity.fileCallback);
    }

    @Test
    public void permissionRequestIsGranted() {
        String[][] granted = new String[1][];
        // Video capture is requested, and the client grants that resource back.
        shadowOf(view).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://example.com"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { }
        });
        assertNotNull(granted[0]);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[0][0]);
    }
}
