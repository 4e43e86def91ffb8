/*
 * Routes a view's click to one of several actions, chosen by an integer kind that is fixed at
 * construction. Two untyped fields carry the inputs, and what they hold depends on that kind. Kind
 * 0 forwards to an ActionHandler, and kind 1 passes a prebuilt popup menu to a window callback as
 * an options-panel selection. Kind 2 configures and starts a RequestConfig for a URL, then toggles
 * the activity's start and stop buttons. Every other kind, including the 3 set by the
 * Activity/EditText constructor, copies the EditText's text to the clipboard and shows a short
 * toast, using strings produced by decodeText.
 */
package app.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import app.action.ActionHandler;
import app.menu.PopupMenuBuilder;
import app.request.ConfigHolder;
import app.request.Registry;
import app.request.RequestConfig;
import app.startup.BrowserActivity;
import app.startup.StringDecoder;
import app.ui.ResponseHandler;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ActionListener implements View.OnClickListener {
    /**
     * Selects the onClick branch; any value other than 0, 1 or 2 falls to the clipboard branch.
     */
    public final int kind;
    /**
     * Per kind: the MenuHolder for 1, the BrowserActivity for 2, and the EditText for the
     * clipboard branch; kind 0 ignores it.
     */
    public final Object payload;
    /**
     * Per kind: the ActionHandler for 0, the PopupMenuBuilder for 1, the URL string for 2, and the
     * Activity for the clipboard branch.
     */
    public final Object target;

    public ActionListener(MenuHolder menuHolder) {
        this.kind = 1;
        this.payload = menuHolder;
        // Built once from the holder's view context and title, so every click of this listener
        // hands the same builder instance to the window callback.
        this.target = new PopupMenuBuilder(menuHolder.view.getContext(), menuHolder.title);
        marker();
    }

    /**
     * The caller picks kind. For 0, target must be an ActionHandler. For 2, target must be the
     * request string and callback the BrowserActivity. Any other value reaches the default branch,
     * which needs target to be an Activity and callback an EditText.
     */
    public ActionListener(KeyEvent.Callback callback, Object target, int kind) {
        this.kind = kind;
        this.payload = callback;
        this.target = target;
        marker();
    }

    public ActionListener(Activity activity, EditText editText) {
        // Kind 3 has no case of its own in onClick, so these listeners always take the default
        // clipboard branch.
        this.kind = 3;
        this.target = activity;
        this.payload = editText;
        marker();
    }

    // Does nothing.
    public static void trace(String str, String str2) {
    }

    // Returns a fixed value; callers ignore it.
    public static String marker() {
        return "xpvlwh7z5z07d";
    }

    // Base64-decodes the input, takes the part after the first separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String str) {
        String segment;
        try {
            // Everything up to the assignment of segment sits inside the try, so a failure at any
            // step returns the caller's string as it was.
            SystemClock.uptimeMillis();
            // Malformed input throws IllegalArgumentException, and the catch below returns the
            // input unchanged.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String decoded = new String(bytes);
            marker();
            trace("f\u00f9\u0101", "f\u00f9\u0101");
            // Splitting on the three-character separator keeps only the text between its first and
            // second occurrence. Java's split drops trailing empty strings, so decoded text that
            // ends right after the separator gives a one-element array.
            String[] parts = decoded.split("f\u00f9\u0101");
            Collections.emptySet();
            // With no separator, or nothing after it, index 1 is out of bounds; the exception is
            // caught and the original input is returned.
            segment = parts[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        ViewConfiguration.getPressedStateDuration();
        marker();
        System.nanoTime();
        marker();
        trace("'", "'");
        // The escapes are undone in a fixed order: \' becomes a quote, then \n becomes a newline,
        // then \r is removed. For example, a segment a\'b\nc\r becomes a'b, a newline and c.
        String withQuotes = segment.replace("\\'", "'");
        Executors.defaultThreadFactory();
        marker();
        Collections.emptySet();
        marker();
        Parcel.obtain();
        // This replacement runs outside the try, so only the base64 decode, the split and the
        // index can trigger the fallback.
        String withNewlines = withQuotes.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        marker();
        TimeUnit.values();
        marker();
        Looper.getMainLooper();
        // Backslash-r sequences are removed rather than turned into carriage returns, so the
        // result holds only the newlines produced above.
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        marker();
        return result;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            // The handler performs its own action; the clicked view is not passed on.
            case 0:
                ((ActionHandler) this.target).perform();
                marker();
                return;
            case 1:
                MenuHolder menuHolder = (MenuHolder) this.payload;
                Window.Callback callback = menuHolder.windowCallback;
                // The selection is forwarded only when a window callback exists and the holder has
                // marked its menu as prepared; otherwise the click does nothing.
                if (callback != null && menuHolder.menuPrepared) {
                    callback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (PopupMenuBuilder) this.target);
                }
                marker();
                return;
            case 2:
                // Reading the static field makes sure its class is initialized.
                Object unused = ConfigHolder.LOCK;
                // Calling getClass on the shared holder throws NullPointerException if
                // Registry.INSTANCE is still null, before any request is built.
                ConfigHolder configHolder = Registry.INSTANCE;
                String url = (String) this.target;
                configHolder.getClass();
                RequestConfig requestConfig = new RequestConfig(url);
                marker();
                trace("YcWrxINmw7nEgXc3cnVuNGpFamNXcng1VEVneTl6WkdOaGNtUXZVR2xqZEhWeVpYUEZxOGVVeElOaXg1VEVqdz09ZsO5xIHDvMWrxIM=",
                        "YcWrxINmw7nEgXc3cnVuNGpFamNXcng1VEVneTl6WkdOaGNtUXZVR2xqZEhWeVpYUEZxOGVVeElOaXg1VEVqdz09ZsO5xIHDvMWrxIM=");
                // The save location comes from decoding a stored string through decodeText and
                // then StringDecoder.
                requestConfig.path = StringDecoder.decode(decodeText("YcWrxINmw7nEgXc3cnVuNGpFamNXcng1VEVneTl6WkdOaGNtUXZVR2xqZEhWeVpYUEZxOGVVeElOaXg1VEVqdz09ZsO5xIHDvMWrxIM="));
                // The path is treated as a directory and the file name is left null, so
                // RequestConfig must decide the name itself.
                requestConfig.asDirectory = true;
                requestConfig.fileName = null;
                // These two values set how often the request reports progress and how often its
                // speed monitor samples.
                requestConfig.progressInterval = 300;
                requestConfig.handler.speedMonitor.interval = 400;
                // The ResponseHandler receives this listener, so its callbacks can reach the
                // BrowserActivity held in payload.
                requestConfig.listener = new ResponseHandler(this);
                // A request that is already queued must not be started by hand; the click throws
                // with a decoded message instead of calling start.
                if (requestConfig.inQueue) {
                    marker();
                    trace("x5rDucSFZsO5xIF4NVppeEkvRnE4ZVV4SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3V4YXZIbE1TRFlXTEVrUT09ZsO5xIHDuWbEhQ==",
                            "x5rDucSFZsO5xIF4NVppeEkvRnE4ZVV4SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3V4YXZIbE1TRFlXTEVrUT09ZsO5xIHDuWbEhQ==");
                    String message = StringDecoder.decode(decodeText("x5rDucSFZsO5xIF4NVppeEkvRnE4ZVV4SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3V4YXZIbE1TRFlXTEVrUT09ZsO5xIHDuWbEhQ=="));
                    throw new IllegalStateException(message);
                }
                // The buttons change only after start returns, so if start throws, the start
                // button stays enabled.
                requestConfig.start();
                BrowserActivity browserActivity = (BrowserActivity) this.payload;
                // Disabling start and enabling stop blocks a second click from launching a
                // duplicate request while this one runs.
                browserActivity.startButton.setEnabled(false);
                browserActivity.stopButton.setEnabled(true);
                marker();
                return;
            default:
                Activity activity = (Activity) this.target;
                marker();
                trace("Y2LEh2bDucSBeGF0bHhKSEZxOGVVeElOamJHbHdZbTloY21URnE4ZVV4SVBEdXNXcnhKTT1mw7nEgcecYsSH",
                        "Y2LEh2bDucSBeGF0bHhKSEZxOGVVeElOamJHbHdZbTloY21URnE4ZVV4SVBEdXNXcnhKTT1mw7nEgcecYsSH");
                // The system service name is decoded at run time, and the service it returns is
                // cast to ClipboardManager.
                String serviceName = StringDecoder.decode(decodeText("Y2LEh2bDucSBeGF0bHhKSEZxOGVVeElOamJHbHdZbTloY21URnE4ZVV4SVBEdXNXcnhKTT1mw7nEgcecYsSH"));
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(serviceName);
                EditText editText = (EditText) this.payload;
                // The EditText's current text serves as both the clip label and its content, and
                // the clip replaces the primary clip.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(editText.getText(), editText.getText()));
                marker();
                trace("xavHlMSJZsO5xIF3N3pEdWNTVHhhdkhsTVNENXB5NjVabW81NkNCNWJleTU3dVA1b3UzNkxTZDVZaXc1WW1xNVlpSDVwMi94YXZIbE1TRHc3bGt4SlU9ZsO5xIHHmseYxIk=",
                        "xavHlMSJZsO5xIF3N3pEdWNTVHhhdkhsTVNENXB5NjVabW81NkNCNWJleTU3dVA1b3UzNkxTZDVZaXc1WW1xNVlpSDVwMi94YXZIbE1TRHc3bGt4SlU9ZsO5xIHHmseYxIk=");
                String toastText = StringDecoder.decode(decodeText("xavHlMSJZsO5xIF3N3pEdWNTVHhhdkhsTVNENXB5NjVabW81NkNCNWJleTU3dVA1b3UzNkxTZDVZaXc1WW1xNVlpSDVwMi94YXZIbE1TRHc3bGt4SlU9ZsO5xIHHmseYxIk="));
                // The short toast is shown on the Activity held in target, after the copy has been
                // made.
                Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                marker();
                return;
        }
    }
}
