/*
 * Sends the X5 view's web permission requests to the UI thread, where a kind-11 DispatchTask
 * handles them.
 */
package app.web;

import android.app.Activity;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

import app.task.DispatchTask;

/** The X5 view's chrome client. */
public final class BrowserChromeClient extends WebChromeClient {
    public final WebViewConfigurator configurator;

    public BrowserChromeClient(WebViewConfigurator configurator) {
        this.configurator = configurator;
    }

    /**
     * The configurator's context must be an Activity, because the cast is needed to reach
     * runOnUiThread.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.configurator.context).runOnUiThread(new DispatchTask(this, 11, request));
    }
}
