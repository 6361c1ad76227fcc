/*
 * A started service that gets one location fix, reverse-geocodes it, saves and broadcasts the
 * result, then stops itself. requestLocation checks that a provider is on, starts a 30-second
 * timeout and listens on the network provider, or on GPS if network is off. The first
 * onLocationChanged stops listening and cancels the timeout. It then starts a thread that fetches
 * geocoding JSON and parses district and city. Results from the timer and from that thread are
 * posted through mHandler back to the main thread. There, success writes "loc.pref" and broadcasts
 * ACTION_LOCATION_SUCCEEDED, and failures broadcast ACTION_LOCATION_FAILED.
 */
package com.pellarel.muslim.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.pellarel.muslim.util.HttpUtil;
import com.pellarel.muslim.util.LocalUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements LocationListener {
    private static final String TAG = "LocationService";

    public static final String ACTION_LOCATION_SUCCEEDED = "com.pellarel.muslim.location.succeeded";
    public static final String ACTION_LOCATION_FAILED = "com.pellarel.muslim.location.failed";
    public static final String ACTION_SERVICE_UNAVAILABLE = "com.pellarel.muslim.location.serviceUnavailable";

    public static final String LOC_LATITUDE = "Latitude";
    public static final String LOC_LONGITUDE = "Longitude";
    public static final String LOC_PLACE = "Place";
    public static final String LOC_ALTITUDE = "Altitude";

    public static final long DELAY = 3 * 10 * 1000; // 30s

    private LocationManager mLocationManager;
    /**
     * The handler is created when the service object is built, so it is tied to the main thread's
     * looper.
     */
    private Handler mHandler = new Handler();
    /**
     * A timer is created for each request that has an enabled provider. It is cancelled on the
     * first fix or in onDestroy.
     */
    private Timer mTimer = null;

    private boolean started = false;

    /**
     * Cleared at the start of each request and set in onDestroy. The geocoding thread checks it so
     * that it does not post a success after the service has been destroyed.
     */
    private boolean destroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Only the started form is supported, so binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not read, so a null intent from a sticky restart is handled. Each start
        // command issues a new request.
        requestLocation();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTimer != null) {
            mTimer.cancel();
        }
        destroyed = true;
    }

    // Request location, place and altitude information
    private void requestLocation() {
        destroyed = false;

        Log.i(TAG, "requestLocation");

        // The manager is fetched again after stopLocationManager has set it to null.
        if (mLocationManager == null)
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        /*
         * Check to make sure at least one location provider is enabled
         */
        if (!(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
              mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {

            Log.i(TAG, "service unavaiable!");

            // Send a broadcast notifying the receiver that the
            // location service isn't available
            Intent intent = new Intent();
            intent.setAction(ACTION_SERVICE_UNAVAILABLE);
            sendBroadcast(intent);
            // No timer or listener exists yet on this path, so stopping needs no cleanup.
            stopSelf();
        } else {
            mTimer = new Timer();

            // The task runs once, on the Timer's own thread, after DELAY milliseconds. Posting it
            // to mHandler moves the unregister, broadcast and stopSelf onto the main thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "location failed");
                    // Location not obtained within 30s
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopLocationManager();
                            Intent intent = new Intent();
                            intent.setAction(ACTION_LOCATION_FAILED);
                            sendBroadcast(intent);
                            stopSelf();
                        }
                     });
                }
            }, DELAY);

            // If the network provider is enabled
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // A minimum time and distance of 0 ask for every update the provider sends.
                // Network is preferred whenever it is enabled.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            // Otherwise use the GPS provider
            } else {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        }
    }

    private void stopLocationManager() {
        if (mLocationManager != null) {
            // Setting the field to null makes the next requestLocation fetch the manager again.
            mLocationManager.removeUpdates(LocationService.this);
            mLocationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged");

        Log.d(TAG, "Get the current position \n" + location);
        // Only the first fix is used, and the timeout no longer applies to it.
        mLocationManager.removeUpdates(LocationService.this);
        if (mTimer != null) {
            mTimer.cancel();
        }

        // Copied into finals so the worker thread can read them after this callback returns.
        final double lat = location.getLatitude();
        final double lng = location.getLongitude();
        final double altitude = location.getAltitude();

        // Runs off the main thread because HttpUtil blocks on the network. Any exception it throws
        // leaves json null and is handled like a failed fetch.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Log.i(TAG, "run thread");

                String locale = LocalUtil.getSystemLocale(getApplicationContext());
                // The coordinates are written with six decimals and a dot in every locale; for
                // example 116.4074 becomes 116.407400.
                String configURL = String.format(Locale.US, "http://maps.google.com/maps/api/geocode/json?latlng=%f,%f&sensor=true&language=%s", lat, lng, locale);

                String json = null;

                try {
                    json = HttpUtil.httpGetJson(getApplicationContext(), configURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (json == null) {
                    LocationService.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(ACTION_LOCATION_FAILED);
                            sendBroadcast(intent);
                            stopSelf();
                        }
                    });
                } else {
                    Log.i(TAG, "json = " + json);

                    final String[] address = parseJson(json);

                    if (LocationService.this.destroyed) {
                        return;
                    }

                    LocationService.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendLocationInfo(lat, lng, altitude, address);
                            stopSelf();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private void sendLocationInfo(double lat, double lng, double altitude, String[] address) {
        // address holds {district, city}, so district "B" and city "A" give "A, B". An empty
        // district gives a place that starts with ", ".
        String place = address[1] + ", " + address[0];

        SharedPreferences mPreferences = getSharedPreferences("loc.pref", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        // Coordinates are stored as floats, which keep about seven significant digits, so
        // 116.407396 is saved as roughly 116.4074. The broadcast carries the full doubles.
        mEditor.putFloat(LOC_LATITUDE, (float) lat);
        mEditor.putFloat(LOC_LONGITUDE, (float) lng);
        mEditor.putString(LOC_PLACE, place);
        // Putting null for a key in a SharedPreferences editor removes that key, so any stored
        // zone is cleared when the location changes.
        mEditor.putString("zoneId", null);
        // Altitude is only written when positive. A zero or negative reading leaves any earlier
        // stored altitude in place.
        if (altitude > 0) {
            mEditor.putString(LOC_ALTITUDE, "" + altitude);
        }
        mEditor.commit();

        // Send a broadcast notifying the receiver that the
        // location service succeeded and include the location data
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCATION_SUCCEEDED);
        intent.putExtra(LOC_LATITUDE, lat);
        intent.putExtra(LOC_LONGITUDE, lng);
        intent.putExtra(LOC_PLACE, place);
        if (altitude > 0) {
            intent.putExtra(LOC_ALTITUDE, "" + altitude);
        }
        sendBroadcast(intent);
    }

    /**
     * Scans the address components of the first geocoding result. The short_name of an
     * administrative_area_level_1 component becomes the city, and that of a sublocality_level_1
     * component becomes the district. Returns {district, city}; any part not found is an empty
     * string.
     */
    private String[] parseJson(String json) {
        String district = "";
        String city = "";

        try {
            JSONObject mJsonObject = new JSONObject(json);

            Log.i(TAG, "startParse");

            // An empty results array makes getJSONObject(0) throw a JSONException. The catch below
            // then returns two empty strings.
            JSONArray address_components = mJsonObject.getJSONArray("results")
                .getJSONObject(0).getJSONArray("address_components");
            for (int k = 0; k < address_components.length(); k++) {
                JSONObject component = address_components.getJSONObject(k);
                JSONArray types = component.getJSONArray("types");

                for (int l = 0; l < types.length(); l++) {
                    String typeName = types.getString(l);

                    if (typeName.equals("administrative_area_level_1")) {
                        city = component.getString("short_name");
                    }

                    if (typeName.equals("sublocality_level_1")) {
                        district = component.getString("short_name");
                    }
                }

                // Checked after each component, so the loop stops as soon as both names are found.
                if (!district.isEmpty() && !city.isEmpty()) {
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "city: " + city + ", district: " + district);

        return new String[]{district, city};
    }

    @Override
    public void onProviderDisabled(String provider) {
        // These callbacks only log. If a provider is turned off during a request, the timeout is
        // what reports the failure.
        Log.i(TAG, "onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(TAG, "onStatusChanged");
    }
}
