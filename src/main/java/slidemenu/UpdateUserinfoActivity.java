/*
 * Lets the user edit their first name, last name and email, pre-filled from the private "profile"
 * preferences, and sends them to the server with a PUT. Text watchers switch a green or red icon
 * beside each field as it is typed. The update button repeats the checks and shows an OK dialog
 * for the first field that fails. When all checks pass, updateProfile builds the JSON body and
 * queues a Volley request. Its listeners hide the spinner, store the server's returned values on
 * success, and set the success flag that onDialogNeutralClick reads to decide whether to close the
 * screen.
 */
package slidemenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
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

import handlers.RestaurantHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserinfoActivity extends FragmentActivity implements View.OnClickListener, OkDialogActivity.OkActListener {
	private SharedPreferences prefs;
	private EditText firstNameET, lastNameET, emailET;
	private ImageView firstNameValIV, lastNameValIV, emailValIV;
	private String firstName, lastName, email;
	private TextView updateInfoTV;

	private ProgressBar spinner;
	/**
	 * Set only from the server's reply in updateProfile; while false, dismissing any OK dialog
	 * leaves the screen open.
	 */
	protected boolean success = false;

	/**
	 * Index 0 is the title and gets the bold face in onCreate; every other entry gets the regular
	 * face, so the order matters.
	 */
	private int[] textViewIdArr = { 

			R.id.title_txt, R.id.name, R.id.firstname_edit_txt,
			R.id.lastname, R.id.lastname_edit_txt, R.id.email,
			R.id.email_edit_txt, R.id.update_userinfo_text_view
	};

	/**
	 * Sized from textViewIdArr at construction, which works because that field is declared and
	 * initialised above this one.
	 */
	private TextView[] textViewArr = new TextView[textViewIdArr.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_info);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");
		Typeface boldfont = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
		
		for (int i = 0; i < textViewIdArr.length; i++) {
			textViewArr[i] = (TextView) findViewById(textViewIdArr[i]); 
			if(i == 0){
				textViewArr[i].setTypeface(boldfont);
			} else {
				textViewArr[i].setTypeface(font);
			}

		}
		
		// The same file and keys that the success branch of updateProfile writes back to, so a
		// saved value shows up here next time.
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

		firstNameValIV = (ImageView) findViewById(R.id.firstname_valid);
		firstNameET = (EditText) findViewById(R.id.firstname_edit_txt);
		// Set before the watcher is attached, so the pre-filled text does not run validation and
		// the icon keeps its layout default until the user types.
		firstNameET.setText(prefs.getString("firstname", ""));
		firstNameET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Letters (including æ, å, ø), then at most one whitespace, at most one hyphen and
				// up to 30 more letters: "Anne-Marie" and "Anne Marie" match, "Anne Marie-Louise"
				// does not. The pattern is compiled again on every keystroke.
				Pattern regex = Pattern
						.compile("[a-zæåøA-ZÆÅØ]{1,50}+[\\s]{0,1}+[\\-]{0,1}+[a-zæåøA-ZÆÅØ]{0,30}");
				Matcher matcher = regex.matcher(s.toString());
				if (matcher.matches()){
					firstNameValIV.setImageResource(R.drawable.green_hacker);

				} else {
					firstNameValIV.setImageResource(R.drawable.red_star);

				}


			}



			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}



			@Override
			public void afterTextChanged(Editable s) {

			}


		});

		lastNameValIV = (ImageView) findViewById(R.id.lastname_valid);
		lastNameET = (EditText) findViewById(R.id.lastname_edit_txt);
		lastNameET.setText(prefs.getString("lastname", ""));
		lastNameET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Letters with one optional trailing whitespace, so "Hansen " shows green here,
				// while the update button trims the text and then allows letters only.
				Pattern regex = Pattern
						.compile("[a-zæåøA-ZÆÅØ]{1,50}+[\\s]{0,1}");
				Matcher matcher = regex.matcher(s.toString());
				if (matcher.matches()) {
					
					lastNameValIV.setImageResource(R.drawable.green_hacker);

				} else{

					lastNameValIV.setImageResource(R.drawable.red_star);

				}

			}



			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}



			@Override
			public void afterTextChanged(Editable s) {

			}


		});

		emailValIV = (ImageView) findViewById(R.id.email_valid);
		emailET = (EditText) findViewById(R.id.email_edit_txt);
		emailET.setText(prefs.getString("email", ""));
		emailET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Validity comes from Utils.validateEmail, the same check the update button
				// applies.
				if (Utils.validateEmail(s.toString())) {					
					
					emailValIV.setImageResource(R.drawable.green_hacker);

				} else { 
					
					emailValIV.setImageResource(R.drawable.red_star);

				}

			}



			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}



			@Override
			public void afterTextChanged(Editable s) {

			}


		});
		updateInfoTV = (TextView) findViewById(R.id.update_userinfo_text_view); 
		updateInfoTV.setOnClickListener(this);
		
		spinner = (ProgressBar)findViewById(R.id.spinner); 
	}

	public void onClick(View v) {
		if (v == updateInfoTV) {
			// While an order is in progress the profile cannot be edited, so no field is validated
			// or sent.
			if (RestaurantHandler.isThereOrderInRestaurant()) {
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setCancelable(false);
				okDialog.setMessage("Din profil kan ikke redigeres imens en bestilling er i gang");
				okDialog.setTitle("Profile");
				okDialog.show(getSupportFragmentManager(), "OkDialog");	
			}
			
			
			else {


				// Trimmed copies go into the fields and are what gets validated and sent; the edit
				// boxes keep the untrimmed text.
				firstName = firstNameET.getText().toString().trim();
				lastName = lastNameET.getText().toString().trim();
				email = emailET.getText().toString().trim();
				Pattern regex = Pattern
						.compile("[a-zæåøA-ZÆÅØ]{1,50}+[\\s]{0,1}+[\\-]{0,1}+[a-zæåøA-ZÆÅØ]{0,30}");
				Matcher matcher = regex.matcher(firstName);

				// Checks run in field order and stop at the first failure, so one tap shows at
				// most one error dialog.
				if (!matcher.matches()) { 
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Fornavn må ikke være tomt og må kun indeholde bogstaver");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");		
				
				} else if (!lastName.trim()
						.matches("[a-zæåøA-ZÆÅØ]{1,30}")) { 
					// Reached when the trimmed last name is not 1 to 30 letters only, so "Van
					// Dyke" or "Jensen-Hansen" is rejected here even if the watcher showed green.
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Efternavn må ikke være tomt og må kun indeholde bogstaver");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");		
					
				} else if (!Utils
						.validateEmail(email)) { 
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Email skal være en gyldig emailadresse");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");		
					
				} else {
					
					spinner.setVisibility(View.VISIBLE);
					

					// Endpoint is the base address, then "client/", then the stored user GUID;
					// with no GUID stored, the path ends in "client/".
					String url = getResources().getString(
							R.string.json_base_address)
							+ "client/"
							+ prefs.getString(getResources().getString(
									R.string.user_guid), "");

					updateProfile(url, firstName, lastName, email);
				}
			}

		}
	}
	
	@Override 
	public void onDialogNeutralClick(DialogFragment dialog) {
		// success stays false until a reply reports success, so dismissing validation or error
		// dialogs keeps the screen open; after a successful save, OK closes it.
		if (success) {
			this.finish(); 
		}
	}

	private void updateProfile(String url, String firstname, String lastname,
			String email) {

		JSONObject jsonobj = new JSONObject();
		try {
			// ClientId is read from the same preference as the URL, so the body and the path name
			// the same client.
			jsonobj.put("ClientId",
					prefs.getString(getResources().getString(R.string.user_guid), "")); 
			jsonobj.put("FirstName", firstname);
			jsonobj.put("LastName", lastname);
			jsonobj.put("Email", email);
			jsonobj.put("IsAndroid", "true");
			jsonobj.put("VersionString","Android v1.2");
		} catch (JSONException ex) { 
			ex.printStackTrace();
		}

		// Volley delivers both callbacks on the main thread, which is what lets them update views
		// directly.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT,
				url, jsonobj, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						spinner.setVisibility(View.GONE);

						// the response carries the password, so it is not printed
						System.out.println("response on updating received");

						System.out.println("Successfully!");
						// A missing key throws JSONException before any dialog is built, so the
						// spinner disappears with no message and success keeps its previous value.
						try {
							// Read only to require that the key exists; the value is not used.
							response.getString("ClientId");
							String firstName = response
									.getString("FirstName");
							String lastName = response.getString("LastName");
							String responseEmail = response.getString("Email");
							success = response.getBoolean("Succes");
							
							OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setCancelable(false);
							if (success) {
								// Stores the server's returned values, not the typed ones, under
								// the keys onCreate reads; each edit is committed synchronously on
								// its own.
								prefs.edit()
										.putString("firstname",
												firstName).commit(); 
								prefs.edit()
										.putString("lastname",
												lastName).commit(); 
								prefs.edit()
										.putString("email",
												responseEmail).commit();
								
								firstNameET
										.setText(firstName);
								lastNameET.setText(lastName);
								emailET.setText(responseEmail);
								
								okDialog.setMessage("Opdatering er fuldført.");
								okDialog.setTitle("Ændring af brugeroplysninger");
								okDialog.show(getSupportFragmentManager(), "OkDialog");		
								
							} else {
								// A false flag is reported as a rejected email, so the email icon
								// turns red and the email field takes focus.
								okDialog.setMessage("Du kan ikke ændre din mail til den valgte!");
								okDialog.setTitle("Fejl i updatering");
								okDialog.show(getSupportFragmentManager(), "OkDialog");		
								emailValIV.setImageResource(R.drawable.red_star);
								emailET.requestFocus();
								
								
								}
						} catch (JSONException e) {
						
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() { 
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, including HTTP error statuses and timeouts, ends up
						// here and is shown as a connection problem; success is left unchanged.
						VolleyLog.e("Error: ", error.getMessage());
						spinner.setVisibility(View.GONE);
						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setMessage("Tjek din internetforbindelse og prøv igen.");
						okDialog.setTitle("Ændring af brugeroplysninger mislykkedes");
						okDialog.setCancelable(false);
						okDialog.show(getSupportFragmentManager(), "OkDialog");		
						}
					});

				 
		// Added to the application-wide request queue; the reply arrives later through the
		// listeners above.
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

}
