/*
 * Asks for location permission unless a stored flag says the request was already made, then checks
 * the data-collection preference. checkLocationPermissions runs the request first and then two
 * checks, each reading "pref_enable_data_collect" only when both fine and coarse permissions are
 * granted. Because Android answers permission requests asynchronously, the checks that follow see
 * the permission state from before this request.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

public class LocationPermissionHelper extends Handler {
    public static void checkLocationPermissions(Activity activity) {
        requestLocationPermission(activity);
        syncDataCollectPref(activity);
        syncDataCollectPrefOnce(activity);
    }

    static void requestLocationPermission(Activity activity) {
        // The request is skipped whenever the "isPermissionCalled" preference is true.
        if (!AppUtils.getBooleanPref(activity, "isPermissionCalled", false)) {
            AppHelper.hasPermissions(activity, null, 99, "To display map Pocket Thesaurus needs location permission",
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    private static void syncDataCollectPref(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.getBooleanPref(activity, "pref_enable_data_collect", false);
        }
    }

    private static void syncDataCollectPrefOnce(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.getBooleanPref(activity, "pref_enable_data_collect", false);
        }
    }
}
