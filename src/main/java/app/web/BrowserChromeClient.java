package app.web;

import android.app.Activity;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

import app.task.DispatchTask;

/** The X5 view's chrome client. */
public final class BrowserChromeClient extends WebChromeClient {
    public final WebViewConfigurator state;

    public BrowserChromeClient(WebViewConfigurator state) {
        this.state = state;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.state.context).runOnUiThread(new DispatchTask(this, 11, request));
    }
}
