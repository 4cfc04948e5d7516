/*
 * Lists the staff of the department passed in the "department" extra, read from the contact table
 * by department name. A search box filters that list in memory on each keystroke, and the adapter
 * is switched to the filtered list. Tapping a row opens StaffDetailActivity with the chosen
 * profile as a Parcelable. isBySearchBar records which list the adapter shows so a tap indexes the
 * matching list.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp_nuhs.R;

import java.util.ArrayList;
import java.util.Locale;

public class ContactUserActivity extends Activity {
	private ListView listView;
	private LayoutInflater inflater;
	private String departName;
	private Button backBtn, clearBtn;
	private DataBaseHelper dbHelper;
	private ArrayList<PPUserProfile> contacts;
	private ContactAdapter adapter;
	private ArrayList<PPUserProfile> searchContacts;
	private EditText editSearch;
	/**
	 * Once set it stays true, even after the search box is cleared.
	 */
	private boolean isBySearchBar = false;
	/**
	 * Length of the current query, used both as the prefix length and as the minimum name length.
	 */
	private int textLength = 0;
	
	private TextWatcher textWatcher = new TextWatcher(){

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
			textLength = editSearch.getText().length();
			// The filtered list is rebuilt from the full contacts list each time, so deleting
			// characters widens the result again.
			searchContacts.clear();
			ArrayList<PPUserProfile> contactsList = contacts;
			
			// Matches a name prefix (ignoring case) or a part of the position.
			for(int i = 0; i < contactsList.size(); i++){
				// Only names at least as long as the typed text are tested. Typing "Ann" matches
				// "Anna" and "Ann".
				if(textLength <= contactsList.get(i).getUserName().length()){
					// The position test lowercases both the position and the query with the
					// English locale.
					if(editSearch.getText().toString().equalsIgnoreCase(
							(String)contactsList.get(i).getUserName().subSequence(0, textLength))
							|| (contactsList.get(i).getPosition() != null
							&& contactsList.get(i).getPosition().toLowerCase(Locale.ENGLISH).contains(editSearch.getText().toString().toLowerCase(Locale.ENGLISH)))){
						searchContacts.add(contactsList.get(i));
					}
				}
			}
			// The adapter now shows searchContacts. Positions in the list therefore map to that
			// list, which is why the click handler checks isBySearchBar.
			adapter.setList(searchContacts);
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactuser_layout);
		departName = getIntent().getStringExtra("department");
		// Order matters: initViews creates searchContacts, getContacts fills contacts, and
		// setListView binds them.
		initViews();
		getContacts();
		setListView();
		
		backBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
		
		});
		
		clearBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Setting empty text fires onTextChanged, which refills searchContacts with all
				// contacts in their original order.
				editSearch.setText("");
			}
			
		});
		
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.setClass(ContactUserActivity.this, StaffDetailActivity.class);
				// Picks the list the adapter currently shows. Once a search has started, that is
				// searchContacts, because the flag never resets.
				if(isBySearchBar)
				    i.putExtra("staff", (Parcelable) searchContacts.get(position));
				else
					i.putExtra("staff", (Parcelable) contacts.get(position));
				startActivity(i);
			}
			
		});
		
		editSearch.addTextChangedListener(textWatcher);
	}
	
	private void initViews(){
		searchContacts = new ArrayList<PPUserProfile>();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		backBtn = (Button) findViewById(R.id.contactuser_back_btn);
		editSearch = (EditText) findViewById(R.id.contactuser_search_edittext);
		listView = (ListView) findViewById(R.id.contactuser_listview);
		listView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
		clearBtn = (Button) findViewById (R.id.contactuser_clear_btn);
	}
	
	private void setListView(){
		adapter = new ContactAdapter();
		// With no staff rows the adapter is never attached, so later search updates go to an
		// adapter the ListView does not show.
		if(contacts != null && contacts.size() > 0){
		    adapter.setList(contacts);
		    listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Loads the rows whose departname equals departName. If there are none, contacts stays empty.
	 */
	private void getContacts(){
		dbHelper = new DataBaseHelper(this);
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
		// The "?" placeholder is bound to departName, so the name is passed as an argument rather
		// than spliced into the SQL.
		Cursor cursor = db.query("contact", columns, 
				"departname =? ", new String[]{departName}, null, null, null);
		// Created before the row check so contacts is an empty list, never null, after this
		// method.
		contacts = new ArrayList<PPUserProfile>();
		if(!cursor.moveToFirst()){
			cursor.close();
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
	}
	
	/**
	 * Shows whichever list setList last gave it, holding that reference rather than a copy.
	 */
	private class ContactAdapter extends BaseAdapter{
		private ArrayList<PPUserProfile> contacts;
		
		public void setList(ArrayList<PPUserProfile> contacts){
			this.contacts = contacts;
		}
		
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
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
				convertView = inflater.inflate(R.layout.contactuser_listitem_layout, null);
				holder.imageView = (SmartImageView) convertView.findViewById(R.id.contactuser_profile_image);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.contactuser_name_text);
				holder.positionTextView = (TextView) convertView.findViewById(R.id.contactuser_position_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The photo path from the profile is appended to a fixed base address.
			String staffImageUrl = "https://staff-portal.example/" + contacts.get(position).getPhotoUrl();
			holder.imageView.setImageUrl(
					staffImageUrl, R.drawable.portrait);
			holder.nameTextView.setText(contacts.get(position).getUserName());
			// A null position is shown as empty text.
			holder.positionTextView.setText((contacts.get(position).getPosition() == null ? "" : contacts.get(position).getPosition()));
			
			return convertView;
		}
		
		class ViewHolder{
			private SmartImageView imageView;
			private TextView nameTextView, positionTextView;
		}
		
	}
}
