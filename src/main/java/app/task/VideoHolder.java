package app.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Popup that shows its content as a drop-down at its anchor view. */
public class VideoHolder extends PopupWindow {
    public View anchor;

    public VideoHolder(View content, View anchor) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchor = anchor;
    }

    public void show(int x, int y, boolean focusable, boolean outsideTouchable) {
        setFocusable(focusable);
        setOutsideTouchable(outsideTouchable);
        showAsDropDown(anchor, x, y);
    }
}
