/*
 * Plain holder of the context, texts and main button listener that AlertBuilder reads when it
 * creates a dialog.
 */
package core;

import android.content.Context;
import android.content.DialogInterface;

public class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence buttonText;
    public DialogInterface.OnClickListener buttonListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
