/*
 * Runs when a page's progress animation ends, including when it is cancelled. The bar is hidden
 * only if the page's stored progress is at least 100, so a cancelled animation that stopped
 * partway leaves it showing.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides a page's progress bar when its animation has reached 100. Kind 1: a WebViewConfigurator; otherwise a BrowserView. */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public ProgressAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The kind picks the cast; a wrong kind for the target throws ClassCastException.
        switch (kind) {
            case 1: {
                WebViewConfigurator cfg = (WebViewConfigurator) target;
                // Reads the state the update listener wrote, not the animation's end value.
                if (cfg.loadState >= 100) {
                    cfg.progressBar.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                BrowserView page = (BrowserView) target;
                if (page.progress >= 100) {
                    page.progressBar.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
}
