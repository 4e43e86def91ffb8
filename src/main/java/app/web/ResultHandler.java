package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** A dialog button's action on a page's alert or confirm: kinds 1 and 3 confirm, 0 and 2 cancel. */
public final class ResultHandler implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public ResultHandler(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
            case 3:
                result.confirm();
                break;
            default:
                result.cancel();
                break;
        }
    }
}
