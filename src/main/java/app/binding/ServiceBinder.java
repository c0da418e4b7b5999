/*
 * Provides one process-wide helper around Context.bindService and unbindService. bind refuses a
 * target whose package carries the stopped flag. For connections that are not ConnectionWrapper
 * instances, bind records the connection in a concurrent map before binding and removes it if
 * binding fails or throws. unbind releases the mapped connection and then forgets the entry, while
 * wrapper connections bypass the map in both directions.
 */
package app.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;

import common.ConnectionWrapper;
import common.Preconditions;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.store.ServiceHolder;

public final class ServiceBinder {
    /**
     * Monitor for the double-checked creation in getInstance; instance is volatile, so a thread
     * that reads it as non-null sees a fully built object.
     */
    public static final Object lock = new Object();
    public static volatile ServiceBinder instance;
    /**
     * Raw map from each tracked caller connection to the connection actually passed to
     * bindService; bind stores a connection under itself, so key and value are normally the same
     * object.
     */
    public final ConcurrentHashMap connections = new ConcurrentHashMap();

    public static ServiceBinder getInstance() {
        if (instance == null) {
            Object obj = lock;
            synchronized (obj) {
                if (instance == null) {
                    instance = new ServiceBinder();
                }
            }
        }
        ServiceBinder serviceBinder = instance;
        Preconditions.checkNotNull(serviceBinder);
        return serviceBinder;
    }

    public final void unbind(Context context, ServiceConnection serviceConnection) {
        // Only tracked, non-wrapper connections take this branch; anything else, including a plain
        // connection that was never recorded, falls through to the direct unbind below.
        if (!(serviceConnection instanceof ConnectionWrapper) && this.connections.containsKey(serviceConnection)) {
            try {
                ServiceConnection service = (ServiceConnection) this.connections.get(serviceConnection);
                try {
                    context.unbindService(service);
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                }
            } finally {
                // Runs even when unbindService throws something other than the caught types, so
                // the entry never outlives the unbind attempt.
                this.connections.remove(serviceConnection);
            }
            return;
        }

        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ex) {
        }
    }

    public final boolean bind(Context context, String name, Intent intent, ServiceConnection serviceConnection, int bindFlags, Executor executor) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            boolean isStopped = false;
            try {
                // Reads the target package's flags; if the package is not installed,
                // NameNotFoundException leaves isStopped false and binding is still attempted.
                int flags = ServiceHolder.getService(context).service.getPackageManager().getApplicationInfo(packageName, 0).flags;
                // ApplicationInfo.FLAG_STOPPED
                if ((flags & 2097152) != 0) {
                    isStopped = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (isStopped) {
                return false;
            }
        }

        if (!(serviceConnection instanceof ConnectionWrapper)) {
            // putIfAbsent keeps any mapping already present, so a second bind with the same
            // connection leaves the first entry in place.
            ServiceConnection existing = (ServiceConnection) connections.putIfAbsent(serviceConnection, serviceConnection);
            if (existing != null && serviceConnection != existing) {
                String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, name, intent.getAction());
            }
            try {
                // The Executor overload of bindService exists from API level 29; older devices or
                // a null executor use the three-argument form.
                if ((executor == null ? (Executor) null : executor) == null || Build.VERSION.SDK_INT < 29) {
                    if (!context.bindService(intent, serviceConnection, bindFlags)) {
                        // Two-argument remove deletes the entry only while it still maps to this
                        // same connection.
                        connections.remove(serviceConnection, serviceConnection);
                        return false;
                    }
                } else {
                    if (!context.bindService(intent, bindFlags, executor, serviceConnection)) {
                        connections.remove(serviceConnection, serviceConnection);
                        return false;
                    }
                }
            } catch (Throwable e) {
                connections.remove(serviceConnection, serviceConnection);
                throw e;
            }
        } else {
            if ((executor == null ? (Executor) null : executor) == null || Build.VERSION.SDK_INT < 29) {
                if (!context.bindService(intent, serviceConnection, bindFlags)) {
                    return false;
                }
            } else {
                if (!context.bindService(intent, bindFlags, executor, serviceConnection)) {
                    return false;
                }
            }
        }
        return true;
    }
}
