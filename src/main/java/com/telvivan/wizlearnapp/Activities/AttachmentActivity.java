/*
 * Lists the message attachments passed in the launching intent, downloads them on request and
 * opens each downloaded file with a viewer chosen by its extension. onCreate reads the list and a
 * school flag, and the inner adapter draws one row per attachment, storing the file-type icon id
 * in each row image's tag. A row tap or the download-all button starts one DownloadingHelper per
 * missing file, and its callbacks update the row's progress bar and, on completion, replace the
 * placeholder icon with the stored type icon. Audio files play in a dialog whose timer ticks reach
 * the screen through the handler.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.telvivan.wizlearnapp.Objects.MSGAttachmentMobile;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.DownloadingHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

import java.io.File;
import java.util.ArrayList;

public class AttachmentActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,DownloadingHelper.DownloadingListener,Clock.ClockListener{
private LayoutInflater inflater;
/**
 * Shared by the adapter, the click handlers and the download callbacks, which all address an
 * attachment by its index in this list. The downLoading, completed and downLoaded flags on each
 * item carry the download state between them.
 */
private ArrayList<MSGAttachmentMobile> attachments;
private Button backBtn,downLoadAllBtn;
private ListView listView;
private MobileProSubAdapter adapter;
private Clock clock;
/**
 * Reassigned by every createAudioDialog call, so they always refer to the buttons of the most
 * recent audio dialog, which is also what the handler updates.
 */
private Button playBtn,stopBtn;
private TextView filenameTextView;
private TextView audioTimeTextView;
/**
 * True when the stored school id equals "certis" in any letter case. It is passed to every
 * DownloadingHelper this activity creates.
 */
