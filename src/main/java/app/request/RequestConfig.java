package app.request;

import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ui.ResponseHandler;

/**
 * One download: the URL, where it goes and how often it reports. start() downloads on the
 * registry's executor and ends with the listener.
 */
public class RequestConfig {
    public final String url;
    /** A folder (asDirectory) or a file; a relative path lies under the external storage directory. */
    public String path;
    public boolean asDirectory;
    /** The file name in the folder; null takes it from the response or the URL. */
    public String fileName;
    /** Least time between two progress reports, in ms. */
    public int progressInterval;
    public final Transfer handler = new Transfer();
    public ResponseHandler listener;
    /** True when a download of the same URL is already queued. */
    public boolean inQueue;

    public RequestConfig(String url) {
        this.url = url;
        synchronized (ConfigHolder.LOCK) {
            inQueue = Registry.INSTANCE.queued.contains(url);
        }
    }

    public void start() {
        synchronized (ConfigHolder.LOCK) {
            Registry.INSTANCE.queued.add(url);
        }
        Registry.INSTANCE.executor.execute(this::download);
    }

    private void download() {
        File file = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                File base = new File(path);
                if (!base.isAbsolute()) {
                    base = new File(Environment.getExternalStorageDirectory(), path);
                }
                file = asDirectory ? new File(base, fileName != null ? fileName : URLUtil.guessFileName(url,
                        connection.getHeaderField("Content-Disposition"), connection.getContentType())) : base;
                file.getParentFile().mkdirs();
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    long lastReport = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        handler.speedMonitor.update(done, now);
                        if (now - lastReport >= progressInterval) {
                            lastReport = now;
                            listener.onProgress(done, total);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            file = null;
        }
        synchronized (ConfigHolder.LOCK) {
            Registry.INSTANCE.queued.remove(url);
        }
        listener.onEnd(file);
    }

    public static class Transfer {
        public final SpeedMonitor speedMonitor = new SpeedMonitor();
    }

    /** Bytes per second, measured again each time interval ms have passed. */
    public static class SpeedMonitor {
        public int interval;
        public long speed;
        private long sampleTime;
        private long sampleBytes;

        void update(long done, long now) {
            if (sampleTime == 0) {
                sampleTime = now;
                sampleBytes = done;
            } else if (now - sampleTime >= interval) {
                speed = (done - sampleBytes) * 1000 / (now - sampleTime);
                sampleTime = now;
                sampleBytes = done;
            }
        }
    }
}
