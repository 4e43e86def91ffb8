package app.ui;

import java.io.File;

import app.startup.BrowserActivity;
import app.task.ActionListener;
import app.task.DispatchTask;

/**
 * Listener of the download that an ActionListener (kind 2) starts: shows its progress and, when
 * it ends, sets the activity's buttons back and tells of the saved file.
 */
public class ResponseHandler {
    public final BrowserActivity activity;

    public ResponseHandler(ActionListener actionListener) {
        this.activity = (BrowserActivity) actionListener.payload;
    }

    /** Called on the download thread; total is -1 when unknown. */
    public void onProgress(long done, long total) {
        if (total > 0) {
            int percent = (int) (done * 100 / total);
            activity.runOnUiThread(() -> activity.progressBar.setProgress(percent));
        }
    }

    /** Called on the download thread with the saved file, or null when the download failed. */
    public void onEnd(File file) {
        activity.runOnUiThread(() -> {
            activity.startButton.setEnabled(true);
            activity.stopButton.setEnabled(false);
            if (file != null) {
                new DispatchTask(file, 12, activity).run();
            }
        });
    }
}
