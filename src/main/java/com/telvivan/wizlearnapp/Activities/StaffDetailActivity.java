/*
 * Shows one staff member's profile, received as a PPUserProfile under "staff", with call, SMS,
 * email and add-to-contacts actions built from its fields. initViews must run after the profile is
 * read, because it disables call and SMS when the mobile number is null and email when the address
 * is null. Each action hands off to another app through an intent.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.PPUserProfile;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp_nuhs.R;

public class StaffDetailActivity extends Activity {
	private Button backBtn;
	private TextView nameText;
	private SmartImageView staffPhotoView;
	private TextView nameView;
	private TextView departmentView;
	private TextView positionView;
	private Button callBtn;
	private Button smsBtn;
	private Button emailBtn;
	private Button add2Contact;
	private TextView belowMobileBtn;
	private TextView belowEmailBtn;
	private TextView belowOfficeBtn;
	private TextView belowTelephoneBtn;
	
	/**
	 * Read once in onCreate; every label and action uses its fields.
	 */
	private PPUserProfile contact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_staff_detail_layout);
		
		//get incoming data
		contact = getIntent().getParcelableExtra("staff");
		
		//init view object
		initViews();
		
		//set some view
		nameText.setText(contact.getUserName() != null ? contact.getUserName() : "");
		
		// Html.fromHtml renders the <b> tags, so only the label part is bold.
		nameView.setText(Html.fromHtml("<b>Name: </b>" + contact.getUserName()));
		departmentView.setText(Html.fromHtml("<b>Department: </b>" + contact.getGroupName()));
		positionView.setText(Html.fromHtml("<b>Title: </b>" + contact.getPosition()));
		// The profile's photo path is appended to a fixed base URL.
		staffPhotoView.setImageUrl("https://staff-portal.example/" + contact.getPhotoUrl(), R.drawable.portrait);
		
		belowMobileBtn.setText("Mobile: " + contact.getMobile());
		belowEmailBtn.setText("Email: " + contact.getEmail());
		belowOfficeBtn.setText("Office: " + contact.getOffice());
		belowTelephoneBtn.setText("Telephone: " + contact.getTelephone());
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, and it
				// requires the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getMobile()));
				StaffDetailActivity.this.startActivity(callIntent);
			}
		});
		
		smsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the mobile
				// number.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getMobile()));
				StaffDetailActivity.this.startActivity(sendIntent);
			}
		});
		

		//add email sender
		emailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendMail = new Intent(android.content.Intent.ACTION_SEND);
				sendMail.setType("text/plain");
				sendMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});
				// createChooser lets the user pick the mail app; the empty string is the chooser
				// title.
				StaffDetailActivity.this.startActivity(Intent.createChooser(sendMail, ""));
			}
		});
		
		add2Contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked again when tapped: with no mobile number, only a dialog with a Cancel
				// button appears and no contact is inserted.
				if (contact.getMobile() == null) {
					AlertDialog.Builder buidler = new AlertDialog.Builder(StaffDetailActivity.this);
					buidler.setTitle("The staff has no mobile number")
					.setNegativeButton("Cancel", null).show();
					return;
				}
				
				// Opens the contacts app's insert screen prefilled with phone, email and name; the
				// user confirms the save there.
				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, Uri.withAppendedPath(
						Uri.parse("content://com.android.contacts"), "contacts"));
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getMobile());
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmail());
				intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getUserName());
				StaffDetailActivity.this.startActivity(intent);
			}
		});
	}
	
	private void initViews() {
		backBtn = (Button) findViewById(R.id.staffdetail_back_btn);
		nameText = (TextView) findViewById(R.id.staffdetail_subheader_nametext);
		staffPhotoView = (SmartImageView) findViewById(R.id.contactuser_profile_image);
		nameView = (TextView) findViewById(R.id.staff_name_textview);
		departmentView = (TextView) findViewById(R.id.staff_department_textview);
		positionView = (TextView) findViewById(R.id.staff_position);
		callBtn = (Button) findViewById(R.id.contact_call_btn);
		smsBtn = (Button) findViewById(R.id.contact_sms_btn);
		emailBtn = (Button) findViewById(R.id.contact_email_btn);
		add2Contact = (Button) findViewById(R.id.staffdetail_add_contact_btn);
		
		belowMobileBtn = (TextView) findViewById(R.id.contact_below_mobile);
		belowEmailBtn = (TextView) findViewById(R.id.contact_below_email);
		belowOfficeBtn = (TextView) findViewById(R.id.contact_below_office);
		belowTelephoneBtn = (TextView) findViewById(R.id.contact_below_telephone);
		
		
		//set button status
		if(contact.getMobile() == null)
		{
		 setButtonDisable(callBtn);
		 setButtonDisable(smsBtn);
		}
		
		if(contact.getEmail() == null) {
			setButtonDisable(emailBtn);
		}
	}
	
	/**
	 * setPressed(true) keeps the disabled button drawn in its pressed state.
	 */
	private void setButtonDisable(Button btn) {
		btn.setEnabled(false);
		btn.setPressed(true);
	}
}
