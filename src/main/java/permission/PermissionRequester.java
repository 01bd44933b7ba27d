package permission;

import android.app.Activity;

/**
 * Asks Android for runtime permissions on behalf of the activity; the answer comes back to the
 * activity's onRequestPermissionsResult with the same request code.
 */
public class PermissionRequester {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
