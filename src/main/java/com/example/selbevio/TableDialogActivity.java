package com.example.selbevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import model.FoodMenu;
import model.Restaurant;

/**
 * Dialog that asks for a table number. The host activity must implement TableActListener, and the
 * entered number is stored through RestaurantHandler when the user confirms.
 */
public class TableDialogActivity extends DialogFragment implements
		DialogInterface.OnClickListener {

	protected EditText tableNumberTxt;
	protected TextView msgTV;
	private String title;
	private String msg;
	private String hintText;

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.i("Table", "onCancel");
		// Back press and outside taps also reach the host as a negative click, so the host sees
		// cancel and "Fortryd" the same way.
		mListener.onDialogNegativeClick(TableDialogActivity.this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		View my_view = inflater.inflate(R.layout.activity_table_dialog, null);
		Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");
		
		// Set Title properties
		TextView title = (TextView)my_view.findViewById(R.id.title);
		Typeface titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "apexserif_bold.otf");
		title.setTypeface(titleTypeface);
		title.setTextSize(17);
		title.setText(this.title);

		//Set the Text Message properties
		msgTV = (TextView)my_view.findViewById(R.id.dialog_message);
		msgTV.setTypeface(myTypeface);
		msgTV.setTextSize(15);	
		msgTV.setText(Html.fromHtml(msg));
		
		// Set the table number properties
		tableNumberTxt = (EditText) my_view
				.findViewById(R.id.table_number_edit_txt);

		// A table number saved earlier fills the field again. onStart uses the same null check to
		// decide whether confirm starts out enabled.
		if (RestaurantHandler.getTablenumber() != null)
			tableNumberTxt.setText(RestaurantHandler.getTablenumber());
				
		tableNumberTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("CharSequence: " + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				
				// A NullPointerException here, for example when no restaurant or menu is loaded
				// yet, is only logged. The confirm button then keeps its current state.
				try{
					boolean clickAble = false;
				Restaurant r = RestaurantHandler.getRestaurant();
				FoodMenu m = RestaurantHandler.getFoodMenu();
				
				// Only accept a table ID that is in the menu's table list
				if(m.getRestaurantId() == r.getId()){
					for (int i = 0; i < m.getTableIdList().size(); i++) {
						// The text is trimmed before the exact, case-sensitive match, so "12 "
						// matches "12" but "012" does not.
						if (tableNumberTxt.getText().toString().trim().equals(m.getTableIdList().get(i))){
							clickAble = true;
							break;
						}
					}
				}
				
				// The dialog and its buttons only exist after create(), so this lookup works only
				// because the callback runs once the user types.
				Button b = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
				
				if(clickAble){
					b.setBackgroundColor(getResources().getColor(R.color.red_color));
					b.setClickable(true);
				}else{
					b.setBackgroundColor(Color.BLACK);
					// setClickable(false) blocks taps on the button without disabling it. The
					// black background is the only visual cue that confirm is off.
					b.setClickable(false);
				}
				
				}catch(NullPointerException e){
					Log.e("Table", "No table available.");
				}
			}
		});
		
		// Returning false passes every key event on to the default handling, so back still cancels
		// the dialog.
		builder.setView(my_view).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		
		
		
		
		// Add action buttons
		builder.setView(my_view)
				.setPositiveButton("Bekræft",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getDialog().getOwnerActivity();
								
								// The raw, untrimmed text is stored, while the check above
								// compared the trimmed text.
								String tablenr = tableNumberTxt.getText().toString();
								RestaurantHandler.setTablenumber(tablenr);
								
								// Send the positive button event back to the
								// host activity
								mListener.onDialogPositiveClick(TableDialogActivity.this);

							}
						})
				.setNegativeButton("Fortryd",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// cancel() also triggers onCancel, which already calls
								// onDialogNegativeClick. Together with the call below, the host
								// can receive the negative event twice.
								getDialog().cancel();
								getDialog().getOwnerActivity();
								
								// Send the negative button event back to the
								// host activity
								mListener.onDialogNegativeClick(TableDialogActivity.this);

							}
						});

		return builder.create();
	}

	// Override the Fragment.onAttach() method to instantiate the
	// TableActListener
	@Override
	public void onAttach(Activity activity) {
		// The listener is set here, before onCreateDialog, so every button callback can rely on
		// mListener being non-null.
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the TableActListener so we can send events to the
			// host
			mListener = (TableActListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */
	public interface TableActListener {
		public void onDialogPositiveClick(DialogFragment dialog);

		public void onDialogNegativeClick(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	TableActListener mListener;

	/**
	 * The buttons exist only once the dialog is shown, so their styling and initial enabled state
	 * have to be set here rather than in onCreateDialog.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		
		// Get the GoogleAnalytics singleton.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		
		Button negativeButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setBackgroundColor(Color.LTGRAY);
		Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "ApexSerif_Medium.otf");
		negativeButton.setTypeface(myTypeface);
		negativeButton.setTextSize(18);
		negativeButton.setTextColor(Color.BLACK);
		
		Button b = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		b.setTypeface(myTypeface);
		b.setTextSize(18);
		b.setTextColor(Color.WHITE);
		
		
		// With a saved table number, confirm starts enabled and the keyboard stays hidden. Without
		// one, confirm is blocked and the keyboard is forced open for input.
		if(RestaurantHandler.getTablenumber() != null){
			b.setBackgroundColor(getResources().getColor(R.color.red_color));
			b.setClickable(true);
			
			((AlertDialog) getDialog()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}else{
			b.setBackgroundColor(Color.BLACK);
			b.setClickable(false);
			
			((AlertDialog) getDialog()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// Get the GoogleAnalytics singleton.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		
	}
	

	/**
	 * Required by the implemented interface. The real button handlers are the anonymous listeners
	 * passed to the builder.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return msg;
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}
}
