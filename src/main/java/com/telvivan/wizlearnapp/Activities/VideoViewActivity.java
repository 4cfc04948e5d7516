/*
 * Plays a video from the intent's url, or opens the url in an external browser, depending on the
 * intent's urltype, and reports viewing to tracking services. In landscape the header is hidden
 * and the video fills the display; a tap on the video brings the header back for three seconds. In
 * portrait the header stays and the video keeps its first recorded height. Finishing playback
 * sends a content status event. onDestroy sends a content duration event when has_track_content is
 * set, and the minute count when lesson and resource ids are present.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp_nuhs.R;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

public class VideoViewActivity extends Activity {
    private VideoView videoView;
    private MediaController mc;
    private String url = null;
    private String urlType = "";
    private FrameLayout headerContainer;
    /**
     * True while the header is hidden in landscape; the tap handler and its delayed hide both read
     * and change it.
     */
    private boolean isHidden;
    private boolean isPortrait;
    private Display display;
    /**
     * Video height recorded at the first configuration change and reused for the portrait layout;
     * 0 means it has not been recorded yet.
     */
    private int orignalPortaitHeight=0;
    private Button backBtn;
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview_layout);
        display = this.getWindowManager().getDefaultDisplay();
        headerContainer = (FrameLayout) this.findViewById(R.id.video_header_container);
        videoView = (VideoView) findViewById(R.id.content_videoview);
        url = VideoViewActivity.this.getIntent().getStringExtra("url");
        urlType = getIntent().getStringExtra("urltype");
        backBtn = (Button) findViewById(R.id.video_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lesId = getIntent().getStringExtra("les_id");
        resId = getIntent().getStringExtra("res_id");
        isLesson = getIntent().getBooleanExtra("is_lesson", false);
        hasTrackContent = getIntent().getBooleanExtra("has_track_content", false);
        // urltype 3 or 17 hands the url to a browser and closes this screen. 18 shows a loading
        // dialog until the video is prepared or fails, and 19 plays without the dialog. Any other
        // value leaves the screen with no video.
        if(urlType.equals("3") || urlType.equals("17")) {
            showWebBrowser();
        }else if(urlType.equals("18"))  {
            dialog = new ProgressDialog(this);
            dialog.setTitle("Loading ...");
            dialog.setMessage("Please wait for the video to load.");
            dialog.show();
            showVideo();
        }else if(urlType.equals("19")){
            showVideo();
        }
        // Recorded for every urltype; sendDurationTracking measures from here.
        startTime = System.currentTimeMillis();
    }

    private void showWebBrowser(){
        // ACTION_VIEW lets the system choose an app for the url, and this activity then finishes.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        VideoViewActivity.this.finish();
    }

    private void showVideo(){
        // A missing url shows a notice and returns. For type 18 the loading dialog then stays
        // until onDestroy dismisses it.
        if(url == null){
            Toast.makeText(this,"The link for this video is empty!",Toast.LENGTH_LONG).show();
            return;
        }
        mc = new MediaController(this);
        mc.setAnchorView(videoView);
        mc.setMediaPlayer(videoView);
        // The MediaController anchored to the video supplies the play, pause and seek controls.
        videoView.setVideoURI(Uri.parse(url));
        videoView.setMediaController(mc);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts in landscape while the header is hidden. It shows the header and hides
                // it again three seconds later, unless the screen has turned to portrait.
                if(isHidden && isPortrait == false){
                    headerContainer.setVisibility(View.VISIBLE);
                    isHidden = false;
                    headerContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isHidden && !isPortrait){
                                headerContainer.setVisibility(View.GONE);
                                isHidden = true;
                            }
                        }
                    }, 3000);
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if(dialog != null)
                    dialog.dismiss();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // A video that fails to load closes the loading dialog; the player shows its error.
                if(dialog != null)
                    dialog.dismiss();
                // Returning false leaves the error to VideoView's own handling.
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reads the user and school ids from the app's shared preferences and the topic
                // and content type from the intent; missing values arrive as null.
                SharedPreferences sp = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
                String puid = sp.getString("puid", null);
                String schoolId = sp.getString("school_id", null);
                String topicId = getIntent().getStringExtra("topic_id");
                String contentType = getIntent().getStringExtra("content_type");
                Tracking.getInstance().sendContentStatusTracking(schoolId,puid,topicId,contentType);
            }
        });
        videoView.setFocusable(true);
        videoView.requestFocus();
        videoView.start();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait shows the header and keeps it shown. Landscape hides it, and the tap handler
        // can bring it back.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            headerContainer.setVisibility(View.VISIBLE);
            isPortrait = true;
            isHidden = false;
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            isPortrait = false;
            headerContainer.setVisibility(View.GONE);
            isHidden=true;
        }
        // The first call records the video's height as measured before the new layout is applied;
        // later calls keep that value.
        if(orignalPortaitHeight == 0){
            orignalPortaitHeight = videoView.getMeasuredHeight();
        }
        videoView.setLayoutParams(getLayoutOrient());
    }
    /**
     * Portrait gives full display width at the recorded height. Landscape gives the full display
     * width and height.
     */
    private LinearLayout.LayoutParams getLayoutOrient(){

        if(isPortrait == true){
            return new LinearLayout.LayoutParams(display.getWidth(),
                    orignalPortaitHeight);
        }else{
            return new LinearLayout.LayoutParams(display.getWidth(),
                    display.getHeight());
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null)
            dialog.dismiss();
        if(videoView != null)
            videoView.stopPlayback();
        // Content duration tracking reads the same preference and intent values as the completion
        // event.
        if(hasTrackContent){
            SharedPreferences sp = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
            String puid = sp.getString("puid", null);
            String schoolId = sp.getString("school_id", null);
            String topicId = getIntent().getStringExtra("topic_id");
            String contentType = getIntent().getStringExtra("content_type");
            Tracking.getInstance().sendContentDurationTracking(schoolId, puid, topicId, contentType);
        }
        if(lesId != null && resId != null)
            sendDurationTracking();
    }
    private String lesId;
    private String resId;
    private boolean isLesson;
    private boolean hasTrackContent;
    private long startTime;
    private long endTime;
    /**
     * The division truncates, so 59 seconds counts as 0 minutes and 119 seconds as 1. Lesson ids
     * pick the lesson URL, otherwise the course URL is used, and the response is ignored.
     */
    public void sendDurationTracking(){
        endTime =System.currentTimeMillis();
        // Whole minutes on the screen: 75 minutes gives 75.
        int mins = (int)((endTime - startTime)/60000);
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
