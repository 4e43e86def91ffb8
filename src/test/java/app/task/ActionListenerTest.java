/*
 * Tests of ActionListener. One runs a full download through the bar against a local HTTP server;
 * the other covers the kinds that run an action or select the home menu item.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.startup.BrowserActivity;
import core.BrowserHolder;

@RunWith(RobolectricTestRunner.class)
public class ActionListenerTest {

    /** A download link no app takes: the bar offers it, a click downloads it, the end sets the buttons back. */
    @Test
    public void downloadBarDownloadsTheLink() throws Exception {
        byte[] body = "file body".getBytes("UTF-8");
        // Holds back the server's reply, so the download stays in progress while the mid-download
        // button states are checked.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 asks for any free port on the loopback address; the URL reads that port back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.txt", exchange -> {
            try {
                // Waits at most 10 seconds and then replies anyway, so a failed test cannot block
                // the server thread for good.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.txt";
            BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            // With activity checking on, no app takes the link, so kind 8 must enable the start
            // button.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            new DispatchTask(new BrowserHolder(activity), 8, url).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.startButton.isEnabled());

            assertTrue(activity.startButton.performClick());
            // Clicking start queues the URL: start turns off and stop turns on.
            assertFalse(activity.startButton.isEnabled());
            assertTrue(activity.stopButton.isEnabled());
            try {
                // A second listener of kind 2 for the same URL must throw while the first download
                // is still queued.
                new ActionListener(activity, url, 2).onClick(activity.startButton);
                fail("a URL already queued is refused");
            } catch (IllegalStateException expected) {
            }

            release.countDown();
            // Polls up to 100 times at 100 ms, about 10 seconds in all, and idles the main looper
            // each time so UI updates posted by the download can run.
            for (int i = 0; i < 100 && !activity.startButton.isEnabled(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.startButton.isEnabled());
            assertFalse(activity.stopButton.isEnabled());
            java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // Takes the last broadcast as the media-scan notice. Its data path names the saved
            // file, which must be doc.txt, the URL's last segment.
            Intent scan = sent.get(sent.size() - 1);
            File file = new File(scan.getData().getPath());
            assertEquals("doc.txt", file.getName());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            // Stops the server at once, even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void actionAndMenuKinds() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        int[] performed = {0};
        // Kind 0 runs the given action once per click; a null view is enough.
        new ActionListener(activity, (app.action.ActionHandler) () -> performed[0]++, 0).onClick(null);
        assertEquals(1, performed[0]);

        MenuItem[] selected = {null};
        MenuHolder holder = new MenuHolder();
        holder.view = new View(activity);
        holder.title = "Home";
        // A proxy Window.Callback records the item passed to onMenuItemSelected.
        holder.windowCallback = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMenuItemSelected")) {
                        selected[0] = (MenuItem) args[1];
                    }
                    // Boolean methods answer false, because a proxy that returns null for a
                    // primitive result throws; all other methods get null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        ActionListener listener = new ActionListener(holder);
        listener.onClick(null);
        // Before the menu is prepared, a click selects nothing.
        assertNull(selected[0]);
        holder.menuPrepared = true;
        listener.onClick(null);
        assertEquals("Home", selected[0].getTitle());
        assertEquals(android.R.id.home, selected[0].getItemId());
    }
}
