package app.task;

import android.view.View;
import android.webkit.WebChromeClient;

import video.FullscreenState;

/** Chrome client state that DispatchTask kind 0 reads when it shows a video holder. */
public class WebChromeClientImpl extends WebChromeClient {
    public FullscreenState fullscreenState;
    public View view;
    public VideoHolder activeHolder;
    public DispatchTask pendingTask;
}
