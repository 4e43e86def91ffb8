/*
 * Collects dialog fields and builds a new AlertDialog from them on each show().
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A dialog with a title, a message and a confirm and a cancel button. */
public final class AlertDialogBuilder {
    public final Context context;
    public String title;
    public String message;
    public String confirmText;
    public DialogInterface.OnClickListener confirmAction;
    public String cancelText;
    /**
     * A null action still closes the dialog when its button is tapped.
     */
    public DialogInterface.OnClickListener cancelAction;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Fields are read only here, so they must be set before calling; changing them afterwards does
     * not affect a dialog already shown.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, confirmAction)
                .setNegativeButton(cancelText, cancelAction)
                .show();
    }
}
