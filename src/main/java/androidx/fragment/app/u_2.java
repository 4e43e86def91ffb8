package androidx.fragment.app;

/** Client that WebViewPool.deliver hands the items of a queue to. */
public interface u_2 {
    void receive(Object item);
}
