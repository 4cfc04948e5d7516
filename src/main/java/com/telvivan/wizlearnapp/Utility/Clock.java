/*
 * Counts with a Runnable that posts itself again on a main-thread Handler, so every listener call
 * runs on the UI thread. start resets the count and schedules the first tick one second later;
 * stop removes any pending tick.
 */
package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Counts the seconds since start and tells its listener, the given context, once a second as
 * "mm:ss".
 */
public class Clock {

    public interface ClockListener {
        public void onClockUpdate(String time);

        public void onClockStart();

        public void onClockStop();
    }

    private final ClockListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            // Example: after 75 ticks the text is "01:15". The minutes have no cap, so after an
            // hour they read "60".
            listener.onClockUpdate(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    public Clock(Context context) {
        // The context must implement ClockListener, or this cast throws ClassCastException.
        listener = (ClockListener) context;
    }

    public void start() {
        // Removing any pending tick first keeps a second start call from running two tick chains
        // at once.
        handler.removeCallbacks(tick);
        seconds = 0;
        listener.onClockStart();
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        listener.onClockStop();
    }
}
