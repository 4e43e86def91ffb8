/*
 * Holds the app's settings as static fields. SdkApplication calls load once at process start, and
 * screens read the fields afterwards. Values come from a properties file in the app's assets.
 * Every string setting defaults to "" and every flag defaults to false, so readers never see null.
 * writeFile decodes Base64 text and writes the bytes to a file path.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The app's settings, read once at start from the settings file that ships with the app. */
public final class AppSettings {
    /**
     * Asset name opened through the context's AssetManager, not a path on storage.
     */
    public static final String FILE = "settings.properties";

    public static String site = "";
    public static boolean x5Engine;
    public static String browser = "";
    public static String internalKeywords = "";
    public static String customScript = "";
    public static boolean scriptDisabled;
    public static boolean appendExtraScript;
    public static String themeColor = "";
    public static boolean keepOverlay;
    public static boolean fullscreenEnabled;
    public static boolean fullscreenState;
    public static String orientation = "";
    public static boolean popupEnabled;
    public static String userAgent = "";
    public static boolean cacheEnabled;
    public static boolean vibrate;
    public static SharedPreferences preferences;

    public static void load(Context context) {
        Properties p = new Properties();
        // try-with-resources closes the asset stream even if parsing fails.
        try (InputStream in = context.getAssets().open(FILE)) {
            p.load(in);
        } catch (IOException e) {
            // A missing or unreadable settings file stops startup, with the file name as the
            // message.
            throw new IllegalStateException(FILE, e);
        }
        // The "" default keeps string settings non-null, so callers test them with "".equals(...).
        site = p.getProperty("site", "");
        // Only the exact, case-sensitive value "x5" picks the X5 engine; a missing or other value
        // means the system WebView.
        x5Engine = "x5".equals(p.getProperty("engine"));
        browser = p.getProperty("browser", "");
        internalKeywords = p.getProperty("internalKeywords", "");
        customScript = p.getProperty("customScript", "");
        // parseBoolean is true only for "true" in any case; a missing key gives null and so false.
        scriptDisabled = Boolean.parseBoolean(p.getProperty("scriptDisabled"));
        appendExtraScript = Boolean.parseBoolean(p.getProperty("appendExtraScript"));
        themeColor = p.getProperty("themeColor", "");
        keepOverlay = Boolean.parseBoolean(p.getProperty("keepOverlay"));
        fullscreenEnabled = Boolean.parseBoolean(p.getProperty("fullscreenEnabled"));
        fullscreenState = Boolean.parseBoolean(p.getProperty("fullscreenState"));
        orientation = p.getProperty("orientation", "");
        popupEnabled = Boolean.parseBoolean(p.getProperty("popupEnabled"));
        userAgent = p.getProperty("userAgent", "");
        cacheEnabled = Boolean.parseBoolean(p.getProperty("cacheEnabled"));
        vibrate = Boolean.parseBoolean(p.getProperty("vibrate"));
    }

    /** Writes the bytes of a data URI's Base64 payload to path. */
    public static void writeFile(String base64Data, String path) throws IOException {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException before any file is
        // opened.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // FileOutputStream replaces any existing file at path.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
