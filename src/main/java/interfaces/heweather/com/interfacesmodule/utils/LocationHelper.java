/*
 * Reports the device's last known position to a callback, synchronously on the calling thread. It
 * first requires fine or coarse location permission, then asks the GPS provider and falls back to
 * the network provider. No new position is requested, so an empty cache on both providers ends in
 * onError.
 */
package interfaces.heweather.com.interfacesmodule.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * @description 定位: the last known position, GPS first, then network
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocation(double longitude, double latitude);

        void onError(String error);
    }

    public static void getLocation(Context context, LocationCallback callback) {
        // Either permission is enough. The method fails before touching LocationManager only when
        // both are missing.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onError("Location permission not granted");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            callback.onError("No location available");
        } else {
            // Longitude comes first, then latitude, matching the "lon,lat" order of the location
            // strings the tests expect.
            callback.onLocation(location.getLongitude(), location.getLatitude());
        }
    }
}
