/*
 * Lists discipline reports for the child given by the "child_puid" extra, showing each student's
 * name, merits, demerits and total points. onCreate stops early when that ID is missing, leaving
 * the adapter and views unset. onResume fetches only when the ID is present. getStudReport swaps
 * in the parsed list and then shows either the list or the no-result text. Tapping a row opens
 * StudReportDesActivity with that report and the "class" extra, and sends a tracking event.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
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

import com.telvivan.wizlearnapp.Objects.StudReport;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class StudReportActivity extends Activity {
	private final String TAG = "StudReportActivity";
	private String childPUID;
	private ListView studlistView;
	/**
	 * Replaced, not refilled, by each download; the adapter reads this field on every call, so it
	 * always sees the newest list.
	 */
	private List<StudReport> studReports;
	private StudListAdapter adapter;
	private ProgressBar loadingBar;
	private TextView noResultTV;
	/**
	 * Starts empty, but the "class" extra overwrites it and may be null.
	 */
	private String classname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.stud_report_layout);

        //get incominng data
        childPUID = getIntent().getStringExtra("child_puid");
        classname = getIntent().getStringExtra("class");
        
        // With no child ID, nothing else is set up and the layout stays as inflated.
        if(childPUID == null) return;
        
        //set misc variables
        studReports = new ArrayList<StudReport>();
        // The adapter reads studReports through the outer instance, so it first shows the empty
        // list created above.
        adapter = new StudListAdapter();
        
        //initialize views
        initViews();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Reloads on every return to the foreground, e.g. coming back from the detail page; not
        // when onCreate stopped for want of a child ID.
        if(childPUID != null)
            getStudReport();
    }
    
    private void initViews()
    {
    	((Button) findViewById(R.id.stud_report_back_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	loadingBar = (ProgressBar) findViewById(R.id.loading_tud_report_bar);
    	studlistView = (ListView) findViewById(R.id.stud_report_listview);
    	// Hidden until a download returns at least one report.
    	studlistView.setVisibility(View.GONE);
    	studlistView.setCacheColorHint(getResources().getColor(R.color.white));
    	studlistView.setAdapter(adapter);
    	
    	studlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(StudReportActivity.this, StudReportDesActivity.class);
				// The adapter shows studReports one row per report, so position indexes it
				// directly; the cast sends the report as a Parcelable.
				intent.putExtra("student", (Parcelable) studReports.get(position));
				intent.putExtra("class", classname);
				startActivity(intent);

				//report the page view to Google Analytics
				Bundle parmsData = new Bundle();
				// Category, action and label sent with the "Discipline" module event.
				parmsData.putString("cate_id", "Native View");
				parmsData.putString("act_id", "Sub Page");
				parmsData.putString("lbl_id", "Discipline Report");


				Tracking.getInstance().sendModuleByGoogleAnalysis(getApplicationContext(), "Discipline", parmsData);
			}
		});
    	
    	noResultTV = (TextView) findViewById(R.id.no_result_tv);
    }
    
    private void getStudReport()
    {
    	AsyncHttpClient client = new AsyncHttpClient();
    	String url = DataManager.getDspStudReportUrl(StudReportActivity.this, childPUID);
    	// Logs the request URL at verbose level.
    	Log.v(TAG, url);
    	client.get(url, new AsyncHttpResponseHandler(){
    		@Override
    		public void onSuccess(String response) {
    			// Replaces the field the adapter reads from, so notifyDataSetChanged is enough to
    			// redraw the rows.
    			studReports = DataManager.parseXml4DspStudReport(response);
    			
    			// Hidden on success whether or not any reports came back.
    			loadingBar.setVisibility(View.GONE);
    			
    			if(studReports.size() > 0) {
    				studlistView.setVisibility(View.VISIBLE);
    				// runOnUiThread runs the Runnable at once when already on the UI thread and
    				// otherwise posts it there.
    				StudReportActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							adapter.notifyDataSetChanged();							
						}
					});
    			} else {
    				// With no reports, the list stays hidden and the no-result text is shown
    				// instead.
    				studlistView.setVisibility(View.GONE);
    				noResultTV.setVisibility(View.VISIBLE);
    			}
    		}
    		
    		@Override
    		public void onFailure(Throwable error, String content) {
    			// Failure only shows a toast; the list and the no-result text keep their current
    			// state.
    			Toast.makeText(StudReportActivity.this, "Sorry, data error...", Toast.LENGTH_LONG).show();
    		}
    	});
    }
    
    class StudListAdapter extends BaseAdapter {
    	LayoutInflater inflater;
    	
    	public StudListAdapter() {
    		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return studReports.size();
		}

		@Override
		public Object getItem(int position) {
			return studReports.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = null;
			ViewHolder holder = null;
			// Only new rows are inflated and given a ViewHolder in their tag; recycled rows reuse
			// the cached TextViews.
			if(convertView == null) {
				holder = new ViewHolder();
				retView = inflater.inflate(R.layout.stud_rep_list_item, null);
				holder.nameTV = (TextView) retView.findViewById(R.id.stud_report_name_tv);
				holder.meritTv = (TextView) retView.findViewById(R.id.stud_report_merit_tv);
				holder.demeritTV = (TextView) retView.findViewById(R.id.stud_report_demerit_tv);
				holder.totalPointTV = (TextView) retView.findViewById(R.id.stud_report_totalpoint_tv);
				
				retView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				retView = convertView;
			}
			
			//set view data
			holder.nameTV.setText(studReports.get(position).getUserName());
			// Concatenating with "" converts each total to a String before it is passed to
			// setText.
			holder.meritTv.setText(studReports.get(position).getTotalMerit() + "");
			holder.demeritTV.setText(studReports.get(position).getTotalDemerit() + "");
			holder.totalPointTV.setText(studReports.get(position).getTotalPoint() + "");
			
			return retView;
		}
		
		class ViewHolder {
			private TextView nameTV;
			private TextView meritTv;
			private TextView demeritTV;
			private TextView totalPointTV;
		}
    	
    }
}
