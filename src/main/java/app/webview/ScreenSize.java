package app.webview;

public final class ScreenSize {
    /** The screen's width in pixels, set when the browser screen starts. */
    public static int width;
}
