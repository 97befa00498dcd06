package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Haul's GPS listener. Each fix is sent to the office for the driver's current material move, so
 * the dispatcher can follow the haul. Nothing is sent while no move is current.
 */
public class MyLocationListener implements LocationListener
{
    private Context _context;
    private String _foremanID;
    /**
     * Unique ID of the move the driver is working on, "" for none. Set by Haul.
     */
    public String _materialMoveID = "";

    public MyLocationListener(Context context, String foremanID)
    {
        _context = context;
        _foremanID = foremanID;
    }

    /**
     * The fix is sent on its own thread, so the caller's looper is never held up by the network.
     * A failed send is only logged; the next fix follows within 30 s.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        if (location == null || _materialMoveID == null || _materialMoveID.equals(""))
            return;

        final String materialMoveID = _materialMoveID;
        final String latitude = String.valueOf(location.getLatitude());
        final String longitude = String.valueOf(location.getLongitude());

        new Thread(new Runnable() {
            public void run() {
                try {
                    new WebServices((Activity) _context).UpdateEmployeeIDLocation(materialMoveID, _foremanID, latitude, longitude);
                }
                catch (Exception ex) {
                    Log.d("MyLocationListener", "UpdateEmployeeIDLocation Exception: " + ex.getMessage());
                }
            }
        }).start();
    }

    // Abstract in LocationListener before API 30 (minSdk is 21); nothing to do for them.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
