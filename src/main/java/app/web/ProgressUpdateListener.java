/*
 * Copies each animated value into both the page's progress field and its bar. This keeps the field
 * equal to what the bar shows, and the end listener relies on that field.
 */
package app.web;

import android.animation.ValueAnimator;

/** Moves a page's progress bar as its animator runs. Kind 1: a WebViewConfigurator; otherwise a BrowserView. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ProgressUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // ValueAnimator.ofInt produces boxed Integer values, so this cast matches how
        // animateProgress builds the animator.
        int value = (Integer) animation.getAnimatedValue();
        switch (kind) {
            case 1: {
                WebViewConfigurator cfg = (WebViewConfigurator) target;
                // Written before the bar so the state and display match when the end listener
                // checks.
                cfg.loadState = value;
                cfg.progressBar.setProgress(value);
                break;
            }
            default: {
                BrowserView page = (BrowserView) target;
                page.progress = value;
                page.progressBar.setProgress(value);
                break;
            }
        }
    }
}
