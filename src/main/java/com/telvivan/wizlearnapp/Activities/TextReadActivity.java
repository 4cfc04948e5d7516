/*
 * Shows a text file, read from the path given in the launching intent, and reports how many
 * minutes it stayed open. onCreate records the start time and, when the file exists, reads the
 * file on a worker thread. It then hides the progress bar and shows the text on the UI thread.
 * onDestroy sends the duration through sendDurationTracking, but only when both lesson and
 * resource ids were passed.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp_nuhs.R;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TextReadActivity extends Activity{
    private TextView txtView;
    private ProgressBar bar;


    private String lesId;
    private String resId;
    private boolean isLesson;
    /**
     * Set in onCreate before the file check, so the duration counts from screen creation even when
     * no file is shown.
     */
    private long startTime;
    private long endTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txt_read_layout);
        bar = (ProgressBar) findViewById(R.id.loading_txtread_bar);
        txtView = (TextView) findViewById(R.id.read_text_tv);
        txtView.setVisibility(View.GONE);
        lesId = getIntent().getStringExtra("les_id");
        resId = getIntent().getStringExtra("res_id");
        isLesson = getIntent().getBooleanExtra("is_lesson",false);
        final  String path = getIntent().getStringExtra("path");
        startTime = System.currentTimeMillis();
        final File file = new File(path);
        // A missing file leaves the progress bar showing and the text hidden, and no read is
        // started; duration tracking still runs on destroy.
        if(!file.exists())
            return;
        new Thread(new Runnable(){

            @Override
            public void run() {
                final String txt = readTxt(path);
                // Views may only be changed on the UI thread, so the text read on the worker
                // thread is handed back through runOnUiThread.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                        txtView.setVisibility(View.VISIBLE);
                        txtView.setText(txt);

                    }
                });
            }
        }).start();
    }

    /**
     * Copies the file into memory one byte at a time and decodes it with the platform's default
     * charset. An IOException during the read is printed, and the bytes read up to then are
     * returned.
     */
    private  String readTxt(String filePath){
        FileInputStream fis=null;
        // Made before the file is opened, so a file that cannot be opened gives empty text.
        ByteArrayOutputStream os=new ByteArrayOutputStream();
        try {
            fis=new FileInputStream(filePath);
            int read=fis.read();

            while (read!=-1) {
                os.write(read);
                read=fis.read();
            }
            fis.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toString();
    }

    @Override
    protected void onDestroy() {
        if(lesId != null && resId != null)
            sendDurationTracking();
        super.onDestroy();
    }
    public void sendDurationTracking(){
        endTime =System.currentTimeMillis();
        // Whole minutes on the screen: 75 minutes is 4,500,000 ms, / 60000 gives 75.
        int mins = (int)((endTime - startTime)/60000);
        // isLesson picks the lesson resource URL or the course resource URL; both take the same
        // ids and the minute count as a string, and the response is ignored.
        String url = null;
        if(isLesson){
            url = DataManager.getResDurationUrl(this, lesId,resId,"" +mins);
        }else
            url = DataManager.getCourseResDurationUrl(this, lesId,resId,"" +mins);

        RestfulCall.getInstance().request(url,new BaseRequestListener(){
            @Override
            public void onComplete(String response, Object state) {

            }
        });
    }
}
