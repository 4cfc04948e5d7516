/*
 * Shows a spinner-style date picker that opens on today's date. It writes the chosen day as a
 * zero-padded year-month-day string into the host StudReportDesActivity's calenderText.
 */
package com.telvivan.wizlearnapp.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.telvivan.wizlearnapp.Activities.StudReportDesActivity;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		DatePickerDialog datePickerDialog = new DatePickerDialog(themedContext, this, year, month, day);
		// Hiding the calendar view leaves only the spinners visible.
		datePickerDialog.getDatePicker().setCalendarViewShown(false);
		datePickerDialog.setCancelable(true);
		datePickerDialog.setCanceledOnTouchOutside(true);

		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Calendar months are zero-based, so month+1 is used and single digits get a leading zero:
		// month index 2 and day 5 become 03 and 05.
		String pickDate = year + "-" + ((month + 1) < 10 ? ("0" + (month + 1)) : (month + 1)) + "-" + (day < 10 ? ("0" + day) : (day));

		// The cast requires the host to be StudReportDesActivity; if calenderText is null, the
		// chosen date is dropped.
		if (((StudReportDesActivity) getActivity()).calenderText != null) {
			((StudReportDesActivity) getActivity()).calenderText.setText(pickDate);
		}
	}
}
