/*
 * Connects a WebView's browser-chrome callbacks to the shared BrowserView holder and the activity
 * in its context. Fullscreen video goes through onShowCustomView, which attaches the page's view
 * to the window's decor view and stores it and its callback on the holder. onHideCustomView later
 * detaches that view and restores orientation and fullscreen state. Both read static AppSettings
 * flags. JavaScript alert and confirm prompts become app dialogs whose buttons resolve the page's
 * JsResult. Progress updates drive the holder's progress bar and WebView visibility, and file
 * chooser and permission requests are passed to the activity.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.ui.AlertDialogBuilder;

import webshell.res.R;

import app.startup.SdkApplication;
import app.startup.BrowserActivity;
import app.task.DispatchTask;
import event.EventMessage;
import bus.MessageBus;
import app.config.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class ChromeClient extends WebChromeClient {
    public static final int DEFAULT_MODE = 0;
    /**
     * Shared state holder: its context must be an Activity for most callbacks, and its customView
     * and customViewCallback fields carry the fullscreen state between onShowCustomView and
     * onHideCustomView.
     */
    public final BrowserView browserView;

    public ChromeClient(BrowserView browserView) {
        this.browserView = browserView;
        new ArrayList<>();
        marker();
    }

    // Returns a fixed token; calling it has no other effect
    public static String marker() {
        return "i2kyucivmw6z8n5yp10ryyqhyskkde1kd06wre028boupf";
    }

    public static void ignore(String first, String second) {}

    // Base64-decodes the text, keeps the second separated part and unescapes quotes and line breaks
    public static String decodeText(String encoded) {
        String part;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String decoded = new String(bytes);
            marker();
            ViewConfiguration.getPressedStateDuration();
            // If the decoded text has no separator, split returns one element and index 1 throws;
            // the catch then returns the input unchanged, as it does for invalid Base64.
            part = decoded.split("\u00f9c\u010d")[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        marker();
        marker();
        ignore("'", "'");
        // Unescaping runs quote first, then \n, then strips \r; for example the part a\'b\r\n
        // (backslashes literal) becomes a'b followed by a real newline.
        String unquoted = part.replace("\\'", "'");
        Collections.emptySet();
        marker();
        System.nanoTime();
        marker();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        marker();
        ignore("\\r", "\\r");
        marker();
        ViewConfiguration.getPressedStateDuration();
        String result = withNewlines.replace("\\r", "");
        Resources.getSystem();
        marker();
        return result;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        BrowserView browserView = this.browserView;
        // The view is inflated on first use and cached on the holder, so every later call returns
        // the same instance; a null root means it gets no parent layout params from inflation.
        if (browserView.videoProgressView == null) {
            browserView.videoProgressView = LayoutInflater.from(browserView.context).inflate(R.layout.video_loading_progress, null);
        }
        View progressView = browserView.videoProgressView;
        marker();
        return progressView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The WebChromeClient default returns false, so no new window is created for the page.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onHideCustomView() {
        // When fullscreenEnabled is true, onShowCustomView never attaches a view, so there is
        // nothing to undo here.
        if (!AppSettings.fullscreenEnabled) {
            BrowserView browserView = this.browserView;
            // No attached view, for example when hide is called twice, means there is nothing to
            // remove.
            if (browserView.customView == null) {
                marker();
                return;
            }
            Context context = browserView.context;
            Activity activity = (Activity) context;
            String orientation = AppSettings.orientation;
            marker();
            Collections.emptyList();
            // Landscape is chosen only when the stored orientation equals the decoded literal; any
            // other value gives portrait.
            activity.setRequestedOrientation(!orientation.equals(decodeText("YceWxI/DuWPEjWZhbHNlw7ljxI3HlMeUxI8=")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            browserView.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(browserView.customView);
            // The field is cleared before the callback runs so a later onShowCustomView finds no
            // attached view and accepts a new one.
            browserView.customView = null;
            browserView.customViewCallback.onCustomViewHidden();
            browserView.webView.setVisibility(View.VISIBLE);
            // Fullscreen goes back to the saved AppSettings state rather than simply off.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullscreen(AppSettings.fullscreenState);
            }
        }
        marker();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // If building or showing the dialog throws, the result is cancelled so the page's alert
        // call still returns.
        try {
            Context context = this.browserView.context;
            AlertDialogBuilder dialog = new AlertDialogBuilder(context);
            dialog.title = context.getString(R.string.dialog_alert_title);
            dialog.message = message;
            String confirmText = context.getString(R.string.dialog_ok);
            // ResultHandler gets the JsResult plus a code; alert uses 1 and 0 and confirm uses 3
            // and 2, so the code is what tells the four buttons apart.
            ResultHandler confirmAction = new ResultHandler(result, 1);
            dialog.confirmText = confirmText;
            dialog.confirmAction = confirmAction;
            String cancelText = context.getString(R.string.dialog_cancel);
            ResultHandler cancelAction = new ResultHandler(result, 0);
            dialog.cancelText = cancelText;
            dialog.cancelAction = cancelAction;
            dialog.show();
        } catch (Exception e) {
            result.cancel();
        }
        // Returning true tells the WebView that the app shows the dialog itself and will resolve
        // the result.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Unlike onJsAlert there is no try block, so an exception here propagates and the result
        // is not cancelled.
        Context context = this.browserView.context;
        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.title = context.getString(R.string.dialog_confirm_title);
        dialog.message = message;
        String confirmText = context.getString(R.string.dialog_ok);
        ResultHandler confirmAction = new ResultHandler(result, 3);
        dialog.confirmText = confirmText;
        dialog.confirmAction = confirmAction;
        String cancelText = context.getString(R.string.dialog_cancel);
        ResultHandler cancelAction = new ResultHandler(result, 2);
        dialog.cancelText = cancelText;
        dialog.cancelAction = cancelAction;
        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.browserView.context).runOnUiThread(new DispatchTask(this, 10, request));
        marker();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        BrowserView browserView = this.browserView;
        int progress = browserView.progress;
        // The holder's stored progress is only read here; for example with stored progress 96 and
        // newProgress 50, the bar is animated from 96 to 100.
        if (progress >= 95 && newProgress >= 40) {
            browserView.animateProgress(progress, 100, 100);
        }
        // At 40 percent the progress bar is hidden; at 60 percent the WebView is shown if still
        // hidden.
        if (newProgress >= 40 && browserView.progressBar.getVisibility() == View.VISIBLE) {
            browserView.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && browserView.webView.getVisibility() != View.VISIBLE) {
            browserView.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        marker();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Without a host activity the title is dropped.
        BrowserActivity host = this.browserView.host;
        if (host != null) {
            host.setTitle(title);
        }
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // The event and both SdkApplication flags are set before any branch, so they change even
        // when the view is then rejected.
        EventMessage message = new EventMessage(332341);
        MessageBus.getInstance().post(message);
        SdkApplication.enabled = true;
        SdkApplication.ready = true;
        BrowserView browserView = this.browserView;
        Context context = browserView.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setFullscreen(true);
        }
        // When this flag is set the view is refused at once through its callback and never
        // attached.
        boolean customViewsBlocked = AppSettings.fullscreenEnabled;
        if (customViewsBlocked) {
            callback.onCustomViewHidden();
        } else {
            // The WebView is hidden before the duplicate check, so it stays hidden on that path
            // too.
            browserView.webView.setVisibility(View.GONE);
            // Only one custom view is kept at a time; a second one is refused through its own
            // callback.
            if (browserView.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            // A View can have only one parent, so it is detached first; addView would otherwise
            // throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            browserView.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(browserView.customView, params);
            // The callback is stored so onHideCustomView can signal the page when the view is
            // removed.
            browserView.customViewCallback = callback;
        }
        // The cast requires a BrowserActivity host; the popup is anchored below popup_anchor and
        // handed to a PopupDismisser.
        if (AppSettings.popupEnabled) {
            BrowserActivity activity = (BrowserActivity) context;
            PopupWindow popupWindow = activity.popupWindow;
            popupWindow.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            new PopupDismisser(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback fileCallback, WebChromeClient.FileChooserParams params) {
        // The callback is kept on the activity, which must later deliver the chosen files;
        // returning true tells the WebView that this client now owns the callback.
        Context context = this.browserView.context;
        ((BrowserActivity) context).fileCallback = fileCallback;
        ((BrowserActivity) context).openFileChooser();
        return true;
    }
}
