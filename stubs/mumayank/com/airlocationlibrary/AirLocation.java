// Stand-in for AirLocation (com.github.mumayank:AirLocation), which no registry serves.
// start() reads a fix from Android's own LocationManager: the newest last known location of the
// GPS and network providers, else the first update from them. Without location permission it asks
// for it (showing the given rationale if refused); with no provider enabled it reports failure.
package mumayank.com.airlocationlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

public class AirLocation {

    public interface Callback {
        void onSuccess(ArrayList<Location> locations);

        void onFailure(LocationFailedEnum locationFailedEnum);
    }

    public enum LocationFailedEnum {
        PERMISSION_DENIED, LOCATION_DISABLED
    }

    // Kept apart from the request codes the app uses itself (1, 2 and 17).
    private static final int PERMISSION_REQUEST_CODE = 1235;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Activity activity;
    private final Callback callback;
    private final boolean singleFix;
    private final long interval;
    private final String rationale;

    // Only stores its arguments: it runs in field initializers, before the activity is created.
    public AirLocation(Activity activity, Callback callback, boolean singleFix, long interval, String rationale) {
        this.activity = activity;
        this.callback = callback;
        this.singleFix = singleFix;
        this.interval = interval;
        this.rationale = rationale;
    }

    public void start() {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
            return;
        }
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            boolean anyEnabled = false;
            for (String provider : PROVIDERS) {
                if (manager == null || !manager.isProviderEnabled(provider)) {
                    continue;
                }
                anyEnabled = true;
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (!anyEnabled) {
                callback.onFailure(LocationFailedEnum.LOCATION_DISABLED);
                return;
            }
            if (last != null) {
                deliver(last);
                if (singleFix) {
                    return;
                }
            }
            LocationListener listener = new LocationListener() {
                private boolean done;

                @Override
                public void onLocationChanged(Location location) {
                    if (done) {
                        return;
                    }
                    if (singleFix) {
                        done = true;
                        manager.removeUpdates(this);
                    }
                    deliver(location);
                }
            };
            for (String provider : PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, interval, 0, listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            callback.onFailure(LocationFailedEnum.PERMISSION_DENIED);
        }
    }

    private void deliver(Location location) {
        ArrayList<Location> locations = new ArrayList<>();
        locations.add(location);
        callback.onSuccess(locations);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                start();
                return;
            }
        }
        Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        callback.onFailure(LocationFailedEnum.PERMISSION_DENIED);
    }

    // This stand-in starts no activity, so there is no result of its own to handle.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
