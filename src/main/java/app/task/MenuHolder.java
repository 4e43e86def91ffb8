package app.task;

import android.view.View;
import android.view.Window;

/** What ActionListener kind 1 needs to hand its menu item to the window. */
public class MenuHolder {
    public View view;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
}
