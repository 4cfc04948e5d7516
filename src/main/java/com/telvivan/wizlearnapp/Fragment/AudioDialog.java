/*
 * Records or plays back an audio clip inside a dialog that has record, play and stop buttons, an
 * optional HTML description and a timer line. Each button press enables and disables the buttons,
 * starts or stops the Clock, and calls a shared AudioRecorderHelper that is created on first use.
 * Messages sent to the handler update the time text (2001) or return the buttons to the idle state
 * (2003). A filepath argument opens the dialog in play mode. Done hands a new recording to the
 * host MPMediaUploadActivity.
 */
package com.telvivan.wizlearnapp.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Activities.MPMediaUploadActivity;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

public class AudioDialog extends DialogFragment implements View.OnTouchListener{

	private Button playBtn;
	private Button stopBtn;
	private Button recordBtn;
	private AudioRecorderHelper audioHelper;
	private TextView timeTextView;
	private Clock clock;
	/**
	 * setPlayMode sets this to true and starting a recording sets it to false; Done passes the
	 * file on only while it is false.
	 */
	private boolean isPlayMode;


	/**
	 * A non-null filepath later switches onCreateDialog into play mode; isHideRecord only hides
	 * the record button.
	 */
	public static AudioDialog getInstance(String title,String filepath, String desc, boolean isHideRecord) {
		AudioDialog f = new AudioDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("filepath", filepath);
		args.putString("desc", desc);
		args.putBoolean("is_hide_record", isHideRecord);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The clock is created here, before onCreateDialog, so the touch handlers, the handler and
		// onDismiss can start or stop it.
		clock = new Clock(getActivity());
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View view = factory.inflate(R.layout.media_audio_dialog_layout, null);
		playBtn = (Button) view.findViewById(R.id.media_audio_play_btn);
		playBtn.setOnTouchListener(this);
		// Play and stop start out disabled, so record is the only usable control unless a file
		// path puts the dialog in play mode.
		disableButton(playBtn);
		recordBtn = (Button) view.findViewById(R.id.media_audio_record_btn);
		recordBtn.setOnTouchListener(this);
		if(getArguments().getBoolean("is_hide_record", false)){
			recordBtn.setVisibility(View.GONE);
		}
		stopBtn = (Button) view.findViewById(R.id.media_audio_stop_btn);
		stopBtn.setOnTouchListener(this);
		disableButton(stopBtn);
		timeTextView = (TextView) view.findViewById(R.id.media_audio_recorder_timer_textview);
		
		WebView wv = (WebView) view.findViewById(R.id.audio_wv);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebChromeClient(new WebChromeClient() {
		});
		
		String desc = getArguments().getString("desc");
		// A blank description hides the web view rather than showing an empty pane.
		if (!Utils.isBlank(desc)) {
			wv.loadData(desc, "text/html", "UTF-8");
		} else {
			wv.setVisibility(View.GONE);
		}
		
		if (getArguments().getString("filepath") != null) {
			setPlayMode();
		}

		return new AlertDialog.Builder(themedContext)
				.setTitle(getArguments().getString("title"))
				.setView(view)
				.setPositiveButton("Done", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a recording made in this dialog is returned. In play mode, or when
						// no helper exists, Done just closes. The cast requires the host to be
						// MPMediaUploadActivity.
						if(audioHelper != null && !isPlayMode){
							((MPMediaUploadActivity) getActivity()).setAudio(audioHelper.getAudioFile());
						}
					}
				}).setNegativeButton("Cancel", null).create();
	}

	/**
	 * Must run after the buttons are looked up in onCreateDialog; if it runs earlier, the button
	 * fields are still null.
	 */
	public void setPlayMode() {
		disableButton(recordBtn);
		enableButton(playBtn);
		disableButton(stopBtn);
		isPlayMode = true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// Runs however the dialog closes: it stops the clock and calls stopRecording on the helper
		// if one exists.
		disableButton(recordBtn);
		enableButton(stopBtn);
		disableButton(playBtn);
		if(clock != null)
			clock.stop();
		if(audioHelper != null)
			audioHelper.stopRecording();
		super.onDismiss(dialog);
	}

	/**
	 * Enabled buttons get the _nor drawable and are unpressed, while disableButton uses the _press
	 * drawable and the pressed state, so a pressed look marks a button that cannot be used.
	 */
	private void enableButton(Button button) {
		button.setEnabled(true);
		button.setPressed(false);

		// getResources throws when the fragment is not attached, so after detach only the enabled
		// and pressed flags change.
		if (isDetached()) {
			return;
		}
		switch (button.getId()) {
		case R.id.media_audio_play_btn:
			button.setBackground(getResources().getDrawable(R.drawable.audio_play_nor));
			break;
		case R.id.media_audio_record_btn:
			button.setBackground(getResources().getDrawable(R.drawable.audio_record_nor));
			break;
		case R.id.media_audio_stop_btn:
			button.setBackground(getResources().getDrawable(R.drawable.audio_stop_nor));
			break;

		default:
			break;
		}
	}

	private void disableButton(Button button) {
		button.setEnabled(false);
		button.setPressed(true);

		if (isDetached()) {
			return;
		}

		switch (button.getId()) {
		case R.id.media_audio_play_btn:
			
			button.setBackground(getResources().getDrawable(R.drawable.audio_play_press));
			break;
		case R.id.media_audio_record_btn:
			
			button.setBackground(getResources().getDrawable(R.drawable.audio_record_press));
			break;
		case R.id.media_audio_stop_btn:
			
			button.setBackground(getResources().getDrawable(R.drawable.audio_stop_press));
			break;

		default:
			break;
		}
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the fragment,
	 * so the text and button updates in handleMessage run on that thread, whoever posts the
	 * message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 2001: {

				timeTextView.setText("Time: "+ msg.getData().getString("time"));
			}
				break;
			case 2003: {

				clock.stop();
				enableButton(playBtn);
				enableButton(recordBtn);
				disableButton(stopBtn);
			}
				break;
			default:break;

			}
		}
	};

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Actions fire only on ACTION_UP. Returning true consumes every touch event, so the
		// buttons' own click handling never runs.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			switch (view.getId()) {
			case R.id.media_audio_record_btn:{
				if(recordBtn.isEnabled())
				{
					// The helper is fetched once and then reused by the play and stop branches.
					if (audioHelper == null) {
						audioHelper = AudioRecorderHelper.getInstance(getActivity());
						audioHelper.setHandler(handler);
					}
					// With no external storage, recording is refused and the buttons stay as they
					// are, but the helper has already been created.
					if (!Utils.isSDExist()) {
						Toast toast = Toast.makeText(getActivity(), "Sorry, no SD card found", Toast.LENGTH_LONG);
						toast.show();
						break;
					}
					// Clearing play mode makes Done hand this new recording to the activity.
					isPlayMode = false;
					disableButton(recordBtn);
					enableButton(stopBtn);
					disableButton(playBtn);
					clock.start();
					audioHelper.startRecording();	

				}
			}
			break;
			case R.id.media_audio_play_btn:{

				if(playBtn.isEnabled())
				{
					disableButton(recordBtn);
					enableButton(stopBtn);
					disableButton(playBtn);
					playBtn.setPressed(true);
					// With a filepath argument, the helper is pointed at that file before each
					// playback. Without one, the helper must already exist from an earlier
					// recording, because playRecord is called on it directly.
					if (getArguments().getString("filepath")!= null) {
						if(audioHelper == null){
							audioHelper = AudioRecorderHelper.getInstance(getActivity());
							audioHelper.setHandler(handler);
						}
						audioHelper.initSetup(getArguments().getString("filepath"));
					}
					audioHelper.playRecord();
					clock.start();
				}
			}
			break;
			case R.id.media_audio_stop_btn:{
				if(stopBtn.isEnabled())
				{
					enableButton(playBtn);
					enableButton(recordBtn);
					disableButton(stopBtn);
					clock.stop();
					// stopRecording ends playback as well as recording here, since this branch
					// handles both.
					audioHelper.stopRecording();
				}
			}
			break;
			}

		}
		return true;
	}

	/**
	 * Can be called from any thread: it wraps the time string in message 2001 so the text view is
	 * updated on the handler's thread.
	 */
	public void onClockUpdate(String time) {
		Bundle bundle = new Bundle();
		bundle.putString("time", time);
		Message msg = handler.obtainMessage();
		msg.what = 2001;
		msg.setData(bundle);
		msg.sendToTarget();
	}

}
