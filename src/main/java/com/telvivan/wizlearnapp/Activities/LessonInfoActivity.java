package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

/**
 * 
 * Lesson Information Page
 * 
 */
public class LessonInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Shows the title, duration and synopsis of the Lesson passed under the "lesson" extra.
	 */
	private TextView titleTV, durationTV, synTV;
	private WebView synWV;
	private Lesson lesson;

	// ********************** onCreate ***********************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_info_layout);

		// get lesson project
		lesson = getIntent().getParcelableExtra("lesson");
		// Without a lesson the screen stays open with its views unset and no back-button listener.
		if (lesson == null) {
			Toast.makeText(this, "No lesson data !", Toast.LENGTH_SHORT).show();
			return;
		}

		// back button listener
		findViewById(R.id.lesinfo_back_btn).setOnClickListener(this);

		// set views
		titleTV = (TextView) findViewById(R.id.lesinfo_title_tv);
		titleTV.setText("Title: " + lesson.getTitle());

		durationTV = (TextView) findViewById(R.id.lesinfo_dura_tv);
		durationTV.setText("Duration: " + lesson.getDuration());

		synTV = (TextView) findViewById(R.id.lesinfo_syn_tv);
		synTV.setText("Synopsis: ");

		// the Description is the Synopsis, which is a HTML format string.
		synWV = (WebView) findViewById(R.id.lesinfo_syn_wv);
		// A blank description leaves the web view empty. Scripts are switched off before the HTML
		// is loaded as UTF-8 text, so '%' and '#' in it are shown as written.
		if (!Utils.isBlank(lesson.getDescription())) {
			synWV.getSettings().setJavaScriptEnabled(false);
			synWV.loadDataWithBaseURL(null, lesson.getDescription(), "text/html", "UTF-8", null);
		}

	}// end of onCreate

	// *********************** implements OnClickListener *****************
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lesinfo_back_btn:
			finish();
			break;
		default:
			break;
		}// end of switch
	}
}
