/*
 * Test entry point that boots the browser activity and, if an address is given as a system
 * property, types and loads it. It then prints the window title, the last address the page view
 * loaded, and the tree of visible views under the content root.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.startup.BrowserActivity;

/**
 * Starts the app: runs BrowserActivity under Robolectric (the host) and prints what its screen
 * holds. Robolectric's WebView stands in for the page engine: it records loads and runs no script.
 * mvn test -Dtest=Launcher [-Durl=ADDRESS]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // With no url property the default is empty, so nothing is typed or loaded beyond startup.
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) {
            activity.urlField.setText(url);
            activity.loadUrl(url);
        }
        // Runs the main looper's queued work so posted loading steps finish before anything is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads from whichever page view the activity uses: the x5 page's view when x5Page is set,
        // otherwise the built-in browser view.
        WebView page = activity.x5Page != null ? (WebView) activity.webView.getView() : activity.browserView;
        System.out.println("title: " + activity.getTitle());
        System.out.println("address loaded: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("views shown:");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Names only ids in the app's package. For example, 0x7f0a0012 >>> 24 is 0x7f, while
        // android.R.id.content is 0x01020002 and gets no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isEnabled() ? "" : " (disabled)"));
        // Descends only into framework view groups, never into a web view or an app-defined group.
        // Hidden branches were already cut off by the visibility check above.
        if (view instanceof ViewGroup && !(view instanceof WebView) && view.getClass().getName().startsWith("android.")) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
