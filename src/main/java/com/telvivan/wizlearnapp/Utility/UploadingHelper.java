/*
 * A DataOutputStream that tells a ProgressListener the running total of bytes after each array
 * write, for example to show upload progress. Writes of a whole array pass through
 * FilterOutputStream to the three-argument write, so they are counted. Single-byte writes are not
 * counted.
 */
package com.telvivan.wizlearnapp.Utility;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadingHelper extends DataOutputStream {
    private final ProgressListener progressListener;
    private long transferred;

    public UploadingHelper(OutputStream out, ProgressListener listener) {
        super(out);
        progressListener = listener;
        transferred = 0;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {

        super.write(buffer, offset, length);
        // The total is cumulative: writes of 4096 and then 1000 bytes report 4096 and then 5096.
        // The listener is called on every array write, so it must not be null.
        transferred += length;
        progressListener.transferred(transferred);
    }

    @Override
    public void write(int oneByte) throws IOException {
        super.write(oneByte);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        super.write(buffer);
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
