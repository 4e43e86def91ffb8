/*
 * Saves a data URI received from a web page as a file on the device, on whatever thread posts this
 * Runnable (JsBridge posts it to the UI thread). run first resolves all of its text values through
 * decodeText and StringDecoder and requests permission when it is missing. Then, if the
 * BrowserActivity allows downloads, it derives a file name, strips the data URI header and writes
 * the payload. It may rename the file by its hash, then shows the saved path in a toast and runs a
 * media scan. Exceptions inside the save step are reported as a toast instead of propagating.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import webshell.res.R;

import app.startup.StringDecoder;
import app.startup.BrowserActivity;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import app.config.AppSettings;
import util.ToastHelper;
import permission.PermissionHelper;
import files.FileHasher;
import media.MediaScanner;

public final class DownloadTask implements Runnable {
    /**
     * Selects the switch branch in run; mode 0 and every other value currently run the same steps.
     */
    public final int mode;
    public final Context context;
    /**
     * May be empty, in which case run builds a random name from the data URI's MIME type.
     */
    public final String fileName;
    /**
     * Expected in the form data:<mime>;<params>,<payload>, which is how run parses it.
     */
    public final String dataUri;

    public DownloadTask(Context context, String fileName, String dataUri, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.dataUri = dataUri;
        marker();
    }

    public static void ignore(String first, String second) {}

    // Returns a fixed token; calling it has no other effect
    public static String marker() {
        return "";
    }

    // Base64-decodes the text, keeps the second separated part and unescapes it
    public static String decodeText(String encoded) {
        String part;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Locale.getDefault();
            String decoded = new String(bytes);
            marker();
            ViewConfiguration.getLongPressTimeout();
            String[] parts = decoded.split("");
            Locale.getDefault();
            part = parts[1];
        } catch (Exception e) {
            marker();
            // Any exception here, such as invalid Base64 or too few parts for index 1, makes the
            // method return its input unchanged.
            return encoded;
        }
        ViewConfiguration.getPressedStateDuration();
        marker();
        SystemClock.uptimeMillis();
        marker();
        ignore("'", "'");
        String unquoted = part.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        marker();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Thread.yield();
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        Resources.getSystem();
        String result = withNewlines.replace("", "");
        marker();
        return result;
    }

    @Override
    public final void run() {
        marker();
        ignore("",
                "");
        // All text values are resolved before the mode is read; alphabet must hold at least 36
        // characters because the naming loop indexes it with nextInt(36).
        String alphabet = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        String namePrefix = StringDecoder.decode(decodeText(""));
        marker();
        SystemClock.uptimeMillis();
        String targetPrefix = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        String outOfMemoryMessage = StringDecoder.decode(decodeText(""));
        marker();
        ViewConfiguration.getPressedStateDuration();
        String targetDir = StringDecoder.decode(decodeText(""));
        marker();
        ignore(":", ":");
        marker();
        Runtime.getRuntime();
        String dataUri = this.dataUri;
        marker();
        ignore(".", ".");
        marker();
        Runtime.getRuntime();
        String invalidNameMessage = StringDecoder.decode(decodeText(""));
        marker();
        ViewConfiguration.getLongPressTimeout();
        String requestedPermission = StringDecoder.decode(decodeText(""));
        marker();
        Collections.emptySet();
        String fileName = this.fileName;
        marker();
        Thread.yield();
        String errorMessage = StringDecoder.decode(decodeText(""));
        Context context = this.context;
        marker();
        Parcel.obtain();
        String checkedPermission = StringDecoder.decode(decodeText(""));
        marker();
        Thread.yield();
        marker();
        ignore("",
                "");
        String placeholderSuffix = StringDecoder.decode(decodeText(""));
        // Labeled blocks let an early exit jump to the shared marker-and-return at the end of each
        // branch.
        switch (this.mode) {
            case 0:
                {
                    firstMode: {
                        try {
                            // SDK_INT above LOLLIPOP means API 22 and up; when checkedPermission
                            // is not granted, both names are requested, and the code goes straight
                            // on to canDownload without waiting for a result here.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.requestPermission((Activity) context, new String[]{requestedPermission, checkedPermission});
                            }
                            // When downloads are not allowed, nothing is saved and no toast is
                            // shown.
                            if (((BrowserActivity) context).canDownload()) {
                                if (fileName.equals("")) {
                                    // The indexOf of ':' is taken on the full URI, which works
                                    // because ':' comes before ';'; for data:image/png;base64,AAAA
                                    // this gives image/png. A URI with no ';' makes substring
                                    // throw, which ends in the error toast.
                                    String mimeType = dataUri.substring(0, dataUri.indexOf(";")).substring(dataUri.indexOf(":") + 1);
                                    String extension = MimeTypeMap.getSingleton()
                                            .getExtensionFromMimeType(mimeType);
                                    // An unknown MIME type has no extension, so the download stops
                                    // with invalidNameMessage.
                                    if (extension == null) {
                                        ToastHelper.show(context, invalidNameMessage);
                                        break firstMode;
                                    }
                                    StringBuilder builder = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder randomPart = new StringBuilder(4);
                                    // Four characters are drawn from the first 36 of alphabet; for
                                    // image/png the name becomes namePrefix, the four characters,
                                    // then .png.
                                    for (int i = 0; i < 4; i++) {
                                        randomPart.append(alphabet.charAt(random.nextInt(36)));
                                    }
                                    fileName = builder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                            .append(".").append(extension).toString();
                                }
                                // Keep only the last path segment so the page cannot write outside the target folder
                                fileName = new File(fileName).getName();
                                // A name with no dot, such as report, is refused with
                                // invalidNameMessage.
                                if (fileName.contains(".")) {
                                    if (dataUri.contains(",")) {
                                        try {
                                            // Only the text after the first comma is kept, so
                                            // data:image/png;base64,AAAA becomes AAAA; a URI
                                            // without a comma is passed on whole.
                                            dataUri = dataUri.substring(dataUri.indexOf(",") + 1);
                                        } catch (OutOfMemoryError e) {
                                            ToastHelper.show(context, outOfMemoryMessage);
                                            break firstMode;
                                        }
                                    }
                                    // The directory made here is targetDir, while the file path
                                    // below is built from targetPrefix.
                                    File directory = new File(targetDir);
                                    if (!directory.exists()) {
                                        directory.mkdirs();
                                    }
                                    String path = targetPrefix + fileName;
                                    // writeFile receives the payload with its header removed and
                                    // the full target path.
                                    AppSettings.writeFile(dataUri, path);
                                    // When the path ends with the suffix, every occurrence of it
                                    // in the path is replaced by a dot plus the written file's
                                    // hash, and the file is renamed to match.
                                    if (path.endsWith(placeholderSuffix)) {
                                        new FileHasher(context);
                                        String renamedPath = path.replace(placeholderSuffix, "." + FileHasher.hash(new File(path)));
                                        new File(path).renameTo(new File(renamedPath));
                                        path = renamedPath;
                                    }
                                    // The toast and media scan use the final path, so a
                                    // hash-renamed file is reported under its new name.
                                    ToastHelper.show(context, String.format(context.getString(R.string.download_saved), path));
                                    MediaScanner.scan(context, new File(path));
                                } else {
                                    ToastHelper.show(context, invalidNameMessage);
                                }
                            }
                        } catch (Exception e) {
                            // Covers, for example, a context that is not a BrowserActivity, an
                            // alphabet shorter than 36 characters or a malformed URI.
                            ToastHelper.show(context, errorMessage);
                        }
                    }
                    marker();
                    return;
                }
            default:
                {
                    otherMode: {
                        try {
                            // Same steps as mode 0, so a change to either branch has to be
                            // mirrored in the other.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.requestPermission((Activity) context, new String[]{requestedPermission, checkedPermission});
                            }
                            if (((BrowserActivity) context).canDownload()) {
                                if (fileName.equals("")) {
                                    String mimeType = dataUri.substring(0, dataUri.indexOf(";")).substring(dataUri.indexOf(":") + 1);
                                    String extension = MimeTypeMap.getSingleton()
                                            .getExtensionFromMimeType(mimeType);
                                    if (extension == null) {
                                        ToastHelper.show(context, invalidNameMessage);
                                        break otherMode;
                                    }
                                    StringBuilder builder = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder randomPart = new StringBuilder(4);
                                    for (int i = 0; i < 4; i++) {
                                        randomPart.append(alphabet.charAt(random.nextInt(36)));
                                    }
                                    fileName = builder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                            .append(".").append(extension).toString();
                                }
                                // Keep only the last path segment so the page cannot write outside the target folder
                                fileName = new File(fileName).getName();
                                if (fileName.contains(".")) {
                                    if (dataUri.contains(",")) {
                                        try {
                                            dataUri = dataUri.substring(dataUri.indexOf(",") + 1);
                                        } catch (OutOfMemoryError e) {
                                            ToastHelper.show(context, outOfMemoryMessage);
                                            break otherMode;
                                        }
                                    }
                                    File directory = new File(targetDir);
                                    if (!directory.exists()) {
                                        directory.mkdirs();
                                    }
                                    String path = targetPrefix + fileName;
                                    AppSettings.writeFile(dataUri, path);
                                    if (path.endsWith(placeholderSuffix)) {
                                        new FileHasher(context);
                                        String renamedPath = path.replace(placeholderSuffix, "." + FileHasher.hash(new File(path)));
                                        new File(path).renameTo(new File(renamedPath));
                                        path = renamedPath;
                                    }
                                    ToastHelper.show(context, String.format(context.getString(R.string.download_saved), path));
                                    MediaScanner.scan(context, new File(path));
                                } else {
                                    ToastHelper.show(context, invalidNameMessage);
                                }
                            }
                        } catch (Exception e) {
                            ToastHelper.show(context, errorMessage);
                        }
                    }
                    marker();
                    return;
                }
        }
    }
}
