package webview;

import java.util.HashMap;
import java.util.LinkedList;

import data.Result;

/** A fixed number of results handed out one by one, and named queues handed to clients. */
public class WebViewPool {
    public final HashMap<String, LinkedList> queues = new HashMap<>();
    private final LinkedList<Result> results = new LinkedList<>();

    public WebViewPool(int size) {
        for (int i = 0; i < size; i++) {
            results.add(new Result());
        }
    }

    /** Hands every item of the queue, in order, to the client; the queue ends empty. */
    public static void deliver(LinkedList queue, QueueClient client) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                client.receive(queue.poll());
            }
        }
    }

    /** The next result, or null when all have been handed out. */
    public synchronized Result next() {
        return results.poll();
    }
}
