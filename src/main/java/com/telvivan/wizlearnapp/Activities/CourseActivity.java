/*
 * Shows a pull-to-refresh list of courses. The list is filled first from the local database
 * through the CourseHelper singleton, and from a server URL by an asynchronous HTTP GET when the
 * database holds none. Every path uses the single `courses` field: the adapter draws it, item
 * clicks index into it, and both loaders replace it before notifying the adapter. Tapping a course
 * opens CourseSectionActivity with that course and sends a tracking request. Pulling down clears
 * the list and reloads it from the server.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Course;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.Utility.CourseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallaren.network.BaseRequestListener;
import com.vallaren.network.RestfulCall;

import java.util.ArrayList;
import java.util.Date;

public class CourseActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, NiuListView.IXListViewListener, CourseHelper.CourseListener {

	private NiuListView listView;
	private LayoutInflater inflater;
	private String headerTxt = "";
	private Button backBtn;
	private TextView headerTV;
	private CourseAdapter courseAdapter;
	/**
	 * Each load replaces this list wholesale. The adapter reads the field on every call, so it
	 * picks up the new list after notifyDataSetChanged.
	 */
	private ArrayList<Course> courses = new ArrayList<Course>();
	private ProgressBar loadingbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_layout);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		backBtn = (Button) findViewById(R.id.course_back_btn);
		backBtn.setOnClickListener(this);
		headerTV = (TextView) findViewById(R.id.course_header_logo);
		listView = (NiuListView) findViewById(R.id.course_listview);
		listView.setOnItemClickListener(this);
		loadingbar = (ProgressBar) findViewById(R.id.loading_course_bar);
		
		headerTxt = getIntent().getStringExtra("header_title");
		headerTV.setText(headerTxt);
		
		courseAdapter = new CourseAdapter();
		listView.setAdapter(courseAdapter);
		listView.setXListViewListener(this);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		// Only pull-to-refresh is used. Loading more at the bottom is turned off, which is why
		// onLoadMore is empty.
		listView.setPullLoadEnable(false);
		
		listView.setSelectionAfterHeaderView();
		
		// Runs last so the adapter and listeners are already in place when data arrives.
		getCourses();
	}
	
	private void getCourses() {
		// get courses from local database
		courses = CourseHelper.getInstance(this).readCourseFromDB();
		CourseHelper.getInstance(this).setListener(this);
		
		// A null list and an empty list both mean nothing is cached, so the server is asked
		// instead.
		if (courses == null || courses.size() == 0) {
			// no course in local database
			getCourseFromInternet();
		} else {
			// With cached courses the loading bar is hidden and the list shown at once, with no
			// network call.
			loadingbar.setVisibility(View.GONE);
			courseAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Get curriculum information from server
	 */
	protected void getCourseFromInternet() {
		// Pull-to-refresh is switched off while the request runs, so a pull cannot start another
		// fetch; enableRefresh turns it back on.
		listView.setPullRefreshEnable(false);

		String courseUrl = DataManager.getCourseUrl(this);
		AsyncHttpClient client = new AsyncHttpClient();
		// 20 * 1000 = 20000 ms, a 20-second timeout.
		client.setTimeout(20 * 1000);
		client.get(courseUrl, new AsyncHttpResponseHandler() {
			@Override
			protected void handleSuccessMessage(int statusCode, String content) {
				super.handleSuccessMessage(statusCode, content);
				
				courses = CourseHelper.getInstance(CourseActivity.this).getCourses(content);
				if (courses == null || courses.size() <= 0) {
					Toast.makeText(CourseActivity.this, "There is no course data.", Toast.LENGTH_LONG).show();
					// stopRefresh is called on both branches to end the pull-to-refresh state.
					listView.stopRefresh();
				} else {
					courseAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					listView.stopRefresh();
				}
				
				loadingbar.setVisibility(View.GONE);
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loadingbar.setVisibility(View.GONE);
				Toast.makeText(CourseActivity.this, "Failed to get lesson data from server.", Toast.LENGTH_LONG).show();
				// A failed fetch closes the screen, because it has nothing to show.
				CourseActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_back_btn:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(CourseActivity.this, CourseSectionActivity.class);
		// Subtracts one from the list position to get the course index, so the row at position 1
		// is courses.get(0).
		intent.putExtra("course", courses.get(position-1));
		startActivity(intent);
		
		// send tracking request
		sendTrackingRequest(position-1);
	}

	/**
	 * Takes a `courses` index, not a list row. The reply is ignored by the empty onComplete.
	 */
	public void sendTrackingRequest(int position) {
		String courseId = courses.get(position).getId();
		String url = DataManager.getCourseTrackingUrl(this, courseId);
		RestfulCall.getInstance().request(url, new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {}
		});
	}
	
	/**
	 * Shows each course's title and creator name, reusing inflated rows through a ViewHolder kept
	 * in the view's tag.
	 */
	class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int arg0) {
			return courses.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mobile_pro_item_layout, null);
				vh = new ViewHolder();
				vh.titleTextView = (TextView) convertView.findViewById(R.id.mobile_pro_title);
				vh.creatorTextView = (TextView) convertView.findViewById(R.id.mobile_pro_creator);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.titleTextView.setText(courses.get(position).getTitle());
			vh.creatorTextView.setText(courses.get(position).getCreatorName());

			return convertView;
		}

		class ViewHolder {
			private TextView titleTextView;
			private TextView creatorTextView;
		}
	}
	
	@Override
	public void enableRefresh() {
		// Returns early if called before onCreate has found the list.
		if (listView == null) {
			return;
		}
		// Posted to the UI thread so the view is changed there, whichever thread calls this.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				listView.setPullRefreshEnable(true);
			}
		});
	}

	@Override
	public void onRefresh() {
		listView.setRefreshTime(String.valueOf(Utils.DateConvertor(new Date())));
		if (courses != null) {
			// Clearing and then notifying empties the visible rows while the new request runs.
			courses.clear();
			courseAdapter.notifyDataSetChanged();
		}
		loadingbar.setVisibility(View.VISIBLE);
		getCourseFromInternet();
	}

	@Override
	public void onLoadMore() {}
}
