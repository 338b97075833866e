// Stand-in for Google Play services' GooglePlayServicesUtil: the services are missing here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always reports the services missing, whatever the device has.
        return ConnectionResult.SERVICE_MISSING;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services missing (" + errorCode + ")");
        return dialog;
    }
}
