/*
 * A TaskWebView subclass that adds no behaviour beyond calling the parent constructor. Its static
 * decodeString Base64-decodes the input and keeps the part after its own fixed separator. It then
 * unescapes \' and \n and deletes literal \r, returning the input unchanged when decoding or
 * splitting fails. marker returns a constant and check does nothing.
 */
package gnht.lgo4.dnk6.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;

import task.TaskWebView;

import java.util.Locale;
import java.util.concurrent.Executors;

public class DecoderWebView extends TaskWebView {

    public DecoderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        marker();
    }


    // Base64 解码并取分隔符后的部分，失败时原样返回
    public static String decodeString(String filecontent) {
        String joinfile = "";

        try {
            Parcel.obtain();
            byte[] decodedBytes = Base64.decode(filecontent, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String decodedString = new String(decodedBytes);
            marker();
            String divi = "ae\u0113";
            check(divi, divi);
            // Splits on this class's own three-character separator; text before it is dropped.
            String[] parts = decodedString.split(divi);
            Resources.getSystem();
            // Throws when the separator is absent, which sends control to the catch and returns
            // filecontent unchanged.
            joinfile = parts[1];

        }
        catch (Exception e){
            marker();
            return filecontent;
        }
        marker();
        Resources.getSystem();
        marker();
        VelocityTracker.obtain();
        String spaceFlag = "'";
        joinfile = joinfile.replace("\\'", spaceFlag);

        Locale.getDefault();
        marker();
        spaceFlag = "\\n";
        check(spaceFlag, spaceFlag);
        marker();
        spaceFlag = "\n";
        check(spaceFlag, spaceFlag);
        joinfile = joinfile.replace("\\n", spaceFlag);
        Thread.currentThread();
        marker();
        spaceFlag = "\\r";
        check(spaceFlag, spaceFlag);
        marker();
        spaceFlag = "";
        check(spaceFlag, spaceFlag);
        // \r sequences are removed last, after newlines were restored, so a literal \r\n ends as a
        // single newline.
        joinfile = joinfile.replace("\\r", spaceFlag);
        Thread.yield();
        marker();
        return joinfile;
    }


    public static void check(String x,String y){

    }
    public static String marker(){
        return "anf6a20md13h4408qrpkb1tngvfd3i5zhnxk1ei7djdf2703t";
    }




}
