/*
 * Looks up ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean) once by reflection when
 * the class loads. The field stays null when the lookup throws, so callers must check it before
 * invoking.
 */
package compat;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class ExecutorCompat {

	public static final Method removeOnCancelPolicyMethod;
	static {
		Method method = null;
		try {
			method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
		}
		catch (Throwable throwable) {
			// method not available, stays null
		}
		removeOnCancelPolicyMethod = method;
	}

}
