package media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class MediaScanner {

    /** Asks the media store to index a file that was written. */
    public static void scan(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
