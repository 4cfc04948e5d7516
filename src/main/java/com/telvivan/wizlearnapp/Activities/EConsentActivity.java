/*
 * Fetches a list of eConsent forms from the server, shows them in a pull-to-refresh list and opens
 * the chosen form in WebViewActivity. onCreate builds the adapter, wires the views and then calls
 * geteConsents. That call's success handler swaps a newly parsed list into msgeConsents, and the
 * adapter reads that field on every call. A row tap turns the row position into a list index and
 * asks DataManager for that form's URL. onRefresh empties the list and runs the same fetch again.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.telvivan.wizlearnapp.Objects.MSGeConsent;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.EConsentHelper;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class EConsentActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,NiuListView.IXListViewListener{

	private NiuListView listView;
	private ProgressBar loadingBar;
	private LayoutInflater inflater;
	private eConsentAdapter eConsentAdapter;
	private TextView headerTV,noeConsentTextView;
	private Button backBtn;
	/**
	 * Holds the "wizlearn_preference" preferences; puid is read from them once in onCreate and is
	 * null when no "puid" is stored.
	 */
	private SharedPreferences sp;
	protected String puid;
	/**
	 * Backs the adapter and starts empty, so the list shows no rows until the first response is
	 * parsed.
	 */
	private ArrayList<MSGeConsent> msgeConsents=new ArrayList<>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.econsent_layout);
		// The adapter must exist before initViews, which hands it to the list view.
		eConsentAdapter=new eConsentAdapter();
		initViews();
		sp=getSharedPreferences("wizlearn_preference", Activity.MODE_PRIVATE);
		puid=sp.getString("puid", null);
		loadingBar.setVisibility(View.VISIBLE);
		geteConsents();
	}

	protected void geteConsents() {
		listView.setPullRefreshEnable(false);
		String url= DataManager.geteConsentListUrl(this);
		AsyncHttpClient client=new AsyncHttpClient();
		// Requests that get no answer within 20 seconds end in onFailure below, which closes the
		// screen.
		client.setTimeout(20*1000);
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			protected void handleSuccessMessage(int statusCode, String responseBody) {
				super.handleSuccessMessage(statusCode, responseBody);
				// The field is replaced by the parsed list rather than filled in;
				// notifyDataSetChanged then makes the adapter read the new list.
				msgeConsents=EConsentHelper.getInstance(EConsentActivity.this).geteConsents(responseBody);
				if(msgeConsents!=null&&msgeConsents.size()>0){
					eConsentAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					listView.stopRefresh();
				}else{
					// On an empty or null result only a toast appears; the list's visibility is
					// left as it was, noeConsentTextView stays hidden and the screen stays open.
					Toast.makeText(EConsentActivity.this, "There is no eConsent form.", Toast.LENGTH_LONG).show();
				}	
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(EConsentActivity.this, "Failed to get eConsent forms from server.", Toast.LENGTH_LONG).show();
				// Any failed fetch closes the activity, including one started from a
				// pull-to-refresh.
				finish();
			}
		});
	}

	private void initViews() {
		inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingBar=(ProgressBar)findViewById(R.id.loading_econsent_bar);
		listView=(NiuListView)findViewById(R.id.econsent_listview);
		listView.setAdapter(eConsentAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setSelectionAfterHeaderView();
		headerTV=(TextView)findViewById(R.id.econsent_header_logo);
		// The title comes from the "header_title" extra the starting intent supplies.
		headerTV.setText(getIntent().getStringExtra("header_title"));
		noeConsentTextView=(TextView)findViewById(R.id.no_econsent_textview);
		noeConsentTextView.setVisibility(View.GONE);
		backBtn=(Button)findViewById(R.id.econsent_back_btn);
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
				// Example: a tap on the first form arrives as position 1 and reads msgeConsents
				// index 0.
				try {
					// list positions are shifted by one for the header view
					String url=DataManager.getURL4eConsent(EConsentActivity.this,"econsent",msgeConsents.get(position-1).getId());
					Intent i=new Intent(EConsentActivity.this,WebViewActivity.class);
					i.putExtra("url", url);
					startActivity(i);
				} catch (UnsupportedEncodingException e) {
					// If the URL cannot be built, the tap only logs the stack trace and no screen
					// opens.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Every method reads the activity's current msgeConsents field, so a list swapped in by
	 * geteConsents is picked up after notifyDataSetChanged.
	 */
	class eConsentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return msgeConsents.size();
		}

		@Override
		public Object getItem(int position) {
			return msgeConsents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		private class ViewHolder
		{
			private SmartImageView photoImageView;
			private TextView titleTextView;
			private TextView nameTextView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A row view is inflated once and keeps its holder as its tag; recycled rows skip
			// inflation and findViewById and only get new data below.
			if(convertView==null)
			{
				convertView=inflater.inflate(R.layout.econsent_item_layout, null);
				holder=new ViewHolder();
				holder.photoImageView=(SmartImageView)convertView.findViewById(R.id.econsent_author_photo);
				holder.titleTextView=(TextView)convertView.findViewById(R.id.econsent_title_text);
				holder.nameTextView=(TextView)convertView.findViewById(R.id.econsent_author_name);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			// The creator's photo path is appended to a fixed base URL; R.drawable.portrait is
			// passed as the second argument.
			holder.photoImageView.setImageUrl("https://learning.example/"+msgeConsents.get(position).getCreatorPhotoUrl(),R.drawable.portrait);
			holder.titleTextView.setText(msgeConsents.get(position).getTitle());
			holder.nameTextView.setText(msgeConsents.get(position).getCreatorName());
			return convertView;
		}


	}

	/**
	 * Back and row taps are handled by the anonymous listeners set in initViews; this interface
	 * method does nothing.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh() {
		// Stamps the list's refresh time with the current date as Utils.DateConvertor formats it.
		listView.setRefreshTime(String.valueOf(Utils.DateConvertor(new Date())));
		if(msgeConsents!=null)
		{
			// Clearing the list first leaves it blank on screen while the new request runs.
			msgeConsents.clear();
			eConsentAdapter.notifyDataSetChanged();
		}
		loadingBar.setVisibility(View.VISIBLE);
		geteConsents();
	}

	/**
	 * Loading more is switched off in initViews, so nothing happens here.
	 */
	@Override
	public void onLoadMore() {

	}
}
