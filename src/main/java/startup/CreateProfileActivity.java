/*
 * Collects a new user's first name, last name, email, eight-digit mobile number and password,
 * shows a live valid or invalid icon beside each field, and on submit posts the values as JSON to
 * the backend's client endpoint. Text watchers set up in onCreate mostly drive the icons, but the
 * password watcher also records the typed password for the repeat check. onClick then re-reads and
 * trims every field and checks them in a fixed order, stopping at the first failure with a dialog.
 * A successful reply stores the returned client id and contact data in the private profile
 * preferences, marks the user logged in and opens the restaurant overview. A second path opens a
 * Facebook session and, once the Graph user arrives, fills the name and email fields.
 */
package startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.selbevio.OkDialogActivity;
import com.example.selbevio.RestaurantOverviewActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.GoogleAnalytics;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OkActListener to receive the dialogs' button callback and OnClickListener so one
 * onClick handles both submit views, telling them apart by reference.
 */
public class CreateProfileActivity extends FragmentActivity implements OkDialogActivity.OkActListener, View.OnClickListener {
	/**
	 * These fields hold the trimmed values read in onClick and are set only on submit, except
	 * password, which also changes while typing.
	 */
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	/**
	 * Overwritten on every keystroke by the password watcher so the repeat-password watcher can
	 * compare against it, then replaced by the trimmed value on submit.
	 */
	private String password;
	private String rePassword;
	private EditText firstnameET, lastnameET, emailET, phoneET, passwordET, rePasswordET;
	private ImageView firstnameValIV, lastnameValIV, emailValIV, phoneValIV, passwordValIV, rePasswordValIV;
	private TextView createProfileTV;
	private TextView createProfileViaFbTV;
	private ProgressBar spinner;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is requested for the app tracker type, and the returned tracker is not
		// stored.
		MyOrderApplication application = (MyOrderApplication) getApplication();
		application.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);
		setContentView(R.layout.activity_create_profile);
		spinner = (ProgressBar) findViewById(R.id.spinner);
		// Private preferences file holding the user's profile
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		// Font from assets
		final Typeface font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");
		
		TextView firstnameTV = (TextView) findViewById(R.id.firstname_txt_view);
		firstnameTV.setTypeface(font);
		TextView lastnameTV = (TextView) findViewById(R.id.lastname_txt_view);
		lastnameTV.setTypeface(font);
		TextView emailTV = (TextView) findViewById(R.id.email_txt_view);
		emailTV.setTypeface(font);
		TextView phoneTV = (TextView) findViewById(R.id.phone_txt_view);
		phoneTV.setTypeface(font);
		TextView passwordTV = (TextView) findViewById(R.id.password_txt_view);
		passwordTV.setTypeface(font);
		TextView repasswordTV = (TextView) findViewById(R.id.repassword_txt_view);
		repasswordTV.setTypeface(font);
		
		createProfileTV = (TextView) findViewById(R.id.profile_text_view);
		createProfileTV.setTypeface(font);
		createProfileTV.setOnClickListener(this);
		// Validate firstname
		firstnameValIV = (ImageView) findViewById(R.id.firstname_valid);
		firstnameET = (EditText) findViewById(R.id.firstname_edit_txt);
		firstnameET.setTypeface(font);
		firstnameET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The whole text must match: one letter run, an optional single space, an optional
				// hyphen, then an optional second letter run, so "Anne-Marie" and "Jens Ole" give
				// the green icon while "Jens2" or an empty field give the red one.
				String firstnameRegEx = "[a-zæåøA-ZÆÅØ]{1,50}+[\\s]{0,1}+[\\-]{0,1}+[a-zæåøA-ZÆÅØ]{0,30}";
				if(s.toString().matches(firstnameRegEx)){
					firstnameValIV.setImageResource(R.drawable.green_hacker);
					
				}else {
					firstnameValIV.setImageResource(R.drawable.red_star);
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
		// Validate lastname
		lastnameValIV = (ImageView) findViewById(R.id.lastname_valid);
		lastnameET = (EditText) findViewById(R.id.lastname_edit_txt);
		lastnameET.setTypeface(font);
		lastnameET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Accepts a letter run with at most one trailing whitespace, so "Hansen " passes
				// here but "Hansen Jensen" fails.
				String lastnameRegEx = "[a-zæåøA-ZÆÅØ]{1,50}+[\\s]{0,1}";
				if(s.toString().matches(lastnameRegEx)){					
					lastnameValIV.setImageResource(R.drawable.green_hacker);
				}else {
					lastnameValIV.setImageResource(R.drawable.red_star);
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
		// Validate email
		emailValIV = (ImageView) findViewById(R.id.email_valid);
		emailET = (EditText) findViewById(R.id.email_edit_txt);
		emailET.setTypeface(font);
		emailET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uses the same Utils.validateEmail check that onClick applies on submit, so the
				// icon and the submit result agree for email.
				if(Utils.validateEmail(s.toString())){
					emailValIV.setImageResource(R.drawable.green_hacker);
				}else {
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
		// Validate phone
		phoneValIV = (ImageView) findViewById(R.id.phone_valid);
		phoneET = (EditText) findViewById(R.id.phone_edit_txt);
		phoneET.setRawInputType(Configuration.KEYBOARD_12KEY);
		phoneET.setTypeface(font);
		phoneET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Eight digits with an optional trailing whitespace: "12345678" passes, "1234567"
				// and "1234 5678" fail.
				String phoneRegEx = "[0-9]{8}+[\\s]{0,1}";
				if(s.toString().matches(phoneRegEx)){					
					phoneValIV.setImageResource(R.drawable.green_hacker);
				}else {
					phoneValIV.setImageResource(R.drawable.red_star);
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
		// Validate password
		passwordValIV = (ImageView) findViewById(R.id.password_valid);
		passwordET = (EditText) findViewById(R.id.password_edit_txt);
		passwordET.setTypeface(font);
		passwordET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(Utils.validatePassword(s.toString())){					
					passwordValIV.setImageResource(R.drawable.green_hacker);
				}else {
					passwordValIV.setImageResource(R.drawable.red_star);
				}
				// Recorded untrimmed and after the icon update, so the repeat field always
				// compares against the latest typed password.
				password = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}				
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Validate password again
		rePasswordValIV = (ImageView) findViewById(R.id.repassword_valid);
		rePasswordET = (EditText) findViewById(R.id.re_password_edit_txt);
		rePasswordET.setTypeface(font);
		rePasswordET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Compares the untrimmed repeat text with the recorded password; before any
				// password is typed that field is null, equals returns false and the icon stays
				// red. The icon is recomputed only when this field changes.
				if(s.toString().equals(password)){
					rePasswordValIV.setImageResource(R.drawable.green_hacker);
				}else {
					rePasswordValIV.setImageResource(R.drawable.red_star);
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
	}
	
	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
	}
	// Starts an analytics activity session
	@Override
	protected void onStart() {
	    super.onStart();	
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	// Stops the analytics activity session
	@Override
	protected void onStop() {
	    super.onStop();	 
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	// Validates the data from EditTexts
	// Creates user
	@Override
	public void onClick(View v) {
		// Reference comparison against the stored view, so only the create-profile text view
		// reaches this branch.
		if(v == createProfileTV){
			String baseAddress = getResources().getString(R.string.json_base_address);
			String url = baseAddress+"client";
			firstName = firstnameET.getText().toString().trim();
			lastName = lastnameET.getText().toString().trim();
			email = emailET.getText().toString().trim();
			phone = phoneET.getText().toString().trim();
			password = passwordET.getText().toString().trim();
			rePassword = rePasswordET.getText().toString().trim();
			boolean correctValidated = true;
			String firstnameRegEx = "[a-zæåøA-ZÆÅØ]{1,50}+[\\s]{0,1}+[\\-]{0,1}+[a-zæåøA-ZÆÅØ]{0,30}";
			// Checks run in field order and the else-if chain shows only the first failing field's
			// dialog; later fields are not checked until it is corrected.
			if(!firstName.matches(firstnameRegEx)){				
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Fornavn må ikke være tomt og må kun indeholde bogstaver");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");
			}else if(!lastName.trim().matches("[a-zæåøA-ZÆÅØ]{1,30}")){	
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Efternavn må ikke være tomt og må kun indeholde bogstaver");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");						
			}else if(!Utils.validateEmail(email)){
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Email skal være en gyldig emailadresse");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");
			}else if(!phone.trim().matches("[0-9]{8}")){							
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Mobil skal bestå af 8 cifre");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");
			}else if(!Utils.validatePassword(password)){
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Kodeord skal være på mindst seks tegn");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");
			}else if(!rePassword.equals(password)){		
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("De to kodeord skal være identiske");
					okDialog.setTitle("Fejl i indtastning");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");
			}else if(correctValidated == true){
				// The spinner shown here is hidden again in both the response listener and the
				// error listener.
				spinner.setVisibility(View.VISIBLE);
				// Creates profile
				createUser(url, firstName, lastName, email, phone, password);
			}
		}else if(v == createProfileViaFbTV){
			// The text turns black while the login runs and returns to white only when user data
			// arrives.
			createProfileViaFbTV.setTextColor(Color.BLACK);
			// A login is started only when no session exists or the current one is closed; with an
			// open session the click does nothing.
			if(Session.getActiveSession() == null || Session.getActiveSession().isClosed()) {
				List<String> permissions = new ArrayList<String>();
				permissions.add("email");
				// Open a new session with the permissions requested
				openActiveSession(this, true, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// If the session is open
						if (session.isOpened()) {
							// Make an API call to get user data and define a new callback to handle the response.
							Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user, Response response) {
									// When the response returns, check if the user is still valid
									if (user != null) {
										// Display some of the user data
										System.out.println("Info : " + user.getFirstName() + ", " + user.getLastName());
										System.out.println("email : " + user.getProperty("email").toString());
										// setText fires the text watchers, so the name and email
										// icons update to match the filled-in values.
										lastnameET.setText(user.getLastName());
										firstnameET.setText(user.getFirstName());
										emailET.setText(user.getProperty("email").toString());
										Toast.makeText(CreateProfileActivity.this, "Facebook " +user.getFirstName()+","+user.getProperty("email").toString(), Toast.LENGTH_LONG).show();
										createProfileViaFbTV.setTextColor(Color.WHITE);
									}
								}
							});
						}
					}
				}, permissions);
			}		   
		}
	}
	/**
	 * Sends a request to create a new user and handles the response.
	 * */
	private void createUser(String url, final String firstname, final String lastname, final String email,
			final String phone, final String password){		
		// HashMap keys become the JSON body's field names, which the backend reads.
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("ClientId", ""); // Giver Backend ClientId
		params.put("FirstName", firstname);
		params.put("LastName", lastname);
		params.put("Email", email);
		params.put("Mobile", phone);
		params.put("Password", password);	
		// The platform flag and version string are fixed values sent with every registration.
		params.put("IsAndroid", "true");
		params.put("VersionString", "Android v1.2");
		// POST param
	    JSONObject obj = new JSONObject(params);
	    // Creates a new JSON request
		JsonObjectRequest req = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, obj, 
				new com.android.volley.Response.Listener<JSONObject>() { 
		        	@Override 
		        	public void onResponse(JSONObject response) { 
		        		// Hidden before parsing, so the spinner also disappears when the reply
		        		// cannot be parsed.
		        		spinner.setVisibility(View.GONE);
		        		// the response carries the password, so it is not printed
		        		System.out.println("response received");
		        		try {	       			
		        			// Parsing json Object response
		        			String clientID = response.getString("ClientId");
		        			System.out.println("ClientId = "+clientID);
		        			String firstName = response.getString("FirstName");
		        			System.out.println("FirstName = "+firstName);
		        			String lastName = response.getString("LastName");
		        			System.out.println("LastName = "+lastName);
		        			String responseEmail = response.getString("Email");
		        			System.out.println("Email = "+responseEmail);
		        			String phoneNo = response.getString("Mobile");
		        			System.out.println("Mobile = "+phoneNo);
		        			String appVersion = response.getString("VersionString");
		        			System.out.println("VersionString = "+appVersion);	        			
		        			String message = response.getString("Message");
		        			System.out.println("Message = "+message);	        			
		        			boolean success = response.getBoolean("Succes");
		        			System.out.println("Succes = "+success);       			
		        			createProfileTV.setTextColor(Color.WHITE);
		        			if(success){
		        				// The overview is started before the preferences are written, and
		        				// this activity is not finished, so it stays on the back stack.
		        				Intent i = new Intent(CreateProfileActivity.this, RestaurantOverviewActivity.class);
		        				startActivity(i);
		        				Toast.makeText(CreateProfileActivity.this, "Oprettelse er fuldført.", Toast.LENGTH_LONG).show();
		        				// The client id is stored under a key taken from a string
		        				// resource. Each line opens its own editor and commits
		        				// synchronously, giving five separate writes.
		        				prefs.edit().putString(getResources().getString(R.string.user_guid), clientID).commit();
		        				prefs.edit().putString("firstname", firstName).commit();
		        				prefs.edit().putString("lastname", lastName).commit();
		        				prefs.edit().putString("email", responseEmail).commit();
		        				prefs.edit().putString("phone", phoneNo).commit();
		        				// Saves the password argument passed to createUser, which is the
		        				// trimmed value that was sent.
		        				SaveLoggedIn.setPassword(CreateProfileActivity.this, password);
		        				RestaurantHandler.setIsloggedin(true);
		        				SaveLoggedIn.setLoggedIn(CreateProfileActivity.this, true);
		        				SaveLoggedIn.setUserName(CreateProfileActivity.this, responseEmail);
			        			// Read after the login state is already saved, so a missing
			        			// IsAndroid key throws here without undoing those writes.
			        			boolean isAndroid= response.getBoolean("IsAndroid");
			        			System.out.println("IsAndroid = "+isAndroid);
		        			}else {
		        				// Any reply with the success flag false is reported as an
		        				// already-registered email, and the email field is marked red and
		        				// focused.
		        				OkDialogActivity okDialog = new OkDialogActivity();
		    					okDialog.setMessage("Email eksisterer allerede!");
		    					okDialog.setTitle("Fejl i oprettelse");
		    					okDialog.setCancelable(false);
		    					okDialog.show(getSupportFragmentManager(), "OkDialog");
		    					emailValIV.setImageResource(R.drawable.red_star);
		    					emailET.requestFocus();
		        			}
		        		} catch (JSONException e) {
		        			e.printStackTrace();
		        		}       			
		            }},  
		        	new com.android.volley.Response.ErrorListener() { 
		        		@Override 
		        		public void onErrorResponse(VolleyError error) { 
		        			// Unlike the validation dialogs, this one is left cancelable.
		        			OkDialogActivity okDialog = new OkDialogActivity();
	    					okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
	    					okDialog.setTitle("Oprettelse  mislykkedes");
	    					okDialog.show(getSupportFragmentManager(), "OkDialog");
	    					spinner.setVisibility(View.GONE);
		        }}); 
		// Adds request to request queue	
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}
	/**
	 * Function to open up an active Facebook session.
	 * */
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {
	    // The permissions list and status callback are attached to the open request, so the
	    // callback fires as the session state changes.
	    Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
	    Session session = new Session.Builder(activity).build();
	    // The session opens when a cached token was loaded or the login UI is allowed; onClick
	    // always passes true, so it always opens there.
	    if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
	       Session.setActiveSession(session);
	       session.openForRead(openRequest);
	       return session;
	   }
	   // A null return means no session was opened, and onClick ignores the return value either
	   // way.
	   return null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Forwards the Facebook login screen's result to the active session so it can finish
	    // opening and invoke the status callback.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {		
		// Closes the screen directly, and whatever was typed into the form is discarded.
		finish(); // Finishes activity
	}
}
