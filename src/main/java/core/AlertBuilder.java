/*
 * Collects a dialog's title, message and main button in params, plus an optional second listener,
 * and turns them into an AlertDialog when create is called.
 */
package core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import browser.res.R;

/** Builds a dialog from its params: one button, and a cancel button when a secondary listener is set. */
public class AlertBuilder {
    public final AlertParams params;
    private DialogInterface.OnClickListener secondaryListener;

    public AlertBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public void setSecondaryListener(DialogInterface.OnClickListener listener) {
        this.secondaryListener = listener;
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.buttonText, params.buttonListener);
        // Without a secondary listener the dialog has only the positive button, so
        // setSecondaryListener must be called before create to add the cancel button.
        if (secondaryListener != null) {
            builder.setNegativeButton(R.string.dialog_cancel, secondaryListener);
        }
        return builder.create();
    }
}
