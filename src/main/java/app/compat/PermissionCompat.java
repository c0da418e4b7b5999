package app.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import core.PermissionOpMapper;
import core.AppOpsHelper;
import core.NotificationManagerCompat;
import app.store.StringUtils;
import util.PackageNames;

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
		{
			boolean areNotificationsEnabled;
			final NotificationManagerCompat notificationManagerCompat = new NotificationManagerCompat(context);
			// NotificationManager.areNotificationsEnabled() exists from API 24; older releases
			// read the notification app op instead.
			if (Build.VERSION.SDK_INT >= 24) {
				areNotificationsEnabled = notificationManagerCompat.notificationManager.areNotificationsEnabled();
			} else {
				AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;
				// The notification app op is only reachable through reflection here
				try {
					Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
					Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
					Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
					// OP_POST_NOTIFICATION is a static field, so the argument passed to get() is
					// ignored.
					areNotificationsEnabled = ((int) checkOpNoThrowMethod.invoke(appOpsManager, ((Integer)opPostNotificationValue.get(Integer.class)), uid, pkg) == AppOpsManager.MODE_ALLOWED);
				} catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException ignore) {
					// Assume enabled when the check cannot be made
					areNotificationsEnabled = true;
				}
			}
			return areNotificationsEnabled ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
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
		final String opName = PermissionOpMapper.permissionToOp(permission);
		if (opName == null)
			return PackageManager.PERMISSION_GRANTED;

		final String opPackageName;
		AppOpsManager appOpsManager;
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

		final int pid2 = Process.myUid();
		final String packageName2 = context.getPackageName();
		// pid2 and uid both come from Process.myUid(), so only the package comparison decides this
		// branch.
		if ((pid2 == uid) && PackageNames.equal(packageName2, opPackageName))
		{
			// From API 29 the op is checked for the calling uid first and, only if that is
			// allowed, again for this uid under the op package name; both must allow.
			if (Build.VERSION.SDK_INT >= 29)
			{
				appOpsManager = AppOpsHelper.getAppOpsManager(context);
				mode = AppOpsHelper.checkOpNoThrow(appOpsManager, opName, Binder.getCallingUid(), opPackageName);
				if (mode == AppOpsManager.MODE_ALLOWED)
					mode = AppOpsHelper.checkOpNoThrow(appOpsManager, opName, uid, AppOpsHelper.getOpPackageName(context));
			}
			else
			{
				appOpsManager = PermissionOpMapper.getSystemService(context, AppOpsManager.class);
				mode = PermissionOpMapper.checkOp(appOpsManager, opName, opPackageName);
			}
		}
		else
		{
			appOpsManager = PermissionOpMapper.getSystemService(context, AppOpsManager.class);
			mode = PermissionOpMapper.checkOp(appOpsManager, opName, opPackageName);
		}

		// Any mode other than allowed means the app op denies the permission (-2)
		return (mode == AppOpsManager.MODE_ALLOWED) ? PackageManager.PERMISSION_GRANTED : -2;
	}
}
