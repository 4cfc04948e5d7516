package com.vallaren.network;

import android.util.Log;

import java.io.IOException;

/**
 * A RequestListener that only logs failures, so callers handle just onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {
    private static final String TAG = "BaseRequestListener";

    @Override
    public void onIOException(IOException e, Object state) {
        Log.v(TAG, "Request failed: " + e.toString());
    }

    @Override
    public void onIllegalStateException(IllegalStateException e, Object state) {
        Log.v(TAG, "Request failed: " + e.toString());
    }
}
