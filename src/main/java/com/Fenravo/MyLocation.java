package com.Fenravo;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class MyLocation implements LocationListener {

    private static final String TAG = "Mobile159-Location";
    private static final int CHECK_INTERVAL = 1000 * 30;

    Location currentLocation;
    LocationManager locationManager;


    public MyLocation(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (currentLocation == null) {
            // A new location is always better than no location

            if (Utils.deBug) Log.v(TAG, "It's first location");
            currentLocation = location;
            showLocation(currentLocation);
        } else {

            if (isBetterLocation(location, currentLocation)){
                if (Utils.deBug) Log.v(TAG, "It's a better location");
                currentLocation = location;
                showLocation(currentLocation);
            } else {
                if (Utils.deBug) Log.v(TAG, "Not very good!");
            }
        }

    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location to testif it is better than the current one
     * @param currentBestLocation  The current Location fix, to which location is compared
     * @return  true if the new Location is better than the current one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = false;
        if (currentBestLocation != null) {

            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
            boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
            boolean isNewer = timeDelta > 0;

            // More than CHECK_INTERVAL newer: use new; more than CHECK_INTERVAL older: keep old
            if (isSignificantlyNewer) {
                isBetter = true;
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {

                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                }
            }
        } else {
            // A new location is always better than no location
            isBetter = true;
        }
        return isBetter;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    @Override
    public void onProviderDisabled(String provider) {

    }
    @Override
    public void  onProviderEnabled(String provider) {

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private void showLocation(Location location) {

        if (Utils.deBug) {
            Log.v(TAG, "Latitude:" + location.getLatitude());
            Log.v(TAG, "Longitude:" + location.getLongitude());
            Log.v(TAG, "Accuracy:" + location.getAccuracy());
            Log.v(TAG, "Provider:" + location.getProvider());
        }
        Data.lat = location.getLatitude();
        Data.lng = location.getLongitude();
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)){
            Data.locationProvider = 'G';
        }else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)){
            Data.locationProvider = 'A';
        }else{
            Data.locationProvider = 'N';
        }

    }


}
