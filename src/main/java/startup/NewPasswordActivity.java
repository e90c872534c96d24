/*
 * Answers a request for a stored password. It compares the typed email with the one saved in the
 * "profile" preferences and shows a dialog saying which case applies. The send link turns black
 * while the dialog is up and turns white again when the dialog's neutral button is pressed; at
 * that point the screen finishes only if the emails matched.
 */
package startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.selbevio.OkDialogActivity;
import com.google.analytics.tracking.android.EasyTracker;

import dk.selbevio.R;

public class NewPasswordActivity extends FragmentActivity implements OkDialogActivity.OkActListener{
	private EditText emailET;
	private TextView sendTV;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

		Typeface font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");


		TextView emailTV = (TextView)findViewById(R.id.email);
		emailTV.setTypeface(font);

		emailET = (EditText)findViewById(R.id.email_edit_text);
		emailET.setTypeface(font);

		sendTV = (TextView)findViewById(R.id.send_email_text_view);
		sendTV.setTypeface(font);
		sendTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTV.setTextColor(Color.BLACK);
				OkDialogActivity okDialog = new OkDialogActivity();
				// The comparison is exact and case-sensitive with no trimming, so a typed email
				// with a trailing space counts as not found.
				if(emailET.getText().toString().equals(prefs.getString("email", ""))){
					okDialog.setMessage("Dit kodeord gemmes ikke på telefonen. Tryk 'Glemt kode?' under Log ind for at få en ny kode tilsendt.");
				}else{
					okDialog.setMessage("Den indtastede email findes ikke.");				
				}
				okDialog.setTitle("Hent kodeord");
				

				okDialog.show(
						NewPasswordActivity.this
						.getSupportFragmentManager(),
				"OkDialog");

			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		sendTV.setTextColor(Color.WHITE);
		// The match is checked again on dismissal, against the field's current text.
		if(emailET.getText().toString().equals(prefs.getString("email", ""))){
			finish();
		}
	}

}
