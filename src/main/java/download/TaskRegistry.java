package download;

import java.util.HashMap;

/** Entries not yet finished, by id, and the host whose tracker finishes them. */
public class TaskRegistry {
    public final Host host;
    public final HashMap<Integer, Entry> pending = new HashMap<>();

    public TaskRegistry(Host host) {
        this.host = host;
    }

    public static class Host {
        public final Tracker tracker = new Tracker();
    }
}
