/*
 * Wraps platform location services. register checks the context, listener, permission and an
 * enabled provider, reports a cached fix right away, then subscribes to updates. getAddress
 * reverse-geocodes one point. Both read the application context from App and return false or null
 * while it is missing. One static listener is shared across calls, so each successful register
 * replaces the previous subscription.
 */
package com.example.alexa.ole.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.example.alexa.ole.App;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Location through the platform LocationManager (GPS, else network) and addresses through the
 * Geocoder. Uses the application context kept by App.
 */
public class LocationUtils {

    /**
     * The single active platform listener. It is kept so a later register can remove it before
     * installing its own.
     */
    private static LocationListener current;

    /**
     * No instances: everything is static.
     */
    private LocationUtils() {
    }

    /**
     * Callbacks for register. getLastKnownLocation fires at most once per register call, before
     * any live update, and only when a cached fix exists.
     */
    public interface OnLocationChangeListener {
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * Reports the last known location at once and later ones as they come. False when the
     * permission is missing or no provider is enabled.
     */
    @SuppressLint("MissingPermission")
    public static boolean register(long minTime, long minDistance, final OnLocationChangeListener listener) {
        // Without the app context or a listener nothing is registered and false is returned.
        Context context = App.getContext();
        if (context == null || listener == null) {
            return false;
        }
        // Either fine or coarse permission is enough; the method stops only when both are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        String provider = null;
        // GPS is preferred, and network is used only when GPS is off. With both off, false is
        // returned.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            return false;
        }
        // If the chosen provider has no cached fix, the other provider's cache is tried when that
        // provider is enabled. For example, with GPS chosen but empty and network on, network's
        // last fix is reported.
        Location last = manager.getLastKnownLocation(provider);
        if (last == null) {
            String other = LocationManager.GPS_PROVIDER.equals(provider) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (manager.isProviderEnabled(other)) {
                last = manager.getLastKnownLocation(other);
            }
        }
        // With no cached fix anywhere, the listener just waits for the first live update.
        if (last != null) {
            listener.getLastKnownLocation(last);
        }
        // One listener at a time: a new registration replaces the previous one.
        if (current != null) {
            manager.removeUpdates(current);
        }
        // The wrapper forwards location and status changes only; provider enable and disable
        // events are ignored.
        current = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        // Updates arrive on the main looper, so the listener runs on the UI thread whatever thread
        // called register. minTime is in milliseconds, and the long minDistance widens to the
        // float parameter.
        manager.requestLocationUpdates(provider, minTime, minDistance, current, Looper.getMainLooper());
        return true;
    }

    /**
     * The first address the Geocoder finds at that point, or null.
     */
    public static Address getAddress(double latitude, double longitude) {
        // Without the app context there is no Geocoder, so the result is null.
        Context context = App.getContext();
        if (context == null) {
            return null;
        }
        try {
            // Asks for at most one result, in the device's default locale.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // An I/O failure, such as no network or no geocoder backend, or a latitude or
            // longitude out of range, yields null instead of throwing.
            return null;
        }
        return null;
    }
}
