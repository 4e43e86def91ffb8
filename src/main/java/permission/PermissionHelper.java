/*
 * Thin wrappers over the platform's permission check and request. Every request uses request code
 * 1, and the result callback receives that code.
 */
package permission;

import android.app.Activity;
import android.content.Context;

public final class PermissionHelper {

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermission(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
