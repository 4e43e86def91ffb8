/*
 * Runs one deferred action chosen by an integer code, where the code also fixes what types target
 * and arg hold; run() casts them back inside each case. The cases show a fullscreen video holder,
 * update or unregister activity lifecycle callbacks, make a cached reflective call, hand pooled
 * queue entries or the next pool result to a consumer, finish a tracked download, open a URL with
 * a fallback offer, settle web permission requests for two web engine types, announce a saved file
 * with a dialog, and show a long toast. Callers must pair each code with the matching target and
 * arg types, or run() throws ClassCastException.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import browser.res.R;

import app.startup.StringDecoder;
import app.startup.BrowserActivity;
import data.ResultSink;
import data.Result;
import webview.QueueClient;
import webview.WebViewPool;
import util.ActivityCallbacks;
import util.ReflectCache;
import permission.PermissionHelper;
import util.ToastHelper;
import download.TaskRegistry;
import download.Tracker;
import download.Entry;
import core.BrowserHolder;
import core.AlertBuilder;
import core.AlertParams;
import dialog.DialogClickListener;
import app.web.ChromeClient;
import app.web.BrowserChromeClient;
import app.ui.DownloadHandler;
import video.FullscreenState;
import video.FullscreenListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runnable that performs one of several deferred actions, selected by {@link #action}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run(). Any value outside 0 to 12 falls to the toast branch.
     */
    public final int action;
    /**
     * Receiver or main operand of the action. Its runtime type depends on action, for example a
     * WebViewPool for code 4 or a File for code 12.
     */
    public final Object target;
    /**
     * Secondary operand whose type also depends on action, such as a Context for code 12 and the
     * toast branch, or a PermissionRequest for codes 10 and 11.
     */
    public final Object arg;

    /**
     * Takes the same values as the other two-object constructor in a different parameter order, so
     * callers pick whichever order suits them; only the assignments differ.
     */
    public DispatchTask(Object target, int action, Object arg) {
        this.action = action;
        this.target = target;
        this.arg = arg;
        blank();
    }

    public DispatchTask(Object arg, Object target, int action) {
        this.action = action;
        this.arg = arg;
        this.target = target;
        blank();
    }

    /**
     * Fixes the action to 6, so run() pulls one result from a new WebViewPool(10) created here and
     * passes it to the sink.
     */
    public DispatchTask(ResultSink resultSink) {
        this.action = 6;
        this.target = resultSink;
        this.arg = new WebViewPool(10);
        blank();
    }

    /** Does nothing. */
    public static void noop(String str, String str2) {}

    /** Decodes a Base64-wrapped literal; returns the input unchanged if it cannot be decoded. */
    public static String unwrap(String str) {
        // Any exception from Base64 decoding or from indexing the split result is caught, and the
        // input is returned unchanged, so a caller never gets null or an exception from this
        // method.
        String part;
        try {
            // DEFAULT flags accept standard Base64 with or without line breaks. The bytes are then
            // turned into text with the platform default charset.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            System.nanoTime();
            String decoded = new String(bytes);
            blank();
            noop("", "");
            part = decoded.split("")[1];
        } catch (Exception unused) {
            blank();
            return str;
        }
        Thread.yield();
        blank();
        noop("\\'", "\\'");
        blank();
        noop("'", "'");
        // Turns escaped single quotes into plain ones, so \' in the decoded text becomes '.
        String unescaped = part.replace("\\'", "'");
        Parcel.obtain();
        blank();
        blank();
        Collections.emptyList();
        String withNewlines = unescaped.replace("", "\n");
        blank();
        noop("", "");
        blank();
        noop("", "");
        String result = withNewlines.replace("", "");
        blank();
        return result;
    }

    /** Returns an empty string; has no other effect. */
    public static String blank() {
        return "";
    }

    @Override
    public final void run() {
        // Each case ends in break, so exactly one action runs per call. The permission cases may
        // also leave early with break after denying.
        switch (this.action) {
            case 0: {
                // Tells the fullscreen listener about the state first, then tries to show the
                // holder only while the view is attached to a window, which a non-null window
                // token shows.
                WebChromeClientImpl webChromeClientImpl = (WebChromeClientImpl) this.target;
                FullscreenState state = webChromeClientImpl.fullscreenState;
                if (state != null) {
                    FullscreenListener fullscreenListener = state.listener;
                    if (fullscreenListener != null) {
                        fullscreenListener.onChanged(state);
                    }
                }
                View view = (View) webChromeClientImpl.view;
                if (view != null && view.getWindowToken() != null) {
                    VideoHolder holder = (VideoHolder) this.arg;
                    boolean shown = false;
                    // A holder that is already showing counts as shown. A hidden one is shown at
                    // offset 0,0 only if it has an anchor. Otherwise activeHolder keeps its old
                    // value.
                    if (!holder.isShowing()) {
                        if (holder.anchor != null) {
                            holder.show(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        webChromeClientImpl.activeHolder = holder;
                    }
                }
                // Cleared on every path, even when the view was detached and nothing was shown.
                webChromeClientImpl.pendingTask = null;
                blank();
                break;
            }
            case 1: {
                ((ActivityCallbacks) this.arg).current = this.target;
                blank();
                break;
            }
            case 2: {
                Application application = (Application) this.arg;
                ActivityCallbacks callbacks = (ActivityCallbacks) this.target;
                SystemClock.uptimeMillis();
                // After this the callbacks get no further lifecycle events from this application.
                application.unregisterActivityLifecycleCallbacks(callbacks);
                blank();
                break;
            }
            case 3: {
                try {
                    // Prefers the cached three-argument method, called on arg with target, false
                    // and a decoded string. If that method is null, it uses the two-argument
                    // fallback without the string. A null fallback as well ends in a
                    // NullPointerException, which the RuntimeException handler below catches.
                    Method method = ReflectCache.primaryMethod;
                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = this.target;
                        args[1] = Boolean.FALSE;
                        blank();
                        noop("", "");
                        args[2] = StringDecoder.decode(unwrap(""));
                        TimeUnit.values();
                        method.invoke(this.arg, args);
                    } else {
                        Method fallback = ReflectCache.fallbackMethod;
                        Object[] fallbackArgs = {this.target, Boolean.FALSE};
                        SystemClock.uptimeMillis();
                        fallback.invoke(this.arg, fallbackArgs);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException, not a subclass, whose message starts with the
                    // decoded prefix is rethrown. Every other RuntimeException is swallowed
                    // silently.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        blank();
                        Executors.defaultThreadFactory();
                        if (message.startsWith(StringDecoder.decode(unwrap("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable th) {
                    blank();
                    noop("", "");
                    String tag = StringDecoder.decode(unwrap(""));
                    blank();
                    Log.e(tag, StringDecoder.decode(unwrap("")), th);
                }
                blank();
                break;
            }
            case 4: {
                WebViewPool pool = (WebViewPool) this.target;
                QueueClient client = (QueueClient) this.arg;
                // A null client does not reach the lookup and ends in IllegalArgumentException
                // below.
                if (client != null) {
                    blank();
                    noop("", "");
                    String key = StringDecoder.decode(unwrap(""));
                    // The first lookup takes no lock. On a miss it reads once more while holding
                    // the lock of the interned key, so it sees a queue another thread put in under
                    // that same lock. If both reads miss, nothing is delivered and no error is
                    // raised.
                    LinkedList queue = pool.queues.get(key);
                    if (queue == null) {
                        // intern() returns one shared String instance for equal keys, so every
                        // thread locking on this key uses the same monitor.
                        synchronized (key.intern()) {
                            queue = pool.queues.get(key);
                        }
                    }
                    if (queue != null) {
                        WebViewPool.deliver(queue, client);
                    }
                    blank();
                    break;
                }
                blank();
                Executors.defaultThreadFactory();
                String message = StringDecoder.decode(unwrap(""));
                throw new IllegalArgumentException(message);
            }
            case 5: {
                TaskRegistry registry = (TaskRegistry) this.target;
                // The tracker is reached through the registry's host and is told the entry is done
                // before the entry's id is taken out of the pending collection.
                Tracker tracker = registry.host.tracker;
                Entry entry = (Entry) this.arg;
                tracker.finish(entry);
                // The id is boxed, so the call removes by value. On a List, a plain int would be
                // taken as an index instead.
                registry.pending.remove(Integer.valueOf(entry.id));
                blank();
                break;
            }
            case 6: {
                // An empty pool, reported by a null result, is an error here rather than a silent
                // no-op, so the sink is never called with null.
                Result result = ((WebViewPool) this.arg).next();
                if (result == null) {
                    blank();
                    ViewConfiguration.getPressedStateDuration();
                    String message = StringDecoder.decode(unwrap(""));
                    throw new IllegalStateException(message);
                }
                ((ResultSink) this.target).accept(result);
                blank();
                break;
            }
            case 7: {
                ((BrowserActivity) this.target).open((String) this.arg);
                blank();
                break;
            }
            case 8: {
                BrowserHolder holder = (BrowserHolder) this.target;
                BrowserActivity activity = holder.activity;
                // If the activity cannot open the URL in its browser, a DownloadOffer with code 10
                // that wraps this task is posted to the activity's handler, so it runs later and
                // not inside this call.
                if (!activity.tryOpen(activity.browser, (String) this.arg)) {
                    holder.activity.handler.post(new DownloadOffer(10, this));
                }
                blank();
                break;
            }
            case 9: {
                DownloadHandler handler = (DownloadHandler) this.target;
                BrowserActivity host = handler.host;
                // Same fallback as code 8, but it reaches the activity through the download
                // handler and posts DownloadOffer code 11.
                if (!host.tryOpen(host.browser, (String) this.arg)) {
                    handler.host.handler.post(new DownloadOffer(11, this));
                }
                blank();
                break;
            }
            case 10: {
                ChromeClient chromeClient = (ChromeClient) this.target;
                PermissionRequest permissionRequest = (PermissionRequest) this.arg;
                // Each requested resource is matched against decoded tokens. Later matches
                // overwrite earlier ones, so with several matching resources the last one decides
                // which single runtime permission is checked. No match leaves the empty string,
                // and the request is granted at once.
                String[] resources = permissionRequest.getResources();
                int length = resources.length;
                blank();
                Resources.getSystem();
                String neededPermission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    blank();
                    noop("", "");
                    if (!resource.contains(StringDecoder.decode(unwrap("")))) {
                        blank();
                        noop("", "");
                        if (resource.contains(StringDecoder.decode(unwrap("")))) {
                            blank();
                            noop("", "");
                            neededPermission = StringDecoder.decode(unwrap(""));
                        }
                    } else {
                        blank();
                        noop("", "");
                        neededPermission = StringDecoder.decode(unwrap(""));
                    }
                    blank();
                    SystemClock.elapsedRealtime();
                    if (!resource.contains(StringDecoder.decode(unwrap("")))) {
                        blank();
                        noop("", "");
                        if (!resource.contains(StringDecoder.decode(unwrap("")))) {
                            continue;
                        }
                    }
                    blank();
                    noop("", "");
                    neededPermission = StringDecoder.decode(unwrap(""));
                }
                if (!"".equals(neededPermission)) {
                    Context context = chromeClient.browserView.context;
                    String[] permissions = {neededPermission};
                    if (context != null) {
                        Boolean granted;
                        // Below API level 23, install-time permissions apply, so the permission
                        // counts as granted without checking.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String permission : permissions) {
                                if (PermissionHelper.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // The runtime prompt is asynchronous, so this request is denied
                                // now even if the user grants the permission later. The cast needs
                                // the context to be an Activity.
                                PermissionHelper.requestPermission((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted) {
                            blank();
                            noop("", "");
                            ToastHelper.show(context, StringDecoder.decode(unwrap("")));
                            permissionRequest.deny();
                            // Denies and leaves the switch, skipping the grant below. A null
                            // context skips the check and grants.
                            break;
                        }
                    }
                }
                // Grants every resource the page asked for, not only the one tied to the checked
                // permission.
                permissionRequest.grant(permissionRequest.getResources());
                blank();
                break;
            }
            case 11: {
                BrowserChromeClient browserChromeClient = (BrowserChromeClient) this.target;
                // Same flow as code 10, but for the other web engine's PermissionRequest type,
                // with the context taken from the client's configurator.
                com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.arg;
                String[] resources = permissionRequest.getResources();
                int length = resources.length;
                blank();
                Executors.defaultThreadFactory();
                String neededPermission = "";
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    blank();
                    noop("", "");
                    if (!resource.contains(StringDecoder.decode(unwrap("")))) {
                        blank();
                        noop("", "");
                        if (resource.contains(StringDecoder.decode(unwrap("")))) {
                            blank();
                            noop("", "");
                            neededPermission = StringDecoder.decode(unwrap(""));
                        }
                    } else {
                        blank();
                        noop("", "");
                        neededPermission = StringDecoder.decode(unwrap(""));
                    }
                    blank();
                    SystemClock.elapsedRealtime();
                    if (!resource.contains(StringDecoder.decode(unwrap("")))) {
                        blank();
                        noop("", "");
                        if (!resource.contains(StringDecoder.decode(unwrap("")))) {
                            continue;
                        }
                    }
                    blank();
                    noop("", "");
                    neededPermission = StringDecoder.decode(unwrap(""));
                }
                if (!"".equals(neededPermission)) {
                    Context context = browserChromeClient.configurator.context;
                    String[] permissions = {neededPermission};
                    if (context != null) {
                        Boolean granted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String permission : permissions) {
                                if (PermissionHelper.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                PermissionHelper.requestPermission((Activity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted) {
                            blank();
                            ViewConfiguration.getLongPressTimeout();
                            ToastHelper.show(context, StringDecoder.decode(unwrap("")));
                            permissionRequest.deny();
                            break;
                        }
                    }
                }
                permissionRequest.grant(permissionRequest.getResources());
                blank();
                break;
            }
            case 12: {
                Context context = (Context) this.arg;
                File file = (File) this.target;
                // The broadcast carries a file: URI for the saved file and an action string
                // decoded at run time.
                Uri uri = Uri.fromFile(file);
                blank();
                Looper.getMainLooper();
                String broadcastAction = StringDecoder.decode(unwrap(""));
                context.sendBroadcast(new Intent(broadcastAction, uri));
                AlertBuilder builder = new AlertBuilder(context);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.file_dialog_title);
                // The message template is filled with the File itself, so String.format puts in
                // its path as File.toString() gives it.
                String message = String.format(context.getString(R.string.file_dialog_message), file);
                params.message = message;
                // The primary button uses listener code 1 and the secondary one code 0; both get
                // this task so they can reach its file and context.
                DialogClickListener positiveListener = new DialogClickListener(this, 1);
                params.buttonText = params.context.getText(R.string.file_dialog_button);
                params.buttonListener = positiveListener;
                builder.setSecondaryListener(new DialogClickListener(this, 0));
                Dialog dialog = builder.create();
                // The dialog cannot be cancelled with Back or an outside touch, so the user has to
                // press one of its buttons.
                dialog.setCancelable(false);
                dialog.show();
                blank();
                break;
            }
            default: {
                // The default branch reads arg as the Context and target as the message text, the
                // reverse of their roles in code 12.
                Toast.makeText((Context) this.arg, (String) this.target, Toast.LENGTH_LONG).show();
                blank();
                break;
            }
        }
    }
}
