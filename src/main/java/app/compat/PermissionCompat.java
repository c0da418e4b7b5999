package app.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.ObjectsCompat;

import app.store.StringUtils;

/**
 *  A convenience class to check specific special permissions
 */
public abstract class PermissionCompat
{
	/**
	 * Returns PERMISSION_GRANTED or PERMISSION_DENIED. POST_NOTIFICATIONS is answered from the
	 * notification settings unless supportsNotificationPermission() is true; every other
	 * permission goes straight to Context.checkPermission.
	 */
	public static int checkPermissionGranted (final Context context, final String permission)
	{
		if (StringUtils.supportsNotificationPermission() || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission))
			return context.checkPermission(permission, Process.myPid(), Process.myUid());
		else
			return NotificationManagerCompat.from(context).areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
	}

	public static final Object NULL_OBJECT = null, NULL_MARKER = null;

	/**
	 * Returns PERMISSION_DENIED without the manifest permission, PERMISSION_GRANTED when there is
	 * no app op or its mode is MODE_ALLOWED, and -2 for any other op mode.
	 */
	public static int checkPermissionAppOp (final Context context, final String permission)
	{
		final int pid = Process.myPid();
		final int uid = Process.myUid();
		final String packageName = context.getPackageName();
		
		// Without the manifest permission there is nothing more to check
		if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED)
			return PackageManager.PERMISSION_DENIED;

		// Convert the permission to its app-op name, if any
		final String opName = AppOpsManagerCompat.permissionToOp(permission);
		if (opName == null)
			return PackageManager.PERMISSION_GRANTED;

		final String opPackageName;
		int mode;

		// With no package name, the first package sharing this uid is used; a uid with no packages
		// is denied.
		if (packageName == null)
		{
			final String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
			if ((packageNames == null) || (packageNames.length <= 0))
				return PackageManager.PERMISSION_DENIED;
			opPackageName = packageNames[0];
		}
		else
			opPackageName = packageName;

		final int callingUid = Process.myUid();
		final String packageName2 = context.getPackageName();
		// callingUid and uid both come from Process.myUid(), so only the package comparison decides this
		// branch.
		if ((callingUid == uid) && ObjectsCompat.equals(packageName2, opPackageName))
		{
			// From API 29 the op is checked for the calling uid first and, only if that is
			// allowed, again for this uid under the op package name; both must allow.
			mode = AppOpsManagerCompat.checkOrNoteProxyOp(context, uid, opName, opPackageName);
		}
		else
		{
			mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, opName, opPackageName);
		}

		// Any mode other than allowed means the app op denies the permission (-2)
		return (mode == AppOpsManager.MODE_ALLOWED) ? PackageManager.PERMISSION_GRANTED : -2;
	}
}
