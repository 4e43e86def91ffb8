package app.task;

import app.startup.BrowserActivity;
import app.ui.DownloadHandler;
import core.BrowserHolder;

/**
 * Posted when no other app takes a download link: offers the task's URL in the download bar.
 * Kind 10: the task's target is a BrowserHolder; kind 11: a DownloadHandler.
 */
public final class DownloadOffer implements Runnable {
    public final int kind;
    public final Object task;

    public DownloadOffer(int kind, Object task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        DispatchTask dispatchTask = (DispatchTask) task;
        BrowserActivity activity = kind == 10
                ? ((BrowserHolder) dispatchTask.target).activity
                : ((DownloadHandler) dispatchTask.target).host;
        String url = (String) dispatchTask.arg;
        activity.startButton.setOnClickListener(new ActionListener(activity, url, 2));
        activity.startButton.setEnabled(true);
    }
}
