/*
 * Exposes methods to page JavaScript through WebView's JavascriptInterface. down sends a data URI
 * and file name to a DownloadTask on the activity's UI thread. getSource sets
 * SdkApplication.enabled from a value the page reports, by comparing it with two decoded
 * constants.
 */
package app.web;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.startup.SdkApplication;
import app.startup.BrowserActivity;

public final class JsBridge {
    /**
     * Its context must be a BrowserActivity for down to work.
     */
    public final BrowserView holder;

    public JsBridge(BrowserView holder) {
        this.holder = holder;
        marker();
    }

    // Base64-decodes the text, keeps the second separated part and unescapes quotes and line breaks
    public static String decodeText(String encoded) {
        String part;
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            String decoded = new String(bytes);
            marker();
            Looper.getMainLooper();
            String[] parts = decoded.split("\u00f9\ue7c8\u0111");
            System.currentTimeMillis();
            // With no separator in the decoded text, index 1 throws and the input is returned
            // unchanged.
            part = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        SystemClock.uptimeMillis();
        marker();
        marker();
        ignore("'", "'");
        String unquoted = part.replace("\\'", "'");
        Resources.getSystem();
        marker();
        ignore("\\n", "\\n");
        marker();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        System.nanoTime();
        marker();
        ignore("\\r", "\\r");
        marker();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }

    // Returns a fixed token; calling it has no other effect
    public static String marker() {
        return "p4mmbzhl7w7ugwqau1t2m1wjppfy";
    }

    public static void ignore(String first, String second) {}

    @JavascriptInterface
    public void down(String dataUri, String fileName) {
        Context context = this.holder.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, fileName, dataUri, 0));
        marker();
    }

    @JavascriptInterface
    public void getSource(String source) {
        marker();
        ignore("7p+Ix5jEk8O57p+IxJF0cnVlw7nun4jEkcO6x5bEkw==", "7p+Ix5jEk8O57p+IxJF0cnVlw7nun4jEkcO6x5bEkw==");
        String firstValue = decodeText("7p+Ix5jEk8O57p+IxJF0cnVlw7nun4jEkcO6x5bEkw==");
        // If source equals the first value, enabled becomes true; if it equals only the second,
        // enabled becomes false; any other source leaves the flag unchanged.
        if (!firstValue.equals(source)) {
            marker();
            ignore("x5bHnMSVw7nun4jEkWZhbHNlw7nun4jEkceWx5TEgQ==", "x5bHnMSVw7nun4jEkWZhbHNlw7nun4jEkceWx5TEgQ==");
            if (decodeText("x5bHnMSVw7nun4jEkWZhbHNlw7nun4jEkceWx5TEgQ==").equals(source)) {
                SdkApplication.enabled = firstValue.equals(source);
            }
        } else {
            SdkApplication.enabled = firstValue.equals(source);
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String url) {
        holder.getClass();
        marker();
    }
}
