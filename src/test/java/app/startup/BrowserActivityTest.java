/*
 * Robolectric checks of the browser screen. They cover loading at startup and the recorded screen
 * width, the address bar, scan results arriving on the message bus, tapping the loading bar, and
 * which links the activity handles.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppSettings;
import app.webview.ScreenSize;
import bus.MessageBus;
import common.ResultEvent;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private BrowserActivity activity;

    @Before
    public void setUp() {
        // Each test gets a fresh activity, which setup takes through create, start and resume.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @Test
    public void startLoadsTheSiteFromTheSettingsFile() {
        // The site comes from the settings. Startup must load it into the visible built-in browser
        // view and record the display width.
        assertEquals("https://example.com/", AppSettings.site);
        assertEquals("https://example.com/", shadowOf(activity.browserView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.browserView.getVisibility());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ScreenSize.width);
    }

    @Test
    public void enterInTheAddressBarLoadsTheAddress() {
        activity.urlField.setText("https://example.org/a");
        // Only the key-down of Enter is sent, and that alone must load the typed address.
        activity.urlField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://example.org/a", shadowOf(activity.browserView).getLastLoadedUrl());
    }

    @Test
    public void scanResultOnTheBusIsOpened() {
        ResultEvent event = new ResultEvent(33221);
        event.resultText = "https://example.org/scanned";
        MessageBus.getInstance().post(event);
        // Idling the main looper runs any bus delivery queued there before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/scanned", shadowOf(activity.browserView).getLastLoadedUrl());
    }

    @Test
    public void tapOnTheLoadingBarEndsLoadingUnlessTheSettingsKeepIt() {
        // keepOverlay is static, so the test sets it both ways and leaves it false for later
        // tests.
        AppSettings.keepOverlay = true;
        activity.progressBar.performClick();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        AppSettings.keepOverlay = false;
        activity.progressBar.performClick();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void webLinksAreHandledAndOthersOpenElsewhere() {
        assertTrue(BrowserActivity.isHandledUrl(activity, "https://a.org"));
        assertFalse(BrowserActivity.isHandledUrl(activity, "mailto:a@b.org"));
        // With an empty package, tryOpen must start an intent whose data is the link and report
        // true.
        assertTrue(activity.tryOpen("", "https://a.org/f.zip"));
        assertEquals("https://a.org/f.zip", shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, Robolectric fails any start that no activity resolves, so a
        // package that does not exist makes tryOpen return false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(activity.tryOpen("no.such.app", "https://a.org/f.zip"));
    }
}
