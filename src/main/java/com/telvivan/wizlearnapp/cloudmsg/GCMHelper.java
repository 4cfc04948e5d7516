/*
 * Manages this device's Google Cloud Messaging registration: it checks that Google Play services
 * is usable, reads a cached registration id, and obtains a new one on a background thread. A new
 * id is sent to a web service whose URL DataManager builds, then saved with the current app
 * version in the "wizlearn_preference" store, where getRegistrationId reads it back. The one
 * shared instance keeps the GoogleCloudMessaging client between registrations.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

public class GCMHelper {

    private static GCMHelper gcmHelper;
    private final String TAG = "GCMHelper";

    /**
     * Created on the first registration and reused by later ones from this instance.
     */
    private GoogleCloudMessaging gcm = null;

    public static GCMHelper getInstance(){
        if (gcmHelper == null)
            gcmHelper = new GCMHelper();
        return gcmHelper;
    }

    /**
     * Returns true only when Play services reports SUCCESS. Otherwise the context is cast to
     * Activity, so callers must pass an Activity: a recoverable error shows the Play services
     * dialog with request code 9000, an unrecoverable one finishes the activity, and both return
     * false.
     */
    public boolean checkPlayServices(Context context){
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context,
                        9000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                ((Activity)context).finish();
            }
            return false;
        }
        return true;
    }


    /**
     * An empty result means "register again": nothing is stored, or the id was saved under another
     * app version.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("gcm_registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // An ID stored under a different app version counts as missing.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = Utils.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.v(TAG, "App version changed.");
            return "";
        }
        return registrationId;

    }


    /**
     * Registers on a background thread, then sends the id to the server and stores it. An
     * IOException becomes part of the returned message instead of propagating.
     */
    public void registerInBackground(final Context context) {
        new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks on the network, hence the AsyncTask; if it throws
                    // IOException, neither send nor store runs, so getRegistrationId keeps
                    // returning empty and a later call can try again.
                    String regId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regId;
                    // Sending only starts an asynchronous request, so the id is stored whether or
                    // not the server later accepts it.
                    sendRegistrationIdToBackend(context, regId);
                    storeRegistrationId(context, regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }


            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
            }
        }.execute(null, null, null);
    }



    /**
     * Issues an HTTP GET to the URL DataManager builds from the id; both handlers only defer to
     * the library's defaults, so the outcome is not reported to the caller.
     */
    public void sendRegistrationIdToBackend(Context context, String regId) {
        String url = DataManager.getGCMWebservice(context, regId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            protected void handleSuccessMessage(int statusCode, String content) {
                super.handleSuccessMessage(statusCode, content);
            }

            @Override
            protected void handleFailureMessage(Throwable error, String content) {
                super.handleFailureMessage(error, content);
            }
        });
    }


    /**
     * The id and app version are written in one commit, pairing them for the version check in
     * getRegistrationId.
     */
    public void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = Utils.getAppVersion(context);
        Log.v(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm_registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * The same preferences file GcmIntentService reads for the login and role flags.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
    }
}
