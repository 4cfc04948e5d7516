/*
 * Turns an XML response listing module switches into a list of names of modules that are switched
 * off, and also offers a bean of nine boolean flags. parseXML is static and works only on its
 * string argument; it neither reads nor sets the flags, so callers get names back rather than a
 * ParentModule. The parser walks the document event by event, and for each known tag whose text is
 * exactly "false" it appends a lowercase module name. Parse or read failures are logged, and
 * whatever was collected up to that point is returned.
 */
package com.telvivan.wizlearnapp.Objects;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParentModule {
	/**
	 * Each flag is false until its setter is called.
	 */
	private boolean travelNew;
	private boolean consultation;
	private boolean studentProfile;
	private boolean announcement;
	private boolean eResult;
	private boolean attendance;
	private boolean onGoingTask;
	private boolean logonReport;
	private boolean schoolEvent;
	
	
	public boolean isTravelNew() {
		return travelNew;
	}
	
	public void setTravelNew(boolean travelNew) {
		this.travelNew = travelNew;
	}
	
	public boolean isConsultation() {
		return consultation;
	}
	
	public void setConsultation(boolean consultation) {
		this.consultation = consultation;
	}
	
	public boolean isStudentProfile() {
		return studentProfile;
	}

	public void setStudentProfile(boolean studentProfile) {
		this.studentProfile = studentProfile;
	}

	public boolean isAnnouncement() {
		return announcement;
	}
	
	public void setAnnouncement(boolean announcement) {
		this.announcement = announcement;
	}
	
	public boolean iseResult() {
		return eResult;
	}

	public void seteResult(boolean eResult) {
		this.eResult = eResult;
	}

	public boolean isAttendance() {
		return attendance;
	}

	public void setAttendance(boolean attendance) {
		this.attendance = attendance;
	}

	public boolean isOnGoingTask() {
		return onGoingTask;
	}
	
	public void setOnGoingTask(boolean onGoingTask) {
		this.onGoingTask = onGoingTask;
	}
	
	public boolean isLogonReport() {
		return logonReport;
	}

	public void setLogonReport(boolean logonReport) {
		this.logonReport = logonReport;
	}

	public boolean isSchoolEvent() {
		return schoolEvent;
	}

	public void setSchoolEvent(boolean schoolEvent) {
		this.schoolEvent = schoolEvent;
	}

	public static ArrayList<String> parseXML(String response){
		// The list stays null until the START_DOCUMENT event, so a failure before that event makes
		// the method return null rather than an empty list.
		ArrayList<String> parentModuleFixing = null;
		try {
			// Obtain the XML pull parser factory instance
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			// Set Namespace Support
			factory.setNamespaceAware(true);

			// Create and parse the xml
			XmlPullParser pullParser = factory.newPullParser();

			// Set the input from the response String
			pullParser.setInput(new StringReader(response));

			int eventType = pullParser.getEventType();

			// Traverse each element from the xml document and collect the disabled modules
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					// Creates new ArrayList for all objects
					parentModuleFixing = new ArrayList<String>();

					break;
				case XmlPullParser.START_TAG:

					String tagName = pullParser.getName();

					// Tags are matched case-sensitively on the local name, since the factory is
					// namespace aware. nextText returns the element's text and moves the parser to
					// its end tag. Only the exact text "false" counts, so "False", " false" or
					// "true" add nothing; for example, <EResult>false</EResult> adds "eresults". A
					// repeated tag adds its name again, and unknown tags are skipped.
					if(tagName.equals("TravelNew")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("traveldeclaration");
						}
					} else if(tagName.equals("Consultation")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("consultation");
						}
					} else if(tagName.equals("StudentProfilingNew")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("profile");
						}
					} else if(tagName.equals("Announcement")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("announcement");
						}
					} else if(tagName.equals("EResult")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("eresults");
						}
					} else if(tagName.equals("AttendanceReport")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("attendancereport");
						}
					} else if(tagName.equals("OngoingTask")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("ongoingtask");
						}
					} else if(tagName.equals("LogonReport")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("logonreport");
						}
					} else if(tagName.equals("SchoolEvents")){
						if(pullParser.nextText().equals("false")){
							parentModuleFixing.add("schoolevents");
						}
					} 
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// Go to the next item in the XML tag
				eventType = pullParser.next();
 
            }			

		} catch (XmlPullParserException ex) {
			// Both exception types are only logged, and the list is returned as it stood when
			// parsing stopped, so it may be partly filled.
			Log.v("MenuActivity", ex.toString());
		} catch (IOException ex) {
			Log.v("MenuActivity", ex.toString());
		}
		
		return parentModuleFixing;
	}

}
