/*
 * Shows the content items of the subject passed in the "subject" extra and opens one item when
 * tapped. It fetches the item list over HTTP from a URL built from the subject's param and the
 * value 3, parses the XML reply into CDT_Content_Android items, and lists their titles. A tap
 * passes the item and one piece of its param to ContentResourceActivity.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class ContentInfoActivity extends Activity {
	private ProgressBar loadingBar;
	private Button backBtn;
	private ListView listView;
	private LayoutInflater inflater;
	private ArrayList<CDT_Content_Android> infos;
	private CDT_Content_Android subject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
		
		// Without a network it returns before initViews, so no listeners are set and the screen
		// shows only its layout.
		if(!Utils.hasNetwork(this)){
			Toast.makeText(this, "Sorry, no network connection !", Toast.LENGTH_LONG).show();
			return;
		}
		
		initViews();
		
		subject = getIntent().getParcelableExtra("subject");
		// A missing subject also returns before any listener is attached, so the back button does
		// nothing.
		if(subject == null){
			Toast.makeText(this, "There is no data !", Toast.LENGTH_SHORT).show();
			return;
		}
		
		getSubjectInfo();
		
		backBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}});
	
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(infos != null && infos.size() > 0){
					Intent i = new Intent();
					i.setClass(ContentInfoActivity.this, ContentResourceActivity.class);
					i.putExtra("resource", (Parcelable) infos.get(position));
					// The param must contain at least one "&", and content_type is the piece after
					// the first one: "id=5&video" gives "video".
					i.putExtra("content_type", infos.get(position).getParam().split("&")[1]);
					startActivity(i);
				}
			}});
	}
	
	private void initViews(){
		loadingBar = (ProgressBar) findViewById(R.id.loading_contentitem_bar);
		backBtn = (Button) findViewById(R.id.content_back_btn);
		listView = (ListView) findViewById(R.id.content_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void getSubjectInfo(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = DataManager.getContentUrl(this, subject.getParam(), 3);
		client.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ContentInfoActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The parsed list is assigned to infos only here, after the reply arrives.
				@SuppressWarnings("unchecked")
				ArrayList<CDT_Content_Android> tempInfos = (ArrayList<CDT_Content_Android>) XMLParser.getInstance().startParsing(CDT_Content_Android.class, content);
				infos = tempInfos;
				// A null result leaves the loading bar visible and no adapter set. An empty list
				// hides the bar and shows an empty list.
				if(infos != null){
					loadingBar.setVisibility(View.GONE);
					listView.setAdapter(new ListViewAdapter());
				}
			}});
	}
	
	/**
	 * Reads the infos field directly, so it is created only after infos is known to be non-null.
	 */
	private class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// The row is inflated only when no recycled view is passed in. Recycled rows reuse
				// the holder stored in their tag.
				convertView = inflater.inflate(R.layout.content_item_layout, null);
				holder.textView = (TextView) convertView.findViewById(R.id.content_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.textView.setText(infos.get(position).getTitle());
			return convertView;
		}
		
		class ViewHolder{
			private TextView textView;
		}
	}
}
