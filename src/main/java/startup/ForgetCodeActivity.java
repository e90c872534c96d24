package startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.selbevio.OkDialogActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets clients request a new code by mail if they have forgotten it, using Volley API.
 * Opens a dialog fragment that tells the user whether mailing the code succeeded.
 */
public class ForgetCodeActivity extends FragmentActivity implements OkDialogActivity.OkActListener {

	private String email;
	private EditText emailET;
	private TextView[] textViewArr = new TextView[4];

	private SharedPreferences prefs;
	// RESULT OF THE LAST RECOVERY ATTEMPT (FAILED OR SUCCESS)
	protected int ok;
	protected static final int FAILED = 0;
	protected static final int SUCCESS = 1;
	private ImageView emailValIV;
	private ProgressBar spinner;
	private TextView forgetPwTV;
	private Handler handler = new Handler();
	private int[] textViewIdArr = {R.id.msg
			, R.id.email_lb
			, R.id.email_edit_txt
			, R.id.forget_pw_textview};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_code);

		spinner = (ProgressBar)findViewById(R.id.spinner);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

		Typeface font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");

		// SETS THE TYPE FACE FOR ALL TEXTS
		for (int i = 0; i < 4; i++) {
			textViewArr[i] = (TextView) findViewById(textViewIdArr[i]);
			textViewArr[i].setTypeface(font);
		}

		// TAKES EMAIL FROM SHARED PREFERENCES
		email = prefs.getString("email", "");

		emailValIV = (ImageView)findViewById(R.id.email_valid);
		emailET = (EditText) findViewById(R.id.email_edit_txt);
		emailET.setText(email);
		emailET.setTypeface(font);

		// CHECKS OF EMAIL IS VALID WITHIN THE TEXT CHANGED EVENT
		emailET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				emailValIV.setImageResource(
						Utils.validateEmail(s.toString()) ? R.drawable.green_hacker
								: R.drawable.red_star);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		forgetPwTV = (TextView) findViewById(R.id.forget_pw_textview);
		forgetPwTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// CHECKS IF THE EMAIL IS VALID
				email = emailET
						.getText()
						.toString()
						.trim();

				boolean correctValidated = true;

				// IF THE EMAIL IS NOT VALID THEN SHOW AN ERROR DIALOG
				if (!Utils.validateEmail(email)) {

					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Email skal være en gyldig emailadresse");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);

					okDialog.show(
							ForgetCodeActivity.this
							.getSupportFragmentManager(),
							"OkDialog");	

					// THE EMAIL WAS NOT VALID, SO THE USER STAYS ON THIS SCREEN
					ok = ForgetCodeActivity.FAILED;
				}
				// IF THE EMAIL IS VALID
				else if (correctValidated) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							spinner.setVisibility(View.GONE);
							System.out.println("stop running ");
							try {
								OkDialogActivity okDialog = new OkDialogActivity();
								okDialog.setMessage("Der kan ikke tilsendes en ny kode. Tjek din internetforbindelse og prøv derefter igen.");
								okDialog.setCancelable(false);
								okDialog.setTitle("Fejl");

								okDialog.show(
										ForgetCodeActivity.this
										.getSupportFragmentManager(),
										"OkDialog");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 20000);
					spinner.setVisibility(View.VISIBLE);

					// SEND THE EMAIL TO THE SERVER FOR RECOVERY
					String url = getResources().getString(R.string.json_base_address)+"clientrecover";
					recoveryPassword(
							email, url);

				}
			}
		});

	}

	private void recoveryPassword(String email, String url) {

		JSONObject jsonobj = new JSONObject();

		try {
			jsonobj.put("Email", email);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT,
				url, jsonobj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				spinner.setVisibility(View.GONE);
				handler.removeCallbacksAndMessages(null);
				System.out.println("recovery: "+response);
				try {
					String confirmMsg = response.getString("Message");
					System.out.println("Message = "+confirmMsg);

					boolean success = response.getBoolean("Succes");
					System.out.println("Succes = "+success);		 

					// SHOWS THE RESULT OF THE RECOVERY REQUEST
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage(success? confirmMsg:"Mail adressen blev ikke fundet.");
					okDialog.setTitle(success? "Kode afsendt"
							:"Fejl i indtastning");

					okDialog.show(
							ForgetCodeActivity.this
							.getSupportFragmentManager(),
							"OkDialog");

					// ON SUCCESS THE ACTIVITY IS CLOSED WHEN THE DIALOG IS DISMISSED
					ok = success? SUCCESS :FAILED;
				} catch (JSONException e) {				
					e.printStackTrace();

				}		                            

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());

			}
		});
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.forget_code, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {


		if(ok==SUCCESS){			
			finish();
		}

	}

}
