/*
 * Wraps one activity to check and request two runtime permissions: placing calls and precise
 * location. Each check asks ContextCompat whether the permission is granted now. Each request asks
 * ActivityCompat to show the system prompt and returns at once. The user's answer arrives later in
 * the activity's onRequestPermissionsResult under the request code used here. Callers therefore
 * check first, request when the check fails, and act again only when a result with that code comes
 * back.
 */
package com.zalmenix.Sailor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests (Android 6 and later) for placing calls and for the
 * device location. Requests go through the activity, which receives the result with the request
 * codes below.
 */
public class MarshMallowPermission {

    /** Request code of the CALL_PHONE request; the call screens check for 10. */
    private static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 10;
    /** Request code of the ACCESS_FINE_LOCATION request; the map checks for 5. */
    private static final int FINE_LOCATION_PERMISSION_REQUEST_CODE = 5;

    /**
     * The activity that both checks and requests go through; it is also the one that receives the
     * permission results.
     */
    Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the app may place phone calls.
     */
    public boolean checkPermissionForcallphone() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user for CALL_PHONE.
     */
    public void requestPermissionforcallphone() {
        // Nothing is granted when this returns; the outcome is only known from the later result
        // carrying code 10.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_REQUEST_CODE);
    }

    /**
     * True when the app may read the precise device location.
     */
    public boolean checkPermissionForFineLocation() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user for ACCESS_FINE_LOCATION.
     */
    public void requestPermissionForFineLocation() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION_PERMISSION_REQUEST_CODE);
    }
}
