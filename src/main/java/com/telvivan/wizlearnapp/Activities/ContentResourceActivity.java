/*
 * Lists the resources under one content item passed in as the "resource" extra, lets the user
 * filter them by title, and opens videos or links in their own screens. onCreate checks the
 * network and binds views and listeners. onResume then downloads the resource list each time the
 * screen is shown, so completion ticks refresh after the user returns from a viewer. The
 * downloaded list is held both in the resources field and in the single adapter. The TextWatcher
 * builds searchResources from resources and swaps it into the adapter, and the row click reads
 * from whichever list is on screen. Opening a video or link also sends a content tracking event.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.CDT_Content_Android;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class ContentResourceActivity extends Activity {

	private Button backBtn;
	private Button clearBtn;
	private ProgressBar loadingBar;
	private TextView hearderTV;
	private ListView listView;
	private LayoutInflater inflater;
	private ListViewAdapter adapter;
	/**
	 * Parent item taken from the intent. Its param builds the download URL and its title fills the
	 * header.
	 */
	private CDT_Content_Android info;
	/**
	 * Full unfiltered list from the last download. It is null until the first success and replaced
	 * on every reload.
	 */
	private ArrayList<CDT_Content_Android> resources;
	
	private EditText editSearch;
	/**
	 * Filtered subset shown while searching. It is created empty in initViews and refilled in
	 * place by the text watcher.
	 */
	private ArrayList<CDT_Content_Android> searchResources;
	/**
	 * Set to true on the first text change and never reset, so from then on clicks index
	 * searchResources. With an empty search box that list holds every resource in the same order,
	 * so positions still line up.
	 */
	private boolean isBySearchBar = false;
	private int textLength = 0;
	/**
	 * Overwritten in onCreate by the "content_type" extra, which is null if the intent lacks it.
	 * It is passed on unchanged to the viewer screens and to tracking.
	 */
	private String contentType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conent_resource_layout);
		
		if (!Utils.hasNetwork(this)) { // no network
			Toast.makeText(this, "Sorry, no network connection !",
					Toast.LENGTH_LONG).show();
			return;
		}

		initViews();
		info = getIntent().getParcelableExtra("resource");
		
		contentType = getIntent().getStringExtra("content_type");
		if (info == null) {
			Toast.makeText(this, "There is no data !", Toast.LENGTH_SHORT).show();
			return;
		}
		
		hearderTV.setText(info.getTitle());
		
		// The adapter starts with an empty list; rows appear once getResourceInfo hands it the
		// downloaded data.
		listView.setAdapter(adapter);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (resources != null && resources.size() > 0) {
					CDT_Content_Android onecontent = null;

					// Picks the list the adapter is currently showing, so that position maps to
					// the tapped row.
					if (isBySearchBar) {
						onecontent = searchResources.get(position);
					} else {
						onecontent = resources.get(position);
					}

					if (onecontent == null) {
						return;
					}

					Intent intent = new Intent();
					// Type codes are compared as strings: "18" opens VideoViewActivity and "17"
					// opens WebViewActivity. The same codes choose the row icons in the adapter.
					if (onecontent.getType().equals("18")) {
						intent.setClass(ContentResourceActivity.this,
								VideoViewActivity.class);
						intent.putExtra("urltype", onecontent.getType());
					} else if (onecontent.getType().equals("17")) {
						intent.setClass(ContentResourceActivity.this,
								WebViewActivity.class);
						intent.putExtra("type", onecontent.getTitle());
					} else {
						// No screen here opens other types, such as documents.
						return;
					}

					intent.putExtra("url", onecontent.getUrl());

					intent.putExtra("has_track_content", true);
					intent.putExtra("content_type", contentType);
					intent.putExtra("topic_id", onecontent.getID());

					startActivity(intent);

					// send tracking content
					SharedPreferences settings = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
					// Both values come from the shared preferences file; a missing key makes
					// getString return null, which is passed on to Tracking.
					String puid = settings.getString("puid", null);
					String schoolName = settings.getString("school_id", null);

					// Sent after startActivity for each opened video or link. Unsupported types
					// return earlier and send nothing.
					Tracking.getInstance().sendContentTracking(schoolName, puid,
							onecontent.getID(), contentType);
				}
			}
		});
		
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which refills the adapter with every
				// resource, since each title contains the empty string.
				editSearch.setText("");
			}
		});
		
		editSearch.addTextChangedListener(this.textWatcher);
	}
	
	@Override
	protected void onResume() {
		// info is only set when onCreate got past its early returns
		if (info != null) {
			// Runs on every resume, not just once, so the list and its ticks are reloaded after
			// the user returns from a viewer.
			getResourceInfo();
		}
		super.onResume();
	}
	
	private void initViews() {
		
		// Created before any text change so the watcher can always clear it.
		searchResources = new ArrayList<CDT_Content_Android>();
		loadingBar = (ProgressBar) findViewById(R.id.loading_conres_bar);
		backBtn = (Button) findViewById(R.id.conres_back_btn);
		hearderTV = (TextView) findViewById(R.id.conres_header_logo);
		listView = (ListView) findViewById(R.id.conres_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		editSearch = (EditText) findViewById(R.id.conres_search_edittext);
		clearBtn = (Button) findViewById(R.id.conres_clear_btn);
		adapter = new ListViewAdapter();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void getResourceInfo() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		// Mode 4 asks for the resources under info; the parent's param is passed to DataManager to
		// build the URL.
		client.get(DataManager.getContentUrl(this, info.getParam(),4), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ContentResourceActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				resources = (ArrayList<CDT_Content_Android>) XMLParser.getInstance().startParsing(CDT_Content_Android.class, content);
				
				// On a null parse result nothing changes: the bar keeps spinning and the previous
				// list stays in the adapter.
				if (resources != null) {
					loadingBar.setVisibility(View.GONE);
					adapter.setList(resources);
					adapter.notifyDataSetChanged();
					// After a search, the reloaded list is filtered again by the text in the box.
					if (isBySearchBar) {
						// The watcher reads the search box itself, so only the text argument
						// matters and the zeros are ignored.
						textWatcher.onTextChanged(editSearch.getText(), 0, 0, 0);
					}
				}
			}
			
		});
		
	}
	
	private class ListViewAdapter extends BaseAdapter {

		/**
		 * Shadows the activity's resources field. It holds either the full list or
		 * searchResources, whichever was set last.
		 */
		private ArrayList<CDT_Content_Android> resources;

		public ListViewAdapter() {
			// Starts empty so getCount works before any data arrives.
			resources = new ArrayList<CDT_Content_Android>();
		}

		public void setList(ArrayList<CDT_Content_Android> list) {
			resources = list;
		}

		@Override
		public int getCount() {
			return resources.size();
		}

		@Override
		public Object getItem(int position) {
			return resources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.content_res_item, null);
				holder.titleTV = (TextView) convertView.findViewById(R.id.cnt_res_title);
				holder.tickIV = (ImageView) convertView.findViewById(R.id.res_tick_ico);
				holder.typeIV = (ImageView) convertView.findViewById(R.id.res_type_ico);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.titleTV.setText(resources.get(position).getTitle());
			
			// getType and getCompletionStatus must hold numeric strings, or Integer.parseInt
			// throws while drawing the row. Any type other than 17 or 18 gets the document icon.
			if (Integer.parseInt(resources.get(position).getType()) == 18) {
				holder.typeIV.setImageDrawable(getResources().getDrawable(R.drawable.mp_vid));
			} else if (Integer.parseInt(resources.get(position).getType()) == 17) {
				holder.typeIV.setImageDrawable(getResources().getDrawable(R.drawable.link_ico));
			} else {
				holder.typeIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_docstoc));
			}
			
			// completion tick: 1 = in progress, 2 = completed; never shown for links (type 17)
			if (Integer.parseInt(resources.get(position).getCompletionStatus()) == 1
					&& Integer.parseInt(resources.get(position).getType()) != 17) {
				holder.tickIV.setVisibility(View.VISIBLE);
				holder.tickIV.setImageDrawable(getResources().getDrawable(R.drawable.ico_completing));
			} else if (Integer.parseInt(resources.get(position).getCompletionStatus()) == 2
					&& Integer.parseInt(resources.get(position).getType()) != 17) {
				holder.tickIV.setVisibility(View.VISIBLE);
				holder.tickIV.setImageDrawable(getResources().getDrawable(R.drawable.ico_completed));
			} else {
				// Status values other than 1 and 2, and every link row, clear and hide the tick,
				// so a recycled row does not keep the tick of its earlier item.
				holder.tickIV.setImageDrawable(null);
				holder.tickIV.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView titleTV;
			private ImageView tickIV;
			private ImageView typeIV;
		}
		
	}
	
	
	//search function
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			isBySearchBar = true;
			// The query is read from the search box rather than from s, because this method is
			// also called by hand after a reload.
			textLength = editSearch.getText().length();
			searchResources.clear();
			ArrayList<CDT_Content_Android> list = resources;
			if (list == null)
				return;
			int textlength = textLength;
			for (int i = 0; i < list.size(); i++) {
				// A title shorter than the query cannot contain it, so the length check skips the
				// contains test. For example, the query "ab" (length 2) is tested against "Lab 1"
				// and matches case-insensitively, while "A" is skipped.
				if (textlength <= list.get(i).getTitle().length()) {
					if (list.get(i).getTitle().toLowerCase()
							.contains(editSearch.getText().toString().toLowerCase())) {
						searchResources.add(list.get(i));
					}
				}
			}

			// The adapter now points at searchResources itself, so the next clear() in this method
			// also empties what the adapter shows until the loop refills it.
			adapter.setList(searchResources);
			adapter.notifyDataSetChanged();

		}

	};
}
