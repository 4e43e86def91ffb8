/*
 * Holds one BrowserActivity, set once at construction.
 */
package core;

import app.startup.BrowserActivity;

public class BrowserHolder {
    public final BrowserActivity activity;

    public BrowserHolder(BrowserActivity activity) {
        this.activity = activity;
    }
}
