/*
 * Finds a device location and turns it into a country code. getBestLocation checks that a location
 * permission is granted. It then asks LocationManager for the best enabled provider under a
 * fine-accuracy, low-power criteria and reads that provider's last known fix, falling back to the
 * other enabled providers in list order. getCountryCode reverse-geocodes a location with the
 * default locale and returns the first address's country code, or an empty string on each handled
 * failure. The two methods share no state, and the Location from the first can be passed to the
 * second.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
    private static final String TAG = "LocationUtils";

    public static Location getBestLocation(Context context) {
        int coarsePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Either coarse or fine permission is enough; only when both are denied does the method
        // return null without touching LocationManager.
        if (coarsePermission != PackageManager.PERMISSION_GRANTED
                && finePermission != PackageManager.PERMISSION_GRANTED) {
            Logger.warn(TAG, "gps permission not granted");
            return null;
        }

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, and this list becomes the fallback
        // queue for the loop below.
        List<String> providers = manager.getProviders(true);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly set to true, getBestProvider chooses among enabled providers and can
        // return null when none is available.
        String provider = manager.getBestProvider(criteria, true);

        // Removing the chosen provider keeps the fallback loop from querying it a second time.
        if (providers != null && provider != null)
            providers.remove(provider);
        Logger.info(TAG, "best gps provider: %s", provider);

        // Fall back to the remaining enabled providers until one has a last known location
        Location location = null;
        // A null provider or a null last-known fix pulls the next name off the front of the list.
        // Example: the best provider has no fix and the list is [network, passive]; network is
        // tried next, and if it returns a fix the loop stops. Once the list is empty, location
        // holds the last result, which may be null.
        while ((provider == null || (location = manager.getLastKnownLocation(provider)) == null)
                && providers != null && !providers.isEmpty()) {
            Logger.warn(TAG, "cannot getLastKnownLocation from provider %s", provider);
            provider = providers.remove(0);
        }
        return location;
    }

    public static String getCountryCode(Context context, Location location) {

        // The default locale decides the language of the address fields returned by the geocoder.
        Locale locale = Locale.getDefault();
        Geocoder geocoder = new Geocoder(context, locale);
        List<Address> locationAddr = null;
        try {
            // Only one result is requested, and an IOException is answered with an empty string
            // without logging.
            locationAddr = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            return "";
        }
        if (locationAddr == null || locationAddr.isEmpty()) {
            Logger.warn(TAG, "getFromLocation failed for getLocationAddress");
            return "";
        } else {
            Address addr = locationAddr.get(0);
            if (addr == null)
                return "";
            Logger.info(TAG, "getFromLocation first addr: %s", addr);
            String countryCode = addr.getCountryCode();
            // An empty string stands for every handled failure here, so callers get "" rather than
            // null.
            if (TextUtils.isEmpty(countryCode))
                return "";
            return countryCode;
        }
    }
}
