package webview;

/** Client that WebViewPool.deliver hands the items of a queue to. */
public interface QueueClient {
    void receive(Object item);
}
