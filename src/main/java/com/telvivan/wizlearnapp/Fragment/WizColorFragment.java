/*
 * Shows a colour picker dialog with five buttons. Tapping one maps the button id to a colour
 * resource id, passes it to the hosting activity through ColorListener and then closes the dialog.
 * The dialog has no buttons of its own, so it closes either after a choice or when it is
 * cancelled.
 */
package com.telvivan.wizlearnapp.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telvivan.wizlearnapp_nuhs.R;

public class WizColorFragment extends DialogFragment implements View.OnClickListener{
	
	/**
	 * Callback carrying the chosen color as an int: the colour resource of the button.
	 */
	public interface ColorListener{
		/**
		 * The value is an R.color resource id, not an ARGB value, so the receiver has to resolve
		 * it through resources before drawing with it.
		 */
		void colorChanged(int color);
	}

	private Button blueBtn;
	private Button greenBtn;
	private Button orangeBtn;
	private Button yellowBtn;
	private Button blackBtn;


	/**
	 * Keeps the id in the arguments bundle so it survives when the fragment is recreated.
	 */
	public static WizColorFragment getInstance( int id){
		WizColorFragment f = new WizColorFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		f.setArguments(args);
		return f;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper themedContext;
		themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		LayoutInflater factory = LayoutInflater.from(getActivity());
		// The same fragment is the click listener for all five buttons, and onClick tells them
		// apart by view id.
		View view = factory.inflate(R.layout.wiz_color_layout, null);
		blueBtn = (Button) view.findViewById(R.id.blue_btn);
		blueBtn.setOnClickListener(this);
		greenBtn = (Button) view.findViewById(R.id.green_btn);
		greenBtn.setOnClickListener(this);
		orangeBtn = (Button) view.findViewById(R.id.orange_btn);
		orangeBtn.setOnClickListener(this);
		yellowBtn = (Button) view.findViewById(R.id.yellow_btn);
		yellowBtn.setOnClickListener(this);
		blackBtn = (Button) view.findViewById(R.id.black_btn);
		blackBtn.setOnClickListener(this);
		return new AlertDialog.Builder(themedContext)
				.setTitle("Color picker")
				.setView(view)
				.create();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	/**
	 * Hands the button's colour to the activity, which must be a ColorListener, and closes.
	 */
	@Override
	public void onClick(View v) {
		// Black is the fallback: the black button, and any view id not listed below, keep this
		// default.
		int color = R.color.black;
		switch (v.getId()) {
		case R.id.blue_btn:
			color = R.color.ann_blue;
			break;
		case R.id.green_btn:
			color = R.color.ann_green;
			break;
		case R.id.orange_btn:
			color = R.color.ann_orange;
			break;
		case R.id.yellow_btn:
			color = R.color.ann_yellow;
			break;
		}
		((ColorListener) getActivity()).colorChanged(color);
		// Dismissing right after the callback means each picker delivers at most one colour.
		dismiss();
	}

}
