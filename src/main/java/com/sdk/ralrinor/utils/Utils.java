/*
 * Static helpers for the SDK's screens: a connectivity check, a one-button message dialog,
 * dp-to-pixel scaling, turning Wi-Fi on, and one shared progress dialog. The progress dialog is
 * held in a static field, so showing a new one first closes the last, and removing it clears the
 * field.
 */
package com.sdk.ralrinor.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sdk.ralrinor.R;

public class Utils {

    /** The one progress dialog shown by showSimpleProgressDialog. */
    private static ProgressDialog mProgressDialog;

    /** True when there is an active network and it is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A dialog with the message and one button that closes it. */
    public static void showMessage(Context context, String message, String button) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /** The SDK's no-network message. */
    public static void showMessage(Context context) {
        // Shows the SDK's network_failed text with the platform's OK label.
        showMessage(context, context.getString(R.string.network_failed),
                context.getString(android.R.string.ok));
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi against the 160 dpi base. For example, 10 dp on a 320 dpi screen
        // gives 10 × 320 / 160 = 20 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /** Switches Wi-Fi on when it is off. */
    public static void keepWifiOn(Context context, WifiManager wifiManager) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public static void showSimpleProgressDialog(Context context, String title,
                                                String message, boolean cancelable) {
        // Any earlier dialog is closed first, so the field refers to one dialog at most.
        removeSimpleProgressDialog();
        // The dialog is indeterminate. When cancelable is true, Back can close it, but the field
        // keeps a reference until removeSimpleProgressDialog runs.
        mProgressDialog = ProgressDialog.show(context, title, message, true, cancelable);
    }

    public static void removeSimpleProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog is already hidden, so its context is not held on to.
        mProgressDialog = null;
    }
}
