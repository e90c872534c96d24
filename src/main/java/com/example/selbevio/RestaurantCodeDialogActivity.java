/*
 * Asks the user for a restaurant code. The field is pre-filled with the code RestaurantHandler
 * already holds, and whatever is typed is stored back into RestaurantHandler when the confirm
 * button is pressed. The host activity, bound in onAttach as TableActListener, gets
 * onDialogPositiveClick after a confirm, and onDialogNegativeClick after the cancel button or any
 * cancel of the dialog, such as the back key. Title, message and hint come from the setters and
 * must be set before the dialog is created. onStart restyles both buttons once the dialog is shown
 * and starts EasyTracker, which onStop stops.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import dk.selbevio.R;

import handlers.RestaurantHandler;

public class RestaurantCodeDialogActivity extends DialogFragment implements
DialogInterface.OnClickListener{

	private String msg;
	private String title;
	private String hintText;
	protected EditText tableNumberTxt;
	TableActListener mListener;
	protected TextView msgTV;

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.i("Table","onCancel");
		// Runs when the dialog is cancelled, for example by the back key, so the host gets the
		// same negative callback as it does from the cancel button.
		mListener.onDialogNegativeClick(RestaurantCodeDialogActivity.this);
	}

	@SuppressLint("ResourceAsColor") @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.activity_table_dialog, null);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");

		
		/**
		 * Title
		 */
		
		TextView titleTv = (TextView)dialogLayout.findViewById(R.id.title);
		titleTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "apexserif_bold.otf"));
		titleTv.setTextSize(17);
		titleTv.setText(title);
		
		/**
		 * Message
		 */
		msgTV = (TextView) dialogLayout.findViewById(R.id.dialog_message);
		msgTV.setTypeface(font);
		msgTV.setTextSize(15);
		// The message is parsed as HTML, so any markup in it is shown as styled text.
		msgTV.setText(Html.fromHtml(msg));

		/**
		 * Tablenumber
		 */
		
		tableNumberTxt = (EditText) dialogLayout.findViewById(R.id.table_number_edit_txt);
		tableNumberTxt.setHint(hintText);
			
		// If a restaurant code is already set, show it in the editText.
		if(RestaurantHandler.getRestaurantCode()!=null){
			// Shows the stored code, so confirming without typing keeps the same value.
			tableNumberTxt.setText(RestaurantHandler.getRestaurantCode());
		}

		tableNumberTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				System.out.println("CharSequence: "+s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A NullPointerException from the handler lookups or the dialog button lookup is
				// caught and logged instead of escaping the text callback.
				try {
					
					RestaurantHandler.getRestaurant();
					RestaurantHandler.getFoodMenu();
					
					final AlertDialog alertDialog = (AlertDialog)getDialog();
					Button cButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					
				} catch (NullPointerException e) {
					
					Log.e("Table", "No table available.");
					
				}

			}
		});

		builder.setView(dialogLayout).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Keys are not consumed here, so the back key still cancels the dialog and reaches
				// onCancel.
				return false;
			}
		});

		builder.setView(dialogLayout)
		.setPositiveButton("Bekr\u00e6ft", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				getDialog().getOwnerActivity();
				
				String rcode = tableNumberTxt.getText().toString();
				// The text is stored exactly as typed, with no trimming or check, so an empty
				// field stores an empty string.
				RestaurantHandler.setRestaurantCode(rcode);

				// The code is stored before the host is told, so the host can read it from
				// RestaurantHandler inside its callback.
				mListener.onDialogPositiveClick(RestaurantCodeDialogActivity.this);
			}
		})
		.setNegativeButton("Fortryd", new DialogInterface.OnClickListener() {
			// dismiss() rather than cancel(), which would fire onCancel and so give the host the
			// negative callback twice for one click.
			public void onClick(DialogInterface dialog, int id) {
				RestaurantCodeDialogActivity.this.getDialog().dismiss();
				getDialog().getOwnerActivity();
				mListener.onDialogNegativeClick(RestaurantCodeDialogActivity.this);
			}
		});

		
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		// The buttons exist only once the dialog is shown, which super.onStart does, so these
		// lookups must come after that call.
		Button negativeButton = ((AlertDialog)getDialog()).getButton(Dialog.BUTTON_NEGATIVE);
		negativeButton.setBackgroundColor(android.graphics.Color.LTGRAY);
		Typeface cfont = Typeface.createFromAsset(getActivity().getAssets(), "ApexSerif_Medium.otf");
		negativeButton.setTypeface(cfont);
		negativeButton.setTextSize(18);
		negativeButton.setTextColor(android.graphics.Color.BLACK);
		

		Button positiveButton = ((AlertDialog)getDialog()).getButton(Dialog.BUTTON_POSITIVE);
		positiveButton.setTypeface(cfont);
		positiveButton.setTextSize(18);
		positiveButton.setTextColor(android.graphics.Color.WHITE);
		positiveButton.setBackgroundColor(getResources().getColor(R.color.red_color));
	}

	/**
	 * The host activity implements this, and both methods receive this fragment so the host can
	 * tell which dialog answered.
	 */
	public static interface TableActListener{
		public void onDialogPositiveClick(DialogFragment dialog);
		public void onDialogNegativeClick(DialogFragment dialog);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// A host that does not implement TableActListener fails with ClassCastException at
			// attach time instead of on the first button press.
			mListener = (TableActListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}

	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getMessage(){
		return msg;
	}
	
	public void setMessage(String msg){
		this.msg = msg;
	}
	
	public void setHintText(String msg){
		this.hintText = msg;
	}

}
