/*
 * Records an audio clip and plays it back, showing an elapsed-time counter and the HTML
 * description of the Resource passed in the launching intent. Each button press goes through
 * onClick, which drives the shared AudioRecorderHelper, the Clock and the isPlaying flag, and then
 * through buttonToggle, which decides which of the record, stop and play buttons are visible.
 * Clock ticks reach the timer text by way of onClockUpdate and the handler, which also resets the
 * controls on message 2003. The tick button ends the screen and returns the helper's audio file as
 * "audio_path" with RESULT_OK.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

public class AudioActivity extends Activity implements View.OnClickListener, Clock.ClockListener {

    private Button recordBtn;
    private Button stopBtn;
    private Button tickBtn;
    private Button reloadBtn;
    private Button playBtn;
    private TextView timeTV;
    private TextView crlTV;

    /**
     * Created on the first record or play press, so the back, tick, reload and destroy paths check
     * it for null before use.
     */
    private AudioRecorderHelper audioHelper;
    private String filePath;

    private Clock clock;

    /**
     * Tells stop and tick whether to stop playback or recording; set by play and cleared by stop,
     * tick, reload and the 2003 message.
     */
    private boolean isPlaying;

    private WebView webView;
    private Resource resource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_layout);

        View backBtn = findViewById(R.id.au_act_back_btn);
        backBtn.setOnClickListener(this);
        recordBtn = (Button)findViewById(R.id.au_record_btn);
        recordBtn.setOnClickListener(this);
        stopBtn = (Button)findViewById(R.id.au_stop_btn);
        stopBtn.setOnClickListener(this);
        playBtn = (Button)findViewById(R.id.au_play_btn);
        playBtn.setOnClickListener(this);
        reloadBtn = (Button)findViewById(R.id.au_reload_btn);
        reloadBtn.setOnClickListener(this);
        tickBtn = (Button)findViewById(R.id.au_tick_btn);
        tickBtn.setOnClickListener(this);

        timeTV = (TextView)findViewById(R.id.au_timer_tv);
        webView = (WebView)findViewById(R.id.au_wv);

        crlTV = (TextView)findViewById(R.id.au_crl_tv);

        isPlaying = false;

        // setupWebview reads this at once, so the launching intent must carry a "resource" extra.
        resource = getIntent().getParcelableExtra("resource");

        clock = new Clock(this);

        setupWebview();
    }

    private void setupWebview(){
        WebSettings webSettings = webView.getSettings();
        // enable Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient());
        // A blank description leaves the web view empty; otherwise the HTML is loaded with a null
        // base URL, so relative links have no origin to resolve against.
        if(!Utils.isBlank(resource.getDescription()))
            webView.loadDataWithBaseURL(null, resource.getDescription(), "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.au_act_back_btn:
                finish();
                break;
            case R.id.au_stop_btn:
                clock.stop();
                if(isPlaying){
                    audioHelper.stopPlay();
                    isPlaying = false;
                } else {
                    audioHelper.stopRecording();
                }
                crlTV.setText(getResources().getText(R.string.au_play));
                break;
            case R.id.au_play_btn:

                // initSetup runs on every play press that has a path, preparing the helper for
                // that file before playback.
                if(filePath != null){
                    if(audioHelper == null){
                        audioHelper = AudioRecorderHelper.getInstance(this);
                        audioHelper.setHandler(handler);
                    }
                    audioHelper.initSetup(filePath);
                }
                // Play only starts playback when nothing is playing, but the clock restarts and
                // the label changes on every press.
                if(!isPlaying){
                    audioHelper.playRecord();
                    isPlaying = true;
                }
                clock.start();
                crlTV.setText(getResources().getText(R.string.au_stop));
                break;
            case R.id.au_record_btn:
                if(audioHelper == null){
                    audioHelper = AudioRecorderHelper.getInstance(this);
                    audioHelper.setHandler(handler);
                }
                // Without an SD card only the toast appears: the clock and recording don't start,
                // while the label and buttons below still switch to the stop state.
                if(!Utils.isSDExist()){
                    Toast.makeText(this, "Sorry, no SD card found", Toast.LENGTH_LONG).show();
                } else {
                    clock.start();
                    // Recording starts only when no playback is running.
                    if(!isPlaying){
                        audioHelper.startRecording();
                    }
                }

                crlTV.setText(getResources().getText(R.string.au_stop));
                break;
            case R.id.au_tick_btn:
                // The active operation is stopped before the file path is read, so the caller gets
                // the finished clip. With nothing recorded yet there is no helper and no clip.
                clock.stop();
                if(audioHelper == null){
                    finish();
                    break;
                }
                if(isPlaying){
                    audioHelper.stopPlay();
                    isPlaying = false;
                } else {
                    audioHelper.stopRecording();
                }
                Intent intent = new Intent();
                intent.putExtra("audio_path", audioHelper.getAudioFile());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.au_reload_btn:
                clock.stop();
                // Both stops run because reload does not know which operation is active; with no
                // helper yet there is nothing to stop.
                if(audioHelper != null){
                    audioHelper.stopRecording();
                    audioHelper.stopPlay();
                }
                isPlaying = false;
                crlTV.setText(getResources().getText(R.string.au_record));
                break;
        }
        // Runs after the switch for every click, so it sees isPlaying as the switch just left it;
        // back and tick match no case here and change no buttons.
        buttonToggle(view.getId());

    }

    /**
     * Shows the stop button while recording or playing, the record button after reload, and the
     * play button after a stop.
     */
    private void buttonToggle(int id){
        switch (id){
            case R.id.au_play_btn:
                playBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                recordBtn.setVisibility(View.GONE);
                break;
            case R.id.au_reload_btn:
                playBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.GONE);
                recordBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.au_record_btn:
                recordBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
                break;
            case R.id.au_stop_btn:
                stopBtn.setVisibility(View.GONE);
                if(isPlaying){
                    playBtn.setVisibility(View.GONE);
                    recordBtn.setVisibility(View.VISIBLE);
                }else {
                    playBtn.setVisibility(View.VISIBLE);
                    recordBtn.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Created with the activity, so its messages are handled on the UI thread; it is also given to
     * the helper through setHandler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // clock time update
                case 2001:
                    timeTV.setText("Time: " + msg.getData().getString("time"));
                    break;
                // playback completed
                case 2003:
                    // Mirrors the stop-button branch of buttonToggle and stops the clock so the
                    // timer freezes at the clip's length.
                    isPlaying = false;
                    stopBtn.setVisibility(View.GONE);
                    crlTV.setText(getResources().getText(R.string.au_play));
                    if(isPlaying){
                        playBtn.setVisibility(View.GONE);
                        recordBtn.setVisibility(View.VISIBLE);
                    }else {
                        playBtn.setVisibility(View.VISIBLE);
                        recordBtn.setVisibility(View.GONE);
                }
                    clock.stop();
                    break;
            }
        }
    };

    /**
     * Leaving the screen by any way stops the recording or playback and the clock.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clock.stop();
        // Both are stopped since the helper may be in either state when the screen closes.
        if(audioHelper != null){
            audioHelper.stopRecording();
            audioHelper.stopPlay();
        }
    }

    @Override
    public void onClockStart() {

    }

    @Override
    public void onClockUpdate(String time) {
        // The time goes through the handler as message 2001 so the TextView is updated on the UI
        // thread, whatever thread Clock calls from.
        Bundle data = new Bundle();
        data.putString("time", time);
        Message message = handler.obtainMessage();
        message.what = 2001;
        message.setData(data);
        message.sendToTarget();
    }

    @Override
    public void onClockStop() {

    }
}
