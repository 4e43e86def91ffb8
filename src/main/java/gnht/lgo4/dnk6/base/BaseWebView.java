/*
 * A Tencent X5 WebView subclass whose constructor makes the inner content view clickable and
 * attaches a TaskTouchListener built with 3 and this view. It also offers a static decodeString:
 * it Base64-decodes its input, keeps the text after a fixed separator, turns literal \' and \n
 * into a quote and a newline, and removes literal \r. marker returns a constant and check does
 * nothing.
 */
package gnht.lgo4.dnk6.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import task.TaskTouchListener;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BaseWebView extends WebView{

        @SuppressLint("SetJavaScriptEnabled")
        public BaseWebView(Context context, AttributeSet attrs) {
                super(context, attrs);
                    // The X5 WebView shows its content through the view returned by getView, so
                    // the click and touch settings go on that view.
                    this.getView().setClickable(true);
                    this.getView().setOnTouchListener(new TaskTouchListener(3,this));
                marker();
        }


        public static String marker() {
                return "dgvogruldbd6edb29f";
        }

public static void check(String x,String y)
{
        ;
}

        // Base64 解码并取分隔符后的部分，失败时原样返回
        public static String decodeString(String filecontent) {
                String joinfile = "";

                try {
                        Collections.emptyList();
                        byte[] decodedBytes = Base64.decode(filecontent, Base64.DEFAULT);
                        TimeUnit.values();
                        String decodedString = new String(decodedBytes);
                        String divi = marker();
                        // Splits on a fixed three-character literal; the divi value from marker
                        // plays no part in the split.
                        String[] parts = decodedString.split("d"+"\u00F9\u0113");
                        System.nanoTime();
                        // Example: with no separator in the decoded text, split returns one
                        // element, this index throws, and the catch returns the input as given.
                        joinfile = parts[1];
                      
                } 
                catch (Exception e) {
                        marker();
                        return filecontent;
                }
                Runtime.getRuntime();
                marker();
                SystemClock.elapsedRealtime();
                String spaceFlag = "'";
                marker();
                check(spaceFlag, spaceFlag);
                // Replacement order is quotes, then \n to newline, then \r removed; for example
                // the characters a\nb\r become a, a newline, b.
                joinfile = joinfile.replace("\\'", spaceFlag);
                Locale.getDefault();
                marker();
                spaceFlag = "\\n";
                check(spaceFlag, spaceFlag);
                marker();
                spaceFlag = "\n";
                check(spaceFlag, spaceFlag);
                joinfile=joinfile.replace("\\n", spaceFlag);

                System.nanoTime();
                marker();
                Thread.currentThread();
                marker();
                Parcel.obtain();
                joinfile=joinfile.replace("\\r", "");
                marker();
                return joinfile;
        }


}
