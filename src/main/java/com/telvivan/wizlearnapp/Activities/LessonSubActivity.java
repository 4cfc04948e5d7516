/*
 * Shows the resources of one lesson as a list and opens each one by its kind, downloading file
 * resources to local storage first when needed. The lesson comes either as a parcel or as an id,
 * which is resolved from the local Lessons store or fetched from the server. The adapter tags each
 * row's icon with a drawable id, and onItemClick, getDrawableId and onDownloadConmpleted read that
 * tag back to choose the action or the finished icon. Download progress, completion and failure
 * arrive through the DownloadingListener callbacks, and audio plays in a dialog whose timer is
 * driven by Clock through a Handler. Time spent on the screen is saved as a LessonTrack when the
 * activity is destroyed.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.AlertFragment;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.LessonTrack;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.Objects.Resource;
import com.telvivan.wizlearnapp.Utility.AudioRecorderHelper;
import com.telvivan.wizlearnapp.Utility.Clock;
import com.telvivan.wizlearnapp.Utility.Clock.ClockListener;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.DownloadingHelper;
import com.telvivan.wizlearnapp.Utility.DownloadingHelper.DownloadingListener;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class LessonSubActivity extends Activity implements
		OnItemClickListener, DownloadingListener, ClockListener {
	/**
	 * The list of resources; download callbacks find rows in it by their position or by matching
	 * titles.
	 */
	private ListView listview;
	/**
	 * The lesson shown. Almost every method reads its resource list, so it must be set before the
	 * adapter is attached or before any click or callback arrives.
	 */
	private Lesson lesson;
	private TextView headerTextView;

	/**
	 * Set at the end of onCreate and read by saveDuration to work out the minutes spent here.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Stays null until a lesson is ready to show; onResume uses that to skip the status refresh.
	 */
	private MobileProSubAdapter adapter;
	/**
	 * Used by the adapter to inflate rows; it is set only after the early returns in onCreate.
	 */
	public LayoutInflater inflater = null;
	/**
	 * Hidden by the adapter as soon as it binds a resource whose status is not "Completed";
	 * nothing in this activity shows it again.
	 */
	private ImageView doneImg;

	/**
	 * Reads the lesson extras, wires the header, info and back controls, and attaches the list
	 * either at once or after the lesson has been loaded by id.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilepro_sub_layout);
		loadingBar = (ProgressBar) findViewById(R.id.loading_sublesson_bar);

		infoTV = (TextView) findViewById(R.id.info_title_tv);
		doneImg = (ImageView) findViewById(R.id.done_img);

		infoWrap = (RelativeLayout) findViewById(R.id.mobilinfo_wrap);
		// The listener is set before the lesson is read, so it checks for null and ignores taps
		// while no lesson is loaded.
		infoWrap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lesson == null) {
					return;
				}
				Intent intent = new Intent(LessonSubActivity.this,
						LessonInfoActivity.class);
				intent.putExtra("lesson", lesson);
				startActivity(intent);

			}

		});
		int lesson_id = getIntent().getIntExtra("lesson_id", -1);
		lesson = getIntent().getParcelableExtra("lesson");
		isMP = getIntent().getBooleanExtra("is_mp", false);
		// Without a parcelled lesson or an id there is nothing to show, so the layout stays empty
		// with no adapter.
		if (lesson == null && lesson_id == -1) {
			return;
		}
		if (lesson != null) {
			infoWrap.setVisibility(View.VISIBLE);
		}

		// A parcelled lesson without resources stops here; an id alone is loaded below.
		if (lesson_id == -1 && lesson.getResources() == null) {
			Toast.makeText(LessonSubActivity.this,
					"No resources for this lesson !", Toast.LENGTH_LONG).show();
			return;
		}

		// From here on the lesson may still be null when only an id was given, which is why the
		// title below falls back to an empty string.
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infoTV.setText(lesson == null ? "" : lesson.getTitle());
		findViewById(R.id.mobileprosub_back_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});
		headerTextView = (TextView) findViewById(R.id.mobileprosub_header_logo);

		headerTextView.setText(getIntent().getStringExtra("header_title"));

		SharedPreferences sp = getSharedPreferences("wizlearn_preference",
				MODE_PRIVATE);
		String school_id = sp.getString("school_id", null);

		// Certis schools get no "Download all" button; the flag has no other use here.
		if (school_id.equalsIgnoreCase("certis")) {
			isCertis = true;
		} else {
			isCertis = false;
		}

		Button downloadBtn = (Button) findViewById(R.id.mobileprosub_download_all);
		downloadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadAll();

				Bundle params = new Bundle();
				params.putString("cate_id", "Native View");
				params.putString("act_id", "Download all");
				params.putString("lbl_id", "Lesson download");
				Tracking.getInstance().sendModuleByGoogleAnalysis(
						getApplicationContext(), "Lesson", params);
			}
		});
		if (isCertis) {
			downloadBtn.setVisibility(View.GONE);
		}

		listview = (ListView) findViewById(R.id.mobpro_listview);
		listview.setCacheColorHint(getResources().getColor(
				R.color.content_bg_color));
		listview.setOnItemClickListener(this);
		// When an id is given, the lesson is loaded by id from the local cache or the
		// server.
		if (lesson_id == -1) {
			adapter = new MobileProSubAdapter();
			listview.setAdapter(adapter);
		} else {
			getLessonByIdFromServer(lesson_id);

		}
		// startTime is taken only when onCreate reaches its end; onDestroy measures the screen
		// time from it.
		startTime = System.currentTimeMillis();
	}

	/**
	 * Looks in the local Lessons store first. On a hit the list shows at once and the statuses are
	 * refreshed. On a miss the lesson is fetched, parsed, checked against its first permission
	 * window, shown, and then saved locally so the next open is a hit.
	 */
	private void getLessonByIdFromServer(int lesson_id) {
		lesson = Lessons.getInstance(this).getLessonById(lesson_id + "");

		if (lesson != null) {
			adapter = new MobileProSubAdapter();
			listview.setAdapter(adapter);
			getResourceStatus();
		} else {
			String url = DataManager.getLessonUrlById(this, lesson_id + "");
			loadingBar.setVisibility(View.VISIBLE);
			RestfulCall.getInstance().request(url, new BaseRequestListener() {

				@Override
				public void onComplete(String responseText, Object state) {
					// Only the first lesson of the parsed reply is used. An empty or null result
					// leaves lesson unchanged and tells the user with a toast.
					ArrayList<Lesson> lessionArray = Lessons.getInstance(
							LessonSubActivity.this).getLessons(responseText,
							false);
					if (lessionArray != null && lessionArray.size() > 0) {
						lesson = lessionArray.get(0);

						// The view changes go through runOnUiThread because views may be touched
						// only on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								loadingBar.setVisibility(View.GONE);
								// Only the first permission's start and end times are checked.
								// When the lesson is outside them, the method returns before an
								// adapter exists, so the list stays empty and the lesson is not
								// saved.
								boolean inTimeScope = dateChecking(lesson
										.getPermissions().get(0)
										.getStartDateTime(), lesson
										.getPermissions().get(0)
										.getEndDateTime());
								if (!inTimeScope) {
									Toast.makeText(LessonSubActivity.this,
											"The lesson have not start !",
											Toast.LENGTH_LONG).show();
									return;
								}
								if (lesson != null) {
									infoWrap.setVisibility(View.VISIBLE);
								}
								infoTV.setText(lesson.getTitle());
								adapter = new MobileProSubAdapter();
								listview.setAdapter(adapter);
								getResourceStatus();
								Lessons.getInstance(LessonSubActivity.this)
										.saveLesson(lesson);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										LessonSubActivity.this,
										"The lesson is in preview mode and you cannot not see it.",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}

			});
		}

	}

	/**
	 * Gives true only when the current time is strictly between the two ISO dates. A window whose
	 * end is exactly now counts as closed, and a date that fails to parse counts as out of scope.
	 */
	private boolean dateChecking(String fromStr, String toStr) {
		Date today = new Date();
		Date fromDate, toDate;
		try {
			fromDate = Utils.getDateByISOString(fromStr);
			toDate = Utils.getDateByISOString(toStr);

			if (today.after(fromDate) && today.before(toDate)) {
				return true;
			}

			return false;
		} catch (ParseException e) {
			System.out.println("Error: " + e.toString());
			return false;
		}
	}

	/**
	 * Asks for a download of every resource flagged isDownload. downloadRes skips files already on
	 * disk and downloads in progress, so with three flagged resources, one already saved, only two
	 * downloads start.
	 */
	private void downloadAll() {
		for (int i = 0; i < lesson.getResources().size(); i++) {
			if (lesson.getResources().get(i).isDownload()) {
				downloadRes(i, false);
			}
		}
	}

	protected void onResume() {
		// adapter is still null when a fetched lesson was outside its time window.
		if (lesson != null && adapter != null) {
			getResourceStatus();
		}
		super.onResume();
	}

	/**
	 * Fetches the per-resource status for this lesson and lets the Lesson object take it in
	 * through getResStatus. It then redraws the list on the UI thread so status texts and icons
	 * follow the new values.
	 */
	private void getResourceStatus() {
		String url = DataManager.getLessonStatus(this, lesson.getLessonId());
		RestfulCall.getInstance().request(url, new BaseRequestListener() {

			@Override
			public void onComplete(String responseText, Object state) {
				lesson.getResStatus(responseText);
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});

			}

		});
	}

	/**
	 * Access is checked first: any access value other than "true" is itself shown as the error
	 * text, and no tracking request is sent. Otherwise the action depends on the drawable id that
	 * getView stored as the icon's tag, not on the icon that is shown.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

		if (!lesson.getResources().get(position).getAccess().equals("true")) {
			DialogFragment newFragment = AlertFragment.newInstance("Error",
					lesson.getResources().get(position).getAccess());
			newFragment.show(getFragmentManager(), "alertpicker");
			return;
		}

		int id = getDrawableId(view);
		try {
			switch (id) {
			case R.drawable.mp_doc:
			case R.drawable.mp_ppt:
			case R.drawable.mp_xls:
			case R.drawable.mp_sound:
			case R.drawable.mp_image:
			case R.drawable.mp_vid:
				// Local file kinds open from disk when the file exists and is not still
				// downloading; otherwise the tap starts or keeps the download instead of opening
				// anything.
				Resource temp_res = lesson.getResources().get(position);
				String filename = Utils.getFilename(lesson.getResources()
						.get(position).getUrl());
				if (filename != null) {
					if (Utils.isFileExist(filename) == false
							|| temp_res.isDowloading()) {
						downloadRes(position, false);
					} else {
						formIntent(filename, false, null, position);
					}
				} else {
					Toast.makeText(LessonSubActivity.this,
							"No such file error.", Toast.LENGTH_LONG).show();
				}
				break;
			case R.drawable.mp_scribd:
			case R.drawable.mp_wiki:
			case R.drawable.mp_docstoc:
			case R.drawable.mp_sildeshare:
			case R.drawable.mp_vimeo:
			case R.drawable.mp_issuu:
				goWebViewActivity(lesson.getResources().get(position).getUrl(),
						position);
				break;
			case R.drawable.mp_forum:
				goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this,
						"Forum_New", lesson.getResources().get(position).getUrl()),
						position);
				break;
			case R.drawable.mp_homework:
				goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this,
						"Homework", lesson.getResources().get(position).getUrl()),
						position);
				break;
			// Resources of type "web" carry an encoded URL that is decoded and opened directly.
			// Other resources are wrapped in a gateway URL. In either case, when is_mp was passed
			// and the type id is 11, QRWebViewActivity opens instead of WebViewActivity.
			case R.drawable.mp_internetsearch:
				int resourceTypeId = Integer.parseInt(lesson.getResources().get(position)
						.getResourceTypeID());

				if (lesson.getResources().get(position).getType()
						.equalsIgnoreCase("web")) {
					if (isMP && resourceTypeId == 11) {

						Intent intent = new Intent(this,
								QRWebViewActivity.class);

						intent.putExtra("web_url", URLDecoder.decode(lesson
								.getResources().get(position).getUrl(), "UTF-8"));

						startActivity(intent);
					} else {

						goWebViewActivity(
								URLDecoder.decode(lesson.getResources()
										.get(position).getUrl(), "UTF-8"), position);
					}
				} else {
					if (isMP && resourceTypeId == 11) {
						Intent intent = new Intent(this,
								QRWebViewActivity.class);

						intent.putExtra(
								"web_url",
								DataManager.getURL_LogonGatewayDirectForHTML(
										this,
										"Lesson_Viewer_WebPage",
										lesson.getResources().get(position)
												.getUrl()));
						startActivity(intent);

					} else {
						goWebViewActivity(
								DataManager.getURL_LogonGatewayDirectForHTML(
										this,
										"Lesson_Viewer_WebPage",
										lesson.getResources().get(position)
												.getUrl()), position);
					}
				}
				break;
			// The red circle covers several type ids. A "quiz" resource opens the quiz page
			// through the gateway; any other type goes to the upload page with the resource, its
			// type id, its status as "uploaded" and the lesson's preview flag.
			case R.drawable.mp_red_circle:
				if (lesson.getResources().get(position).getType()
						.equalsIgnoreCase("quiz")) {
					goWebViewActivity(DataManager.getURL_LogonGatewayDirect(
							LessonSubActivity.this, "QuizTake", lesson
									.getResources().get(position).getUrl()), position);
				} else {
					Bundle param = new Bundle();
					param.putParcelable("resource",
							lesson.getResources().get(position));
					param.putString("type_id", lesson.getResources().get(position)
							.getResourceTypeID());
					param.putString("uploaded", lesson.getResources().get(position)
							.getStatus());
					param.putBoolean("isPreview", lesson.isPreview());
					goIntentPage(MPMediaUploadActivity.class, param);
				}
				break;
			case R.drawable.mp_survey:

				goWebViewActivity(DataManager.getURL_LogonGatewayDirect(this,
						"SurveyTake", lesson.getResources().get(position).getUrl()),
						position);
				break;
			// PDF rows open a gateway viewer page keyed by the learning object reference id, not
			// the local file. The file name from the URL is only checked for presence.
			case R.drawable.mp_pdf:
				final String pdf_filename = Utils.getFilename(lesson
						.getResources().get(position).getUrl());
				if (pdf_filename != null) {
					String lesson_id = lesson.getLessonId();
					goWebViewActivity(
							DataManager.getURL_LogonGatewayDirectFlash_viewer(
									this, "Lesson_Viewer_Flashdoc", lesson
											.getResources().get(position)
											.getLearnObjectRefID(), lesson_id,
									"lesson"), position);

				} else {
					Toast.makeText(LessonSubActivity.this,
							"The file does not exist.", Toast.LENGTH_LONG)
							.show();
				}

				break;
			case R.drawable.mp_youtube:
				goWebViewActivity(URLDecoder.decode(lesson.getResources()
						.get(position).getUrl(), "UTF-8"), position);
				break;
			// SCORM content opens in an external browser rather than in WebViewActivity.
			case R.drawable.scorm_content:
				String scormUrl = DataManager.getLessonScormUrl_LogonGateway(this,
						lesson.getLessonId(), lesson.getResources().get(position)
								.getId());
				openBrowser(scormUrl);
				break;
			case R.drawable.mp_zip:
				handleZipFile(position);
				break;
			// The tag is 0 when the row has no icon view, and that also ends up here.
			default:
				Toast.makeText(LessonSubActivity.this,
						"The file type does not support in mobile app.",
						Toast.LENGTH_SHORT).show();
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		// Every tap that passed the access check is tracked, including unsupported kinds and
		// failed decodes.
		sendTrackingRequest(position);

	}

	/**
	 * The server reply is ignored; the call only records that the resource was opened.
	 */
	private void sendTrackingRequest(int sel) {
		String url = DataManager.getLessonResTrackingUrl(this,
				lesson.getLessonId(), lesson.getResources().get(sel).getId());
		RestfulCall.getInstance().request(url, new BaseRequestListener() {

			@Override
			public void onComplete(String responseText, Object state) {

			}

		});

	}

	/**
	 * Opens WebViewActivity with the URL plus the lesson id, resource id, an is_lesson flag and
	 * the current header text as the "type" extra.
	 */
	private void goWebViewActivity(String url, int position) {
		synchronized (this) {
			Log.i("url", url);
			Log.i("lesson.getLessonId()", lesson.getLessonId());
			Log.i("lesson.getResources().get(position).getId()", lesson
					.getResources().get(position).getId());
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("les_id", lesson.getLessonId());
			intent.putExtra("res_id", lesson.getResources().get(position).getId());
			intent.putExtra("is_lesson", true);
			intent.putExtra("type", headerTextView.getText().toString());
			startActivity(intent);
		}
	}

	/**
	 * Starts a download only when the file is not on disk and the resource is not already
	 * downloading. The flag is set before the helper starts so that taps and "Download all" cannot
	 * start a second download of the same item. This activity is passed as the listener that gets
	 * progress, completion and failure.
	 */
	private void downloadRes(int selection, boolean isEncrypted) {

		Resource temp_res = lesson.getResources().get(selection);
		if (Utils.isFileExist(Utils.getFilename(lesson.getResources()
				.get(selection).getUrl())) == false
				&& temp_res.isDowloading() == false) {
			temp_res.setIsDowloading(true);

			DownloadingHelper helper = new DownloadingHelper(this, lesson
					.getResources().get(selection).getUrl(), selection,
					isEncrypted);
			helper.start();
			Toast.makeText(LessonSubActivity.this, "Processing now...",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the part of the name from the last dot onward: "notes.pdf" gives ".pdf", which is in
	 * the list, so the file opens from disk or is downloaded first. "page.html" gives ".html",
	 * which is not, so the URL opens in the web view.
	 */
	private void handleZipFile(int selection) {

		String filename = Utils.getFilename(lesson.getResources()
				.get(selection).getUrl());
		if (filename != null) {
			String ext = filename.substring(filename.lastIndexOf("."),
					filename.length());
			if (ext.contains("mp4") || ext.contains("mp3") || ext.contains("pdf")
					|| ext.contains("3gp") || ext.contains("jpg")
					|| ext.contains("png") || ext.contains("jpeg")
					|| ext.contains("gif") || ext.contains("m4v")
					|| ext.contains("mov") || ext.contains("wav")
					|| ext.contains("tiff") || ext.contains("tif")
					|| ext.contains("bmp") || ext.contains("BMPF")) {
				if (Utils.isFileExist(filename)) {
					formIntent(filename, false, null, selection);
				} else {
					downloadRes(selection, false);
				}
			} else {
				goWebViewActivity(lesson.getResources().get(selection)
						.getUrl(), selection);
			}
		} else {
			Toast.makeText(LessonSubActivity.this, "No such file error.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Extras are copied by key name. "resource" is read as a Parcelable, "isPreview" and
	 * "is_lesson" as booleans. Every other key is read with getString, so it must hold a String.
	 */
	public void goIntentPage(Class<?> cls, Bundle data) {
		synchronized (this) {
			Intent newIntent = new Intent();
			newIntent.setClass(this, cls);
			if (data != null) {
				Set<String> set = data.keySet();
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					String s = iterator.next();
					if (s.equalsIgnoreCase("resource")) {
						// The resource is put back as a Parcelable so the receiving page gets the
						// object itself, not text.
						newIntent.putExtra(s, (Parcelable) data.getParcelable(s));
					} else if (s.equalsIgnoreCase("isPreview") || s.equalsIgnoreCase("is_lesson")) {
						newIntent.putExtra(s, data.getBoolean(s));
					} else {

						newIntent.putExtra(s, data.getString(s));
					}
				}
			}
			startActivity(newIntent);
		}
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it.
	 */
	private void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void openThirdApp(String filename, String type) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + Utils.getAPPFileDirPath() + filename);
		intent.setDataAndType(uri, type);
		startActivity(intent);
	}

	/**
	 * Picks the viewer from the extension with contains checks in a fixed order, so "docx" lands
	 * in the doc branch and "pptx" in the ppt branch. Video and image paths are built under an
	 * "asknlearn" folder in external storage, while PDF, text and Office files use
	 * Utils.getAPPFileDirPath(). An extension that matches no branch does nothing.
	 */
	private void formIntent(String filename, boolean isEncrypted,
			String objectRefId, int position) {
		String ext = Utils.getFileExt(filename);
		Bundle bundle = new Bundle();
		if (ext.contains("mp4") || ext.contains("m4v") || ext.contains("mov")
				|| ext.contains("3gp") || ext.contains("wmv")) {
			bundle.putString("url", Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "asknlearn" + File.separator + filename);
			bundle.putString("urltype", "19");
			bundle.putString("les_id", lesson.getLessonId());
			bundle.putBoolean("is_lesson", true);
			bundle.putString("res_id", lesson.getResources().get(position).getId());
			goIntentPage(VideoViewActivity.class, bundle);
		} else if (ext.contains("jpg") || ext.contains("jpeg")
				|| ext.contains("png") || ext.contains("tiff")
				|| ext.contains("tif") || ext.contains("bmp")
				|| ext.contains("BMPF") || ext.contains("gif")) {
			bundle.putString("image_uri", Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "asknlearn" + File.separator + filename);
			bundle.putString("les_id", lesson.getLessonId());
			bundle.putBoolean("is_lesson", true);
			bundle.putString("res_id", lesson.getResources().get(position).getId());
			goIntentPage(ZoomImageActivity.class, bundle);
		} else if (ext.contains("mp3") || ext.contains("m4a")
				|| ext.contains("wav")) {
			// Audio plays inside this activity in a dialog rather than in a separate page.
			createAudioDialog(filename);
		} else if (ext.contains("doc")) {
			openThirdApp(filename, "application/msword");

		} else if (ext.contains("ppt")) {
			openThirdApp(filename, "application/vnd.ms-powerpoint");

		} else if (ext.contains("xls")) {
			openThirdApp(filename, "application/vnd.ms-excel");

		} else if (ext.contains("pdf")) {
			// The encrypted flag and object reference id go to the PDF viewer together with the
			// lesson id; callers here always pass false and null.
			Uri uri = Uri.parse(Utils.getAPPFileDirPath() + filename);

			Intent intent = new Intent(this, MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.putExtra("encrypted", isEncrypted);
			intent.putExtra("lesson_id", lesson.getLessonId());
			intent.putExtra("object_ref_id", objectRefId);
			startActivity(intent);

		} else if (ext.contains("txt")) {
			String filePath = Utils.getAPPFileDirPath() + filename;
			Intent intent = new Intent(this, TextReadActivity.class);
			intent.putExtra("path", filePath);
			intent.putExtra("les_id", lesson.getLessonId());
			intent.putExtra("is_lesson", true);
			intent.putExtra("res_id", lesson.getResources().get(position).getId());
			startActivity(intent);
		}

	}

	/**
	 * Reads the lesson's resource list live, so after a status update notifyDataSetChanged is
	 * enough to redraw it. Item ids are just positions.
	 */
	class MobileProSubAdapter extends BaseAdapter {

		private MobileProSubAdapter() {
		}

		public int getCount() {
			return lesson.getResources().size();
		}

		public Object getItem(int index) {
			return lesson.getResources().get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view's tag. For each resource the
		 * title, type and status text are set, then an icon is chosen and the tag is set to the
		 * drawable id that decides what a tap does.
		 */
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.mobileprosub_item_layout, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view
						.findViewById(R.id.mobsub_imageview);
				holder.titleTextView = (TextView) view
						.findViewById(R.id.mobsub_title_textview);
				holder.fileTypeTextView = (TextView) view
						.findViewById(R.id.mobsub_filetype_textview);
				holder.statusTextView = (TextView) view
						.findViewById(R.id.mobsub_resource_status);

				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.titleTextView.setText(lesson.getResources().get(index)
					.getTitle());
			holder.fileTypeTextView.setText(lesson.getResources().get(index)
					.getType());

			if (Utils.isBlank(lesson.getResources().get(index).getStatus())) {
				holder.statusTextView.setVisibility(View.GONE);

			} else {
				holder.statusTextView.setVisibility(View.VISIBLE);
				holder.statusTextView.setText(lesson.getResources().get(index)
						.getStatus());
			}

			if (!"Completed".equals(lesson.getResources().get(index)
					.getStatus())) {
				doneImg.setVisibility(View.GONE);
			}
			// Type ids decide the icon first and the URL extension is only checked when no type id
			// matches. A non-numeric type id makes parseInt throw here.
			typeId = Integer.parseInt(lesson.getResources().get(index)
					.getResourceTypeID());
			ext = Utils.getFileExt(lesson.getResources().get(index).getUrl());

			if (typeId == 2) { // ZIP
				holder.imageView.setImageResource(R.drawable.mp_zip);
				holder.imageView.setTag(R.drawable.mp_zip);
			} else if (typeId == 14) { // scribd
				holder.imageView.setImageResource(R.drawable.mp_scribd);
				holder.imageView.setTag(R.drawable.mp_scribd);
			} else if (typeId == 10 || typeId == 11 || typeId == 48
					|| typeId == 47 || typeId == 43 || typeId == 54) { // internet
																		// search
				holder.imageView.setImageResource(R.drawable.mp_internetsearch);
				holder.imageView.setTag(R.drawable.mp_internetsearch);
			} else if (typeId == 16) { // youtube
				holder.imageView.setImageResource(R.drawable.mp_youtube);
				holder.imageView.setTag(R.drawable.mp_youtube);
			} else if (typeId == 57 || typeId == 58 || typeId == 18
					|| typeId == 61 || typeId == 89) {
				// A submitted resource shows the downloaded icon, but the tag stays red circle so
				// a tap still goes to the quiz or upload action.
				if (lesson.getResources().get(index).getStatus() != null
						&& lesson.getResources().get(index).getStatus()
								.equalsIgnoreCase("submitted")) {
					holder.imageView.setImageResource(R.drawable.mp_downloadedres);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_red_circle);
				}
				holder.imageView.setTag(R.drawable.mp_red_circle);
			} else if (typeId == 20) { // forum
				holder.imageView.setImageResource(R.drawable.mp_forum);
				holder.imageView.setTag(R.drawable.mp_forum);
			} else if (typeId == 21) { // survey
				holder.imageView.setImageResource(R.drawable.mp_survey);
				holder.imageView.setTag(R.drawable.mp_survey);

			} else if (typeId == 22) { // homework
				holder.imageView.setImageResource(R.drawable.mp_homework);
				holder.imageView.setTag(R.drawable.mp_homework);
			} else if (typeId == 40) { // Wiki
				holder.imageView.setImageResource(R.drawable.mp_wiki);
				holder.imageView.setTag(R.drawable.mp_wiki);
			} else if (typeId == 41) { // Slideshare
				holder.imageView.setImageResource(R.drawable.mp_sildeshare);
				holder.imageView.setTag(R.drawable.mp_sildeshare);
			} else if (typeId == 42) { // Document
				holder.imageView.setImageResource(R.drawable.mp_docstoc);
				holder.imageView.setTag(R.drawable.mp_docstoc);
			} else if (typeId == 50) { // Issuu
				holder.imageView.setImageResource(R.drawable.mp_issuu);
				holder.imageView.setTag(R.drawable.mp_issuu);
			} else if (typeId == 15 || typeId == 17) { // SCORM
				holder.imageView.setImageResource(R.drawable.scorm_content);
				holder.imageView.setTag(R.drawable.scorm_content);
			} else if (ext.equalsIgnoreCase("pdf")) {
				if (lesson.getResources().get(index).isCompleted()) {
					holder.imageView.setImageResource(R.drawable.mp_pdf);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}

				holder.imageView.setTag(R.drawable.mp_pdf);
			} else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("m4a")
					|| ext.equalsIgnoreCase("wav")) {
				if (lesson.getResources().get(index).isCompleted()) {
					holder.imageView.setImageResource(R.drawable.mp_sound);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}

				holder.imageView.setTag(R.drawable.mp_sound);
			} else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("m4v")
					|| ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("3gp")
					|| ext.equalsIgnoreCase("wmv")) {
				if (lesson.getResources().get(index).isCompleted()) {
					holder.imageView.setImageResource(R.drawable.mp_vid);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}

				holder.imageView.setTag(R.drawable.mp_vid);
			} else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
					|| ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("tiff")
					|| ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("tif")
					|| ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("BMPF")) {
				if (lesson.getResources().get(index).isCompleted()) {
					holder.imageView.setImageResource(R.drawable.mp_image);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}

				holder.imageView.setTag(R.drawable.mp_image);
			} else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")
					|| ext.equalsIgnoreCase("txt")) {
				if (lesson.getResources().get(index).isCompleted()) {
					holder.imageView.setImageResource(R.drawable.mp_doc);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}

				holder.imageView.setTag(R.drawable.mp_doc);
			} else if (ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("xls")
					|| ext.equalsIgnoreCase("csv")) {
				if (lesson.getResources().get(index).isCompleted()) {
					holder.imageView.setImageResource(R.drawable.mp_xls);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}

				holder.imageView.setTag(R.drawable.mp_xls);
			} else if (ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("ppt")) {
				if (lesson.getResources().get(index).isCompleted()) {
					holder.imageView.setImageResource(R.drawable.mp_ppt);
				} else {
					holder.imageView.setImageResource(R.drawable.mp_to_download);
				}

				holder.imageView.setTag(R.drawable.mp_ppt);
			} else {
				holder.imageView
						.setImageResource(R.drawable.mp_inaccessibledownloads);
				holder.imageView
						.setTag(R.drawable.mp_inaccessibledownloads);
			}

			// The progress bar is left as it is only for resources flagged for download that are
			// not yet completed; every other row hides it. A recycled row keeps whatever
			// visibility it had until onDownloading updates it.
			if (lesson.getResources().get(index).isDownload()
					&& lesson.getResources().get(index).isCompleted() == false) {
			} else {
				view.findViewById(R.id.mobsub_imageview_bar).setVisibility(
						View.GONE);
			}

			return view;
		}

		/**
		 * These fields are shared by all getView calls and overwritten on each one; they hold no
		 * state between rows.
		 */
		private int typeId = 0;
		private String ext = "";

		class ViewHolder {

			private TextView titleTextView;
			private TextView fileTypeTextView;
			private ImageView imageView;
			private TextView statusTextView;

		}

	}

	/**
	 * Returns the Integer tag that getView put on the row's icon. A row without an icon view gives
	 * 0, which onItemClick treats as unsupported.
	 */
	private int getDrawableId(View itemView) {
		RelativeLayout view = (RelativeLayout) itemView;
		if (view.findViewById(R.id.mobsub_imageview) == null) {
			return 0;
		} else {
			return (Integer) view.findViewById(R.id.mobsub_imageview).getTag();
		}

	}

	@Override
	public void onDownloadConmpleted(final int position, boolean isEncrypted) {
		synchronized (this) {
			lesson.getResources().get(position).setIsDowloading(false);
			lesson.getResources().get(position).setCompleted(true);
			if (isEncrypted == true) {
				lesson.getResources().get(position).setEncrypted(isEncrypted);
				Lessons.getInstance(LessonSubActivity.this)
						.updateEncrptedStatus(isEncrypted,
								lesson.getResources().get(position).getId());
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(LessonSubActivity.this,
							"Download completed!", Toast.LENGTH_LONG).show();
					// A child index is the list position minus the first visible position:
					// position 7 with row 5 at the top is child 2. The title comparison makes sure
					// that child still shows this resource and not a recycled row.
					if (Utils.isFileExist(Utils.getFilename(lesson
							.getResources().get(position).getUrl()))
							&& listview.getChildAt(position
									- listview.getFirstVisiblePosition()) != null
							&& lesson.getResources().get(position).getTitle()
									.equalsIgnoreCase(((TextView) listview
											.getChildAt(
													position
															- listview
																	.getFirstVisiblePosition())
											.findViewById(
													R.id.mobsub_title_textview))
											.getText().toString())) {
						((ImageView) ((RelativeLayout) listview.getChildAt(position
								- listview.getFirstVisiblePosition()))
								.findViewById(R.id.mobsub_imageview))
								.setImageResource(getDrawableId(listview
										.getChildAt(position
												- listview
														.getFirstVisiblePosition())));
					}
				}
			});
		}
	}

	@Override
	public void onDownloadFailed(int position) {

		lesson.getResources().get(position).setIsDowloading(false);

		Toast.makeText(LessonSubActivity.this, "Unknown error.",
				Toast.LENGTH_LONG).show();
	}

	private Button playBtn, stopBtn;
	private RelativeLayout infoWrap;
	private TextView infoTV, filenameTextView, audioTimeTextView;
	private Clock clock;
	private boolean isCertis;
	private boolean isMP;
	private ProgressBar loadingBar;

	/**
	 * Builds a new dialog and Clock for each audio file. Cancelling the dialog, including by
	 * touching outside it, stops playback.
	 */
	private void createAudioDialog(final String filename) {
		clock = new Clock(this);
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.audio_dialog_layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("Audio Play");
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				AudioRecorderHelper.getInstance(LessonSubActivity.this)
						.stopPlay();
			}
		});
		playBtn = (Button) dialog.findViewById(R.id.mp_audio_play_btn);
		stopBtn = (Button) dialog.findViewById(R.id.mp_audio_stop_btn);
		disableButton(stopBtn);
		filenameTextView = (TextView) dialog
				.findViewById(R.id.audio_filename_textview);
		filenameTextView.setText(filename);
		audioTimeTextView = (TextView) dialog
				.findViewById(R.id.audio_timer_textview);
		// The touch listener acts only on ACTION_UP and returns true, so it consumes every touch
		// event on the button.
		playBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					disableButton(playBtn);
					enableButton(stopBtn);

					// The file is read from the "asknlearn" folder in external storage, the same
					// place formIntent uses for video and images.
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "asknlearn"
							+ File.separator + filename;
					AudioRecorderHelper.getInstance(LessonSubActivity.this)
							.initSetup(path);
					clock.start();
					AudioRecorderHelper.getInstance(LessonSubActivity.this)
							.playRecord();
				}

				return true;
			}
		});
		stopBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					disableButton(stopBtn);
					enableButton(playBtn);
					clock.stop();
					AudioRecorderHelper.getInstance(LessonSubActivity.this)
							.stopPlay();
				}

				return true;
			}
		});
		dialog.show();
		// The helper is given this activity's handler only after the dialog is shown, so messages
		// it sends update the dialog's views.
		AudioRecorderHelper.getInstance(LessonSubActivity.this).setHandler(
				handler);
	}

	private void enableButton(Button button) {
		button.setEnabled(true);
		button.setPressed(false);
	}

	/**
	 * Disabled buttons are also shown as pressed, so the one in use looks held down.
	 */
	private void disableButton(Button button) {
		button.setEnabled(false);
		button.setPressed(true);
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

	/**
	 * The Handler is created with the activity, so it runs on the main looper. Message 2001 shows
	 * the elapsed time, and 2003 puts the dialog back in its ready state: clock stopped, Play
	 * enabled, Stop disabled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2001: {
				audioTimeTextView.setText("Playing: "
						+ msg.getData().getString("time"));
			}
				break;
			case 2003: {
				clock.stop();
				enableButton(playBtn);
				disableButton(stopBtn);
			}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * endTime must be set before saveDuration runs, since the minutes are computed from the two
	 * times.
	 */
	protected void onDestroy() {
		endTime = System.currentTimeMillis();
		saveDuration();
		super.onDestroy();
	}

	/**
	 * Saves whole minutes together with the lesson id and the current date string, and does
	 * nothing when no lesson was loaded. The lesson id must be numeric for parseInt.
	 */
	private void saveDuration() {
		// Whole minutes on the screen: 65 minutes is 3,900,000 ms, and 3,900,000 / 60,000 = 65.
		int duration = (int) ((endTime - startTime) / (1000 * 60));
		if (lesson == null) {
			return;
		}
		LessonTrack lessonTrack = new LessonTrack();

		lessonTrack.setDuration(duration);
		lessonTrack.setLessonId(Integer.parseInt(lesson.getLessonId()));
		lessonTrack.setDateTime(Utils.Date2String4ContentTracking());
		Lessons.getInstance(LessonSubActivity.this).saveLessonDuration(
				lessonTrack);
	}

	@Override
	public void onDownloading(int progress, int position) {
		synchronized (this) {
			for (int i = 0; i < listview.getChildCount(); i++) {
				if (lesson
						.getResources()
						.get(position)
						.getTitle()
						.equalsIgnoreCase(
								((TextView) listview.getChildAt(i).findViewById(
										R.id.mobsub_title_textview)).getText()
										.toString())) {
					listview.getChildAt(i)
							.findViewById(R.id.mobsub_imageview_bar)
							.setVisibility(View.VISIBLE);
					((ProgressBar) listview.getChildAt(i).findViewById(
							R.id.mobsub_imageview_bar)).setProgress(progress);
					if (progress == 100) {
						listview.getChildAt(i)
								.findViewById(R.id.mobsub_imageview_bar)
								.setVisibility(View.GONE);
					}
				} else {
					// For the other rows, the bar is hidden only when the resource being reported
					// is not flagged for download and is already completed.
					if (!lesson.getResources().get(position).isDownload()
							&& lesson.getResources().get(position)
									.isCompleted()) {
						listview.getChildAt(i)
								.findViewById(R.id.mobsub_imageview_bar)
								.setVisibility(View.GONE);
					}
				}

			}
		}

	}

	@Override
	public void onClockStart() {
	}

	@Override
	public void onClockStop() {
	}
}
