/*
 * Handles a button of a saved-file dialog. Kind 1 builds a view intent for the file and starts it
 * from the context in task.arg; any other kind closes the dialog.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.task.DispatchTask;

/** Buttons of the "file saved" dialog: kind 1 opens the file (task.target) from task.arg, 0 dismisses. */
public class DialogClickListener implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int kind;

    public DialogClickListener(DispatchTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            File file = (File) task.target;
            // Takes the extension from the file's URI and maps it to a MIME type; an unknown
            // extension gives a null type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // When the type is unknown, a wildcard type lets any viewer offer to open the file.
            intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
            // NEW_TASK lets the start work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Context) task.arg).startActivity(intent);
        } else {
            dialog.dismiss();
        }
    }
}
