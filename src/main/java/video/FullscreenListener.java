/*
 * Callback that is told of a fullscreen change and given the state.
 */
package video;

public interface FullscreenListener {
    void onChanged(FullscreenState state);
}
