package com.vallaren.network;

import java.io.IOException;

/**
 * Receives the outcome of a RestfulCall request, on the request's own thread.
 */
public interface RequestListener {
    public void onComplete(String response, Object state);

    public void onIOException(IOException e, Object state);

    public void onIllegalStateException(IllegalStateException e, Object state);
}
