package app.web;

import android.webkit.JavascriptInterface;

/** The X5 view's JS interface: hands each call to a JsBridge of the same screen. */
public final class JsBridge2 {
    public final JsBridge bridge;

    public JsBridge2(WebViewConfigurator configurator) {
        this.bridge = new JsBridge(new BrowserView(configurator.host));
    }

    @JavascriptInterface
    public void down(String dataUri, String fileName) {
        bridge.down(dataUri, fileName);
    }

    @JavascriptInterface
    public void getSource(String source) {
        bridge.getSource(source);
    }

    @JavascriptInterface
    public void openImage(String url) {
        bridge.openImage(url);
    }
}
