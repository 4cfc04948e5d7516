/*
 * Downloads one URL on its own thread into the asknlearn folder on external storage, naming the
 * file from the URL. It reports progress, success or failure back to the creating Activity. The
 * context serves as both the listener and the Activity whose UI thread runs every callback.
 * position is a caller index echoed in each callback, so one listener can follow several
 * downloads.
 */
package com.telvivan.wizlearnapp.Utility;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadingHelper extends Thread {
    private final String TAG = "DownloadingHelper";
    private String url = null;
    private DownloadingListener listener;
    private int position = 0;
    private Context context;
    /**
     * Shared download folder; the constructor creates it with mkdir, which makes only the last
     * directory level.
     */
    public final static String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "asknlearn";
    private boolean toEncrypted;
    /**
     * The next percentage threshold at which progress is reported, stepping by 5.
     */
    int progressInt = 5;
    double progress = 0f;

    public interface DownloadingListener {
        void onDownloadConmpleted(int position, boolean toEncrypted);
        void onDownloadFailed(int position);
        void onDownloading(int progress, int position);
    }

    /**
     * The cast makes construction fail with ClassCastException unless the context implements
     * DownloadingListener.
     */
    public DownloadingHelper(Context context, String url, int position, boolean toEncrypted){
        this.listener = (DownloadingListener) context;
        this.context = context;
        this.url = url;
        this.position = position;
        this.toEncrypted = toEncrypted;

        File file = new File(fileDir);
        if(!file.exists())
            file.mkdir();
    }

    @Override
    public void run() {
        this.doInBackground();
    }

    /**
     * Any exception, including a malformed URL or an I/O failure, ends in onDownloadFailed, while
     * success passes toEncrypted through to onDownloadConmpleted.
     */
    protected void doInBackground() {
        OutputStream output = null ;
        InputStream input = null;

        try {
            URL url_ = new URL(url);
            URLConnection connection = url_.openConnection();
            connection.connect();
            // The length from this first connection is the progress denominator, while the bytes
            // come from a second stream opened by openStream.
            final int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url_.openStream());

            output = new FileOutputStream(fileDir + File.separator + Utils.getFilename(url).trim());

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // progress is total*100/fileLength in integer arithmetic, so 2048 of 8192 bytes gives
            // 25.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                progress = (int) (total * 100 / fileLength);

                // Reports only at 5-point steps. With progressInt at 10, a progress of 3 gives 8,
                // which is below 10, so nothing is sent. A progress of 5 gives 10, so it is sent
                // and the threshold moves to 15.
                if(progressInt % 5 == 0)
                    if(progress + 5 >= progressInt) {
                        onProgressUpdate((int) progress, position);
                        progressInt = progressInt + 5;
                    }

                output.write(data, 0, count);

            }

            sendCompletedStatus(true, toEncrypted);
        } catch (Exception e) {
            sendCompletedStatus(false, false);
        } finally {
            // Streams are closed whether or not the download succeeded; a close failure is only
            // logged.
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null)
                    input.close();

            } catch (IOException ignored) {
                Log.e(TAG, ignored.toString());
            }
        }
        return ;
    }

    /**
     * Posts the result to the UI thread so listener code can touch views.
     */
    private void sendCompletedStatus(final boolean isSuccess, final boolean isEncrypted){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess)
                    listener.onDownloadConmpleted(position, isEncrypted);
                else
                    listener.onDownloadFailed(position);
            }
        });
    }

    protected void onProgressUpdate(final int progress, final int position) {
        if(listener != null){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloading(progress, position);
                }
            });
        }
    }
}
