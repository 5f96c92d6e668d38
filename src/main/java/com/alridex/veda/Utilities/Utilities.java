/*
 * Small helpers shared by the screens: a debug log wrapper, a check for a connected network, a
 * reformatter for server date-times, and long toasts shown on the application context that
 * AppController holds, so they need no activity.
 */
package com.alridex.veda.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.alridex.veda.helper.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utilities {
    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    public static void showDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public boolean hasInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline just like a network that is
        // present but not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * "2026-12-16 09:30:00" gives "16 Dec 2026, 09:30 AM". A date in another form is shown as it
     * came.
     */
    public String formatDateForDisplayWithTime(String date) {
        try {
            // The input is parsed in the 24-hour server form and printed in the 12-hour display
            // form; Locale.ENGLISH keeps month names and AM or PM in English whatever the device
            // language.
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static class CustomToast {
        public static final int WARNING = 1;

        // The type names what kind of message this is; every kind is shown as a long toast.
        public static void show(String message, int type) {
            Toast.makeText(AppController.getInstance().getAppContext(), message, Toast.LENGTH_LONG).show();
        }

        public static void networkErrorToast() {
            show("Unable to connect to the server. Please check your internet connection and try again.", WARNING);
        }
    }
}
