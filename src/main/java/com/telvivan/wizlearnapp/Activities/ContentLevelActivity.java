/*
 * Shows the top list of content levels. After a network check it downloads one XML list from the
 * content URL, parses it into CDT_Content_Android items and shows their titles in a ListView. The
 * download runs on AsyncHttpClient, and its callbacks fill the levels field, which both the
 * adapter and the row click listener read, so the list stays empty until a response arrives.
 * Tapping a row passes that item as the "level" extra to ContentSubjectActivity, which repeats the
 * same pattern one step down.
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

import java.util.ArrayList;

public class ContentLevelActivity extends Activity{

	private Button backBtn;
	private ListView contentListView;
	private ProgressBar loadingBar;
	private LayoutInflater inflater;
	/**
	 * Null until the request succeeds. It is then set from the parsed XML and read by both the
	 * adapter and the row click handler.
	 */
	private ArrayList<CDT_Content_Android> levels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
		
		// With no network, onCreate returns before initViews, so no views are bound, no request is
		// sent and no listeners are set; the user sees the bare layout and a toast.
		if (!Utils.hasNetwork(this)) { // no network
			Toast.makeText(this, "Sorry, no network connection !",
					Toast.LENGTH_LONG).show();
			return;
		}

		initViews();
		
		getContentInfo();
				
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps made before data has arrived. Position indexes levels directly
				// because the adapter shows levels in the same order.
				if (levels != null && levels.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(ContentLevelActivity.this,
							ContentSubjectActivity.class);
					intent.putExtra("level", (Parcelable) levels.get(position));
					startActivity(intent);
				}
			}
		});
	}
	
	private void initViews() {
		loadingBar = (ProgressBar) findViewById(R.id.loading_contentitem_bar);
		backBtn = (Button) findViewById(R.id.content_back_btn);
		contentListView = (ListView) findViewById(R.id.content_listview);
		contentListView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void getContentInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The third argument differs for each screen: 1 here, 2 in ContentSubjectActivity and 4 in
		// ContentResourceActivity. The top level passes no parent param.
		client.get(DataManager.getContentUrl(this, null, 1), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ContentLevelActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				// The parser result is cast to a list of CDT_Content_Android and may be null; the
				// bar is hidden either way.
				levels = (ArrayList<CDT_Content_Android>) XMLParser
						.getInstance().startParsing(CDT_Content_Android.class,
								content);
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			protected void handleSuccessMessage(int statusCode, String content) {
				super.handleSuccessMessage(statusCode, content);
				
				// The adapter is attached after the super call, which dispatches to onSuccess, so
				// levels is already parsed when the adapter first reads it. A null parse result
				// attaches nothing and the list stays empty.
				if (levels != null) {
					contentListView.setAdapter(new ListViewAdapter());
				}
			}
		});
	}
	
	/**
	 * Reads the outer levels list on every call instead of holding its own list. It must only be
	 * attached once levels is non-null, since getCount calls levels.size().
	 */
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return levels.size();
		}

		@Override
		public Object getItem(int position) {
			return levels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when the ListView offers none, and
			// the ViewHolder in its tag avoids repeating findViewById.
			if (convertView == null) {
				
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.content_item_layout, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.content_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(levels.get(position).getTitle());
			return convertView;
		}
		
		class ViewHolder {
			private TextView textView;
		}

	}
}
