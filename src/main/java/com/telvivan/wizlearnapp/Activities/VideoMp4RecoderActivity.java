/*
 * Records a short MP4 video from the camera with a live preview and returns the file to the
 * caller. The surface callbacks own the camera: surfaceCreated opens it and sets its display
 * rotation, surfaceChanged starts the preview, and surfaceDestroyed stops any recording and
 * releases the camera. The start button toggles. The first tap builds and starts the MediaRecorder
 * and a five-minute countdown; the second tap, or the end of the countdown, calls stopVideo and
 * swaps in the Use and Recapture buttons. Use returns the file's URI as the result, and Recapture
 * restarts the preview for another take.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

import java.io.File;
import java.io.IOException;

public class VideoMp4RecoderActivity extends Activity implements SurfaceHolder.Callback{
    private String TAG = "VideoMp4RecoderActivity";
    private Button start;
    private TextView timeText;
    /**
     * True from the first tap until stopVideo; it decides whether the next tap starts or stops a
     * recording.
     */
    private boolean isStart;
    private MediaRecorder mediaRecorder;
    private SurfaceView surfaceview;
    private SurfaceHolder surfaceHolder;    
    private Camera camera;
    /**
     * Tracks whether the camera preview is running, so preview start and stop calls are not
     * repeated.
     */
    private boolean previewRunning;
    private MyCounter timer;
    private RelativeLayout startAndTimerContainer;
    private LinearLayout useOrRecaptureContainer;
    private Button useBtn;
    private Button reCaptureBtn;
    /**
     * Folder and file name of the current take, set by checkOrExistFile each time recording starts
     * and read by the Use button.
     */
    private String videoFolder;
    private String videoFileName;
    @Override
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.video_record_layout);
        init();
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isStart){
                    isStart = true;//录制开始
                    // A recorder that could not start leaves the screen ready to try again.
                    if(initVideo()){
                        timer.start();
                    }else{
                        isStart = false;
                    }
                }else{
                    // In this branch isStart is already true, so only a missing recorder skips
                    // stopVideo; the buttons are swapped either way.
                    if(mediaRecorder!=null && isStart){
                        stopVideo();
                    }            	
                    startAndTimerContainer.setVisibility(View.GONE);
                    useOrRecaptureContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Rebuilds the same path that initVideo gave the recorder, as a file URI, so the
                // caller gets the latest take.
                intent.setData(Uri.parse("file://"+videoFolder+ File.separator +videoFileName));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        reCaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useOrRecaptureContainer.setVisibility(View.GONE);
                startAndTimerContainer.setVisibility(View.VISIBLE);
                // stopVideo stops the preview, so it is started again here before a new take.
                if(!previewRunning){
                    camera.startPreview();
                    previewRunning = true;
                }
                timeText.setText("");
            }
        });
    }
    private void init(){
        start = (Button) this.findViewById(R.id.video_record_start_btn);
        timeText = (TextView) this.findViewById(R.id.video_record_time);
        surfaceview = (SurfaceView) this.findViewById(R.id.surfaceview);
        surfaceHolder = surfaceview.getHolder();
        surfaceHolder.addCallback(this); 
        isStart = false;
        // Counts down 300000 ms in 1000 ms ticks, matching the recorder's own five-minute limit
        // set in initVideo.
        timer = new MyCounter(300000,1000);//5分钟
        startAndTimerContainer = (RelativeLayout) findViewById(R.id.start_and_time_container);

        useOrRecaptureContainer = (LinearLayout) findViewById(R.id.use_or_recapture_btn_container);
        useOrRecaptureContainer.setVisibility(View.GONE);
        useBtn = (Button) findViewById(R.id.use_video_btn);
        reCaptureBtn = (Button) findViewById(R.id.recapture_video_btn);
    }

    /**
     * Starts a new recording and returns whether it started. The preview is stopped first, a fresh
     * file name is made, and the camera is unlocked so the recorder can use it. The setters follow
     * MediaRecorder's required order: sources before the output format, encoders and size after
     * it, and prepare before start. Only IllegalStateException and IOException are caught here.
     */
    private boolean initVideo(){
        try{
            if(previewRunning) {
               camera.stopPreview();
                previewRunning = false;
            }
            checkOrExistFile();
            camera.unlock();
            mediaRecorder = new MediaRecorder();//创建mediaRecorder对象
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置音频录制的声音来源
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//设置录制视频源为Camera(相机)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//设置录制视频输出的格式        
            mediaRecorder.setMaxDuration(5*60*1000);//设置录制的最大时间限制为5分钟
            mediaRecorder.setOutputFile(videoFolder+ File.separator +videoFileName);//设置视频文件的输出路径
            mediaRecorder.setVideoFrameRate(20);//设置视频捕获的帧率
            mediaRecorder.setVideoSize(176,144);//设置视频录制的分辨率
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//设置视频编码格式
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());//指定SurfaceView来预览视频
            // 10 * 1024 * 1024 is 10,485,760 bytes.
            mediaRecorder.setMaxFileSize(10*1024*1024);//设置最大文件大小 

            mediaRecorder.prepare();
            mediaRecorder.start();//开始录制
            return true;
        }catch (IllegalStateException e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        // The recorder that failed is let go and the camera taken back.
        if(mediaRecorder != null){
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
        return false;
    }
    /**
     * Uses the Video folder under external storage and creates it if needed; when it cannot be
     * created, the parent folder is used instead. Every call makes a new date-based file name, so
     * each take gets its own file.
     */
    private void checkOrExistFile(){
        videoFolder = Environment.getExternalStorageDirectory()+ File.separator+"asknlearn/Video";
        File folder = new File(videoFolder);
        if(!folder.exists()){
            boolean mkSuccess = folder.mkdirs();
            if(!mkSuccess)
                videoFolder = Environment.getExternalStorageDirectory()+ File.separator +"asknlearn";
        }
        videoFileName = "video_"+Utils.getFileNameByDate()+".mp4";

    }
    /**
     * Sets the preview rotation from the display rotation and a camera's mounting angle. The loop
     * takes the id of the first front-facing camera, or 0 when there is none, and that camera's
     * info decides the angle.
     */
    public void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if(info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId,info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
        }

        int displayOrientation;
        // Compensate for the orientation change during preview.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // compensate the mirror
            displayOrientation = (info.orientation + degrees) % 360;
            // Front example: a mounting angle of 270 with display rotation 90 gives (270+90)%360 =
            // 0, then (360-0)%360 = 0. The second step mirrors the angle.
            displayOrientation = (360 - displayOrientation) % 360;
        } else {  // back-facing
            // Back example: a mounting angle of 90 with display rotation 0 gives (90-0+360)%360 =
            // 90. The added 360 keeps the result non-negative when degrees exceeds the mounting
            // angle.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Cancels the countdown, ends and releases the recorder, then stops the preview and locks the
     * camera back to this activity. Callers reach it only while a recorder exists: the start
     * button and surfaceDestroyed check for one, and the countdown runs only during a recording.
     */
    public void stopVideo(){

        timer.cancel();
        // The recorder must be stopped and released before camera.lock returns the camera to this
        // activity. Stopping before any frame was recorded throws, and leaves no video.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }
        mediaRecorder.release();
        mediaRecorder =null;

        camera.stopPreview();
        camera.lock();
        previewRunning = false;    	
        isStart=false; //没有点击start
        // Clears the pressed state that the countdown toggles on each tick.
        start.setPressed(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.v(TAG,"Surface Changed...");
        if(previewRunning)
            camera.stopPreview();
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            previewRunning = true;
        } catch (IOException e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }  	
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.v(TAG,"Surface create...");
        // The surface comes back after the screen returns, and the camera is opened again.
        this.surfaceHolder = surfaceHolder;
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        if(camera == null){
            Toast.makeText(getApplicationContext(),"Camera not available!",Toast.LENGTH_LONG).show();
            finish();
        }
        setCameraDisplayOrientation();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.v(TAG,"Surface destory...");
        // A running recording is stopped as by the second tap, and the camera released until
        // surfaceCreated opens it again.
        surfaceview = null;
        this.surfaceHolder = null;
        // stopVideo runs only during a recording, and the Use and Recapture buttons then offer the
        // partial take.
        if(mediaRecorder != null){
            stopVideo();
            startAndTimerContainer.setVisibility(View.GONE);
            useOrRecaptureContainer.setVisibility(View.VISIBLE);
        }
        mediaRecorder = null;
        camera.stopPreview();
        previewRunning = false;
        camera.release();
        camera = null;
    }
    /**
     * Countdown for the five-minute limit. Each tick shows the remaining time and toggles the
     * start button's pressed look so it blinks. When the countdown finishes, it stops recording as
     * a second tap would and shows a notice.
     */
    public class MyCounter extends CountDownTimer{
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            stopVideo();
            startAndTimerContainer.setVisibility(View.GONE);
            useOrRecaptureContainer.setVisibility(View.VISIBLE);
            Toast.makeText(VideoMp4RecoderActivity.this,"Time is limited to 5 mins...",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 299000 ms left: ss = 299 % 60 = 59, mm = 4 and hh = 0, shown as 00:04:59;
            // values under 10 get a leading zero.
            int ss = (int)(millisUntilFinished / 1000)%60;
            int mm = (int) ((millisUntilFinished/60000) % 60);
            int hh = (int)((millisUntilFinished/3600000)%24);
            timeText.setText(((hh<10)?"0"+hh : hh) + ":"
                    +((mm<10)?"0"+mm:mm)+":"+((ss<10)?"0"+ss:ss));
            if(start.isPressed())
                start.setPressed(false);
            else
                start.setPressed(true);
        }
    }
    /**
     * Releases the camera if surfaceDestroyed has not already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        surfaceview = null;
        surfaceHolder = null;
        if(camera != null)
            camera.release();
        camera=null;
    }
}
