/*
 * Shows one course, passed in as the "course" parcelable extra, with its title, creator and list
 * of sections. Tapping a section opens CourseResActivity with that section, and the info button
 * opens InfoActivity with the course. The visit is also timed: onResume stamps the start,
 * onDestroy stamps the end, and saveDuration stores the minutes as a LessonTrack through the
 * Lessons singleton.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Course;
import com.telvivan.wizlearnapp.Objects.LessonTrack;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

public class CourseSectionActivity extends Activity implements 
	View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backBtn;
	private ListView listView;
	private SectionAdapter adapter;
	private LayoutInflater inflater;
	private TextView infoTitleTV;
	private TextView infoAuthorTV;
	private Course course;
	private RelativeLayout infoBtn;
	
	// for recording the duration on the page
	private long startTime;
	private long endTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_section_layout);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infoTitleTV = (TextView) findViewById(R.id.coursec_info_title);
		infoAuthorTV = (TextView) findViewById(R.id.coursec_info_author);
		backBtn = (Button) findViewById(R.id.cousec_back_btn);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.coursec_listview);
		listView.setOnItemClickListener(this);
		infoBtn = (RelativeLayout) findViewById(R.id.cousec_info_btn);
		infoBtn.setOnClickListener(this);
		
		course = getIntent().getParcelableExtra("course");
		// Without a course the activity stays open but no adapter is set, so the list stays empty;
		// saveDuration also skips saving.
		if (course == null) {
			Toast.makeText(this, "No data found !", Toast.LENGTH_SHORT).show();
			return;
		}
		infoTitleTV.setText(course.getTitle());
		infoAuthorTV.setText(course.getCreatorName());
		
		adapter = new SectionAdapter();
		listView.setAdapter(adapter);
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Reset on each resume, so time spent before a pause and resume is not counted.
	    this.startTime = System.currentTimeMillis();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(CourseSectionActivity.this,
				CourseResActivity.class);
		// Positions map straight onto the section list, because this plain ListView is not offset
		// by a header row.
		intent.putExtra("section", (Parcelable) course.getSections().get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cousec_back_btn:
			finish();
			break;
		case R.id.cousec_info_btn:
			Intent intent = new Intent(this, InfoActivity.class);
			intent.putExtra("course", course);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Lists the course's section titles, reading course.getSections() on every call and reusing
	 * rows through a ViewHolder in the view's tag.
	 */
	class SectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return course.getSections().size();
		}

		@Override
		public Object getItem(int arg0) {
			return course.getSections().get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.section_item_layout, null);
				vh = new ViewHolder();
				vh.titleTextView = (TextView) convertView.findViewById(R.id.cousec_item_title);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.titleTextView.setText(course.getSections().get(position).getTitle());

			return convertView;
		}

		class ViewHolder {
			private TextView titleTextView;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The end time is stamped before saving so that saveDuration sees both times.
		endTime = System.currentTimeMillis();
		saveDuration();
		super.onDestroy();
	}
	
	/**
	 * Save the duration on the Course Section Page
	 */
	private void saveDuration() {
	    long timeDiff = endTime-startTime; 
	    // Keeps only the whole minutes within the hour. For example, 65 minutes is 3,900,000 ms; %
	    // 3,600,000 gives 300,000, and / 60,000 gives 5.
	    int duration = (int) (timeDiff % (60 * 60 * 1000) / (60 * 1000));
	    
	    if (course == null) {
	    	return;
	    }
	    
	    LessonTrack lessonTrack = new LessonTrack();
	    lessonTrack.setDuration(duration);
	    // The course id must be integer text, or Integer.parseInt throws NumberFormatException.
	    lessonTrack.setLessonId(Integer.parseInt(course.getId()));
	    lessonTrack.setDateTime(Utils.Date2String4ContentTracking());
	    // save the lesson track
	    Lessons.getInstance(this).saveLessonDuration(lessonTrack);
	}
}
