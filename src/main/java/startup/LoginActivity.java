/*
 * Signs a client in against the web service. onCreate fills the email field from the "profile"
 * preferences and routes both text links to onClick. The login link builds an email and password
 * map, which getAuthenticated posts through the application's shared Volley queue. A reply of
 * "null" or an empty reply shows an error dialog. Any other reply is parsed as the client's JSON
 * record and saved to preferences, and then the activity either just finishes or opens the
 * restaurant overview, depending on the "login" extra it was started with.
 */
package startup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.OkDialogActivity;
import com.example.selbevio.RestaurantOverviewActivity;
import com.google.analytics.tracking.android.EasyTracker;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements OkDialogActivity.OkActListener, View.OnClickListener {

	private String email, password;
	private EditText emailET, passwordET;
	private TextView[] textViewArr = new TextView[3];
	private TextView forgetPwTV, loginTV;
	private SharedPreferences prefs;
	private ImageView backIV;
	/**
	 * Holds the "login" intent extra, or -1 when it is absent; only the value FROM_ELEM_DETAIL
	 * changes where a successful login leads.
	 */
	private int fromDishDetail;
	private String clientId;
	private boolean isLoggedIn;

	/**
	 * Each id is looked up and given the serif font in onCreate, so this array's length must match
	 * textViewArr and the loop bound of 3.
	 */
	private int[] textViewIdArr = {R.id.fb_login, R.id.email, R.id.password};
	private ImageView emailValIV;

	protected static final int FROM_ELEM_DETAIL = 2;

	public ProgressBar spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		spinner = (ProgressBar)findViewById(R.id.spinner);

		Typeface font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");

		forgetPwTV = (TextView) findViewById(R.id.forget_pw_text_view);
		forgetPwTV.setText(Html.fromHtml("<u>Glemt kode?</u>"));
		forgetPwTV.setOnClickListener(this);
		forgetPwTV.setTypeface(font);

		loginTV = (TextView) findViewById(R.id.login_textview);
		loginTV.setOnClickListener(this);
		loginTV.setTypeface(font);

		fromDishDetail = getIntent().getIntExtra("login", -1);

		// SETS THE TYPE FACE FOR ALL TEXTS
		for (int i = 0; i < 3; i++) {
			textViewArr[i] = (TextView) findViewById(textViewIdArr[i]);
			textViewArr[i].setTypeface(font);
		}

		// TAKES EMAIL FROM SHARED PREFERENCES
		email = prefs.getString("email", "");

		// IMAGE VIEW THAT IS EITHER GREEN RED TO INDICATE IF EMAIL IS CORRECTLY INPUT
		emailValIV = (ImageView)findViewById(R.id.email_valid);
		emailET = (EditText) findViewById(R.id.email_edit_txt);
		emailET.setText(email);
		emailET.setTypeface(font);


		// CHECKS OF EMAIL IS VALID WITHIN THE TEXT CHANGED EVENT
		emailET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The marker image changes on each edit; setText runs before this listener is
				// attached, so a prefilled email shows no marker until the user edits it.
				emailValIV.setImageResource(
						Utils.validateEmail(s.toString()) ?
								R.drawable.green_hacker : R.drawable.red_star);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		// HANDLES PASSWORD TEXT EVENTS
		password = prefs.getString("password", "");

		passwordET = (EditText) findViewById(R.id.password_edit_txt);
		passwordET.setTypeface(font);
		// Focus goes to the password field because the email is usually prefilled; restartInput
		// asks the input method to start over on that field.
		passwordET.requestFocus();

		InputMethodManager inputManager =
				(InputMethodManager) 
				getSystemService(INPUT_METHOD_SERVICE); 


		inputManager.restartInput(passwordET);

		passwordET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {  
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Starts false on each new screen and is only changed in the login response handler.
		isLoggedIn=false;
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
	public void onBackPressed() {
		// Back always opens the welcome screen and removes this one, instead of returning to
		// whatever screen lies below.
		Intent i = new Intent(this, WelcomeActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * onclick event that either opens the forgotten code screen
	 * or sends the entered email and password to the server for login.
	 */
	@Override
	public void onClick(View v) {

		if(v==forgetPwTV){
			Intent i = new Intent(this, ForgetCodeActivity.class);
			startActivity(i);
		}
		else if(v==loginTV){
			// Shown here and hidden again in both the response handler and the error handler.
			spinner.setVisibility(View.VISIBLE);
			// ASK THE WEB SERVICE FOR THE CLIENT
			String url = getResources().getString(R.string.json_base_address)+"clientlogin";

			// The raw field text is sent without trimming, under the form keys "password" and
			// "email".
			Map<String, String> params = new HashMap<String, String>();
			params.put("password", passwordET.getText().toString());

			params.put("email", emailET.getText().toString());

			getAuthenticated(url, params);
		}


	}

	private void getAuthenticated(String url, final Map<String, String> params) {

		StringRequest req = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				spinner.setVisibility(View.GONE);
				// Only the literal reply "null" makes isLoggedIn false; the check below also
				// treats an empty reply as a failed login.
				isLoggedIn= !response.equals("null");
				if(response.equals("null")||response.length()==0){				
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Email eller kode er ikke korrekt");
					okDialog.setTitle("Login mislykkedes");
					okDialog.setCancelable(false);
					okDialog.show(
							LoginActivity.this
							.getSupportFragmentManager(),
							"OkDialog");
				}else{
					System.out.println("isLoggedIn: "+isLoggedIn);
					try {
						// If the reply lacks any of the five keys, a JSONException is thrown and
						// only printed, so nothing is saved and the screen stays open with the
						// spinner hidden.
						JSONObject jSonObject = new JSONObject(response);
						String clientId = jSonObject.getString("ClientId");
						System.out.println("User info: clienId = "+clientId);

						String email = jSonObject.getString("Email");
						System.out.println("User info:  email = "+email);

						String password = jSonObject.getString("Password");

						String firstName = jSonObject.getString("FirstName");
						System.out.println("User info:  FirstName = "+firstName);

						String lastName = jSonObject.getString("LastName");
						System.out.println("User info: LastName = "+lastName);

						// Each value is committed separately and synchronously, and the client id
						// is stored under the key held in the user_guid string resource.
						prefs.edit().putString(getResources().getString(R.string.user_guid), clientId).commit();
						prefs.edit().putString("email", email).commit();
						// The trimmed password typed by the user is passed on here, not the
						// Password value from the reply.
						SaveLoggedIn.setPassword(LoginActivity.this, passwordET.getEditableText().toString().trim());
						prefs.edit().putString("firstname", firstName).commit();
						prefs.edit().putString("lastname", lastName).commit();				
						RestaurantHandler.setIsloggedin(isLoggedIn);
						//Save the logged in state

						SaveLoggedIn.setLoggedIn(LoginActivity.this, isLoggedIn);
						SaveLoggedIn.setUserName(LoginActivity.this, email);

						//If coming from onitemclick(just finish)
						if(fromDishDetail==FROM_ELEM_DETAIL){
							finish();
						}
						//Otherwise open the restaurant overview
						else{
							Intent i = new Intent(LoginActivity.this, RestaurantOverviewActivity.class);
							startActivity(i);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (NullPointerException e) {
						System.out.println("JSON: "+"not access to Internet"+e.toString());
					}
				}                            
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
				okDialog.setTitle("Login mislykkedes");
				okDialog.setCancelable(false);
				okDialog.show(
						LoginActivity.this
						.getSupportFragmentManager(),
						"OkDialog");
				// On a network or server error, only the dialog and the spinner change; the fields
				// keep their text so the user can retry.
				LoginActivity.this.spinner.setVisibility(View.GONE);                            
			}
		}) {
			// the email and password go in the body of the POST, never in the address
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the extra again on each resume, from the intent the activity currently holds.
		fromDishDetail = getIntent().getIntExtra("login", -1);
	}

	/**
	 * No dialog on this screen needs a follow-up when it is dismissed.
	 */
	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {

	}

}
