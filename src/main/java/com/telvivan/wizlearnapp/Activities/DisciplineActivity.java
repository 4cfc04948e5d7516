/*
 * Lets the user pick a level and then a class from two spinners, and opens StudReportActivity with
 * the chosen class's child PUID and name. Both spinners are filled from server XML fetched by
 * asynchronous HTTP GETs. The level list is requested once on creation; each level choice requests
 * that level's classes and clears any earlier class choice. The code treats position 0 of each
 * spinner as a placeholder row, so spinner positions are one above list indexes. The Next button
 * only proceeds once a class has been chosen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.DspClass;
import com.telvivan.wizlearnapp.Objects.Level;
import com.telvivan.wizlearnapp.ThirdParty.NothingSelectedSpinnerAdapter;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class DisciplineActivity extends FragmentActivity {

	private Spinner levelSpinner;
	private Spinner classSpinner;
	private Button nextBtn;
	private ProgressBar levelBar;
	private ProgressBar classBar;
	private LevelListAdapter levelAdapter;
	private ClassListAdapter classAdapter;
	
	/**
	 * Filled from the level XML on success. requestClass indexes into it with the spinner position
	 * minus one.
	 */
	private List<Level> levels;
	private List<DspClass> classes;
	
	/**
	 * Both values stay null until a class is picked and are nulled again whenever the level
	 * changes. Next refuses to continue while either is null.
	 */
	private String selectedChildPUID;
	private String classname;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discipline_layout);
		
		levels = new ArrayList<Level>();
		classes = new ArrayList<DspClass>();
		initViews();
		
		requestLevel();
	}

	private void initViews() {
		levelBar = (ProgressBar) findViewById(R.id.discipline_level_progressbar);
		classBar = (ProgressBar) findViewById(R.id.discipline_class_progressbar);
		
		Button backBtn = (Button) findViewById(R.id.discipline_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DisciplineActivity.this.finish();
			}
		});
		levelAdapter = new LevelListAdapter();
		levelSpinner = (Spinner) findViewById(R.id.discipline_level_spinner);
		levelSpinner.setPrompt("Select Level");
		levelSpinner.setAdapter(new NothingSelectedSpinnerAdapter(
				levelAdapter, R.layout.discipline_level_tv, this));
		levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the placeholder and is ignored; position 2 requests the classes of
				// levels.get(1).
				if (arg2 == 0) {
					return;
				}
				requestClass(arg2 - 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		classAdapter = new ClassListAdapter();
		classSpinner = (Spinner) findViewById(R.id.discipline_class_spinner);
		classSpinner.setAdapter(new NothingSelectedSpinnerAdapter(
				classAdapter, R.layout.discipline_class_tv, this));
		classSpinner.setPrompt("Select Class");
		classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					return;
				}
				// Same offset as the level spinner: position 1 is classes.get(0).
				selectedChildPUID = classes.get(arg2 - 1).getChildPUID();
				classname = classes.get(arg2 - 1).getName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		nextBtn = (Button) findViewById(R.id.discipline_next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedChildPUID == null || classname == null) {
					Toast.makeText(DisciplineActivity.this, "You have to choose a class.", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(DisciplineActivity.this,
							StudReportActivity.class);
					// StudReportActivity receives the child PUID under "child_puid" and the class
					// name under "class".
					intent.putExtra("child_puid", selectedChildPUID);
					intent.putExtra("class", classname);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Fetches the level list once; the level spinner is only made visible when this request
	 * succeeds.
	 */
	private void requestLevel() {
		
		String url = DataManager.getDspLevelUrl(this);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				levelBar.setVisibility(View.GONE);
				levelSpinner.setVisibility(View.VISIBLE);
				// Replaces the list with the parsed XML, and the adapter, which reads the field,
				// then shows the new levels.
				levels = DataManager.parseXml4Discipline(content);
				levelAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				levelBar.setVisibility(View.GONE);
				Toast.makeText(DisciplineActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * `index` is a levels index, captured so the reply can be checked against the level selected
	 * when it arrives.
	 */
	private void requestClass(final int index) {
		String url = DataManager.getDspClassUrl(this, levels.get(index).getId());
		// The class spinner is hidden behind a progress bar until this level's classes arrive.
		// The class chosen for the previous level no longer applies.
		classSpinner.setVisibility(View.GONE);
		classBar.setVisibility(View.VISIBLE);
		// Moves the class spinner back to its placeholder row.
		classSpinner.setSelection(0);
		selectedChildPUID = null;
		classname = null;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// The reply for a level that is no longer selected is dropped.
				if (levelSpinner.getSelectedItemPosition() - 1 != index) {
					return;
				}
				classBar.setVisibility(View.GONE);
				classSpinner.setVisibility(View.VISIBLE);
				// The class list is replaced only after the check above, so a late reply for
				// another level cannot overwrite the current level's classes.
				classes = DataManager.parseXml4DspClass(content);
				classAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// On failure the progress bar is hidden, but the class spinner, hidden above,
				// stays hidden until another level's request succeeds.
				classBar.setVisibility(View.GONE);
				Toast.makeText(DisciplineActivity.this, "Network connection error !", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Shows each level's name as bold text at size 22, reusing rows through a ViewHolder kept in
	 * the view's tag.
	 */
	private class LevelListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		public LevelListAdapter() {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return levels.size();
		}

		@Override
		public Level getItem(int position) {
			return levels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.school_name_autotextview, null);
				holder.textView = (TextView) convertView.findViewById(R.id.schoolname_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.textView.setTextSize(22);
			holder.textView.setText(Html.fromHtml("<b>" + levels.get(position).getName() + "<b>"));
			return convertView;
		}
		
		class ViewHolder {
			private TextView textView;
		}
	}
	
	/**
	 * Same row layout and binding as LevelListAdapter, but reads the `classes` field, which each
	 * successful class request replaces.
	 */
	private class ClassListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public ClassListAdapter() {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return classes.size();
		}

		@Override
		public DspClass getItem(int position) {
			return classes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.school_name_autotextview, null);
				holder.textView = (TextView) convertView.findViewById(R.id.schoolname_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.textView.setTextSize(22);
			holder.textView.setText(Html.fromHtml("<b>" + classes.get(position).getName() + "<b>"));
			return convertView;
		}
		
		class ViewHolder {
			private TextView textView;
		}
	}
}