private boolean  isCertis;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attach_layout);
		 inflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		 Intent intent = getIntent();
		 attachments = intent.getParcelableArrayListExtra("attachments");
		 backBtn = (Button)findViewById(R.id.attch_back_btn);
		 backBtn.setOnClickListener(this);
		 downLoadAllBtn = (Button)findViewById(R.id.attch_download_all);
		 downLoadAllBtn.setOnClickListener(this);
		 listView  = (ListView)findViewById(R.id.attch_listview);
		 listView.setOnItemClickListener(this);
		 SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		 String school_id = preferences.getString("school_id", null);
		 isCertis = school_id.equalsIgnoreCase("certis");
		 // With no attachments no adapter is set, so the list stays empty and only the toast is
		 // shown.
		 if(attachments==null || attachments.size()<=0){
			 Toast.makeText(this, "There is no any attachment to download !", Toast.LENGTH_LONG).show();
		 }else{
			 adapter = new MobileProSubAdapter();
			 listView.setAdapter(adapter);
		 }
		 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The tag read here is the type icon id set by the adapter, not the image currently
		// displayed. A file whose extension matches no known type is tagged with the inaccessible
		// icon and is never downloaded.
		if(getDrawableId(view)==R.drawable.mp_inaccessibledownloads){
			Toast.makeText(AttachmentActivity.this, "Not supported !", Toast.LENGTH_SHORT).show();
		}else if(!Utils.isFileExist(attachments.get(pos).getFileName()) && !attachments.get(pos).isDownLoading()){
			    	// The flag is set before the helper starts, so a second tap or the
			    	// download-all button cannot start another download of the same item while
			    	// this one runs.
			    	attachments.get(pos).setDownLoading(true);
			    	    // The attachment's relative url is appended to the fixed server base. The
			    	    // row index is passed so the helper's callbacks can report which
			    	    // attachment they concern.
			    	    DownloadingHelper helper = new DownloadingHelper(this,"https://elearn.example/"+attachments.get(pos).getUrl(),pos,isCertis);
					    helper.start();
					Toast.makeText(this, "Processing now...", Toast.LENGTH_LONG).show();
		}else if(!attachments.get(pos).isDownLoading()){
		    // This is reached when the file already exists. A row whose download is still running
		    // is left until it completes.
		    formIntent(attachments.get(pos));
		}
		
	}

	
	
	/**
	 * Picks a viewer from the file extension. The checks use contains rather than equality, so for
	 * example "docx" takes the Word branch, "pptx" the PowerPoint branch and "xlsx" the Excel
	 * branch. An extension that matches no branch, such as "csv", opens nothing.
	 */
	private void formIntent(MSGAttachmentMobile msgAttachFile){
		String ext = Utils.getFileExt(msgAttachFile.getFileName());
		 Bundle data = new Bundle();
		// Video and image files are located under the "asknlearn" folder of external storage,
		// while documents, pdf and text files use Utils.getAPPFileDirPath().
		if (ext.contains("mp4") || ext.contains("m4v") || ext.contains("mov")
				|| ext.contains("3gp") || ext.contains("wmv")) {
			data.putString("url",
					Environment.getExternalStorageDirectory()
							.getAbsolutePath() + File.separator
							+ "asknlearn" + File.separator
							+ msgAttachFile.getFileName());
			// The video screen receives its type as the string "19", alongside the path.
			data.putString("urltype",
					"19");
			goIntentPage(VideoViewActivity.class, data);
		} else if (ext.contains("jpg") ||  ext.contains("jpeg")
				||ext.contains("png") || ext.contains("tiff")
				|| ext.contains("tif")||ext.contains("bmp")||ext.contains("BMPF")||ext.contains("gif")) {
			data.putString("image_uri",
					Environment.getExternalStorageDirectory()
							.getAbsolutePath() + File.separator
							+ "asknlearn" + File.separator
							+ msgAttachFile.getFileName());
			goIntentPage(ZoomImageActivity.class, data);

		} else if (ext.contains("mp3") || ext.contains("m4a")
				|| ext.contains("wav") || ext.equalsIgnoreCase("wma")) {
			createAudioDialog(msgAttachFile.getFileName());
		} else if (ext.contains("doc")) {
			openThirdApp(msgAttachFile.getFileName(),
					"application/msword");
		} else if (ext.contains("ppt")) {
			openThirdApp(msgAttachFile.getFileName(),
					"application/vnd.ms-powerpoint");
		} else if (ext.contains("xls")) {
			openThirdApp(msgAttachFile.getFileName(),
					"application/vnd.ms-excel");
        } else if (ext.contains("pdf")) {
			
	        	File file = new File(Utils.getAPPFileDirPath()+msgAttachFile.getFileName()); 
	        	Intent intent = new Intent(Intent.ACTION_VIEW); 
	        	intent.setDataAndType(Uri.fromFile(file),"application/pdf"); 
	        	// With NO_HISTORY the pdf viewer is not kept on the back stack once the user
	        	// leaves it.
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);  
	        	intent.setAction(Intent.ACTION_VIEW);
	        	try{
	        	  startActivity(intent); 
	        	} catch(ActivityNotFoundException e){
	        		Toast.makeText(this, "You do not have any APP that can view pdf files, please go to google play to download one.", Toast.LENGTH_LONG).show();
	        	}
        }else if (ext.contains("txt")) {
			String filename = Utils.getAPPFileDirPath()+msgAttachFile.getFileName();
			   Intent textIntent = new Intent(this,TextReadActivity.class);
			   textIntent.putExtra("path", filename);
			   startActivity(textIntent); 
		}

		
	}
	/**
	 * Each bundle entry is copied into the intent as a String. getString yields null for a value
	 * of any other type, so callers should pass only String values, as formIntent does.
	 */
	public void goIntentPage(Class<?> clazz,Bundle data)
	{
		synchronized (this) {
			Intent intent = new Intent();
			intent.setClass(this, clazz);
			if (data != null) {
				for (String key : data.keySet()) {
					intent.putExtra(key, data.getString(key));
				}
			}
			startActivity(intent);
		}
	}
	private void openThirdApp(String filename,String intendType){
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + Utils.getAPPFileDirPath()+filename), intendType);
		startActivity(i);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.attch_back_btn:
			  finish();
			  break;
		  case R.id.attch_download_all:
			  // Only items that are neither downloading nor already on disk get a helper, so
			  // pressing the button again while downloads run starts none twice.
			  for(int i=0;i<attachments.size();i++){
				  if(!attachments.get(i).isDownLoading() && !Utils.isFileExist(attachments.get(i).getFileName())){
					      attachments.get(i).setDownLoading(true);
					      DownloadingHelper helper = new DownloadingHelper(this,"https://elearn.example/"+attachments.get(i).getUrl(),i,isCertis);
					      helper.start();
				  }
			  }
			  break;
		}
		
	}
	@Override
	public void onDownloading(int progress, int position) {
		synchronized (this) {
			for (int i = 0; i < listView.getChildCount(); i++) {
				if (attachments.get(position).getFileName()
						.equalsIgnoreCase(
								((TextView) listView.getChildAt(i).findViewById(
										R.id.mobsub_title_textview)).getText()
										.toString())) {
					listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar)
							.setVisibility(View.VISIBLE);
					((ProgressBar) listView.getChildAt(i).findViewById(
							R.id.mobsub_imageview_bar)).setProgress(progress);
					if(progress==100){
						listView.getChildAt(i).findViewById(R.id.mobsub_imageview_bar)
						.setVisibility(View.GONE);
					}
				} else {
					// For a row whose title differs, the bar is hidden only when the reporting
					// attachment is no longer downloading and is marked completed.
					if (!attachments.get(position).isDownLoading()) {
						if (attachments.get(position).isCompleted()) {
							listView.getChildAt(i)
									.findViewById(R.id.mobsub_imageview_bar)
									.setVisibility(View.GONE);
						}
					}
				}

			}
		}
	}
