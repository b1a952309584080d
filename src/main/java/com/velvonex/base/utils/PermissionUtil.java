/*
 * A two-step permission request. requestPermissions drops what is already held, then either
 * answers at once or asks the activity, keeping the listener and the asked list. The activity must
 * pass its result on to onRequestPermissionsResult, which checks the request code, sorts the
 * answers and calls the listener. Each instance keeps one pending listener, and a new request
 * replaces it.
 */
package com.velvonex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.velvonex.base.callback.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions not yet held, through the activity, and reports the answer once.
 */
public class PermissionUtil {
    /**
     * Only results carrying this code are handled; any other code is ignored.
     */
    private static final int REQUEST_CODE = 0x3A11;
    private PermissionListener mListener;
    private String[] mAsked;

    public void requestPermissions(Context context, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already held, the listener is called synchronously and nothing is
        // stored.
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        mListener = listener;
        mAsked = missing.toArray(new String[0]);
        // The context must be an Activity, because it is cast here.
        ActivityCompat.requestPermissions((Activity) context, mAsked, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        PermissionListener listener = mListener;
        // Cleared before the callback, so a repeated result for the same code is ignored and the
        // listener hears only once.
        mListener = null;
        List<String> denied = new ArrayList<>();
        // A cancelled request comes back with empty arrays: the permissions asked count as denied.
        if (permissions.length == 0) {
            permissions = mAsked;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant result counts as denied: asking for [A, B] with results [GRANTED]
            // gives denied [B].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
