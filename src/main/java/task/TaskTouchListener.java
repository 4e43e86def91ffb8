package task;

import android.view.MotionEvent;
import android.view.View;

/**
 * A web view's own touch listener: a touch gives the web view (kind 2, a TouchWebView; kind 3, a
 * BaseWebView) the focus, so that the page's text fields take the keyboard.
 */
public final class TaskTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object view;

    public TaskTouchListener(int kind, Object view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            ((View) view).requestFocus();
        }
        return false;
    }
}
