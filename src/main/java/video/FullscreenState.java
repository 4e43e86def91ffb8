/*
 * Fullscreen state with one listener field, null until it is set.
 */
package video;

public class FullscreenState {
    public FullscreenListener listener;
}
