/*
 * Shows a dialog with a title, a message and one Ok button. The title and message travel in the
 * fragment's arguments bundle, so they survive when the fragment is recreated: newInstance packs
 * them and onCreateDialog reads them back.
 */
package com.telvivan.wizlearnapp.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class AlertFragment extends DialogFragment {

	public static AlertFragment newInstance(String title, String message) {
		AlertFragment f = new AlertFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");

		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		return new AlertDialog.Builder(themedContext).setTitle(title)
				.setMessage(message)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
	}

}
