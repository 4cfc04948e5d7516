/*
 * Reports usage in two ways: HTTP GET requests to e-learning web services, and hits sent through a
 * Google Analytics tracker. Each web-service method builds the host path from the site key xAc. It
 * then starts a parameter string with "puid=", the Utils.getYYYYMMDD date, "_" and the UID, passes
 * that string through DataManager.cipher and appends the result as param. Requests run
 * asynchronously, and their handlers are empty, so neither results nor failures reach the caller.
 * The analytics methods get the app tracker from WizlearnMainApp, so the context they receive must
 * belong to that application. getInstance hands out one shared instance that holds no state.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.os.Bundle;

import com.telvivan.wizlearnapp.Activities.WizlearnMainApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

public class Tracking {
    protected static Tracking tracking;

    public static Tracking getInstance(){
        if (tracking==null){
            tracking=new Tracking();
        }
        return tracking;
    }
    /**
     * The try is needed because moduleTrackingUrl declares UnsupportedEncodingException. If that
     * exception is thrown, it is printed and no request is sent.
     */
    public void sendModTrack(String xAc,String UID,int pid) {
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            client.get(moduleTrackingUrl(xAc,UID,pid), new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String content) {

                }

                @Override
                public void onFailure(Throwable error, String content) {
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
    }

    /**
     * For example, UID "u1" and pid 5 give the plain text "puid=" + date + "_u1&actionid=5" before
     * it is ciphered.
     */
    private String moduleTrackingUrl(String xAc, String UID, int pid) throws UnsupportedEncodingException {
        return "https://elearn.example/" + xAc
                + "/webservice/tracking/trackingpublicwebservice.asmx/TR_Tracking_InsertBasicAndriod?param="
                + DataManager.cipher("puid=" + Utils.getYYYYMMDD() + "_" + UID + "&actionid=" + (pid)) ;
    }
    /**
     * para is appended raw after "&", so it should already hold further key=value pairs joined by
     * '&'. paramType=android stays outside the ciphered part and is sent as its own query
     * parameter.
     */
    public void sendContentTracking(String xAc,String UID,String pid,String para) {
        String URL = "https://elearn.example/" + xAc
                + "/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetAccessByDeviceType?param="
                + DataManager.cipher("puid=" + Utils.getYYYYMMDD() + "_" + UID + "&topicId=" + pid + "&" + para)
                + "&paramType=android";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }
    /**
     * Has the same layout as sendContentTracking but calls the session endpoint. It also adds
     * firstAccess, taken from Utils.Date2String4ContentTracking, inside the ciphered part.
     */
    public void sendContentDurationTracking(String xAc,String UID,String pid,String para) {
        String URL = "https://elearn.example/" + xAc
                + "/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetSessionByDeviceType?param="
                + DataManager.cipher("puid=" + Utils.getYYYYMMDD() + "_" + UID + "&topicId=" + pid + "&" + para
                + "&firstAccess=" + Utils.Date2String4ContentTracking())
                + "&paramType=android";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }
    /**
     * Calls the status endpoint with status=2 fixed inside the ciphered part, so callers cannot
     * choose any other status.
     */
    public void sendContentStatusTracking(String xAc,String UID,String pid,String para) {
        String URL = "https://elearn.example/" + xAc
                + "/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetStatusByDeviceType?param="
                + DataManager.cipher("puid=" + Utils.getYYYYMMDD() + "_" + UID + "&topicId=" + pid + "&" + para + "&status=2")
                + "&paramType=android";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }
    /**
     * The screen name is set before both the screen view and the event, so both hits carry this
     * label. Resetting it to null afterwards keeps later hits on the shared tracker from
     * inheriting it.
     */
    public void sendModuleByGoogleAnalysis(Context mContext,String label, Bundle b) {
        // Get the tracker from main application class
        Tracker t = ((WizlearnMainApp) mContext.getApplicationContext())
                .getTracker(WizlearnMainApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(label);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        sendEventByGoogleAnalysis(t, b);

        // Set screen name to default.
        t.setScreenName(null);

    }

    /**
     * Sends an event hit; without a bundle it is reported as a "Click"/"Launch" event.
     */
    public void sendEventByGoogleAnalysis(Tracker t, Bundle b) {

        // If a bundle is given but a key is missing, getString returns null for that field rather
        // than the defaults.
        String category = b == null ? "Click" : b.getString("cate_id");
        String action = b == null ? "Launch" : b.getString("act_id");
        String label = b == null ? "" : b.getString("lbl_id");


        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Sends a timing hit to Google Analytics.
     *
     * @param interval timing value to report
     */
    public void sendTimingByGoogleAnalysis(Context mContext, int interval) {

        // Get the tracker from main application class
        Tracker t = ((WizlearnMainApp) mContext.getApplicationContext())
                .getTracker(WizlearnMainApp.TrackerName.APP_TRACKER);


        // Category, variable and label are fixed strings, so interval is the only value that
        // changes between timing hits.
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Timing category")
                .setValue(interval)
                .setVariable("Timing name")
                .setLabel("Timing label")
                .build());
    }
}