@Override
public void onDownloadConmpleted(final int position,boolean flag) {
	synchronized (this) {
		// The flags are updated before the UI runnable is queued, so a later getView for this row
		// already draws the downloaded state.
		attachments.get(position).setDownLoading(false);
		attachments.get(position).setCompleted(true);
		attachments.get(position).setDownLoaded(true);
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
					Toast.makeText(AttachmentActivity.this,
							"Download completed!", Toast.LENGTH_LONG).show();
					if (Utils.isFileExist(Utils.getFilename(attachments.get(position).getUrl()))) {
						// A list position maps to a child index by subtracting the first visible
						// position. For example, position 7 with position 5 at the top gives child
						// 2. A null child means the row has scrolled out of view, and the title
						// check skips a recycled row that now shows another attachment.
						if (listView.getChildAt(position-listView.getFirstVisiblePosition())!=null && 
								attachments.get(position).getFileName().equalsIgnoreCase((((TextView)listView.getChildAt(position-listView.getFirstVisiblePosition()).findViewById(R.id.mobsub_title_textview)).getText().toString()))){
    						((ImageView)((RelativeLayout) listView.getChildAt(position-listView.getFirstVisiblePosition())).findViewById(R.id.mobsub_imageview)).setImageResource(getDrawableId(listView.getChildAt(position-listView.getFirstVisiblePosition())));
						}
					}	
			}
		});
		
		
	}
}
	/**
	 * Returns the type icon id stored as the row image's tag, or 0 when the image view or its tag
	 * is missing.
	 */
	private  int getDrawableId(View view){	
		if(((RelativeLayout) view).findViewById(R.id.mobsub_imageview)==null)return 0;
		try{
		  return (Integer)((RelativeLayout) view).findViewById(R.id.mobsub_imageview).getTag();
		}catch(NullPointerException error){
		   return 0;
		}
	}
@Override
public void onDownloadFailed(int position) {
          // The row can be tapped to download again.
          attachments.get(position).setDownLoading(false);
          // Clearing downLoading lets a later tap or the download-all button retry this item.
          Toast.makeText(this, "File not found !", Toast.LENGTH_LONG).show();	
			
}


/**
 * Builds one row per attachment, showing its name and attach type, and chooses its icon by exact
 * extension match, ignoring case.
 */
class MobileProSubAdapter extends BaseAdapter{
    /**
     * Shared by all getView calls and overwritten on each one, so it is only meaningful within a
     * single call.
     */
    private String ext;
	
