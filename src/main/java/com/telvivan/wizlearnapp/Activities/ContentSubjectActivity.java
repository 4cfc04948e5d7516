/*
 * Shows the subjects under one level. It reads the level passed as the "level" extra, downloads
 * and parses that level's child list, and lists the titles. The subjects field is filled by the
 * download callback and shared by the adapter and the row click handler. Tapping a subject passes
 * it as the "subject" extra to ContentInfoActivity.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class ContentSubjectActivity extends Activity {
	private Button backBtn;
	private TextView titleTextView;
	private ProgressBar bar;
	private ListView listView;

	private LayoutInflater inflater;
	/**
	 * Item chosen on the level screen; its param builds the URL and its title becomes the header.
	 */
	private CDT_Content_Android level;
	/**
	 * Null until the download succeeds; read by both the adapter and the click handler.
	 */
	private List<CDT_Content_Android> subjects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
		
		// Without network the method returns before initViews, so no request is made and no
		// listeners are attached.
		if (!Utils.hasNetwork(this)) { // no network
			Toast.makeText(this, "Sorry, no network connection !",
					Toast.LENGTH_LONG).show();
			return;
		}

		initViews();

		level = (CDT_Content_Android) getIntent().getParcelableExtra(
				"level");
		// A missing extra also stops setup here. The views are bound but the list stays empty and
		// neither the back button nor the list gets a listener.
		if (level == null) {
			Toast.makeText(this, "No Content data !", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		titleTextView.setText(level.getTitle());
		getSubjects();

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Taps before the list has arrived are ignored. Position maps straight into
				// subjects because the adapter shows them in the same order.
				if (subjects != null && subjects.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(ContentSubjectActivity.this,
							ContentInfoActivity.class);
					intent.putExtra("subject", (Parcelable) subjects.get(position));
					startActivity(intent);
				}
			}
		});
	}
	
	private void initViews() {

		bar = (ProgressBar) findViewById(R.id.loading_contentitem_bar);
		backBtn = (Button) findViewById(R.id.content_back_btn);
		titleTextView = (TextView) findViewById(R.id.content_header_logo);
		listView = (ListView) findViewById(R.id.content_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void getSubjects() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Mode 2 is used for subjects, where the level screen uses 1; the level's param is passed
		// along to build the URL.
		client.get(DataManager.getContentUrl(this, level.getParam(),2), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The bar is hidden on failure as well, so it does not keep spinning after the
				// error toast.
				bar.setVisibility(View.GONE);
				Toast.makeText(ContentSubjectActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				subjects = (List<CDT_Content_Android>)XMLParser.getInstance().startParsing(CDT_Content_Android.class, content);
								
				// The adapter is attached only for a non-null result, because getCount calls
				// subjects.size(). A null parse leaves the bar visible and the list empty.
				if (subjects != null) {
					bar.setVisibility(View.GONE);
					listView.setAdapter(new ListViewAdapter());
				}
			}
		});
	}
	
	/**
	 * Reads the outer subjects list directly on each call rather than keeping its own list.
	 */
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public Object getItem(int position) {
			return subjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated from
			// content_item_layout.
			if (convertView == null) {
				
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.content_item_layout, null);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.content_text);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.titleTextView.setText(subjects.get(position).getTitle());
			return convertView;
		}
		
		class ViewHolder {
			private TextView titleTextView;
		}
		
	}
}
