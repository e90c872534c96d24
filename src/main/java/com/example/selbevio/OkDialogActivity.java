/*
 * Shows a one-button message dialog whose title and HTML-formatted message come from setTitle and
 * setMessage. Both must be called before the dialog is created, because onCreateDialog reads them
 * only once. onAttach binds the host activity as the OkActListener, and pressing OK reports the
 * click back to it. onStart restyles the button once the dialog is showing, and onStart and onStop
 * both report to EasyTracker.
 */
package com.example.selbevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import dk.selbevio.R;

public class OkDialogActivity extends DialogFragment implements
DialogInterface.OnClickListener{

	private String msg;
	private String title;
	protected EditText tableNumberTxt;
	OkActListener mListener;
	protected TextView msgTV;
	// Titles
	private TextView titleTV;

	@SuppressLint("ResourceAsColor") @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.activity_ok_dialog, null);

		Typeface font;

		msgTV = (TextView) dialogLayout.findViewById(R.id.message);
		font = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");
		msgTV.setTypeface(font);
		msgTV.setTextSize(15);
		// Html.fromHtml turns tags in the message into styled text, so the message may carry
		// markup such as bold or line breaks.
		msgTV.setText(Html.fromHtml(msg));

		titleTV = (TextView) dialogLayout.findViewById(R.id.title);
		font = Typeface.createFromAsset(getActivity().getAssets(), "apexserif_bold.otf");
		titleTV.setTypeface(font);
		titleTV.setTextSize(17);
		titleTV.setText(title);

		builder.setView(dialogLayout).setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				getDialog().getOwnerActivity();   
				// mListener is set in onAttach, so this depends on the fragment being attached to
				// a host that implements OkActListener.
				mListener.onDialogNeutralClick(OkDialogActivity.this);
			}
		});

		builder.setView(dialogLayout).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves every key unhandled here, so the back key still cancels
				// the dialog as usual.
				return false;
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@SuppressLint("NewApi") @Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");

		// An AlertDialog's buttons exist only after it is shown, and super.onStart shows it, so
		// this lookup must come after that call.
		Button nButton = ((AlertDialog)getDialog()).getButton(Dialog.BUTTON_NEUTRAL);
		Typeface cfont = Typeface.createFromAsset(getActivity().getAssets(), "ApexSerif_Medium.otf");
		nButton.setTypeface(cfont);
		nButton.setTextSize(18);
		nButton.setTextColor(android.graphics.Color.BLACK);
		nButton.setBackgroundColor(android.graphics.Color.LTGRAY);

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * The host implements this and receives the fragment itself, so it can tell which dialog was
	 * confirmed.
	 */
	public static interface OkActListener{
		public void onDialogNeutralClick(DialogFragment dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// The failed cast is rethrown, so a host without the interface fails as soon as the
			// dialog is attached rather than on the first click.
			mListener = (OkActListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
	
	
	public String getMessage(){
		return msg;
	}
	
	public void setMessage(String msg){
		this.msg = msg;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	

}