   class ViewHolder {
	    private ImageView imageView;
		private TextView  titleTextView,fileTypeTextView,statusTextView;	
	}
	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public Object getItem(int pos) {
		return attachments.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The list position is used as the id.
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		View view = v;
		ViewHolder holder;
		// Recycled views reuse the holder stored in their tag, so findViewById runs only when a
		// row is first inflated.
		if(view==null){
			view = inflater.inflate(R.layout.mobileprosub_item_layout,null);
			holder = new ViewHolder();
			holder.imageView = (ImageView)view.findViewById(R.id.mobsub_imageview);
			holder.titleTextView = (TextView)view.findViewById(R.id.mobsub_title_textview);
			holder.fileTypeTextView = (TextView)view.findViewById(R.id.mobsub_filetype_textview);
			holder.statusTextView   = (TextView)view.findViewById(R.id.mobsub_resource_status);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		holder.titleTextView.setText(attachments.get(pos).getFileName());
    	 holder.fileTypeTextView.setText(attachments.get(pos).getAttachType());
	    holder.statusTextView.setVisibility(View.GONE);
			    	   ext = Utils.getFileExt(attachments.get(pos).getFileName());
				    	if(ext.equalsIgnoreCase("mp4") ||ext.equalsIgnoreCase("m4v") ||
				    			ext.equalsIgnoreCase("mov") ||ext.equalsIgnoreCase("3gp") ||
				    			ext.equalsIgnoreCase("wmv"))
				    	{
				    		 // The displayed image depends on the download state, but the tag set
				    		 // below always records the type icon, which is what getDrawableId and
				    		 // the completion callback rely on.
				    		 if(attachments.get(pos).isDownLoaded()){
				    			 holder.imageView.setImageResource(R.drawable.mp_vid);
				    		 }else{
				    			 holder.imageView.setImageResource(R.drawable.mp_to_download);
				    		 }
				    		 holder.imageView.setTag(R.drawable.mp_vid);
				    	}else if(ext.equalsIgnoreCase("mp3") ||ext.equalsIgnoreCase("m4a") ||ext.equalsIgnoreCase("wav") ||ext.equalsIgnoreCase("wma"))
				    	{
				    		
				    		   if(attachments.get(pos).isDownLoaded()){
				    			   holder.imageView.setImageResource(R.drawable.mp_sound);
				    		   }else{
				    			   holder.imageView.setImageResource(R.drawable.mp_to_download);
				    		   }
				    		  holder.imageView.setTag(R.drawable.mp_sound);
				    	}else if(ext.equalsIgnoreCase("jpg") ||ext.equalsIgnoreCase("jpeg") ||ext.equalsIgnoreCase("png")
				    			||ext.equalsIgnoreCase("tiff") ||ext.equalsIgnoreCase("gif")||ext.equalsIgnoreCase("tif")
				    			||ext.equalsIgnoreCase("bmp")||ext.equalsIgnoreCase("BMPF"))
				    	{

				    		  if(attachments.get(pos).isDownLoaded()){
				    			  holder.imageView.setImageResource(R.drawable.mp_image);
				    		  }else{
				    			  holder.imageView.setImageResource(R.drawable.mp_to_download);
				    		  }
				    		  holder.imageView.setTag(R.drawable.mp_image);
				    	}else if(ext.equalsIgnoreCase("doc") ||ext.equalsIgnoreCase("docx")||ext.equalsIgnoreCase("txt"))
				    	{

				    		   if(attachments.get(pos).isDownLoaded()){
				    			   holder.imageView.setImageResource(R.drawable.mp_doc);
				    		   }else{
				    			   holder.imageView.setImageResource(R.drawable.mp_to_download);
				    		   }
				    		   holder.imageView.setTag(R.drawable.mp_doc);
				    	}else if(ext.equalsIgnoreCase("xlsx") ||ext.equalsIgnoreCase("xls")||ext.equalsIgnoreCase("csv"))
				    	{

				    		  if(attachments.get(pos).isDownLoaded()){
				    			  holder.imageView.setImageResource(R.drawable.mp_xls);
				    		  }else{
				    			  holder.imageView.setImageResource(R.drawable.mp_to_download);
				    		  }
				    		  holder.imageView.setTag(R.drawable.mp_xls);

				    	}
				    	else if(ext.equalsIgnoreCase("pptx") ||ext.equalsIgnoreCase("ppt"))
				    	{
				    		
				    		  if(attachments.get(pos).isDownLoaded()){
				    			  holder.imageView.setImageResource(R.drawable.mp_ppt);
				    		  }else{
				    			  holder.imageView.setImageResource(R.drawable.mp_to_download);
				    		  }
				    		  holder.imageView.setTag(R.drawable.mp_ppt);

				    	}
				    	else if(ext.equalsIgnoreCase("pdf"))
				    	{
				    		  if(attachments.get(pos).isDownLoaded()){
				    			  holder.imageView.setImageResource(R.drawable.mp_pdf);
				    		  }else{
				    			  holder.imageView.setImageResource(R.drawable.mp_to_download);
				    		  }
				    		  holder.imageView.setTag(R.drawable.mp_pdf);

				    	}
				    	else
				    	{
				    		  // Unknown types carry the inaccessible icon in both the image and
				    		  // the tag, which onItemClick treats as not supported.
				    		  holder.imageView.setImageResource(R.drawable.mp_inaccessibledownloads);
				    		  holder.imageView.setTag(R.drawable.mp_inaccessibledownloads);
				    	}
				     
				    	// This method only ever hides the progress bar. Making it visible happens
				    	// in onDownloading.
				    	if(attachments.get(pos).isDownLoaded() || attachments.get(pos).isCompleted()){
				    		view.findViewById(R.id.mobsub_imageview_bar).setVisibility(View.GONE);
				    	}
					
					  
               	return view;
	}

	
}

@Override
public void onClockUpdate(String time) {
	Bundle data = new Bundle();
	data.putString("time", time);
	Message message = handler.obtainMessage();
	message.what = 2001;
	message.setData(data);
	message.sendToTarget();
}

/**
 * Showing the button as pressed as well as disabled gives a visual cue of which control is
 * currently inactive.
 */
private void disableButton(Button button){
	button.setEnabled(false);
	button.setPressed(true);
}

private void enableButton(Button button){
	button.setEnabled(true);
	button.setPressed(false);
}


@Override
public void onClockStart() {
		
}

@Override
public void onClockStop() {
	
}
/**
 * Reads the dialog views held in the fields, so it acts on whichever audio dialog was created
 * last.
 */
private Handler handler = new Handler(){
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 2001: playback timer tick, 2003: playback finished
		switch (msg.what) {
		case 2001:
			audioTimeTextView.setText("Playing: "+msg.getData().getString("time"));
			break;
		case 2003:
			// Besides the stop button, this is where the clock is stopped and the play button
			// re-enabled when a message 2003 arrives.
			clock.stop();
			enableButton(playBtn);
			disableButton(stopBtn);
			    break;
		default:
			break;
		}
	}
	
};

