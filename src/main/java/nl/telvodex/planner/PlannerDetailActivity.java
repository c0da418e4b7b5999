/*
 * Shows the device's position on screen and in the log, using the fused location provider from
 * Google Play services. onCreate builds the location request and starts an asynchronous check of
 * the device's location settings. It then creates the update callback, asks for fine location
 * permission if needed, and reads the last known position once. onResume and onPause start and
 * stop periodic updates with the shared request and callback, so checkLocationSettings must run
 * before the first onResume. Every position, from the one-off read or from updates, goes through
 * showLocation, which numbers it with a shared counter and writes its details to the details
 * TextView.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.math.BigInteger;
import java.security.SecureRandom;

public class PlannerDetailActivity extends Activity
{
    // Used for logging purpose
    public final String tag = PlannerDetailActivity.class.getSimpleName();

    // Handle updates
    public LocationRequest locationRequest;
    /**
     * Receives the batched positions from requestLocationUpdates; the same instance must be passed
     * to removeLocationUpdates so that the matching subscription is cancelled.
     */
    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    /**
     * Set once in onCreate and never cleared, so every onResume tries to start updates and every
     * onPause stops them.
     */
    public boolean requestingUpdates = false;
    /**
     * Counts positions actually shown; it is raised only when the details view exists, so skipped
     * positions are not counted.
     */
    public int updateCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_detail);

        // Generate a secure session identifier
        SecureRandom random = new SecureRandom();
        // BigInteger(130, random) yields a uniform value in the range 0 to 2^130 - 1, and base-32
        // digits carry 5 bits each, so the text is at most 26 characters long.
        Log.d(tag, "Random session id = " + (new BigInteger(130, random)).toString(32));

        // Check location settings
        checkLocationSettings();

        // Handle each location update
        locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                // One result can hold several positions, oldest first, and each is shown in turn,
                // so the counter can rise by more than one per callback.
                for (Location location : locationResult.getLocations())
                {
                    Log.d(tag, "onLocationResult, hier komt ie...");
                    showLocation(PlannerDetailActivity.this, location);
                }
            }
        };
        requestingUpdates = true;

        // Receive updates
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // The request is asynchronous; the answer arrives later in onRequestPermissionsResult
            // under request code 4, so the checks below still see the state from before the user
            // replies.
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 4);
        }
        // On API 23 and up, the one-off read is skipped unless fine or coarse permission is
        // already held; below 23, permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        // Show the last known location and its distance to a fixed reference point
        locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>()
        {
            @Override
            public void onSuccess(Location location)
            {
                // getLastLocation succeeds with null when no position is cached, for example right
                // after location was switched on.
                if (location != null)
                {
                    showLocation(PlannerDetailActivity.this, location);
                    float[] results = new float[3];
                    // Passing a three-element array makes distanceBetween fill in the distance in
                    // meters and the initial and final bearings in degrees; with a shorter array
                    // only the leading values are filled.
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), 52.072072, 4.279746, results);
                    Log.d(tag, "afstand       = " + results[0]);
                    Log.d(tag, "begin bearing = " + results[1]);
                    Log.d(tag, "eind bearing  = " + results[2]);
                }
            }
        });
    }

    @Override
    public void onPause()
    {
        if (requestingUpdates)
        {
            // Stopping updates while paused keeps positions from reaching a view that is not
            // visible.
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Permission is checked again on every resume, because onCreate may have returned early
        // without it and the user may have answered the dialog in the meantime.
        if (requestingUpdates && (Build.VERSION.SDK_INT < 23 || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)))
        {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /*
     * Check if the right set of location settings are available and handle results in success handler
     * or failure handler (or explicit failure handle). When a failure occurs, a failure handler
     * is attached in order to try resolving the problem.
     */
    public void checkLocationSettings()
    {
        // The request asks for an update about every 3000 ms but accepts them as often as every
        // 200 ms when another app's requests produce them. Balanced power priority favours coarser
        // providers over GPS.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(200);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Check location settings
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        if (locationRequest != null)
        {
            builder.addLocationRequest(locationRequest);
        }

        SettingsClient client = LocationServices.getSettingsClient(this);

        LocationSettingsRequest test = builder.build();

        // The check runs asynchronously. Listeners added with the activity are detached when it
        // stops, so no callback arrives after that.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(test);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>()
        {
            @Override
            public void onSuccess(LocationSettingsResponse response)
            {
                Log.d(tag, "All location settings are satisfied. The client can initialize location requests here.");
            }
        });

        task.addOnFailureListener(this, new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                // The cast expects every failure of this task to be an ApiException that carries a
                // status code.
                int statusCode = ((ApiException) exception).getStatusCode();
                switch (statusCode)
                {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try
                        {   // Show a dialog by calling startResolutionForResult() to allow user to fix location settings
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // The resolution dialog reports back under request code 5; a failure
                            // to start it is only logged.
                            resolvable.startResolutionForResult(PlannerDetailActivity.this, 5);
                        }
                        catch (IntentSender.SendIntentException sendEx)
                        {
                          Log.d(tag, "Ignore the error");
                        }
                        break;
                    // Any status code other than these two falls through the switch and is
                    // ignored.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.d(tag, "Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.");
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 4:
            {
                // grantResults can be empty when the permission interaction is interrupted, so its
                // length is checked first. Only the first entry is read, matching the single
                // permission requested.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    Log.d(tag, "MY_PERMISSION_ACCESS_COURSE_LOCATION granted, so try again...");
                }
                break;
            }
        }
    }

    /**
     * Static, taking the activity explicitly, so that both the update callback and the
     * last-location listener can call it and share one counter.
     */
    public static void showLocation(PlannerDetailActivity plannerActivity, Location location)
    {
        // Find the possible TextView and show the location details
        TextView detailsTextView = (TextView) plannerActivity.findViewById(R.id.details);
        // The view is looked up on each call; if the layout has no details view, the position is
        // dropped without counting it.
        if (detailsTextView != null)
        {
            // Increase update count
            plannerActivity.updateCount++;

            // Build sequential numbered textview content
            StringBuilder content = new StringBuilder("teller       = ");
            content.append(plannerActivity.updateCount);
            content.append("\nbreedtegraad = ").append(location.getLatitude());
            content.append("\nlengtegraad  = ").append(location.getLongitude());
            content.append("\nhoogte       = ").append(location.getAltitude());
            content.append("\nrichting     = ").append(location.getBearing());
            content.append("\nsnelheid     = ").append(location.getSpeed());
            content.append("\nprecisie     = ").append(location.getAccuracy());
            // The fix time and the current time are both wall-clock milliseconds, so dividing by
            // 1000 gives the age in seconds; a fix 1500 ms old shows as 1.5.
            content.append("\nelapsed      = ").append((System.currentTimeMillis() - location.getTime()) / 1000.0F);

            // Show the location details
            detailsTextView.setText(content.toString());
        }
    }
}
