package app.request;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the downloads on a background executor and knows which URLs are queued there. */
public class ConfigHolder {
    public static final Object LOCK = new Object();
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /** URLs queued or downloading; guarded by LOCK. */
    public final HashSet<String> queued = new HashSet<>();
}
