/*
 * Shows the resources of one course section in a list, gets their per-user status from the server,
 * and opens each resource according to the icon tag the adapter gave its row. onCreate reads the
 * Section from the launching intent. onResume requests the status, and the success handler updates
 * that Section through CourseHelper before building the ResourceAdapter. A tap checks the
 * resource's access value, then dispatches on the row's tag to a web view, the browser, a local
 * viewer or a download, and then sends a tracking request. This activity is the
 * DownloadingHelper's listener, so progress, completion and failure update the shared
 * SectionResource objects and the visible row, while audio plays in a dialog driven by a Clock and
 * a Handler.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.AlertFragment;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.Objects.Section;
import com.telvivan.wizlearnapp.Objects.SectionResource;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.CourseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.DownloadingHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

/**
 * Acts as listener for the back button, list taps, downloads and the audio clock. Every callback
 * indexes the same section.getResources() list by list position, and the download callbacks change
 * flags on those objects in place.
 */
public class CourseResActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DownloadingHelper.DownloadingListener, Clock.ClockListener { 
   
    private LayoutInflater inflater;
    private Button backBtn;
    private TextView headerTV;
    /**
     * Read from the "section" extra. Its resource list backs the adapter, is indexed by list
     * position everywhere, and holds the downloading and completed flags that the download
     * callbacks change.
     */
    private Section section;
    private ListView listView;
    /**
     * Created only after the status response arrives. Until then the list has no adapter and the
     * loading bar stays visible.
     */
    private ResourceAdapter adapter;
    private boolean isCertis;
    private ProgressBar loadingBar;
    
    /**
     * These belong to the most recent audio dialog. createAudioDialog rebinds them on each call,
     * so the Handler always updates the newest dialog's buttons.
     */
    private Button playBtn, stopBtn; 
    /**
     * Created anew for each audio dialog with this activity as its listener. Its ticks reach the
     * screen through onClockUpdate and the Handler.
     */
    private Clock clock;
    private TextView filenameTextView, audioTimeTextView; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sec_res_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
        backBtn = (Button) findViewById(R.id.sec_res_back_btn);
        backBtn.setOnClickListener(this);
        
        loadingBar = (ProgressBar) findViewById(R.id.loading_secres_bar);
       
        headerTV =(TextView)findViewById(R.id.sec_res_header_logo);
        listView = (ListView) findViewById(R.id.sec_res_listview);
        listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
        listView.setOnItemClickListener(this);
        
