/*
 * Hands out one shared AppService, built on the first call and reused afterwards; the null check
 * and creation both run while holding the lock on INSTANCE, so two threads calling at once still
 * build only one.
 */
package app.store;

import android.content.Context;

import service.AppService;

public final class ServiceHolder {
    public static final ServiceHolder INSTANCE = new ServiceHolder();
    public AppService service = null;

    public static AppService getService(Context context) {
        ServiceHolder serviceHolder = INSTANCE;
        AppService result;
        synchronized (serviceHolder) {
            if (serviceHolder.service == null) {
                // The application context is used when there is one, otherwise the passed context.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                serviceHolder.service = new AppService(context, 2);
            }
            result = serviceHolder.service;
        }
        return result;
    }
}