private void createAudioDialog(final String filename){
	// Each dialog gets a new Clock, which reports back through the ClockListener methods of this
	// activity.
	clock = new Clock(this);
	final Dialog dialog = new Dialog(this);
	dialog.setContentView(R.layout.audio_dialog_layout);
	// Touching outside the dialog cancels it, and the cancel listener then stops playback so audio
	// does not continue with no dialog on screen.
	dialog.setCanceledOnTouchOutside(true);
	dialog.setTitle("Audio Play");
	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			AudioRecorderHelper.getInstance(AttachmentActivity.this).stopPlay();	
		}
	});
	playBtn = (Button) dialog.findViewById(R.id.mp_audio_play_btn);
	stopBtn = (Button) dialog.findViewById(R.id.mp_audio_stop_btn);
	// Stop starts disabled because nothing plays until play is released.
	disableButton(stopBtn);
	filenameTextView = (TextView) dialog.findViewById(R.id.audio_filename_textview);
	filenameTextView.setText(filename);
	audioTimeTextView = (TextView) dialog.findViewById(R.id.audio_timer_textview);
	
	// Both listeners act only on ACTION_UP and return true for every event, so they consume all
	// touches and no click listener would ever run. Play sets up the player with the file's
	// external storage path, starts the clock, then starts playback.
	playBtn.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_UP:
			     disableButton(playBtn);
			     enableButton(stopBtn);
			     String path  =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ "asknlearn" + File.separator
						+filename;
			     AudioRecorderHelper.getInstance(AttachmentActivity.this).initSetup(path);
			     clock.start();
			     AudioRecorderHelper.getInstance(AttachmentActivity.this).playRecord();
				break;
			}
			
			return true;
		}
	});
	stopBtn.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_UP:
			    disableButton(stopBtn);
			    enableButton(playBtn);
			    // The clock is stopped before playback so no further tick messages are posted for
			    // this play.
			    clock.stop();
			    AudioRecorderHelper.getInstance(AttachmentActivity.this).stopPlay();
				break;
			}
			return true;
		}
		});
	
	   dialog.show();
	  // The handler is passed to the shared AudioRecorderHelper instance only after the dialog is
	  // shown.
	  AudioRecorderHelper.getInstance(AttachmentActivity.this).setHandler(handler);
}


}
