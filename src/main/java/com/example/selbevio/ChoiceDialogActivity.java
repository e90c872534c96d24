package com.example.selbevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import dk.selbevio.R;

/**
 * Confirm/cancel dialog built on the shared table-dialog layout. The host activity must implement
 * ChoiceActListener, and title, message and button texts must be set before show() because they
 * are read only in onCreateDialog; they are kept in the saved state for a recreated dialog.
 */
public class ChoiceDialogActivity extends DialogFragment implements DialogInterface.OnClickListener{
		
	    public interface ChoiceActListener {
	        public void onDialogPositiveClick(DialogFragment dialog);
	        public void onDialogNegativeClick(DialogFragment dialog);
	    }
	
	    ChoiceActListener mListener;
	    private String title, msg;
		private String positiveText, negativeText;
	
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        super.onCreateDialog(savedInstanceState);
	        // A dialog that the system recreates takes its texts back from the saved state.
	        if (savedInstanceState != null) {
	        	title = savedInstanceState.getString("title");
	        	msg = savedInstanceState.getString("msg");
	        	positiveText = savedInstanceState.getString("positiveText");
	        	negativeText = savedInstanceState.getString("negativeText");
	        }
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
	        
	    
	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        // Inflate and set the layout for the dialog
	        // Pass null as the parent view because its going in the dialog layout
	        View v = inflater.inflate(R.layout.activity_table_dialog, null);
	        
	        // Remove editable field
	        EditText text = (EditText) v.findViewById(R.id.table_number_edit_txt);
	        // The layout is shared with the table-number dialog, so its input field is hidden here
	        // to leave only the title and message.
	        text.setVisibility(View.GONE);
	        
		        
	        // Set Message
	        TextView txt = (TextView) v.findViewById(R.id.dialog_message);
	        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");
	        txt.setTypeface(font);
	        txt.setTextSize(15);
	        txt.setText(msg); 
	        
	        
	        
	        // Set title
	        TextView title = (TextView) v.findViewById(R.id.title);
	        Typeface tfont = Typeface.createFromAsset(getActivity().getAssets(), "apexserif_bold.otf");
	        title.setTypeface(tfont);
	        title.setTextSize(17f);
	        title.setText(this.title);
	        
	        builder.setView(v);

	        // The buttons are added to the built dialog rather than the builder, so their clicks
	        // go through these listeners.
	        final AlertDialog dialog = builder.create();
	        
	        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {	
					// The dialog is cancelled before the host is notified. The host receives this
					// fragment, not the DialogInterface.
					getDialog().cancel();
					getDialog().getOwnerActivity();					
					mListener.onDialogNegativeClick(ChoiceDialogActivity.this);
				}
	        	
	        });

	        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					getDialog().dismiss();
					getDialog().getOwnerActivity();
					mListener.onDialogPositiveClick(ChoiceDialogActivity.this);
					
				}
	        	
	        });  
	        
	        return dialog;
	    }

	    @Override
		public void onStart() {
	    	super.onStart();
			EasyTracker.getInstance(getActivity()).activityStart(getActivity()); 
			((AlertDialog) getDialog()).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// onStart runs after the dialog is shown, so the buttons exist here. The negative button
			// is styled grey and the positive one red.
			Button negativeButton =   ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
			Button positiveButton =   ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
			
			// Button styling 
			negativeButton.setBackgroundColor(Color.LTGRAY);
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");
			negativeButton.setTypeface(font);
			negativeButton.setTextSize(18.0f);
			negativeButton.setTextColor(Color.BLACK);	        
			positiveButton.setBackgroundColor(getResources().getColor(R.color.red_color));
			font = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");
			positiveButton.setTypeface(font);
			positiveButton.setTextSize(18.0f);
			positiveButton.setTextColor(Color.WHITE);	 
		}

	    @Override
		public void onStop() {
	    	super.onStop();
			EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		}

	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
	    	outState.putString("title", title);
	    	outState.putString("msg", msg);
	    	outState.putString("positiveText", positiveText);
	    	outState.putString("negativeText", negativeText);
	    }
	    
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);

	        try {
	            // Binds the listener to the host activity. A host without ChoiceActListener fails
	            // at attach time instead of on the first click.
	            mListener = (ChoiceActListener) activity;
	        } catch (ClassCastException e) {
	            // The activity doesn't implement the interface, throw exception
	            throw new ClassCastException(activity.toString()
	                    + " must implement NoticeDialogListener");
	        }
	    }

		/**
		 * Empty on purpose; each button has its own listener set in onCreateDialog.
		 */
		public void onClick(DialogInterface dialog, int which) {
		}

		public String getMessage() {		
			return msg;
		}

		public void setMessage(String msg) {
			this.msg = msg;		
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPositiveText() {
			return positiveText;
		}

		public void setPositiveText(String pos) {
			this.positiveText = pos;
		}

		public String getNegativeText() {
			return negativeText;
		}

		public void setNegativeText(String neg) {
			this.negativeText = neg;
		}
	}
