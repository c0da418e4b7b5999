/*
 * Builds a proxy FusedLocationProviderClient fed only by LocationManager's GPS provider, where
 * Play services fuses several sources.
 */
package stublocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's fused location (Google Play services, which is not here): a
 * FusedLocationProviderClient that hands on the GPS fixes of Android's LocationManager. Only the
 * calls the app makes are served: getLastLocation, requestLocationUpdates, removeLocationUpdates.
 */
public final class LocationManagerClient {
	private LocationManagerClient() {
	}

	public static FusedLocationProviderClient create(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Map<LocationCallback, LocationListener> listeners = new HashMap<>();
		return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
				new Class<?>[] { FusedLocationProviderClient.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getLastLocation":
						return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
					case "requestLocationUpdates": {
						LocationCallback callback = (LocationCallback) args[1];
						LocationListener listener = (Location location) -> callback.onLocationResult(
								LocationResult.create(Collections.singletonList(location)));
						listeners.put(callback, listener);
						Looper looper = args[2] != null ? (Looper) args[2] : Looper.myLooper();
						// Ignores the LocationRequest in args[0] and passes on every GPS fix; Play
						// services honours the request's interval and priority.
						manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, looper);
						return Tasks.forResult(null);
					}
					case "removeLocationUpdates": {
						LocationListener listener = listeners.remove(args[0]);
						if (listener != null) {
							manager.removeUpdates(listener);
						}
						return Tasks.forResult(null);
					}
					default:
						if (method.getDeclaringClass() == Object.class) {
							return method.invoke(listeners, args);
						}
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
