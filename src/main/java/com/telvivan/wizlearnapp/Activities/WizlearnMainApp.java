/*
 * Creates each kind of analytics tracker on first request and hands back that same tracker on
 * every later request.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: it keeps one analytics tracker per kind for Utility.Tracking.
 */
public class WizlearnMainApp extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two callers can't both create a tracker for the same kind and end up
     * with different ones.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, new Tracker());
        }
        return mTrackers.get(trackerId);
    }
}
