/*
 * A BaseWebView subclass that passes every touch event to an optional external listener and
 * decides whether parent views may take a horizontal drag. A drag that started in the left fifth
 * of the screen is released to the parent, while any other drag stays with the page.
 * canScrollHorizontally answers from the page's own scroll offset and range, and setParent and
 * setWebViewPage ignore their arguments. decodeString2 is a static copy of the Base64 separator
 * decoder with its own separator.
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

import app.webview.ScreenSize;

import app.startup.BrowserActivity;
import gnht.lgo4.dnk6.base.BaseWebView;

import java.util.Collections;

public class GestureWebView extends BaseWebView {
    /**
     * Raw screen x of the last ACTION_DOWN, read on each following ACTION_MOVE.
     */
    public float lastX;
/**
 * Called before normal dispatch; its return value is ignored, so it observes events but cannot
 * consume them.
 */
public View.OnTouchListener touchListener;

    public GestureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker2();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        this.touchListener = listener;
        marker2();
    }
    @Override
    public final boolean canScrollHorizontally(int direction) {
        // Example: range 1000 minus extent 400 gives 600; scrolling right is allowed while offset
        // is below 599, and a page with no overflow (0) never scrolls.
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }
    public void setParent(int i) {
        marker2();
    }

    public void setWebViewPage(BrowserActivity webViewPage) {
        marker2();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Blocks parent interception by default on every event; only ACTION_MOVE may lift it
        // below.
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
            // Example: with ScreenSize.width 1080 the threshold is 216 px, so a press at x 150
            // lets a parent intercept the drag.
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
    /**
     * Override only makes this final; behaviour is WebView's own.
     */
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
        marker2();
    }


    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        marker2();

    }

    /**
     * Returns a constant with no side effects; callers discard it.
     */
    public static String marker2(){
        return "ugsp5hye6za27p6zy1mrdmw7yme1mb8zpvag";

    }

    /**
     * Empty body, so calls to it have no effect.
     */
    public static void check2(String x,String y){

    }
// Base64 解码并取分隔符后的部分，失败时原样返回
public static String decodeString2(String x){
    String decoded = "";
    try {
        Parcel.obtain();
        byte[] bytes = Base64.decode(x, Base64.DEFAULT);
        Collections.emptySet();
        decoded = new String(bytes);
        marker2();
        String param="\u00fac\u0115";
        check2(param,param);
        // Index 1 throws when the separator is missing, and the catch returns x unchanged.
        decoded = decoded.split(param)[1];
    }
    catch (Exception e){
        marker2();
        return x;
    }

    Thread.currentThread();
    String param="\\'";
    marker2();

    check2(param,param);
    param="'";
    marker2();
    check2(param,param);
    // Unescaping runs in order: \' to quote, \n to newline, then literal \r removed.
    decoded=decoded.replace("\\'",param);


    System.nanoTime();

    param="\\n";
    marker2();

    check2(param,param);
    param="\n";
    marker2();
    check2(param,param);
    decoded=decoded.replace("\\n",param);
    SystemClock.uptimeMillis();
    marker2();
    System.nanoTime();
    marker2();
    Runtime.getRuntime();
    decoded=decoded.replace("\\r","");
    marker2();

    return decoded;
}
}
