package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: network state, dates, stored user data and text checks.
 */
public class Utils {

    // true when there is a connected network
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // today as yyyyMMdd, the prefix of the credentials and tracking parameters
    public static String getYYYYMMDD() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // the current date and time for the tracking records
    public static String Date2String4ContentTracking() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // null, empty or only white space
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    // the role number stored at sign-in
    public static String getRole(Context context) {
        return context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).getString("role", "0");
    }
}
