/*
 * Checks each kind of DispatchTask through the constructor that kind uses. The kinds covered are
 * showing a video holder, tracking activities, cached reflective calls, delivering a queue,
 * finishing a download entry, handing out results, opening or offering links, announcing a saved
 * file, and a long toast. Each test runs the task directly on the test thread and, where work is
 * posted, idles the main looper before checking.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.startup.BrowserActivity;
import app.ui.DownloadHandler;
import core.BrowserHolder;
import data.Result;
import download.Entry;
import download.TaskRegistry;
import util.ActivityCallbacks;
import util.ReflectCache;
import video.FullscreenState;
import webview.WebViewPool;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own resumed activity.
     */
    private final BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();

    @Test
    public void showsVideoHolderOnlyWhenTheViewIsAttached() {
        WebChromeClientImpl client = new WebChromeClientImpl();
        FullscreenState state = new FullscreenState();
        List<FullscreenState> changes = new ArrayList<>();
        state.listener = changes::add;
        client.fullscreenState = state;
        // A fresh View is attached to no window, so the holder must not be shown.
        client.view = new View(activity);
        VideoHolder holder = new VideoHolder(new View(activity), activity.progressBar);
        // The task is stored as the client's pending task, and running it must clear that field
        // even when nothing is shown.
        client.pendingTask = new DispatchTask(client, 0, holder);
        client.pendingTask.run();
        assertFalse(holder.isShowing());
        assertNull(client.activeHolder);
        assertNull(client.pendingTask);

        // The progress bar sits in the activity's window, so this time the holder must show and
        // become the active holder.
        client.view = activity.progressBar;
        new DispatchTask(client, 0, holder).run();
        assertTrue(holder.isShowing());
        assertSame(holder, client.activeHolder);
        // By the end the listener has received the same state twice.
        assertEquals(Arrays.asList(state, state), changes);
    }

    @Test
    public void tracksAndStopsTrackingActivities() {
        Application application = RuntimeEnvironment.getApplication();
        ActivityCallbacks callbacks = new ActivityCallbacks();
        application.registerActivityLifecycleCallbacks(callbacks);
        // Kind 1 takes an activity and the callbacks and makes that activity the current one.
        new DispatchTask(activity, 1, callbacks).run();
        assertSame(activity, callbacks.current);
        // Kind 2, built with the application first, must unregister the callbacks: a second
        // activity then resumes, yet current stays the first.
        new DispatchTask(application, callbacks, 2).run();
        Robolectric.buildActivity(BrowserActivity.class).setup();
        assertSame(activity, callbacks.current);
    }

    /**
     * Two overloads of call. The three-argument one records the value; the two-argument one
     * records the flag and throws when the value is null.
     */
    public static class Receiver {
        public final List<Object> calls = new ArrayList<>();

        public void call(Object value, Boolean flag, String text) {
            calls.add(value);
        }

        public void call(Object value, Boolean flag) {
            if (value == null) {
                throw new IllegalStateException("no value");
            }
            calls.add(flag);
        }
    }

    @Test
    public void callsTheCachedMethod() throws Exception {
        Receiver receiver = new Receiver();
        // ReflectCache is static. The test sets both methods, then clears the primary so the next
        // run falls back.
        ReflectCache.fallbackMethod = Receiver.class.getMethod("call", Object.class, Boolean.class);
        ReflectCache.primaryMethod = Receiver.class.getMethod("call", Object.class, Boolean.class, String.class);
        new DispatchTask("x", 3, receiver).run();
        ReflectCache.primaryMethod = null;
        new DispatchTask("y", 3, receiver).run();
        // The first run reaches the primary with x. The second, with no primary, reaches the
        // fallback, which records the flag as false.
        assertEquals(Arrays.asList("x", false), receiver.calls);
        new DispatchTask(null, 3, receiver).run();
        // Method.invoke wraps the overload's exception in InvocationTargetException, so the test
        // looks for a logged throwable whose cause is IllegalStateException. run does not rethrow
        // it.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable != null
                && log.throwable.getCause() instanceof IllegalStateException));
    }

    @Test
    public void deliversTheQueue() {
        WebViewPool pool = new WebViewPool(0);
        pool.queues.put("", new LinkedList<>(Arrays.asList("a", "b")));
        List<Object> received = new ArrayList<>();
        // Kind 4 hands the pool's queue to the client in order and leaves the queue empty; a null
        // client must throw IllegalArgumentException.
        new DispatchTask(pool, 4, (webview.QueueClient) received::add).run();
        assertEquals(Arrays.asList("a", "b"), received);
        assertTrue(pool.queues.get("").isEmpty());
        assertThrows(IllegalArgumentException.class, () -> new DispatchTask(pool, 4, null).run());
    }

    @Test
    public void finishesAPendingEntry() {
        TaskRegistry registry = new TaskRegistry(new TaskRegistry.Host());
        Entry entry = new Entry(7);
        registry.pending.put(7, entry);
        // Kind 5 must mark the entry finished and remove it from the registry's pending map.
        new DispatchTask(registry, 5, entry).run();
        assertTrue(entry.finished);
        assertTrue(registry.pending.isEmpty());
    }

    @Test
    public void handsTheNextResultToTheSink() {
        List<Result> results = new ArrayList<>();
        // The single-sink constructor hands exactly one result to the sink.
        new DispatchTask(results::add).run();
        assertEquals(1, results.size());
        // Kind 6 with an empty pool, whose next returns null, must throw IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> new DispatchTask((data.ResultSink) results::add, 6, new WebViewPool(0)).run());
    }

    @Test
    public void opensOrOffersTheLink() {
        // Kind 7 loads a link straight into the activity's browser view.
        new DispatchTask(activity, 7, "https://example.com/page").run();
        assertEquals("https://example.com/page", shadowOf(activity.browserView).getLastLoadedUrl());

        new DispatchTask(new BrowserHolder(activity), 8, "https://example.com/a.zip").run();
        shadowOf(Looper.getMainLooper()).idle();
        // Without activity checking, kind 8 starts a viewer for the link and leaves the start
        // button off.
        assertEquals(Uri.parse("https://example.com/a.zip"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(activity.startButton.isEnabled());

        // With checking on, no app takes the link, so kind 9 must offer a download: the start
        // button turns on with an ActionListener as its click listener.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new DispatchTask(new DownloadHandler(activity), 9, "https://example.com/b.zip").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.startButton.isEnabled());
        assertTrue(shadowOf(activity.startButton).getOnClickListener() instanceof ActionListener);
    }

    @Test
    public void announcesTheSavedFile() {
        File file = new File(activity.getFilesDir(), "saved.pdf");
        // Kind 12 takes the file first and the context second. The file is never written, yet the
        // scan notice and the dialog must still name its path.
        new DispatchTask(file, 12, activity).run();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(file.getAbsolutePath(), scan.getData().getPath());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(file.toString()));
        // Clicking the positive button and idling the looper must start a view intent for the
        // file's URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
    }

    @Test
    public void showsALongToast() {
        // Kind 99 shows the text as a long toast.
        new DispatchTask("done", 99, activity).run();
        assertEquals("done", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
