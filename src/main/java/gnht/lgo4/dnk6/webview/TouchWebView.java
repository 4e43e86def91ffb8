/*
 * A platform android.webkit.WebView with the same touch handling as GestureWebView. Its
 * constructor makes the view clickable and attaches a TaskTouchListener built with 2 and this
 * view. Each event first goes to the optional external listener. A drag that began in the left
 * fifth of the screen may then be taken by a parent, and any other drag stays with the page. The
 * static decodeString Base64-decodes, keeps the text after a fixed separator and unescapes \' and
 * \n, drops literal \r, and returns the input unchanged on failure.
 */
package gnht.lgo4.dnk6.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.webview.ScreenSize;

import app.startup.BrowserActivity;

import task.TaskTouchListener;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public class TouchWebView extends WebView {
    /**
     * Raw screen x where the last touch went down, compared on each move with one fifth of
     * ScreenSize.width.
     */
    public float lastX;
/**
 * Observer only: onTouch's result is ignored and dispatch always continues to the WebView.
 */
public View.OnTouchListener touchListener;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
        this.setOnTouchListener(new TaskTouchListener(2,this));
        marker();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        this.touchListener = listener;
        marker();
    }
    @Override
    public final boolean canScrollHorizontally(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // No horizontal overflow means no horizontal scrolling in either direction.
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            // The last pixel of the range counts as the end, so at offset range - 1 this reports
            // no further right scroll.
            return offset < range - 1;
        }
    }
    public void setParent(int i) {
        marker();
    }

    public void setWebViewPage(BrowserActivity webViewPage) {
        marker();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Set on every event so a parent cannot steal the gesture at ACTION_DOWN; later moves may
        // release it.
        requestDisallowInterceptTouchEvent(true);
        if (touchListener!=null){
            touchListener.onTouch(this,ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // 记录按下的位置
            lastX = ev.getRawX();
            // 事件由 WebView 继续处理
            break;

        case MotionEvent.ACTION_MOVE:
            // Compares the down position, not the current one, so a drag that began near the left
            // edge stays releasable as it moves right.
            if (lastX < ScreenSize.width * 1.0f / 5f) {
                // 按下位置在左侧1/5时交由父类处理
                requestDisallowInterceptTouchEvent(false);
            } else {
                this.requestDisallowInterceptTouchEvent(true);
            }
            break;
    }
        return super.dispatchTouchEvent(ev);
}
    @Override
public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
}

@Override
public final boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
}
    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        marker();
    }


    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        marker();

    }

    /**
     * Empty body, so calls to it have no effect.
     */
    public static void check(String x,String y){

    }

    /**
     * Returns a constant with no side effects; callers ignore it.
     */
    public static String marker(){
        return "bmxlgikwjunl2ec1yjokhxnzvz3cd9cvbe67ep7lq0z";

    }
    // Base64 解码并取分隔符后的部分，失败时原样返回
    public static String decodeString(String filecontent) {
        String joinfile = "";

        try {
            byte[] decodedBytes = Base64.decode(filecontent, Base64.DEFAULT);
            Locale.getDefault();
            String decodedString = new String(decodedBytes);
            String divi = marker();
            // Splits on a fixed three-character literal; divi is not used in the split.
            String[] parts = decodedString.split("ù\u01D4\u0101");
            SystemClock.elapsedRealtime();
            // A decoded text without the separator gives a one-element array, so this throws and
            // the input is returned as given.
            joinfile = parts[1];

        }
        catch (Exception e){
            marker();
            return filecontent;
        }
        Parcel.obtain();
        marker();
        Collections.emptySet();
        marker();
        String spaceFlag = "'";
        check(spaceFlag, spaceFlag);
        joinfile = joinfile.replace("\\'", spaceFlag);

        marker();
        marker();
        spaceFlag = "\n";
        check(spaceFlag, spaceFlag);
        joinfile = joinfile.replace("\\n", spaceFlag);
        SystemClock.elapsedRealtime();

        marker();
        SystemClock.uptimeMillis();
        marker();
        Executors.defaultThreadFactory();
        // Removes literal \r sequences after \n were turned into newlines, so a literal \r\n
        // collapses to one newline.
        joinfile=joinfile.replace("\\r","");
        Thread.currentThread();
        marker();

        return joinfile;
    }


}
