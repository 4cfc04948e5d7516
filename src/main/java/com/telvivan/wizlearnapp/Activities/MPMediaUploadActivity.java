/*
 * Lets a user attach photos, videos and audio, or type a text entry, for one homework resource
 * passed in the launching intent, and posts them to a school file handler. onCreate reads the
 * resource and type id, builds either the media section (type 58) or the text section (type 57),
 * reloads earlier entries from the local resource_taken table, and asks the server which media
 * kinds and how many files are allowed. Picked or recorded files return through onActivityResult
 * into filesUploaded, which the list adapter draws and the swipe listener trims. Submitting
 * uploads each file separately, records each outcome locally, updates per-file notifications and
 * closes the screen after the last reply.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.AudioDialog;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.Objects.ResTrack;
import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.ThirdParty.SwipeDismissListViewTouchListener;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.UploadMediaHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;
import com.vallaren.network.UploadFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the clock listener for the audio dialog and as the progress listener for every media
 * RestfulCall it starts, so this one instance receives progress for all files in flight.
 */
public class MPMediaUploadActivity extends Activity implements Clock.ClockListener, RestfulCall.UpdateBotificationProgress{
	private final String TAG = "MPMediaUploadActivity";
	private ProgressBar submitLoadingBar;
	private DataBaseHelper dbHelper;
	private Resource resource;
	private Button submitBtn;
	private NotificationManager notificationManager;
	/**
	 * Notification for each filename, built on the first progress report for that file, with
	 * notificationIDMap holding the id it is posted under; both maps stay null until that first
	 * report.
	 */
	private Map<String,Notification> notiMap;
	private Map<String, Integer> notificationIDMap;
	private ListView mediaListView;
	/**
	 * Files listed for upload, in list order; the adapter, the swipe handler and item clicks all
	 * index into it by position, so it must always match what the ListView shows.
	 */
	public List<UploadFile> filesUploaded;
	private MediaListAdapter adapter;
	/**
	 * Reply from Resource.getUploadedTypes: index 0 is text searched for Picture, Audio and Video,
	 * index 1 the maximum file count.
	 */
	private String[] typeAndMax;
	/**
	 * Picks the screen mode from the type_id extra: 58 shows media buttons and the file list, 57
	 * the text box; any other value wires neither section and makes submit do nothing.
	 */
	private int typeId = 0;
	private EditText detailEditText;
	/**
	 * Replies received during the current media submit, compared with filesUploaded.size() to
	 * detect the last one.
	 */
	private int completedCount = 0;
	/**
	 * Stays 0 until the type request answers with a count, so until then the photo and video
	 * buttons report no room and addUploadFile refuses every file with the Maximum toast.
	 */
	private int maxCount = 0;
	private AudioDialog dialogFrag;
	/**
	 * startTime and endTime bracket the screen's life for saveResDuration.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Set when the caller marks the item as submitted or when rows for this resource exist
	 * locally; either one makes submit ask for confirmation before replacing the earlier entry.
	 */
	private boolean hasPreMedia;
	private boolean hasPreText;
	/**
	 * Preview mode still allows browsing and adding items but blocks submit.
	 */
	private boolean isPreView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_uploadmedia_layout);
		resource = getIntent().getParcelableExtra("resource");
		// Integer.parseInt throws if type_id is absent or not numeric, so callers must pass it as
		// a numeric string.
		typeId = Integer.parseInt(getIntent().getStringExtra("type_id"));
		isPreView = getIntent().getBooleanExtra("isPreview", false);
		// Without a resource the method stops after the toast: no views are wired, filesUploaded
		// stays null (which onDestroy checks) and no start time is taken.
		if(resource == null){
			Toast.makeText(MPMediaUploadActivity.this, "No mobile project currently... ", Toast.LENGTH_LONG).show();
			return;
		}
		// An uploaded value of submitted, compared case-insensitively, marks an earlier submission
		// for whichever mode is active; readResTakenDB may set the same flag later from local
		// rows.
		String uploaded = getIntent().getStringExtra("uploaded");
		if(uploaded != null){
			switch (typeId) {
			case 58:
				hasPreMedia = uploaded.equalsIgnoreCase("submitted");
				break;
			case 57:
				hasPreText = uploaded.equalsIgnoreCase("submitted");
				break;
			}
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		filesUploaded = new ArrayList<UploadFile>();
		// initViews must run after filesUploaded exists, because the media branch loads saved rows
		// into it.
		initViews();
		
		// The type request runs after the views exist, since its reply toggles the media buttons
		// and sets maxCount.
		getHWType();
		startTime = System.currentTimeMillis();
	}

	private void initViews(){
		
		submitLoadingBar = (ProgressBar) findViewById(R.id.uploadmedia_progressbar);
		findViewById(R.id.mpuploadmedia_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.mp_upload_title);
		if(resource.getTitle() != null){
			title.setText(resource.getTitle());
		}else{
			title.setVisibility(View.GONE);
		}
		
		WebView webview = (WebView) findViewById(R.id.mp_upload_desc);
        WebSettings s = webview.getSettings();
        s.setJavaScriptEnabled(true);
        s.setAppCacheEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setDomStorageEnabled(true);
        s.setAllowFileAccess(false);
        s.setLoadWithOverviewMode(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWebChromeClient(new WebChromeClient() {
        });
        // A missing description hides the web view instead of leaving an empty page.
        if(resource.getDescription() != null){
        	webview.loadDataWithBaseURL(null, resource.getDescription(), "text/html", "UTF-8", null);
        }else{
        	webview.setVisibility(View.GONE);
        }
        
        submitBtn = (Button) findViewById(R.id.uploadmedia_submit_btn);
		// In either mode a known earlier submission goes through popupAlert for confirmation
		// first; otherwise postResources runs at once, with true for media and false for text.
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPreView){
					Toast.makeText(MPMediaUploadActivity.this, "You are in preview mode, cannot submit.", Toast.LENGTH_LONG).show();
					return;
				}
				switch (typeId) {
				case 58:
					if(hasPreMedia){
						popupAlert("Notify", "If you had previous submission, it would be deleted and the current submission will take priority.");
					}else{
						postResources(true);
					}
					break;
				case 57:
					if(hasPreText){
						popupAlert("Notify", "If you had previous submission, it would be deleted and the current submission will take priority.");
					}else{
						postResources(false);
					}
					break;
				}
				
			}
		});
		
		switch (typeId) {
		case 58:
			findViewById(R.id.mp_entry_desc_ed).setVisibility(View.GONE);
			findViewById(R.id.mp_media_type_container).setVisibility(View.VISIBLE);
			Button photoBtn = (Button) findViewById(R.id.photo_media_btn);
			Button videoBtn = (Button) findViewById(R.id.video_media_btn);
			Button audioBtn = (Button) findViewById(R.id.audio_media_btn);
			
			photoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Remaining slots, passed to the picker as the most it may return; for example
					// with maxCount 5 and 3 files listed, 2 may be picked, while at 5 files the
					// toast shows instead.
					int allowToSend = maxCount - filesUploaded.size();
					if(allowToSend <= 0){
						Toast.makeText(MPMediaUploadActivity.this, "Cannot exceed " + maxCount + " files.", Toast.LENGTH_LONG).show();
						return;
					}
					UploadMediaHelper.getInstance(MPMediaUploadActivity.this).showAlert("Upload Media", allowToSend, "Choose photo from gallery", "Capture a photo");
				}
			});
			
			videoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int allowToSend = maxCount - filesUploaded.size();
					if(allowToSend <= 0){
						Toast.makeText(MPMediaUploadActivity.this, "Cannot exceed " + maxCount + " files.", Toast.LENGTH_LONG).show();
						return;
					}
					UploadMediaHelper.getInstance(MPMediaUploadActivity.this).showAlert("Upload Media", allowToSend, "Choose video from gallery", "Capture a video");
				}
			});
			
			// Audio is recorded in AudioActivity and comes back under request code 1004; no count
			// check happens here, so addUploadFile enforces the limit on return.
			audioBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MPMediaUploadActivity.this, AudioActivity.class);
					intent.putExtra("resource", resource);
					startActivityForResult(intent, 1004);
				}
			});
			// Saved rows are loaded before the adapter is created, so the first draw already shows
			// them and hasPreMedia may be set.
			readResTakenDB(true);
			mediaListView = (ListView) findViewById(R.id.mp_media_listview);
			mediaListView.setCacheColorHint(getResources().getColor(android.R.color.white));
			adapter = new MediaListAdapter();
			mediaListView.setAdapter(adapter);
			SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mediaListView, 
	        new SwipeDismissListViewTouchListener.OnDismissCallback() {
	        	@Override
	            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
	                for (int position : reverseSortedPositions) {
	                	deleteResFromDB(position);
	                	filesUploaded.remove(position);
	                }
	                adapter.notifyDataSetChanged();
	            }
	        });
			mediaListView.setOnTouchListener(touchListener);
	        // Setting this scroll listener is required to ensure that during ListView scrolling,
	        // we don't look for swipes.
			mediaListView.setOnScrollListener(touchListener.makeScrollListener());
	        // Opens a viewer by the item's type, compared case-insensitively: pictures go to
	        // ImageViewActivity under code 1010 so an edited image can replace the entry, videos
	        // to VideoViewActivity, and audio plays in the AudioDialog.
	        mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if(filesUploaded.get(position).getFileType().equalsIgnoreCase("picture")){
							
							Intent intent = new Intent();
							intent.setClass(MPMediaUploadActivity.this, ImageViewActivity.class);
							intent.putExtra("image_uri", filesUploaded.get(position).getPath().getAbsolutePath());
							intent.putExtra("position", position);
							startActivityForResult(intent, 1010);
						}else if(filesUploaded.get(position).getFileType().equalsIgnoreCase("video")){
							
							Intent intent = new Intent();
							intent.setClass(MPMediaUploadActivity.this, VideoViewActivity.class);
							intent.putExtra("urltype", "19");
							intent.putExtra("url", filesUploaded.get(position).getPath().getAbsolutePath());
							startActivity(intent);
						}else if(filesUploaded.get(position).getFileType().equalsIgnoreCase("audio")){
							showDialog(filesUploaded.get(position).getPath().getAbsolutePath());
						}
					
				}
			});
			break;
		case 57:
			findViewById(R.id.mp_media_type_container).setVisibility(View.GONE);
			findViewById(R.id.mp_entry_desc_ed).setVisibility(View.VISIBLE);
			detailEditText = (EditText) findViewById(R.id.mp_entry_desc_ed);
			// Text mode loads any saved text into the edit box and may set hasPreText.
			readResTakenDB(false);
			break;
		}
	}
	
	private void getHWType(){
		String url = DataManager.getHWTypeUrl(this, resource.getUrl());
		RestfulCall.getInstance().request(url, new BaseRequestListener() {
			
			@Override
			public void onComplete(final String response, Object state) {
				// The reply is applied on the UI thread because it changes view visibility.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						typeAndMax = resource.getUploadedTypes(response);
						findViewById(R.id.loading_mp_uploading_bar).setVisibility(View.GONE);
						// A blank type list hides all three media buttons and shows the empty
						// notice; otherwise each button is made visible only if its kind appears
						// in the text.
						if(Utils.isBlank(typeAndMax[0])){
							findViewById(R.id.photo_media_btn).setVisibility(View.GONE);
							findViewById(R.id.audio_media_btn).setVisibility(View.GONE);
							findViewById(R.id.video_media_btn).setVisibility(View.GONE);
							findViewById(R.id.mp_media_type_empty_tv).setVisibility(View.VISIBLE);
						}else{
							if(typeAndMax[0].contains("Picture")){
								findViewById(R.id.photo_media_btn).setVisibility(View.VISIBLE);
							}
							if(typeAndMax[0].contains("Audio")){
								findViewById(R.id.audio_media_btn).setVisibility(View.VISIBLE);
							}
							if(typeAndMax[0].contains("Video")){
								findViewById(R.id.video_media_btn).setVisibility(View.VISIBLE);
							}
						} 
						// A blank count leaves maxCount unchanged, which is 0 unless set before; a
						// non-numeric count makes parseInt throw.
						if(!Utils.isBlank(typeAndMax[1])){
							maxCount = Integer.parseInt(typeAndMax[1]);
						}
							
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Plays the given file in an AudioDialog titled with the resource description; the fragment is
	 * kept in dialogFrag so onPause can dismiss it and clock ticks can reach it.
	 */
	private void showDialog(String audioPath) {
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		dialogFrag = AudioDialog.getInstance("Audio Recorder", audioPath, resource.getDescription(), true);
		dialogFrag.show(ft, "dialog");
	}
	
	/**
	 * Gallery picks arrive as an all_path string array; a null intent means a camera capture,
	 * whose file is at the helper's captureResPath. Gallery items are added without a refresh
	 * each, followed by one notifyDataSetChanged after the loop.
	 */
	private void getPhoto(Intent data) {
		if (data != null) {
			String[] all_path = data.getStringArrayExtra("all_path");
			if(filesUploaded.size() > maxCount){
				Toast.makeText(MPMediaUploadActivity.this, "Maximum is " + maxCount + ".", Toast.LENGTH_LONG).show();
				return;
			}
			Bitmap bitmap;
			
			for(int i = 0; i < all_path.length; i++){
				bitmap = Utils.getPhotoBtm(all_path[i]);
				addUploadFile(new File(all_path[i]), "Picture", bitmap, false);
			}
			
			adapter.notifyDataSetChanged();
			
		}else {
			Uri uri = UploadMediaHelper.getInstance(MPMediaUploadActivity.this).captureResPath;
			Bitmap bitmap = Utils.getPhotoBtm(uri.getPath());
			addUploadFile(new File(uri.getPath()), "Picture", bitmap, true);
		}
	}
	
	private void getVideo(Intent data) {
		Uri uri = null;
		if(data == null){
			uri = UploadMediaHelper.getInstance(MPMediaUploadActivity.this).captureResPath;
		}else{
			if(data.getData().toString().contains("file:///")){
				uri = data.getData();
			}else {
				uri = Utils.convertContentUri2SDCardUri(MPMediaUploadActivity.this, data.getData());
			}
		}
		Bitmap bitmap = Utils.getVideoBtm(uri);
		addUploadFile(new File(uri.getPath()), "Video", bitmap, true);
	}
	
	/**
	 * Audio has no preview image, so the list shows a fixed audio icon for it.
	 */
	public void setAudio(File file){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_file_icon);
		addUploadFile(file, "Audio", bitmap, true);
	}
	
	/**
	 * Adds only while the list is below maxCount, otherwise shows the Maximum toast; for example
	 * with maxCount 3 and 3 files listed, the file is dropped. needRefesh false lets a batch add
	 * refresh once at the end.
	 */
	private void addUploadFile(File file, String fileType, Bitmap bitmap, boolean needRefesh){
		if(filesUploaded.size()  < maxCount ){
			UploadFile uploadFile = new UploadFile();
			uploadFile.setPath(file);
			// The filename excludes the extension, which is kept separately with a dot put in
			// front of Utils.getFileExt's result; every added file is tagged MobileAttach.
			uploadFile.setFilename(Utils.getFilenameWithoutExt(file.getAbsolutePath()));
			uploadFile.setFileType(fileType);
			uploadFile.setBitmap(bitmap);
			uploadFile.setHwType("MobileAttach");
			uploadFile.setExtTpye("." + Utils.getFileExt(file.getAbsolutePath()));
			filesUploaded.add(uploadFile);
			if(needRefesh){
				adapter.notifyDataSetChanged();
			}
			
		}else{
			Toast.makeText(MPMediaUploadActivity.this, "Maximum is " + maxCount + ".", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Hides submit and shows the loading bar for the whole send; completedCount restarts at 0 so
	 * the finish check counts only this round.
	 */
	private void postResources(boolean isMedia){
		submitBtn.setVisibility(View.GONE);
		submitLoadingBar.setVisibility(View.VISIBLE);
		completedCount = 0;
		
		// school_id goes into the handler URL, while puid and the resource url (as hid) go into
		// the form sent with every request.
		SharedPreferences prefs = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
		String puid = prefs.getString("puid", null);
		String schoolId = prefs.getString("school_id", null);
		String url = "https://elearn.example/" + schoolId + "/homework/hw_publicfilehandler.ashx";
		
		Bundle params = new Bundle();
		params.putString("puid", puid);
		params.putString("hid", resource.getUrl());
		if(isMedia){
			// With no file added nothing is sent, so the submit button comes back at once.
			if(filesUploaded.size() == 0){
				submitLoadingBar.setVisibility(View.GONE);
				submitBtn.setVisibility(View.VISIBLE);
				return;
			}
			// The same Bundle is reused for every file, with the per-file keys overwritten on each
			// pass; each request takes its own copy, as it is read on the upload's thread.
			for(final UploadFile file : filesUploaded){
				
				// Media posts send an empty hentry and take pFileType and htype from the file
				// itself.
				params.putString("hentry", "");
				params.putString("pFileType", file.getFileType());
				params.putString("htype", file.getHwType());
				
				// Each file gets its own RestfulCall with this activity as progress listener, so
				// uploads run side by side and report progress keyed by filename.
				RestfulCall restfulCall = RestfulCall.getNewInstance();
				restfulCall.setListener(this);
				restfulCall.request(url, new Bundle(params), "post", file, new BaseRequestListener() {
					
					@Override
					public void onComplete(String response, Object state) {
						// A reply containing Success marks the file done so its tick shows;
						// success or not, the outcome is written to resource_taken.
						if(response.contains("Success")){
							file.setDone(true);
							saveResTaken2DB(file);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(MPMediaUploadActivity.this, file.getFilename() + " has been uploaded...", Toast.LENGTH_LONG).show();
									adapter.notifyDataSetChanged();
								}
							});
						}else{
							file.setDone(false);
							saveResTaken2DB(file);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(MPMediaUploadActivity.this, file.getFilename() + " uploaded failed...", Toast.LENGTH_LONG).show();
								}
							});
						}
						
						// A failed upload still counts, so the screen closes once the number of
						// replies equals the list size, whatever the outcomes.
						completedCount++;
						if(completedCount == filesUploaded.size()){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									submitLoadingBar.setVisibility(View.GONE);
									submitBtn.setVisibility(View.VISIBLE);
									finish();
								}
							});
						}
					}
				});
			}
			// Shown as soon as the requests are issued, before any reply.
			Toast.makeText(MPMediaUploadActivity.this, "Uploading and you can see the progress at the notification bar.", Toast.LENGTH_LONG).show();
		}else{
			// Text mode sends pFileType Text and htype MobileText, with the typed entry
			// URL-encoded as UTF-8 in hentry.
			params.putString("pFileType", "Text");
			params.putString("htype", "MobileText");
			try {
				params.putString("hentry", URLEncoder.encode(detailEditText.getText().toString(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
				// Uses the shared RestfulCall with no file; any reply closes the screen, but only
				// a Success reply saves the text to resource_taken.
				RestfulCall.getInstance().request(url, params, "post", null, new BaseRequestListener() {
				
				@Override
				public void onComplete(String response, Object state) {
							if(response.contains("Success")){
								saveResTaken2DB(null);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(MPMediaUploadActivity.this, "Uploaded Successfully...", Toast.LENGTH_LONG).show();
									}
								});
							}else{
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(MPMediaUploadActivity.this, "Uploaded failed...", Toast.LENGTH_LONG).show();
									}
								});
							}
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									submitLoadingBar.setVisibility(View.GONE);
									submitBtn.setVisibility(View.VISIBLE);
									finish();
								}
							});
						}
				});	
			
			Toast.makeText(MPMediaUploadActivity.this, "Sending...", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Next notification id; each new filename takes the current value and then increments it, so
	 * ids run 0, 1, 2 in the order progress first arrives.
	 */
	int id = 0;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onUpdateNotiPro(int percent, String filename) {
		
		synchronized (this) {
			if(notiMap != null && notiMap.get(filename) != null){
				notiMap.get(filename).contentView.setProgressBar(R.id.notification_status_progress, 100, percent, false);
				notiMap.get(filename).contentView.setTextViewText(R.id.notification_status_text, "Uploading....   " + percent + "%");
				notificationManager.notify(notificationIDMap.get(filename), notiMap.get(filename));
			}else{
				prepareNotification(filename);
			}
		}
	}
	
	/**
	 * Both API paths use the custom notification_layout views: the builder on Jelly Bean and
	 * later, the older constructor with contentView and contentIntent set directly before that.
	 * FLAG_AUTO_CANCEL lets a tap clear the notification.
	 */
	private void prepareNotification(String filename){
		if(notiMap == null || notificationIDMap == null){
			notiMap = new HashMap<String, Notification>();
			notificationIDMap = new HashMap<String, Integer>();
		}
		
		PendingIntent pendingIntent = PendingIntent.getService(MPMediaUploadActivity.this, 0, new Intent(MPMediaUploadActivity.this, MPMediaUploadActivity.class), 0);
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
		contentView.setImageViewResource(R.id.notification_status_icon, R.drawable.ic_launcher);
		Notification noti = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			noti = new Notification.Builder(MPMediaUploadActivity.this)
		    .setContentTitle(filename) 
		    .setContentText(filename).setSmallIcon(R.drawable.ico_logon_gateway_64x64)
		    .setContentIntent(pendingIntent)
			.setContent(contentView)
		    .build();
		}else{
			noti = new Notification(R.drawable.ic_launcher, "Uploading...", System.currentTimeMillis());
			noti.contentView = contentView;
			noti.contentIntent = pendingIntent;
		}
		
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notiMap.put(filename, noti);
		notificationIDMap.put(filename, id);
		id++;
	}
	
	/**
	 * Results other than RESULT_OK are ignored. Codes 1000 and 1001 go to getPhoto and 1002 and
	 * 1003 to getVideo, each of which handles both a null and a non-null intent; 1004 carries the
	 * recorded audio File as a serializable extra; 1010 returns from ImageViewActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1000:
					getPhoto(data);
					break;
				case 1001:
					getPhoto(data);
					break;
				case 1002:
					getVideo(data);
					break;
				case 1003:
					getVideo(data);
					break;
				case 1004:
					File audioFile = (File)data.getSerializableExtra("audio_path");
					if(audioFile != null){
						setAudio(audioFile);
					}
					break;
				case 1010:
					// 1000 marks a missing position here; the replacement is applied only when a
					// position other than 1000 and an image_url are both present.
					int position = data.getIntExtra("position", 1000);
					String url = data.getStringExtra("image_url");
					
					if(position != 1000 && url != null){
						resetImageFile(position, url);
					}
					
					break;
			}
		}
	}
	
	/**
	 * The old row is deleted first, while the entry still has its old filename, since
	 * deleteResFromDB finds the row by that name; then path, thumbnail, name and extension are
	 * replaced in place.
	 */
	private void resetImageFile(int position, String path){
		deleteResFromDB(position);
		filesUploaded.get(position).setPath(new File(path));
		filesUploaded.get(position).setBitmap(Utils.getPhotoBtm(path));
		filesUploaded.get(position).setFilename(Utils.getFilenameWithoutExt(path));
		filesUploaded.get(position).setExtTpye("." + Utils.getFileExt(path));
		adapter.notifyDataSetChanged();
	}
	
	

	/**
	 * Thumbnails are sized once from the display: a third of the screen width, with height 80
	 * percent of that, so a 1080 pixel wide screen gives 360 by 288.
	 */
	class MediaListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private RelativeLayout.LayoutParams params;
		private int height;
		private int width;
		public MediaListAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
			width = displayMetrics.widthPixels / 3;
			height = (int) (width * 0.8);
			
			params = new RelativeLayout.LayoutParams(width, height);
		}

		@Override
		public int getCount() {
			return filesUploaded.size();
		}

		@Override
		public Object getItem(int position) {
			return filesUploaded.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view's tag; image, caption and tick
		 * visibility are all set on each call, so a reused row shows nothing of its earlier item.
		 * The caption is the file type, not the filename.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.media_list_item_layout, null);
				holder.fileImageView = (ImageView) convertView.findViewById(R.id.mediaload_imageview);
				holder.fileTextView = (TextView) convertView.findViewById(R.id.mediaload_filename_textview);
				holder.tickImageView = (ImageView) convertView.findViewById(R.id.uploaded_tick_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.fileImageView.setLayoutParams(params);
			holder.fileImageView.setImageBitmap(filesUploaded.get(position).getBitmap());
			holder.fileTextView.setText(filesUploaded.get(position).getFileType());
			if(filesUploaded.get(position).isDone()){
				holder.tickImageView.setVisibility(View.VISIBLE);
			}else{
				holder.tickImageView.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class ViewHolder {
			private ImageView fileImageView;
			private TextView fileTextView;
			private ImageView tickImageView;
		}

	}
	
	/**
	 * Writes one row to resource_taken keyed by resource and lesson id. A file supplies name,
	 * type, path and done flag; null stands for the text entry, saved with status true. The insert
	 * is synchronized on the activity because upload replies can call this concurrently, and
	 * SQLite errors are only logged. parseInt throws on a non-numeric resource id.
	 */
	public void saveResTaken2DB(UploadFile file){
		if(dbHelper == null){
			dbHelper = new DataBaseHelper(MPMediaUploadActivity.this);
		}
		ContentValues values = new ContentValues();
		values.put("resource_id", Integer.parseInt(resource.getId()));
		values.put("lesson_id", resource.getLessonId());
		if(file != null){
			values.put("name", file.getFilename());
			values.put("type", file.getFileType());
			values.put("path", file.getPath().getAbsolutePath());
			values.put("status", file.isDone());
		}else{
			values.put("text", detailEditText.getText().toString());
			values.put("status", true);
		}
		synchronized (this) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			try {
				database.insert("resource_taken", null, values);
			} catch (SQLiteConstraintException e) {
	            Log.v(TAG, "Insert DB Error: " + e.toString());
	        } catch (SQLiteException e) {
	            Log.v(TAG, "Insert DB Error: " + e.toString());
	        }finally{
	        	if (database.isOpen()){
					database.close();
				}
	        }
		}
	}
	
	/**
	 * Loads every row stored for this lesson and resource. Media mode rebuilds an UploadFile per
	 * row, status 1 meaning done, with a thumbnail chosen by the stored type; text mode puts each
	 * row's text into the edit box, so the last row read is what remains. Any row sets the
	 * earlier-submission flag for the mode.
	 */
	private void readResTakenDB(boolean isMedia){
		Cursor cursor;
		if(dbHelper == null){
			dbHelper = new DataBaseHelper(MPMediaUploadActivity.this);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(isMedia){
			cursor = db.query("resource_taken", new String[]{"name", 
					"type", "path", "status"}, 
										 "lesson_id = ? and " + 
										 "resource_id = ?", 
										 new String[] { "" + resource.getLessonId(), "" + resource.getId() }, null, null, null);
			cursor.moveToFirst();
			if(cursor != null && cursor.getCount() > 0){
				hasPreMedia = true;
			}
			while (!cursor.isAfterLast()) {
				UploadFile file = new UploadFile();
				file.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				file.setFileType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
				file.setPath(new File(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
				file.setDone(cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 1);
				file.setHwType("MobileAttach");
				file.setExtTpye("." + Utils.getFileExt(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
				if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("picture")){
					file.setBitmap(Utils.getPhotoBtm(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
				}else if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("video")){
					file.setBitmap(Utils.getVideoBtm(Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("path")))));
				}else if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equalsIgnoreCase("audio")){
					file.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.audio_file_icon));
				}
				
				filesUploaded.add(file);
				cursor.moveToNext();
			}
		}else{
			cursor = db.query("resource_taken", new String[]{"text"}, 
					 "lesson_id = ? and " + 
					 "resource_id = ?", 
					 new String[] { "" + resource.getLessonId(), "" + resource.getId() }, null, null, null);
			cursor.moveToFirst();
			if(cursor != null && cursor.getCount() > 0){
				hasPreText = true;
			}
			while (!cursor.isAfterLast()) {
				String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
				detailEditText.setText(text);
				cursor.moveToNext();
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		if(db.isOpen()){
			db.close();
		}
		
	}
	
	/**
	 * Positions at or beyond the list size are ignored; rows are matched by filename alone, so
	 * every row with that name is removed.
	 */
	private void deleteResFromDB(int position){
		if(dbHelper == null){
			dbHelper = new DataBaseHelper(MPMediaUploadActivity.this);
		}
		if(position >= filesUploaded.size())return;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("resource_taken", "name = ?", new String[]{filesUploaded.get(position).getFilename()});
	}
	
	/**
	 * On Continue, media mode first asks the server to delete earlier resources and sends once
	 * that request answers, while text mode sends directly. Cancel only closes the dialog, which
	 * cannot be dismissed any other way.
	 */
	private void popupAlert(String title, String body){
		new AlertDialog.Builder(MPMediaUploadActivity.this)
		.setTitle(title)
		.setMessage(body)
		.setCancelable(false)
		.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (typeId) {
				case 58:
					deleteAllPreRes();
					break;
				case 57:
					postResources(false);
					break;
				}
			}
		})
		.setNegativeButton("Cancel", null)
		.show();
	}
	
	/**
	 * Created during activity construction on the main thread, so each message runs
	 * postResources(true) there; deleteAllPreRes uses it to get from its reply back onto the UI
	 * thread.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			postResources(true);
		}
	};
	
	/**
	 * The media post starts after any reply to the delete request, whatever the reply contains.
	 */
	private void deleteAllPreRes(){
		String url = DataManager.getDelHWResUrl(MPMediaUploadActivity.this, resource.getUrl());
		
		RestfulCall.getInstance().request(url, new BaseRequestListener() {
			
			@Override
			public void onComplete(String response, Object state) {
				handler.obtainMessage().sendToTarget();
			}
		});
	}
	

	/**
	 * Dismisses the audio dialog when the screen leaves the foreground, unless it is already being
	 * removed.
	 */
	@Override
	protected void onPause() {
		if(dialogFrag != null && !dialogFrag.isRemoving()){
			dialogFrag.dismiss();
		}
		super.onPause();
	}
		
	@Override
	protected void onDestroy() {
		// Every listed file is written to resource_taken again on the way out, then the time on
		// screen is recorded.
		if(filesUploaded != null){
			for(UploadFile file : filesUploaded){
				saveResTaken2DB(file);
			}
		}
		endTime = System.currentTimeMillis();
		saveResDuration();
		super.onDestroy();
	}
	
	private void saveResDuration(){
		// Whole minutes of elapsed time. For example, 90 minutes is 5,400,000 ms, and / 60,000
		// gives 90.
		int duration = (int) ((endTime - startTime) / (1000 * 60));
		// With no resource nothing is recorded; lesson and resource ids must parse as integers.
		if(resource == null) return;
		
		ResTrack resTrack = new ResTrack();
		resTrack.setDuration(duration);
		resTrack.setLessonId(Integer.parseInt(resource.getLessonId()));
		resTrack.setResourceId(Integer.parseInt(resource.getId()));
		resTrack.setDateTime(Utils.Date2String4ContentTracking());
		
		Lessons.getInstance(MPMediaUploadActivity.this).saveLessonResDuration(resTrack);
	}

	/**
	 * Forwards each clock tick to the open audio dialog so it can show the time.
	 */
	@Override
	public void onClockUpdate(String time) {
		dialogFrag.onClockUpdate(time);
	}

	/**
	 * Start and stop events need no handling on this screen.
	 */
	@Override
	public void onClockStart() {
		
	}

	@Override
	public void onClockStop() {
		
	}
}
