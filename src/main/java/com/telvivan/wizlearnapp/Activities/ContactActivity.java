/*
 * Builds a department list with staff counts from stored contact rows and opens one department's
 * staff when a row is tapped. On create it reads the "contact" table into contacts. If no rows
 * come back, it fetches the contact list over HTTP and parses it on a worker thread. That thread
 * inserts each profile into the table, tallies departments, and posts LOADING_SUCCESS so the
 * handler binds the list on the main thread. Refresh also runs through the handler: it rebuilds
 * the table, clears contacts, departments, staffCounts and map, then calls getContacts again. The
 * main thread and the worker thread share those four collections, and isLoading keeps a refresh
 * from clearing them mid-load.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends Activity {
	private final String TAG = ContactActivity.class.getSimpleName();
	/**
	 * Handler message codes: the worker thread posts LOADING_SUCCESS after parsing and saving, and
	 * the refresh button posts REFRESH.
	 */
	private final int LOADING_SUCCESS = 1;
	private final int REFRESH = 2;
	private ProgressBar loadingBar;
	private Button backBtn, refreshBtn;
	/**
	 * Parallel to staffCounts: staffCounts.get(i) is the head count of departments.get(i), and the
	 * adapter reads both lists by the same index.
	 */
	private ArrayList<String> departments;
	private ArrayList<PPUserProfile> contacts;
	private LayoutInflater inflater;
	private DataBaseHelper dbHelper;
	private ArrayList<Integer> staffCounts;
	/**
	 * setList stores references to the activity's lists, so clearing or refilling them changes
	 * what the adapter shows after the next notify.
	 */
	private DepartmentListViewAdapter adapter;
	private ListView contactListView;
	/**
	 * True while a network load parses and saves on its background thread. A refresh then waits
	 * for it, so the lists are not cleared under that thread.
	 */
	private volatile boolean isLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_department_layout);
		// initViews creates the lists and the adapter, so it must run before getContacts, which
		// fills them.
		initViews();
		
		getContacts();
		
		backBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		
		refreshBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// The REFRESH case in the handler checks isLoading before it clears anything, so a
				// tap during a load does nothing.
				Message msg = handler.obtainMessage();
				msg.what = REFRESH;
				msg.sendToTarget();
			}
			
		});
		
		contactListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.setClass(ContactActivity.this, ContactUserActivity.class);
				// position indexes departments directly, which matches what the adapter shows
				// because getItem reads the same list.
				i.putExtra("department", departments.get(position));
				startActivity(i);
			}
			
		});
	}
	
	/**
	 * Reads the database first and goes to the network only when it yields no rows. With cached
	 * rows, the department tally and binding happen here on the main thread.
	 */
	private void getContacts(){
		getContactFromDB();
		if(contacts.size() == 0){
			getContactFromInternet();
		}else{
			loadingBar.setVisibility(View.GONE);
			getDepartment();
		    adapter.setList(departments, staffCounts);
			contactListView.setAdapter(adapter);
		}
	}
	
	/**
	 * Maps department name to staff count. It is cleared only on refresh, so each getDepartment
	 * call adds to the counts already in it.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();

	// Counts the staff per department and fills the sorted department list.
	private void getDepartment() {
		// Example: group names "B", "A", "B" give {A=1, B=2}.
		for (PPUserProfile profile : contacts) {
			if (map.get(profile.getGroupName()) == null) {
				map.put(profile.getGroupName(), 1);
			} else {
				map.put(profile.getGroupName(),
						map.get(profile.getGroupName()) + 1);
			}
		}

		for (String title : map.keySet()) {
			departments.add(title);
		}

		// Natural String order is case-sensitive, so "Zoo" sorts before "admin".
		Collections.sort(departments);

		// staffCounts is filled after sorting so its indices follow the sorted names: [A, B] gives
		// [1, 2].
		for (String key : departments) {
			staffCounts.add(map.get(key));
		}
	}
	
	/**
	 * setList must be called before the adapter is attached, because getCount reads departments
	 * without a null check.
	 */
	class DepartmentListViewAdapter extends BaseAdapter{
		private ArrayList<String> departments;
		private ArrayList<Integer> staffCounts;
		
		public void setList(ArrayList<String> departments, ArrayList<Integer> staffCounts){
			this.departments = departments;
			this.staffCounts = staffCounts;
		}
		
		@Override
		public int getCount() {
			return departments.size();
		}

		@Override
		public Object getItem(int position) {
			return departments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its views looked up only when no recycled row is passed in. A
			// recycled row carries its holder in its tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.department_listitem_layout, null);
				holder.title = (TextView) convertView.findViewById(R.id.department_title_text);
				holder.count = (TextView) convertView.findViewById(R.id.department_user_count);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(departments.get(position));
			// String.valueOf turns the Integer count into digits, for example 12 becomes "12".
			// Passing the int itself to setText would be taken as a resource id.
			holder.count.setText(String.valueOf(staffCounts.get(position)));
			
			return convertView;
		}
		
		class ViewHolder{
			private TextView title;
			private TextView count;
		}
	}
	
	private void getContactFromInternet(){
		// Without a network it only shows a toast, so the loading bar keeps its current
		// visibility.
		if(!Utils.hasNetwork(this)){
		    Toast.makeText(this, "Sorry, no network connection !", Toast.LENGTH_LONG).show();
			return;
		}
		
		String url = DataManager.getContactListUrl(this);
		// Set before the request, so a refresh is ignored both while the HTTP request is pending
		// and while the worker thread parses.
		isLoading = true;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler(){

			@Override
			protected void handleSuccessMessage(int statusCode, final String result) {
				super.handleSuccessMessage(statusCode, result);
				// Parsing and the per-row inserts run on a new thread, and results reach the UI
				// only through the handler message.
				new Thread(new Runnable(){

					@Override
					public void run() {
						// Replaces the contacts reference with the parser's list, so a later
						// refresh clears this new list.
						contacts = (ArrayList<PPUserProfile>) XMLParser.getInstance().startParsing(PPUserProfile.class, result);
						// An empty parse clears the flag and posts no message, so the loading bar
						// stays up and the list stays hidden.
						if(contacts.size() == 0){
							isLoading = false;
							return;
						}
						
						for(PPUserProfile profile : contacts){
							saveContact2DB(profile);
						}
						
						// The tally runs on this thread before the message is posted, so the
						// handler finds departments and staffCounts already filled.
						getDepartment();
						isLoading = false;
						
						Message msg = handler.obtainMessage();
						msg.what = LOADING_SUCCESS;
						msg.sendToTarget();
					}
					
				}).start();
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			    Toast.makeText(ContactActivity.this, content, Toast.LENGTH_LONG).show();
			    finish();
			}
			
		});
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case LOADING_SUCCESS:
				loadingBar.setVisibility(View.GONE);
				contactListView.setVisibility(View.VISIBLE);
			    adapter.setList(departments, staffCounts);
			    // The adapter is attached only on the first load. Later loads, such as after a
			    // refresh, just notify it.
			    if(contactListView.getAdapter() == null)
			        contactListView.setAdapter(adapter);
			    adapter.notifyDataSetChanged();
				break;
			case REFRESH:
				if(isLoading)
					break;
				contactListView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				
				// The collections are emptied so getDepartment counts from zero. Otherwise the old
				// map entries would be added to the new counts.
				dbHelper.reCreateTable("contact");
				departments.clear();
				contacts.clear();
				staffCounts.clear();
				map.clear();
				// Reads the table again and goes to the network only if that read returns no rows.
				getContacts();
				break;
			}
		}
		
	};
	
	/**
	 * Appends rows to contacts without clearing it, and assigns dbHelper, which saveContact2DB
	 * later uses, so this method must run first.
	 */
	private void getContactFromDB(){
		// These names must match the table's columns. The same names are used by saveContact2DB
		// and by the reader in ContactUserActivity.
		String[] columns = new String[]{
			"username",
			"departname",
			"email",
			"telephone",
			"departId",
			"photourl",
			"mobile",
			"position",
			"office",
		};
		
		dbHelper = new DataBaseHelper(this);
		PPUserProfile profile;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("contact", columns, null, null, null, null, null);
		// moveToFirst returns false when the query has no rows, leaving contacts unchanged.
		if(!cursor.moveToFirst()){
			if(!cursor.isClosed())
				cursor.close();
			
			if(db.isOpen())
				db.close();
			return;
		}
		
		while(!cursor.isAfterLast()){
			profile = new PPUserProfile();
			profile.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
			profile.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("departname")));
			profile.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
			profile.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
			profile.setDepartmentId(cursor.getString(cursor.getColumnIndexOrThrow("departId")));
			profile.setPhotoUrl(cursor.getString(cursor.getColumnIndexOrThrow("photourl")));
			profile.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("mobile")));
			profile.setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));
			profile.setOffice(cursor.getString(cursor.getColumnIndexOrThrow("office")));
			contacts.add(profile);
			
			cursor.moveToNext();
		}
		
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		
		if(db != null && db.isOpen())
			db.close();
		
		Log.v(TAG, "There are " + contacts.size() + " data in the DB");
	}
	
	/**
	 * Called once per profile from the worker thread. The synchronized block on the activity keeps
	 * one open, insert and close sequence from overlapping another.
	 */
	private void saveContact2DB(PPUserProfile contact){
		Log.v(TAG, "Save to DB...");
		
		ContentValues values = new ContentValues();
		values.put("username", contact.getUserName());
		values.put("departname", contact.getGroupName());
		values.put("email", contact.getEmail());
		values.put("telephone", contact.getTelephone());
		values.put("departId", contact.getDepartmentId());
		values.put("photourl", contact.getPhotoUrl());
		values.put("mobile", contact.getMobile());
		values.put("position", contact.getPosition());
		values.put("office", contact.getOffice());
		
		synchronized (this){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try{
				// A thrown constraint or SQLite error is logged, and the loader's loop goes on
				// with the next profile.
				db.insert("contact", null, values);
			}catch(SQLiteConstraintException e){
				Log.v(TAG, "Insert DB Error: " + e.toString());
			}catch(SQLiteException e){
				Log.v(TAG, "Insert DB Error: " + e.toString());
			}finally{
				// The database is closed after every single insert, so each call opens it anew.
				if(db != null && db.isOpen())
					db.close();
			}
		}
	}
	
	private void initViews(){
		// Creates the empty lists and the adapter that getContacts and the handler rely on.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingBar = (ProgressBar) findViewById(R.id.loading_contact_department_bar);
		backBtn = (Button) findViewById(R.id.contact_back_btn);
		refreshBtn = (Button) findViewById(R.id.contact_refresh_btn);
		contactListView = (ListView) findViewById(R.id.contact_department_listview);
		contactListView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		contacts = new ArrayList<PPUserProfile>();
		adapter = new DepartmentListViewAdapter();
		departments = new ArrayList<String>();
		staffCounts = new ArrayList<Integer>();
	}
}
