/*
 * Takes a location reading for an Activity. Construction immediately calls Get, which requests
 * fine-location permission, tries the network provider first and falls back to GPS. Get then
 * registers this object for updates and stores that provider's last known fix. Callers then check
 * canGetLocation, read Latitude and Longitude, call Settings to prompt the user when no location
 * is available, and call Stop to unregister. The listener callbacks do nothing, so the stored fix
 * changes only when Get runs again.
 */
package com.welsavio.fmpmobile_android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public class CurrentLocation extends Service implements LocationListener
{

    /**
     * Must be an Activity, since Get and its error handler cast it to one.
     */
    private final Context context;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for whether a location can be obtained
    boolean canGetLocation = false;

    /**
     * Assigned only in Get; when no provider has a last known fix it stays null and the
     * coordinates keep their default 0.0.
     */
    Location location = null; // location
    double latitude; // latitude
    double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    // Declaring a Location Manager
    protected LocationManager locationManager;

    public CurrentLocation(Context context) {
        this.context = context;
        Get();
    }

    /**
     * Rereads provider state and permission on each call, so calling it again after the user
     * changes settings refreshes canGetLocation and the fix.
     */
    public void Get() {
        Utility.RequestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            // Reads the grant as it stands right now; a grant made after this point is seen only
            // on the next Get.
            if (ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // no permission
                canGetLocation = false;
            }
            else if (!isGPSEnabled && !isNetworkEnabled)
            {
                // no network provider is enabled
                canGetLocation = false;
            } else
            {
                canGetLocation = true;

                // if network is enabled first
                if (isNetworkEnabled)
                {
                    // Registers for network updates no more often than every 60000 ms or 10 m of
                    // movement, then takes the cached fix at once instead of waiting for a
                    // callback.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    if (locationManager != null)
                    {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null)
                        {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // if GPS is enabled get lat/long using GPS Services
                if (isGPSEnabled && location == null)
                {
                    // Reached only when the network gave no fix, for example network enabled but
                    // with nothing cached; if the network produced a fix, GPS is never registered.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null)
                    {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (location != null)
                        {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }


                }
            }
        } catch( Exception ex ) {
            // Errors are reported against the activity's parent rather than the activity itself.
            Utility.HandleException(((Activity)context).getParent(), ex, "getting GPS location", true);
        }
    }

    /**
     * Skipped when Get never obtained a LocationManager.
     */
    public void Stop() {

        if (locationManager != null) {
            locationManager.removeUpdates(CurrentLocation.this);
        }
    }

    /**
     * Returns the stored fix's latitude, or the last value held (0.0 if never set) when there is
     * no fix; Longitude works the same way.
     */
    public double Latitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }

        return latitude;
    }

    public double Longitude() {

        if (location != null) {
            longitude = location.getLongitude();
        }

        return longitude;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Shows a dialog only when no location can be obtained. Its positive button opens the system
     * location source settings, and Cancel just dismisses it.
     */
    public void Settings() {
        if( !canGetLocation() ) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Location Disabled");
            dialog.setMessage("Location is not enabled. Please enable and ensure FMP Mobile has Location Permissions enabled, then try again!");
            dialog.setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    CurrentLocation.this.context.startActivity(intent);
                }
            });

            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means binding to this service yields no interface.
        return null;
    }

    @Override
    public void onLocationChanged(Location loc)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle)
    {
    }

}
