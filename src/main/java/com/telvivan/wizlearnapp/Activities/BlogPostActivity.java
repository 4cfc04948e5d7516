/*
 * Builds the screen for composing and sending one blog post: a title, a description, tags, and,
 * depending on the category string passed in, one photo, video or recorded audio clip. onCreate
 * reads the intent extras, wires views through initViews and then requests the tag list, whose
 * reply fills the tag rows. Picked, captured or edited media arrives in onActivityResult and is
 * stored as the single uploadFile through addUploadFile. The send button hands the form fields,
 * tags and that file to RestfulCall. Upload progress returns through onUpdateNotiPro, which keeps
 * one status-bar notification per file name.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.BlogPostTags;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.UploadMediaHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;
import com.vallaren.network.UploadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Clock.ClockListener so recording time can reach the screen, and the RestfulCall
 * progress callback so each upload's percentage is shown in a notification.
 */
public class BlogPostActivity extends FragmentActivity implements
		Clock.ClockListener, RestfulCall.UpdateBotificationProgress {

	// Views
	private Button backBtn, sendBtn;
	private ProgressBar postProgressBar;
	/**
	 * Category from the "cate" extra. Substring checks for "text", "photo", "video" and "audio"
	 * pick which input panel is set up, and whether a media type is sent with the post.
	 */
	private String cate = "";
	private ProgressBar capturingBar;
	/**
	 * Blog id from the "bid" extra, or 0 if the extra is absent. It builds the tag URL and is
	 * posted as the "bid" field.
	 */
	private int bid = 0;
	private RelativeLayout addShowContainer;
	private TextView titleTextView;

	private Button addBtn, drawBtn, clearImageViewBtn;
	private RelativeLayout preImageViewContainer;
	private ImageView showImageview;
	/**
	 * Preview bitmap of the chosen photo or video frame. clear() recycles it and sets it to null.
	 */
	private Bitmap bitmap;

	private LinearLayout audioContainer;
	private Button stopBtn, playBtn, recordBtn;
	private TextView recordTimeText;
	private Clock clock;

	/**
	 * Path of the current media. The add button resets it to null, the result handlers set it, and
	 * the draw button reads it.
	 */
	private Uri uploadUri;

	/**
	 * The one file attached to the post. Each addUploadFile replaces it, and clear() drops it; it
	 * stays null for text posts.
	 */
	private UploadFile uploadFile;

	private EditText titleEditView, descriptionEditView;

	private AudioRecorderHelper audioHelper;

	// For post background status
	private NotificationManager notificationManager;
	// HashMap to store notification information and id
	private Map<String, Notification> notiMap;
	/**
	 * Notification id per file name, drawn from the counter id. It is created together with
	 * notiMap, lazily, in prepareNotification.
	 */
	private Map<String, Integer> notificationIDMap;
	/**
	 * Bound to the thread that creates the activity, so view updates posted here run there. Code
	 * 2001 sets the time label from the "time" bundle entry. Code 2003 stops the clock and returns
	 * the audio buttons to the idle state: play and record enabled, stop disabled. Any other code
	 * is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2001:
				recordTimeText.setText("Time: "
						+ msg.getData().getString("time"));
				break;
			case 2003:
				clock.stop();
				enableButton(playBtn);
				enableButton(recordBtn);
				disableButton(stopBtn);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Next notification id. The first file gets 0, and each prepared notification increments it.
	 */
	int id = 0;

	// For Tag Usage
	private LayoutInflater inflater;
	private LinearLayout tagGP;
	/**
	 * Tags typed into the dialog, split on commas. It is null when none were typed or after
	 * clearing.
	 */
	private String[] tagStrs = null;
	private ProgressBar tagLoadingBar;
	private Button clearBtn;
	/**
	 * Tags parsed from the server reply. It stays null until the request succeeds. Only entries
	 * with isChecked set are shown as chips.
	 */
	public List<BlogPostTags> tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_post_layout);

		// Without a network the method stops after the toast, so no views are bound, no listeners
		// are set and no tags are requested.
		if (!Utils.hasNetwork(BlogPostActivity.this)) {
			Toast.makeText(BlogPostActivity.this,
					"Sorry, no network connection !", Toast.LENGTH_LONG).show();
			return;
		}
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// cate must be read before initViews, because initViews branches on it.
		cate = getIntent().getStringExtra("cate");
		bid = getIntent().getIntExtra("bid", 0);

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		initViews();

		titleTextView.setText(cate == null ? "" : cate);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Swaps the send button for a spinner. Every category other than text posts with a media
		// type, and those posts also get an extra toast.
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendBtn.setVisibility(View.GONE);
				postProgressBar.setVisibility(View.VISIBLE);

				if (!cate.contains("text")) {
					postResources(true);
					Toast.makeText(
							BlogPostActivity.this,
							"Uploading now! \r\n you can see the progress at notification bar!",
							Toast.LENGTH_LONG).show();
				} else {
					postResources(false);
				}
			}
		});
		// Runs after initViews, because the reply handler uses tagLoadingBar and tagGP.
		getTags();
	}

	/**
	 * Fetches the tags with a GET request to the URL DataManager builds for bid. On success the
	 * XML body is parsed into BlogPostTags, the spinner is hidden and the chip rows are built. On
	 * failure only the base handler runs, so the spinner stays visible and tags stays null.
	 */
	private void getTags() {
		String url = DataManager.getSharedBlogTagUrl(this, bid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			protected void handleSuccessMessage(int statusCode, String responseBody) {
				super.handleSuccessMessage(statusCode, responseBody);
				tags = (List<BlogPostTags>) XMLParser.getInstance()
						.startParsing(BlogPostTags.class, responseBody);
				tagLoadingBar.setVisibility(View.GONE);
				setUpTagsView();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}
		});
	}

	/**
	 * Lays out tag chips in horizontal rows of at most five inside tagGP: first the checked server
	 * tags, then the typed tags, and last the "Add Tagging" button. Callers empty tagGP first;
	 * otherwise new chips are appended after the old ones. For example, seven chips give one row
	 * of 5 and a second row holding 2 chips plus the button.
	 */
	private void setUpTagsView() {
		// add the tags
		LinearLayout tmpLine = null;
		if (tags != null) {
			for (BlogPostTags t : tags) {
				// With tagGP emptied, the first row is made on the first item, and later items
				// keep using tmpLine from earlier in this call.
				if (isEmptyView(tagGP)) {
					tmpLine = newLine();
					tagGP.addView(tmpLine);
				}
				if (t.isChecked) {
					TextView tagBtn = getTVByTag(t.getTags());
					// Start a new row once the current one holds 5 items
					if (tmpLine.getChildCount() > 4) {
						tmpLine = newLine();
						tagGP.addView(tmpLine);
					}
					tmpLine.addView(tagBtn);
				}
			}
		}
		// add the local added tagging
		if (tagStrs != null) {
			for (String s : tagStrs) {
				if (isEmptyView(tagGP)) {
					tmpLine = newLine();
					tagGP.addView(tmpLine);
				}
				TextView tagBtn = getTVByTag(s);
				// Start a new row once the current one holds 5 items
				if (tmpLine.getChildCount() > 4) {
					tmpLine = newLine();
					tagGP.addView(tmpLine);
				}
				tmpLine.addView(tagBtn);
			}
		}

		// add the add button
		Button addBtn = new Button(this);
		addBtn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Drawable addIco = getResources().getDrawable(R.drawable.plus_ico);
		// setCompoundDrawables uses the drawable's bounds as given, so the icon is drawn 32 by 32
		// pixels.
		addIco.setBounds(0, 0, 32, 32);
		addBtn.setCompoundDrawables(addIco, null, null, null);

		addBtn.setText("Add Tagging");
		addBtn.setTextColor(getResources().getColor(R.color.holo_blue));
		addBtn.setBackgroundColor(android.R.color.transparent);
		// Unchecks every server tag before the dialog opens, so the dialog starts with all boxes
		// clear and the selection is rebuilt from scratch.
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (BlogPostTags t : tags) {
					t.isChecked = false;
				}
				showTagAlert();
			}
		});

		// no line was created
		if (tmpLine == null) {
			tmpLine = newLine();
			tagGP.addView(tmpLine);
		}
		tmpLine.addView(addBtn);
	}

	/**
	 * Returns a horizontal row that wraps its content, used to hold up to five chips.
	 */
	private LinearLayout newLine() {
		LinearLayout tmpLine = new LinearLayout(this);
		tmpLine.setLayoutParams(new ActionBar.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tmpLine.setOrientation(LinearLayout.HORIZONTAL);
		return tmpLine;
	}

	private boolean isEmptyView(LinearLayout gp) {
		return gp.getChildCount() == 0;
	}

	/**
	 * Builds one tag chip: white single-line text at 16sp on green. The padding and margins are
	 * given in pixels.
	 */
	private TextView getTVByTag(String tag) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 2, 2, 2);

		TextView tv = new TextView(this);
		tv.setPadding(8, 8, 8, 8);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		tv.setTextSize(16f);
		tv.setSingleLine(true);
		tv.setTextColor(getResources().getColor(android.R.color.white));
		tv.setText(tag);
		tv.setBackgroundColor(getResources().getColor(R.color.holo_green));
		tv.setLayoutParams(params);
		return tv;
	}

	/**
	 * Binds the views common to all categories, then configures the panel that matches cate.
	 * "text" is tested first, so a category containing both "text" and "photo" gets the text
	 * layout. The media and audio views are only looked up in their own branches and stay null for
	 * other categories.
	 */
	private void initViews() {
		backBtn = (Button) findViewById(R.id.blog_post_back_btn);
		sendBtn = (Button) findViewById(R.id.blog_post_send_btn);
		postProgressBar = (ProgressBar) findViewById(R.id.blog_post_btn_progressbar);
		postProgressBar.setVisibility(View.GONE);
		capturingBar = (ProgressBar) findViewById(R.id.capturing_bar);
		titleTextView = (TextView) findViewById(R.id.blog_post_header_logo);
		addShowContainer = (RelativeLayout) findViewById(R.id.add_n_show);

		audioContainer = (LinearLayout) findViewById(R.id.post_audio_container);

		titleEditView = (EditText) findViewById(R.id.blog_title);
		descriptionEditView = (EditText) findViewById(R.id.blog_description);

		// For Tag Usage
		tagLoadingBar = (ProgressBar) findViewById(R.id.blog_tags_pb);
		tagGP = (LinearLayout) findViewById(R.id.tag_gp);
		clearBtn = (Button) findViewById(R.id.clear_tag_btn);
		// Drops the typed tags and unchecks the server tags, then rebuilds the rows so only the
		// add button remains.
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tagStrs = null;
				// tags is null until the tag request has returned.
				if (tags != null) {
					for (BlogPostTags t : tags) {
						t.isChecked = false;
					}
				}
				tagGP.removeAllViews();
				setUpTagsView();
			}
		});

		if (cate != null && cate.contains("text")) {
			addShowContainer.setVisibility(View.GONE);
			audioContainer.setVisibility(View.GONE);
		} else if (cate != null
				&& (cate.contains("video") || cate.contains("photo"))) {
			preImageViewContainer = (RelativeLayout) findViewById(R.id.blog_post_pre_view_container);
			showImageview = (ImageView) findViewById(R.id.post_item_imageview);
			clearImageViewBtn = (Button) findViewById(R.id.image_clear_btn);

			audioContainer.setVisibility(View.GONE);
			preImageViewContainer.setVisibility(View.GONE);
			addBtn = (Button) findViewById(R.id.add_btn);
			addBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (cate == null)
						return;

					// The media chooser opens only when Utils reports an SD card. uploadUri is
					// cleared first so a previous path is not kept.
					if (Utils.isSDExist()) {
						// Init uri
						uploadUri = null;

						if (cate.contains("photo")) {
							UploadMediaHelper.getInstance(BlogPostActivity.this)
									.showAlert("Upload Media", 1,
											"Choose photo from gallery",
											"Capture a photo");
						} else if (cate.contains("video")) {
							UploadMediaHelper.getInstance(BlogPostActivity.this)
									.showAlert("Upload Media", 1,
											"Choose video from gallery",
											"Capture a video");
						}
					} else {
						Toast.makeText(BlogPostActivity.this,
								"Sorry, no SD card found", Toast.LENGTH_LONG)
								.show();
					}
				}
			});

			drawBtn = (Button) findViewById(R.id.image_draw_btn);
			// Opens ImageViewActivity on the current media path with position 0. Its result comes
			// back under request code 1010.
			drawBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(BlogPostActivity.this,
							ImageViewActivity.class);
					intent.putExtra("image_uri", uploadUri.getPath());
					intent.putExtra("position", 0);
					startActivityForResult(intent, 1010);
				}
			});

			if (cate.contains("video")) {
				drawBtn.setVisibility(View.GONE);
			}

			clearImageViewBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					clear();
				}
			});

		} else if (cate != null && cate.contains("audio")) {
			addShowContainer.setVisibility(View.GONE);
			audioContainer.setVisibility(View.VISIBLE);

			stopBtn = (Button) findViewById(R.id.audio_stop_btn);
			// Starting state of the audio panel: only record is enabled.
			disableButton(stopBtn);

			playBtn = (Button) findViewById(R.id.audio_play_btn);
			disableButton(playBtn);

			recordBtn = (Button) findViewById(R.id.audio_record_btn);

			recordTimeText = (TextView) findViewById(R.id.audio_time);

			// The helper receives the handler so it can post messages to it.
			audioHelper = AudioRecorderHelper.getInstance(this);
			audioHelper.setHandler(handler);
			clock = new Clock(this);

			// Acts only on ACTION_UP, and returns true for every event so the touch is consumed.
			// It starts the clock and the recording, registers the helper's audio file as the
			// upload with type "Audio" and a dot plus the extension taken from its name, then
			// leaves only stop enabled.
			recordBtn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (Utils.isSDExist() == false) {
						Toast.makeText(BlogPostActivity.this,
								"Sorry, no SD card found", Toast.LENGTH_LONG)
								.show();
						return true;
					} else {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							clock.start();
							audioHelper.startRecording();
							addUploadFile(audioHelper.getAudioFile(), "Audio",
									"."
											+ Utils.getFileExt(Utils
													.getFilename(audioHelper
															.getAudioFile()
															.getAbsolutePath())));
							disableButton(recordBtn);
							enableButton(stopBtn);
							disableButton(playBtn);
						}
						return true;
					}
				}
			});

			// Stopping re-enables play and record, and halts both the clock and the recorder.
			stopBtn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						enableButton(playBtn);
						enableButton(recordBtn);
						disableButton(stopBtn);
						clock.stop();
						audioHelper.stopRecording();
					}
					return true;
				}
			});

			// During playback only stop is enabled, until stop is pressed or the handler receives
			// code 2003.
			playBtn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						disableButton(recordBtn);
						enableButton(stopBtn);
						disableButton(playBtn);
						audioHelper.playRecord();
						clock.start();
					}
					return true;
				}
			});
		}
	}

	private void enableButton(Button btn) {
		btn.setEnabled(true);
		btn.setFocusable(true);
		btn.setPressed(false);
	}

	/**
	 * A disabled button is also drawn pressed, so its look matches its state.
	 */
	private void disableButton(Button btn) {
		btn.setEnabled(false);
		btn.setFocusable(false);
		btn.setPressed(true);
	}

	/**
	 * The preview and the upload are always cleared. The add button and preview container are
	 * restored only when a bitmap was held.
	 */
	private void clear() {
		showImageview.setImageBitmap(null);
		// The cleared file is no longer sent with the post.
		uploadFile = null;
		if (bitmap == null) {
			return;
		}
		bitmap.recycle();
		bitmap = null;
		addBtn.setVisibility(View.VISIBLE);
		preImageViewContainer.setVisibility(View.GONE);
	}

	public void capturePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The result comes back as request code 1000 and goes to getPhoto, which also handles a
		// null data intent.
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3000);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and leave the current media as it is.
		if (resultCode != RESULT_OK) {
			return;
		}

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
		case 1010:
			// 1000 is the default when "position" is missing. Only a present position together
			// with a non-null "image_url" replaces the upload, preview and uploadUri with the
			// edited image.
			int position = data.getIntExtra("position", 1000);
			String url = data.getStringExtra("image_url");
			if (position != 1000 && url != null) {
				addUploadFile(new File(url), "Image", "."
						+ Utils.getFileExt(Utils.getFilename(url)));
				showImageview.setImageBitmap(Utils.getPhotoBtm(url));
				uploadUri = Uri.parse(url);
			}
		}
	}

	/**
	 * With data, takes the first entry of the "all_path" array. Without data, uses the capture
	 * path kept by UploadMediaHelper. On a manufacturer named "NEXUS" the photo is loaded
	 * directly. On any other device the file is first rotated on a worker thread and then decoded
	 * at a sampled 320 by 480.
	 */
	private void getPhoto(Intent data) {
		addBtn.setVisibility(View.GONE);
		preImageViewContainer.setVisibility(View.VISIBLE);

		if (data != null) {
			String[] urls = data.getStringArrayExtra("all_path");
			bitmap = Utils.getPhotoBtm(urls[0]);

			uploadUri = Uri.parse(urls[0]);

			addUploadFile(new File(uploadUri.getPath()), "Image", "."
					+ Utils.getFileExt(Utils.getFilename(urls[0])));
			showImageview.setImageBitmap(bitmap);
		} else {
			uploadUri = UploadMediaHelper.getInstance(BlogPostActivity.this).captureResPath;
			if (Build.MANUFACTURER.equalsIgnoreCase("NEXUS")) {
				bitmap = Utils.getPhotoBtm(uploadUri.getPath());
				addUploadFile(new File(uploadUri.getPath()), "Image", "."
						+ Utils.getFileExt(Utils.getFilename(uploadUri.getPath())));
				showImageview.setImageBitmap(bitmap);
			} else {
				capturingBar.setVisibility(View.VISIBLE);
				// correctRotation rewrites the file, so the decode waits until it has finished.
				// uploadFile is set only once this runnable runs on the UI thread, and the
				// capturing bar shows until then.
				new Thread(new Runnable() {
					@Override
					public void run() {
						correctRotation(uploadUri.getPath());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bitmap = Utils.decodeSampledBitmapFromResource(
										uploadUri.getPath(), 320, 480);
								addUploadFile(new File(uploadUri.getPath()),
										"Image",
										"."
												+ Utils.getFileExt(Utils
														.getFilename(uploadUri.getPath())));
								capturingBar.setVisibility(View.GONE);
								showImageview.setImageBitmap(bitmap);
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * When data is null the preview container is shown but no file is set. Otherwise the content
	 * URI is turned into a file URI, a frame bitmap is previewed, and the file is registered as
	 * "Video".
	 */
	private void getVideo(Intent data) {
		addBtn.setVisibility(View.GONE);
		preImageViewContainer.setVisibility(View.VISIBLE);
		if (data == null) {
			return;
		}

		uploadUri = Utils.convertContentUri2SDCardUri(BlogPostActivity.this,
				data.getData());
		bitmap = Utils.getVideoBtm(uploadUri);
		showImageview.setImageBitmap(bitmap);
		addUploadFile(new File(uploadUri.getPath()), "Video",
				"." + Utils.getFileExt(Utils.getFilename(uploadUri.getPath())));
	}

	/*
	 * @function: add upload file for post. @param: file; media tpye; file ext
	 */
	private void addUploadFile(File file, String media, String ext) {
		// Replaces any earlier upload. The name is stored without its extension. File type and
		// extension both receive the dotted extension, for example ".jpg". The media label
		// ("Image", "Video" or "Audio") is what later goes out as pfiletype.
		uploadFile = new UploadFile();

		uploadFile.setPath(file);
		uploadFile.setFilename(Utils.getFilenameWithoutExt(file
				.getAbsolutePath()));
		uploadFile.setFileType(ext);
		uploadFile.setExtTpye(ext);
		uploadFile.setHwType(media);
	}

	/*
	 * @function: post the resources. need media type.
	 */
	private void postResources(boolean needMediaType) {
		// puid and school_id come from the app's private preferences and are null if they were
		// never stored. The school id becomes part of the post URL path.
		SharedPreferences prefs = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		String puid = prefs.getString("puid", null);
		String schoolID = prefs.getString("school_id", null);

		String postUrl = "https://portal.example/" + schoolID
				+ "/blogs/BL_PublicFileHandler.ashx";

		// Form fields: bid as text, the two edit texts, and the comma-joined chip texts from
		// getTagString.
		Bundle bundle = new Bundle();
		bundle.putString("puid", puid);
		bundle.putString("bid", bid + "");
		bundle.putString("btitle", titleEditView.getText().toString());
		bundle.putString("bentry", descriptionEditView.getText().toString());
		bundle.putString("btag", getTagString());

		// The media type goes only with non-text posts that have a file attached.
		if (needMediaType && uploadFile != null) {
			bundle.putString("pfiletype", uploadFile.getHwType());
		}

		// A new call per post. Passing this as listener routes upload progress to onUpdateNotiPro.
		RestfulCall call = RestfulCall.getNewInstance();
		call.setListener(this);
		call.request(postUrl, bundle, "post", uploadFile,
				new BaseRequestListener() {
					@Override
					public void onComplete(String response, Object obj) {
						// Success means the reply contains "Success". The toasts go through
						// runOnUiThread whatever thread calls onComplete, and finish() closes the
						// screen in both cases.
						if (response.contains("Success")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Bundle bundle = new Bundle();
									bundle.putString("cate_id", "Native View");
									bundle.putString("act_id", "Post");
									bundle.putString("lbl_id", "Blog post");

									Tracking.getInstance()
											.sendModuleByGoogleAnalysis(
													getApplicationContext(),
													"Blog", bundle);
									Toast.makeText(BlogPostActivity.this,
											"Successfully uploaded...",
											Toast.LENGTH_LONG).show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(BlogPostActivity.this,
											"Uploaded failed...",
											Toast.LENGTH_LONG).show();
								}
							});
						}
						finish();
					}
				});
		Toast.makeText(
				BlogPostActivity.this,
				"Uploading and you can see the progress at the notification bar.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads the chips back from the views rather than from tags, so it sends exactly what is on
	 * screen. A Button is a TextView, so the cast also works on the add button, which is then
	 * skipped by its text, ignoring case.
	 */
	private String getTagString() {
		String tagString = "";
		if (!isEmptyView(tagGP)) {
			for (int i = 0; i < tagGP.getChildCount(); i++) {
				for (int j = 0; j < ((LinearLayout) tagGP.getChildAt(i))
						.getChildCount(); j++) {
					String s = ((TextView) ((LinearLayout) tagGP.getChildAt(i))
							.getChildAt(j)).getText().toString();
					if (!s.equalsIgnoreCase("add tagging")) {
						// Tag texts are joined in row order with commas; tags "a" and "b" give
						// "a,b".
						tagString += (tagString.length() > 0 ? "," : "") + s;
					}
				}
			}
		}
		return tagString;
	}

	@Override
	public void onClockStart() {

	}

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
	public void onClockStop() {

	}

	/**
	 * Synchronized on the activity so map creation and the id counter are not interleaved between
	 * callbacks. The first callback for a file name only prepares its notification, and later ones
	 * show it. For example, 10 and then 20 for one file prepares id 0 and then shows
	 * "Uploading....   20%".
	 */
	@Override
	public void onUpdateNotiPro(int percentage, String filename) {
		synchronized (this) {
			if (notiMap != null && notiMap.get(filename) != null) {
				notiMap.get(filename).contentView.setProgressBar(
						R.id.notification_status_progress, 100, percentage,
						false);
				notiMap.get(filename).contentView.setTextViewText(
						R.id.notification_status_text, "Uploading....   "
								+ percentage + "%");
				notificationManager.notify(notificationIDMap.get(filename),
						notiMap.get(filename));
			} else {
				prepareNotification(filename);
			}
		}
	}

	/**
	 * Builds a custom-layout notification for one file name and stores it and its id under that
	 * name. Both branches build the same notification and differ only in the call that produces
	 * it.
	 */
	private void prepareNotification(String filename) {
		if (notiMap == null || notificationIDMap == null) {
			notiMap = new HashMap<String, Notification>();
			notificationIDMap = new HashMap<String, Integer>();
		}

		PendingIntent pendingIntent = PendingIntent.getService(
				BlogPostActivity.this, 0, new Intent(BlogPostActivity.this,
						MPMediaUploadActivity.class), 0);

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		contentView.setImageViewResource(R.id.notification_status_icon,
				R.drawable.ic_launcher);

		// Notification.Builder.build() exists from API 16 (Jelly Bean); older devices use
		// getNotification().
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(
					BlogPostActivity.this).setContentTitle(filename)
					.setContentText(filename).setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent).setContent(contentView);
			Notification n = builder.build();
			// hide the notification after its selected
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			notiMap.put(filename, n);
			notificationIDMap.put(filename, id);

		} else {
			Notification.Builder builder = new Notification.Builder(
					BlogPostActivity.this).setContentTitle(filename)
					.setContentText(filename).setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent).setContent(contentView);
			Notification n = builder.getNotification();
			// hide the notification after its selected
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			notiMap.put(filename, n);
			notificationIDMap.put(filename, id);
		}
		id++;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The clock and the audio helper exist only for audio posts, hence the null checks.
		if (clock != null) {
			clock.stop();
		}

		if (audioHelper != null) {
			audioHelper.clear();
		}
	}

	/**
	 * Decodes the image sampled to 480 by 800, reads the EXIF orientation (0 when the tag is
	 * missing), rotates through Utils and writes the result back over the same path as PNG. The
	 * quality argument has no effect for PNG. The original full-size file is replaced by the
	 * sampled copy, whatever its extension.
	 */
	private void correctRotation(String path) {
		// Convert to bitmap first
		Bitmap bit = Utils.decodeSampledBitmapFromResource(path, 480, 800);
		FileOutputStream out = null;

		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);

			bit = Utils.rotateBitmap(bit, orientation);
			out = new FileOutputStream(path);
			bit.compress(Bitmap.CompressFormat.PNG, 0, out);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Throwable ignore) {
			}
		}

	}

	/**
	 * Shows the server tags in a multi-choice list with a text field for new tags. The checkbox
	 * listeners in TagAdapter write isChecked directly. O.K replaces the typed tags and rebuilds
	 * the chips; the text is split on commas without trimming, so "a, b" gives "a" and " b".
	 * Cancel closes without a rebuild.
	 */
	private void showTagAlert() {

		View vi = inflater.inflate(R.layout.tag_dialog_layout, null);
		final ListView listView = (ListView) vi.findViewById(R.id.tag_listView);
		final EditText tagET = (EditText) vi.findViewById(R.id.tag_dia_et);
		listView.setAdapter(new TagAdapter());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sets the list's own checked state; the tag's isChecked is changed only by its
				// checkbox.
				listView.setItemChecked(position, true);
			}
		});

		// create the alert view
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// display dimensions
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		ContextThemeWrapper cw = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog);

		AlertDialog alert = new AlertDialog.Builder(cw)
				.setTitle("Select Tags")
				.setView(vi)
				.setCancelable(true)
				.setPositiveButton("O.K", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						tagStrs = null;
						String typeinTag = tagET.getText().toString();
						if (!Utils.isBlank(typeinTag)) {
							tagStrs = typeinTag.split(",");
						}
						tagGP.removeAllViews();
						setUpTagsView();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();

		alert.show();
		// The dialog window is sized to 90% of screen width and 50% of height; a 1080 by 1920
		// screen gives 972 by 960.
		alert.getWindow().setLayout((int) Math.round(width * 0.9),
				(int) Math.round(height * 0.5));
	}

	/**
	 * Adapts the server tag list for the dialog and reads tags directly, so it relies on tags
	 * being non-null.
	 */
	class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.tag_list_item, null);

				holder.nameTV = (TextView) convertView.findViewById(R.id.tag_name);
				holder.chx = (CheckBox) convertView.findViewById(R.id.tag_chx);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameTV.setText(tags.get(position).getTags());
			// A recycled row still holds the listener of the tag it showed before, so it is
			// removed before the box is set for this tag.
			holder.chx.setOnCheckedChangeListener(null);
			holder.chx.setChecked(tags.get(position).isChecked);
			holder.chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// position is captured per binding, so each box writes the flag of the tag it
					// is showing now.
					tags.get(position).isChecked = isChecked;
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's views in the row tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private TextView nameTV;
			private CheckBox chx;
		}
	}
}
