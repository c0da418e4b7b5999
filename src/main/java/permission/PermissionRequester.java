package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions with request code 8; the screens' onRequestPermissionsResult check
 * that code.
 */
public final class PermissionRequester {

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 8);
    }
}
