/*
 * SDK WebView that can be inflated from layout XML through its two-argument constructor.
 */
package task;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class TaskWebView extends WebView {

    public TaskWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