        Intent intent = getIntent();
        section = intent.getParcelableExtra("section");
        // The school check and the header title run only when the section has at least one
        // resource. Otherwise a toast is shown, but onResume still fetches the status whenever
        // section is not null.
        if(section != null && section.getResources() != null && section.getResources().size() != 0){
            // Reads the school id from private preferences. isCertis is true only when that id
            // equals "certis", ignoring case.
            SharedPreferences sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
            String school_id = sp.getString("school_id", null);
           if(school_id.equalsIgnoreCase("certis")){
               isCertis = true;
           }else{
               isCertis = false; 
           }
           headerTV.setText(section.getTitle());
        }else{
            
            Toast.makeText(this, "Sorry there is no resource for this section !", Toast.LENGTH_LONG).show();
        }
         
       
    }
    
    @Override
    protected void onResume() { 
        super.onResume();
        // section is null when the screen was opened without one.
        if(section != null)
            getResourceStatus();  
       
    }
    
    /**
     * Builds the status URL from the section's course id and id and sends an asynchronous GET.
     * Only the success path is overridden, so on failure the adapter is not replaced and the
     * loading bar stays visible.
     */
    private void getResourceStatus(){
       
       AsyncHttpClient client = new AsyncHttpClient(); 
       String url = DataManager.getCourseResStatusUrl(this, section.getCourseId(), section.getId()); 
       client.get(url, new AsyncHttpResponseHandler(){
           @Override 
           protected void handleSuccessMessage(int statusCode, String content) {
               super.handleSuccessMessage(statusCode, content);  
               // The response updates the same Section object that the adapter reads. That is why
               // the adapter is created only after this call.
               CourseHelper.getInstance(CourseResActivity.this).getCourseResStatus(content, section);
               adapter = new ResourceAdapter();
               listView.setAdapter(adapter); 
               loadingBar.setVisibility(View.GONE);
           } 
       });
       
    }

    /**
     * The access value must be exactly "true". Any other value is shown as the error text of an
     * alert, and the method returns without tracking. Otherwise it dispatches on the drawable id
     * stored as the icon's tag, not on the image shown, so a file whose icon is mp_to_download
     * still routes by its real type.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {  
        
        if(!section.getResources().get(position).getAccess().equals("true")){
            AlertFragment fragment = AlertFragment.newInstance("Error", section.getResources().get(position).getAccess());
            fragment.show(getFragmentManager(), "alertpicker");
            return;
        }
        
        // getDrawableId returns 0 for a row without an icon view, and 0 falls through to the
        // default toast.
        int id_val = getDrawableId(view);

        try {
            switch (id_val) {
                // mp_doc through mp_vid share one branch by fallthrough. For example, tapping a
                // video that is already on disk and not flagged as downloading goes to formIntent,
                // which opens VideoViewActivity. In any other case a download starts.
                case R.drawable.mp_doc:
                    
                case R.drawable.mp_image:
                    
                case R.drawable.mp_xls:
                    
                case R.drawable.mp_sound:
                    
                case R.drawable.mp_ppt:
                    
                case R.drawable.mp_vid:

                    String file_name_with_ext = Utils.getFilename(section.getResources().get(position).getUrl());
                    if(file_name_with_ext != null){
                        
                        // The isDownloading check stops a file from being opened while its
                        // download is still flagged as running; such a tap goes to downloadRes,
                        // which ignores it.
                        if(Utils.isFileExist(file_name_with_ext) && !section.getResources().get(position).isDownloading()){
                            formIntent(file_name_with_ext, false, null, position);
                        }else{ 
                            downloadRes(position, false);
                        }
                    }else{
                        Toast.makeText(this, "No such file error.", Toast.LENGTH_LONG).show();
                    }
                    break;

                // Hosted-document services, from docstoc to wiki, open the resource's stored URL
                // as is in WebViewActivity.
                case R.drawable.mp_docstoc:

                case R.drawable.mp_issuu:

                case R.drawable.mp_scribd:

                case R.drawable.mp_sildeshare:

                case R.drawable.mp_vimeo:

                case R.drawable.mp_wiki:
                    goWebViewActivity(section.getResources().get(position).getUrl(), section.getCourseId(), section.getResources().get(position).getId());
                    break;

                // Forum and homework pass the stored URL to DataManager's gateway builder with a
                // page name. The result is opened in the web view with the course id and resource
                // id.
                case R.drawable.mp_forum:

                    goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this, "Forum_New", 
                            section.getResources().get(position).getUrl()), section.getCourseId(), section.getResources().get(position).getId());
                    break;

                case R.drawable.mp_homework:

                    goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this, "Homework", 
                            section.getResources().get(position).getUrl()), section.getCourseId(), section.getResources().get(position).getId());
                    break;

                // When the type name is "web", ignoring case, the stored URL is percent-decoded as
                // UTF-8 and opened directly. URLDecoder also turns '+' into a space. Any other
                // type name is wrapped for "Lesson_Viewer_WebPage".
                case R.drawable.mp_internetsearch:

                    if (section.getResources().get(position).getResTypeName().equalsIgnoreCase("web")) {

                        goWebViewActivity(URLDecoder.decode(section.getResources().get(position).getUrl(), "UTF-8"), section.getCourseId(), section.getResources().get(position).getId());

                    } else {

                        goWebViewActivity(DataManager.getURL_LogonGatewayDirectForHTML(this, "Lesson_Viewer_WebPage", 
                                section.getResources().get(position).getUrl()), section.getCourseId(), section.getResources().get(position).getId());
                    }
                    break;

                // A PDF row is not downloaded here. The filename is only checked for null, then a
                // viewer URL is built from the resource's ref type id and the course id with the
                // "course" context. The local PDF viewer in formIntent is reached from the zip
                // branch.
                case R.drawable.mp_pdf:

                    String filename = Utils.getFilename(section.getResources().get(position).getUrl());
                    if(filename != null){ 
                            
                            goWebViewActivity(DataManager.getURL_LogonGatewayDirectFlash_viewer(
                                    this, "Lesson_Viewer_Flashdoc", 
                                    section.getResources().get(position).getResRefTypeId(), section.getCourseId(), "course"), 
                                    section.getCourseId(), section.getResources().get(position).getId());
                        
                    }else{
                        Toast.makeText(this, "The file does not exist.", Toast.LENGTH_LONG).show();
                    }
                    break;

                // This tag covers types 57, 58, 18 and 61. Only resType "18" opens QuizTake; a tap
                // on the others does nothing here apart from tracking.
                case R.drawable.mp_red_circle:
                    
                    if (section.getResources().get(position).getResType().equals("18")) {

                        goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this, "QuizTake", 
                                section.getResources().get(position).getUrl()), section.getCourseId(), section.getResources().get(position).getId());

                    }
                    break;

                case R.drawable.mp_survey:

                    goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this, "SurveyTake", 
                            section.getResources().get(position).getUrl()), section.getCourseId(), section.getResources().get(position).getId());
                    break;

                // The stored URL is decoded the same way as a "web" internet-search resource.
                case R.drawable.mp_youtube:

                    goWebViewActivity(URLDecoder.decode(section.getResources().get(position).getUrl(), "UTF-8"), section.getCourseId(), section.getResources().get(position).getId());
                    break;

                case R.drawable.mp_zip:
                    handleZipFile(position);
                    break;

                // SCORM content opens in an external app through ACTION_VIEW rather than in the
                // in-app web view.
                case R.drawable.scorm_content:

                    openBrowser(DataManager.getCourseScormUrl_LogonGateway(this, section.getCourseId(), section.getResources().get(position).getId(), section.getId()));
                    break;

                // Reached for tag 0 and for mp_inaccessibledownloads, the tag the adapter gives
                // unknown extensions.
                default:
                    Toast.makeText(this, "This file is not supported on mobile app !", Toast.LENGTH_LONG).show();
                    break;
            } 
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();
        }
        
        // Runs for every tap that passed the access check, including unsupported types and failed
        // decodes.
        sendTrackingRequest(position);
        
    }
    
    /**
     * Reports that the resource at this position was opened. The response is ignored, and nothing
     * waits for it.
     */
    private void sendTrackingRequest(int position){
        String secobj_id = section.getResources().get(position).getId();
        String url = DataManager.getCourseResTrackingUrl(this, section.getCourseId(), secobj_id);
         
        RestfulCall.getInstance().request(url, new BaseRequestListener() {

            @Override
            public void onComplete(String response, Object state) { 
              
            }
        });
  
       
    }
    
    /**
     * Assumes the row's root view is a RelativeLayout. The adapter stores an int resource id as
     * the icon's tag, which is unboxed here.
     */
    private int getDrawableId(View view){
       
        RelativeLayout parent = (RelativeLayout) view;
        if(parent.findViewById(R.id.mobsub_imageview) == null){
            return 0;
        }
        ImageView imageView = (ImageView)parent.findViewById(R.id.mobsub_imageview);
        return (Integer) imageView.getTag();
    }
    
    /**
     * Locks the activity monitor, the same one used by goIntentPage and the download callbacks.
     * "les_id" carries the course id, "is_lesson" false marks the course context, and "type"
     * carries the header text set from the section title.
     */
    private void goWebViewActivity(String url, String les_id, String res_id) {
        
        synchronized (this) { 
          
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("les_id", les_id);
            intent.putExtra("res_id", res_id);
            intent.putExtra("is_lesson", false);
            intent.putExtra("type", headerTV.getText().toString());
            
            startActivity(intent); 
        }
    }
    
    /**
     * Starts a download only when the file is absent and the resource is not already flagged. The
     * flag is set before start, so a second tap is ignored until onDownloadConmpleted or
     * onDownloadFailed clears it. The position and the encrypted flag go to the helper, and the
     * listener receives a position back.
     */
    private void downloadRes(int position, boolean encrypted){
        
        if(!Utils.isFileExist(Utils.getFilename(section.getResources().get(position).getUrl())) && 
                !section.getResources().get(position).isDownloading()){
            section.getResources().get(position).setDownloading(true);
            DownloadingHelper helper = new DownloadingHelper(this, 
                    section.getResources().get(position).getUrl(), position, encrypted);
            helper.start();
            Toast.makeText(this, "Processing now...", Toast.LENGTH_LONG).show();
        }
         
    }
    
    /**
     * The extension is taken from the last '.' including the dot, so "lecture.mp4.zip" gives
     * ".zip". That matches no media name and opens the raw URL in the web view. A name such as
     * "clip.mp4" opens locally, or starts a download when the file is absent.
     */
    private void handleZipFile(int position){
        
        String file_name = Utils.getFilename(section.getResources().get(position).getUrl());
        if(file_name != null){
           String ext = file_name.substring(file_name.lastIndexOf("."), file_name.length());
            // Substring checks, so "tif" also matches ".tiff". "BMPF" is matched with its case as
            // written.
            if(ext.contains("mp4") || ext.contains("mp3") 
                  || ext.contains("pdf")  || ext.contains("3gp") ||
                  ext.contains("jpg")  || ext.contains("png") || ext.contains("jpeg") 
                  || ext.contains("gif") || ext.contains("m4v") || ext.contains("mov")
                  || ext.contains("wav") || ext.contains("tiff") || ext.contains("tif")
                  || ext.contains("bmp") || ext.contains("BMPF")){ 
               
                   if(Utils.isFileExist(file_name)){
                       formIntent(file_name, false, null, position);
                   }else{
                       downloadRes(position, false);
                   }
                 
            }else{
                goWebViewActivity(section.getResources().get(position).getUrl(), 
                        section.getCourseId(), section.getResources().get(position).getId());
            }
        }else{
            Toast.makeText(this, "No such file error.", Toast.LENGTH_LONG).show();
        } 
        
    }
 

    /**
     * Keys are matched ignoring case. "resource" is copied as a Parcelable, "isPreview" and
     * "is_lesson" as booleans. Every other key is read back with getString.
     */
    public void goIntentPage(Class<?> cls, Bundle bundle) {
        // Uses the same lock as goWebViewActivity, so launches from this activity do not
        // interleave with the download callbacks.
        synchronized (this) {
           
            Intent intent = new Intent();
            intent.setClass(this, cls);
            if (bundle != null) {
                Iterator<String> it = bundle.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // The types here must match how formIntent filled the bundle. A boolean under
                    // any other key would be read with getString and arrive as null.
                    if (key.equalsIgnoreCase("resource")) {
                        Parcelable parcelable = bundle.getParcelable(key);
                        intent.putExtra(key, parcelable);
                    } else if (key.equalsIgnoreCase("isPreview") || key.equalsIgnoreCase("is_lesson")) {
                        intent.putExtra(key, bundle.getBoolean(key));
                    } else {
                        intent.putExtra(key, bundle.getString(key));
                    }
                }
            }
            startActivity(intent);
        }
    }
    
    /**
     * Lets the system pick an app for the URL through ACTION_VIEW.
     */
    private void openBrowser(String url) {
        
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }
    
    private void openThirdApp(String file_name, String file_type) {

        Uri path = Uri.parse("file://" + Utils.getAPPFileDirPath() + file_name);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(path, file_type); 
        startActivity(intent);

    }
    
    /**
     * Picks a viewer by substring of the extension, checked in order, and the first match wins.
     * For example "docx" contains "doc" and gets the Word MIME type, and "pptx" and "xlsx"
     * likewise match "ppt" and "xls". Video and image paths use a fixed folder under external
     * storage, while doc, ppt, xls, pdf and txt use Utils.getAPPFileDirPath(). "csv" matches no
     * branch, so nothing opens.
     */
    private void formIntent(String file_name, boolean encrpyted, String object_ref_id, int position){
        String ext = Utils.getFileExt(file_name);
        Bundle bundle = new Bundle();
        // Video is checked first, so a name whose extension holds several of these substrings goes
        // to the video player.
        if (ext.contains("mp4") || ext.contains("m4v") || ext.contains("mov") || ext.contains("3gp") || ext.contains("wmv")) {
            bundle.putString("url", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "asknlearn" + File.separator
                    + file_name);
            bundle.putString("urltype", "19");
            bundle.putString("les_id", section.getCourseId());
            bundle.putBoolean("is_lesson", false);
            bundle.putString("res_id", section.getResources().get(position).getId());
            goIntentPage(VideoViewActivity.class, bundle);
        } else if (ext.contains("jpg") || ext.contains("jpeg") || ext.contains("png") || ext.contains("tiff") || ext.contains("tif")
                || ext.contains("bmp") || ext.contains("BMPF") || ext.contains("gif")) {

            bundle.putString("image_uri", Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "asknlearn" + File.separator + file_name);
            bundle.putString("les_id", section.getCourseId());
            bundle.putBoolean("is_lesson", false);
            bundle.putString("res_id", section.getResources().get(position).getId());
            goIntentPage(ZoomImageActivity.class, bundle);
        } else if (ext.contains("mp3") || ext.contains("m4a") || ext.contains("wav")) {

            createAudioDialog(file_name); // create audio alert dialog

        } else if (ext.contains("doc")) {
            openThirdApp(file_name, "application/msword");
        } else if (ext.contains("ppt")) {
            openThirdApp(file_name, "application/vnd.ms-powerpoint");

        } else if (ext.contains("xls")) {
            openThirdApp(file_name, "application/vnd.ms-excel");

        } else if (ext.contains("pdf")) {
            
             // The data Uri is a plain path without a scheme. Only this branch uses the encrypted
             // flag and object_ref_id, and the callers here pass false and null.
             Uri uri = Uri.parse(Utils.getAPPFileDirPath() + file_name);
             Intent intent = new Intent(this, MuPDFActivity.class);
             intent.setAction(Intent.ACTION_VIEW);
             intent.setData(uri); 
             intent.putExtra("encrypted", encrpyted);
             intent.putExtra("lesson_id", section.getCourseId());
             intent.putExtra("object_ref_id", object_ref_id);
             startActivity(intent); 
        } else if (ext.contains("txt")) {
            // The text viewer gets the absolute path plus the same course and resource extras as
            // the video and image viewers.
            String file_path = Utils
                            .getAPPFileDirPath() + file_name;
            Intent intent = new Intent(this, TextReadActivity.class);
            intent.putExtra("path", file_path);
            intent.putExtra("les_id", section.getCourseId());
            intent.putExtra("is_lesson", false);
            intent.putExtra("res_id", section.getResources().get(position).getId());
            startActivity(intent);
        }
    }
    
    /**
     * Each call makes a new Clock and Dialog and rebinds the button and text fields. Cancelling,
     * by the back key or a touch outside, stops playback through the AudioRecorderHelper
     * singleton. Stop starts disabled, so Play is the only action at first.
     */
    private void createAudioDialog(final String file_name) {
        clock = new Clock(this);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.audio_dialog_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle("Audio Play"); 
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override 
            public void onCancel(DialogInterface arg0) { 
                AudioRecorderHelper.getInstance(CourseResActivity.this).stopPlay();
            }
        });

        playBtn = (Button) dialog.findViewById(R.id.mp_audio_play_btn);
        stopBtn = (Button) dialog.findViewById(R.id.mp_audio_stop_btn);
        disableButton(stopBtn);

        filenameTextView = (TextView) dialog.findViewById(R.id.audio_filename_textview);
        filenameTextView.setText(file_name);
        
        audioTimeTextView = (TextView) dialog.findViewById(R.id.audio_timer_textview);
        
        // Acts only on ACTION_UP and returns true for every event, so the button's normal click
        // handling never runs. Setup with the file path comes before the clock starts and playback
        // begins.
        playBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override 
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    disableButton(playBtn); 
                    enableButton(stopBtn);
                    String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "asknlearn" + File.separator
                            + file_name;
                    AudioRecorderHelper.getInstance(CourseResActivity.this).initSetup(file_path);
                    clock.start();
                    AudioRecorderHelper.getInstance(CourseResActivity.this).playRecord();
                }
                return true;
            }
        });
        // Re-enables Play and stops the clock before stopping playback, leaving the dialog ready
        // to replay the same file.
        stopBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    disableButton(stopBtn); 
                    enableButton(playBtn);
                    clock.stop();
                    AudioRecorderHelper.getInstance(CourseResActivity.this).stopPlay();
                }
                return true;
            }
        });

        dialog.show();
        // Registers this activity's Handler with the helper singleton after showing the dialog.
        // The helper's 2003 message then reaches this screen.
        AudioRecorderHelper.getInstance(this).setHandler(handler);
    }
    
    /**
     * Clears the pressed look that disableButton set.
     */
    private void enableButton(Button btn) {
        btn.setEnabled(true);
        btn.setPressed(false);
    }

    /**
     * A disabled view does not deliver touches to its OnTouchListener, so this blocks the button.
     * setPressed(true) keeps it looking pressed.
     */
    private void disableButton(Button btn) {
        btn.setEnabled(false);
        btn.setPressed(true);
    }
    
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch the dialog's views.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
           super.handleMessage(msg);
           switch(msg.what){
           case 2001: // clock update
               // The clock's time text arrives in the message bundle under "time" and is shown
               // with a "Playing: " prefix.
               audioTimeTextView.setText("Playing: "+msg.getData().getString("time"));
               break;
               
           case 2003: // playback finished
               // Resets the dialog so Play is active again and Stop is disabled.
               clock.stop(); 
               enableButton(playBtn); 
               disableButton(stopBtn); 
               break; 
           }
        }
        
    };
    
    @Override 
    public void onClockUpdate(String time) {
       Bundle bundle = new Bundle();
       bundle.putString("time", time);
       Message msg = handler.obtainMessage();
       msg.what = 2001;
       msg.setData(bundle);
       msg.sendToTarget();
    } 

    @Override
    public void onClockStart() { 
        
    }

    @Override
    public void onClockStop() { 
        
    }
    
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.sec_res_back_btn){
            finish();
        }
        
    }
    
    

    /**
     * Draws one row per section resource. typeId and ext are overwritten on each getView and hold
     * only the last row's values.
     */
    class ResourceAdapter extends BaseAdapter{
         
        private int typeId;
        private String ext;
        public ResourceAdapter(){
            typeId = 0;
            ext = "";
        }

        @Override
        public int getCount() { 
            return section.getResources().size();
        }

        @Override
        public Object getItem(int pos) { 
            return section.getResources().get(pos);
        }

        @Override
        public long getItemId(int pos) { 
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup arg2) {
            final ViewHolder viewHolder; 
            
            if(convertView == null){
                convertView = inflater.inflate(R.layout.mobileprosub_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.mobsub_imageview);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.mobsub_title_textview);
                viewHolder.fileTypeTextView = (TextView) convertView.findViewById(R.id.mobsub_filetype_textview);
                viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.mobsub_resource_status);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
                
            }
            
            viewHolder.titleTextView.setText(section.getResources().get(pos).getTitle());
            viewHolder.fileTypeTextView.setText(section.getResources().get(pos).getResTypeName());
            
            // A blank status hides the status line. Otherwise the line shows the status text.
            if(Utils.isBlank(section.getResources().get(pos).getStatus())){
                viewHolder.statusTextView.setVisibility(View.GONE);
            }else{
                viewHolder.statusTextView.setVisibility(View.VISIBLE);
                viewHolder.statusTextView.setText(section.getResources().get(pos).getStatus());
            }
            
            // The icon is chosen first by the numeric resType and then, in the default case, by
            // the URL's extension. A non-numeric resType makes Integer.parseInt throw.
            typeId = Integer.parseInt(section.getResources().get(pos).getResType());
            ext = Utils.getFileExt(section.getResources().get(pos).getUrl());
            
            
             switch(typeId){
                     
             case 57:
                 
             case 58:
                 
             case 18: //quiz 
                 
             case 61:
            
                  // A status of "submitted", ignoring case, shows the downloaded icon. The tag
                  // stays mp_red_circle either way, so a tap still routes to the quiz branch.
                  if(section.getResources().get(pos).getStatus() != null && section.getResources().get(pos).getStatus().equalsIgnoreCase("submitted")){
                      viewHolder.imageView.setImageResource(R.drawable.mp_downloadedres);
                  }else{
                      viewHolder.imageView.setImageResource(R.drawable.mp_red_circle);
                  }
                 viewHolder.imageView.setTag(R.drawable.mp_red_circle);
                 break;
             case 2: // zip 
                   
                  viewHolder.imageView.setImageResource(R.drawable.mp_zip);
                  viewHolder.imageView.setTag(R.drawable.mp_zip);
                  break;
             case 14: // scribd
                 
                  viewHolder.imageView.setImageResource(R.drawable.mp_scribd);
                  viewHolder.imageView.setTag(R.drawable.mp_scribd);
                     
                  break; 
              
             // These six types share the internet-search icon and tag.
             case 54:
             case 10:
             case 11:
             case 48: 
             case 47:
             case 43: 
               
                 viewHolder.imageView.setImageResource(R.drawable.mp_internetsearch);
                 viewHolder.imageView.setTag(R.drawable.mp_internetsearch);
                 break; 
                 
             case 16: // youtube
                 
                 viewHolder.imageView.setImageResource(R.drawable.mp_youtube);
                 viewHolder.imageView.setTag(R.drawable.mp_youtube);
                 break;
                 
             case 20: // forum
                 
                 viewHolder.imageView.setImageResource(R.drawable.mp_forum);
                 viewHolder.imageView.setTag(R.drawable.mp_forum);
                 break; 
                 
             case 21: // survey
                 
                 viewHolder.imageView.setImageResource(R.drawable.mp_survey);
                 viewHolder.imageView.setTag(R.drawable.mp_survey);
                 break;
                 
             case 22: // homework 
                 
                 viewHolder.imageView.setImageResource(R.drawable.mp_homework);
                 viewHolder.imageView.setTag(R.drawable.mp_homework);
                 break; 
                 
             case 40: // wiki 
                 
                 viewHolder.imageView.setImageResource(R.drawable.mp_wiki);
                 viewHolder.imageView.setTag(R.drawable.mp_wiki);
                 break;
                 
             case 41: //slide share
                 
                 viewHolder.imageView.setImageResource(R.drawable.mp_sildeshare);
                 viewHolder.imageView.setTag(R.drawable.mp_sildeshare);
                 break;
                 
             case 42: // doc stoc
                 
                 viewHolder.imageView.setImageResource(R.drawable.mp_docstoc);
                 viewHolder.imageView.setTag(R.drawable.mp_docstoc);
                 break;
                 
             case 50: // issuu
                 
                 viewHolder.imageView.setImageResource(R.drawable.mp_issuu);
                 viewHolder.imageView.setTag(R.drawable.mp_issuu);
                 break;
                 
             // Types 15 and 17 both get the SCORM icon and tag, so both open in the external
             // browser.
             case 15: // scorm
             case 17:
                 
                 viewHolder.imageView.setImageResource(R.drawable.scorm_content);
                 viewHolder.imageView.setTag(R.drawable.scorm_content);
                 break;
                 
             default:
                 
                 // The extension must match exactly, ignoring case, unlike the substring checks in
                 // formIntent. A file that is not completed shows mp_to_download, but the tag
                 // keeps its real type. For example, "week1.ppt" before download shows
                 // mp_to_download with tag mp_ppt.
                 if(ext.equalsIgnoreCase("pdf")){
                     
                     if(section.getResources().get(pos).isCompleted()){
                         viewHolder.imageView.setImageResource(R.drawable.mp_pdf);
                     }else{
                         viewHolder.imageView.setImageResource(R.drawable.mp_to_download);
                     }
                  
                     viewHolder.imageView.setTag(R.drawable.mp_pdf);
                     
                 }else if(ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("m4a") || ext.equalsIgnoreCase("wav")){
                     
                     if(section.getResources().get(pos).isCompleted()){
                         viewHolder.imageView.setImageResource(R.drawable.mp_sound);
                     }else{
                         viewHolder.imageView.setImageResource(R.drawable.mp_to_download);
                     } 
                       
                     viewHolder.imageView.setTag(R.drawable.mp_sound);
                     
                 }else if(ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("m4v") || ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("wmv")){
                     
                     if(section.getResources().get(pos).isCompleted()){
                         viewHolder.imageView.setImageResource(R.drawable.mp_vid);
                     }else{
                         viewHolder.imageView.setImageResource(R.drawable.mp_to_download);
                     } 
                     
                     viewHolder.imageView.setTag(R.drawable.mp_vid);
                     
                 }else if (ext.equalsIgnoreCase("jpg") 
                         || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") 
                         || ext.equalsIgnoreCase("tiff") || ext.equalsIgnoreCase("gif") || 
                         ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("bmp") ||
                         ext.equalsIgnoreCase("BMPF")){
                     if(section.getResources().get(pos).isCompleted()){
                         viewHolder.imageView.setImageResource(R.drawable.mp_image);
                     }else{
                         viewHolder.imageView.setImageResource(R.drawable.mp_to_download);
                     } 
                     
                     viewHolder.imageView.setTag(R.drawable.mp_image);
                     
                 }else if(ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("txt")){
                     if(section.getResources().get(pos).isCompleted()){
                         viewHolder.imageView.setImageResource(R.drawable.mp_doc);
                     }else{
                         viewHolder.imageView.setImageResource(R.drawable.mp_to_download);
                     } 
                     viewHolder.imageView.setTag(R.drawable.mp_doc);
                     
                 }else if (ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("csv")) {
                     if(section.getResources().get(pos).isCompleted()){
                         viewHolder.imageView.setImageResource(R.drawable.mp_xls);
                     }else{
                         viewHolder.imageView.setImageResource(R.drawable.mp_to_download);
                     } 
                     
                     viewHolder.imageView.setTag(R.drawable.mp_xls);
                     
                 }else if (ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("ppt")) {
                     
                     if(section.getResources().get(pos).isCompleted()){
                         viewHolder.imageView.setImageResource(R.drawable.mp_ppt);
                     }else{
                         viewHolder.imageView.setImageResource(R.drawable.mp_to_download);
                     } 
                     
                     viewHolder.imageView.setTag(R.drawable.mp_ppt);
                     
                 }else{
                     // Any other extension gets the inaccessible icon and tag, and a tap on it
                     // shows the unsupported toast.
                     viewHolder.imageView.setImageResource(R.drawable.mp_inaccessibledownloads);
                     viewHolder.imageView.setTag(R.drawable.mp_inaccessibledownloads);
                 }
                 break;
             }
             
             // The row's progress bar is hidden unless the resource is a downloaded file that is
             // not yet completed. This method never shows the bar; onDownloading does.
             if(!section.getResources().get(pos).isDownloadedFile() || section.getResources().get(pos).isCompleted()){ 
                 convertView.findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
             } 
             return convertView;
        }
        
        /**
         * Caches the row's subviews in the row tag so recycled rows skip findViewById.
         */
        class ViewHolder{
            private ImageView imageView;
            private TextView titleTextView;
            private TextView fileTypeTextView;
            private TextView statusTextView;
        }
        
    }

    @Override
    public void onDownloadConmpleted(final int position, boolean encrypted) {
        synchronized (this) {
            section.getResources().get(position).setDownloading(false);
            section.getResources().get(position).setCompleted(true);
            if(encrypted){
                section.getResources().get(position).setEncrypted(encrypted);
                Lessons.getInstance(this).updateEncrptedStatus(encrypted, 
                        section.getResources().get(position).getId());
            }
           
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CourseResActivity.this, "Download completed!", Toast.LENGTH_LONG).show(); 
                    // The toast is already shown. If the file is still not found, the row icon is
                    // left unchanged.
                    if (!Utils.isFileExist(Utils.getFilename(section.getResources().get(position).getUrl()))) {
                        return;
                    }
                    // Child index is position minus the first visible position. For example,
                    // position 7 with row 5 at the top gives child 2. A null child means the row
                    // is scrolled away, and getView will draw it from the updated flags.
                    if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                        TextView textView = (TextView) listView.getChildAt(position - listView.getFirstVisiblePosition())
                                .findViewById(R.id.mobsub_title_textview);
                        String title = textView.getText().toString();
                        // Comparing titles keeps a recycled row that now shows another resource
                        // from being changed. On a match, the icon is set to the drawable in its
                        // tag, replacing mp_to_download with the real type.
                        if (section.getResources().get(position).getTitle().equalsIgnoreCase(title)) { 
                            ImageView imageView = (ImageView)((RelativeLayout)listView.getChildAt(position - listView.getFirstVisiblePosition())).findViewById(R.id.mobsub_imageview); 
                            imageView.setImageResource(getDrawableId(listView.getChildAt(position - listView.getFirstVisiblePosition())));
                        }
                    }
                    
                }
            });
        }
    }

    @Override
    public void onDownloadFailed(int position) { 
        // Clearing the flag lets the next tap retry the download.
        section.getResources().get(position).setDownloading(false);
        Toast.makeText(this, "Unknown error.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDownloading(int progress, final int position) {
       
        synchronized (this) { 
            for (int i = 0; i < listView.getChildCount(); i++) {
                TextView textView = (TextView) listView.getChildAt(i).findViewById(R.id.mobsub_title_textview);
                String title = textView.getText().toString();
                if (section.getResources().get(position).getTitle().equalsIgnoreCase(title)) {
                    listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.VISIBLE);
                    ((ProgressBar)listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar)).setProgress(progress);
                    if(progress == 100){
                        listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
                    }
                } else if (!section.getResources().get(position).isDownloadedFile() && section.getResources().get(position).isCompleted()) {
                    listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
                }

            }

        }
    }

}
