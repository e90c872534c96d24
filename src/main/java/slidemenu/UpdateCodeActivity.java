/*
 * Changes the stored user password: three fields are checked live while typing, and tapping the
 * update text view checks them again and sends the profile to the server. onCreate sets fonts, the
 * validation icons and the click listener; onClick reads name and email from the "profile"
 * preferences, runs the checks in order and, when all pass, calls updateProfile. updateProfile
 * PUTs a JSON body through the application's Volley queue and shows an OK dialog for the outcome,
 * and the shared success flag then decides in onDialogNeutralClick whether closing the dialog also
 * closes the screen.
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

import org.json.JSONException;
import org.json.JSONObject;

import startup.SaveLoggedIn;

public class UpdateCodeActivity extends FragmentActivity implements View.OnClickListener, OkDialogActivity.OkActListener{

	/**
	 * View ids styled in onCreate: entry 0 gets the bold font and the rest the regular one. The
	 * EditText ids are valid here because EditText extends TextView.
	 */
	private int[] textViewIdArr = new int[] {R.id.title_txt, R.id.password_text_view, R.id.password_edit_txt, R.id.new_password1_text_view,
			R.id.new_password1_edit_txt, R.id.new_password2_text_view, R.id.new_password2_edit_txt, 
			R.id.update_usercode_text_view};

	private TextView updateCodeTV;
	/**
	 * Sized from textViewIdArr, declared above, so its length of 8 is already set when this
	 * initializer runs.
	 */
	private TextView[] textViewArr = new TextView[textViewIdArr.length];
	
	private EditText currentCodeET, newCode1ET, newCode2ET;
	protected String code;
	private String firstName, lastName, email;
	private ImageView currentCodeValIV, newCode1ValIV, newCode2ValIV;
	private SharedPreferences prefs;
	private ProgressBar spinner;
	/**
	 * Set from each server response and read when the result dialog is dismissed; stays false
	 * until a response reports success.
	 */
	protected boolean success = false;
	private String newCode1;
	protected String newCoded1 ;
	private String newCode2;
	protected String password;
	protected String newpassword1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_update_user_code);
	
		Typeface font = Typeface.createFromAsset(this.getAssets(), "ApexSerif_Book.otf");
		Typeface boldfont = Typeface.createFromAsset(this.getAssets(), "apexserif_bold.otf");
		
		for (int i = 0; i < textViewIdArr.length; i++) {
			textViewArr[i] = (TextView) findViewById(textViewIdArr[i]); 
	    	if (i == 0) {
	    		textViewArr[i].setTypeface(boldfont);
	    	} else {
	    		textViewArr[i].setTypeface(font);
	    	}
		}
		
		spinner = (ProgressBar)findViewById(R.id.spinner);
		
		// The same preferences that onClick and updateProfile read the name, email and user id
		// from.
		prefs = this.getSharedPreferences("profile", Context.MODE_PRIVATE);
		// current code validation:
		currentCodeValIV = (ImageView) findViewById(R.id.code_valid);
		currentCodeET = (EditText) findViewById(R.id.password_edit_txt);
		currentCodeET.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        if(Utils.validatePassword(s.toString())) {
		            currentCodeValIV.setImageResource(R.drawable.green_hacker);
		        } else {
		        	currentCodeValIV.setImageResource(R.drawable.red_star);
		        }
		        // Keeps code current while typing; onClick overwrites it with the trimmed text
		        // before using it.
		        UpdateCodeActivity.this.code = s.toString();
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		//  new password.
		newCode1ValIV = (ImageView) findViewById(R.id.new_password1_valid);
		newCode1ET = (EditText) findViewById(R.id.new_password1_edit_txt);
		newCode1ET.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        // Stored before validating so the second field's watcher compares against the
		        // latest first entry; before any edit it is null and that comparison fails.
		        newCode1 = s.toString();			
		        if(Utils.validatePassword(s.toString())) {
		            newCode1ValIV.setImageResource(R.drawable.green_hacker);
		        } else {
		        	newCode1ValIV.setImageResource(R.drawable.red_star);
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
		
		// new password 2.
		newCode2ValIV = (ImageView) findViewById(R.id.new_password2_valid);
		newCode2ET = (EditText) findViewById(R.id.new_password2_edit_txt);
		newCode2ET.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        // This icon only updates when the second field changes, so it reflects the first
		        // field as it was at that moment; onClick repeats the comparison.
		        newCode2ValIV.setImageResource((s.toString().equals(newCode1)) ? R.drawable.green_hacker : R.drawable.red_star);
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		updateCodeTV = (TextView) findViewById(R.id.update_usercode_text_view);
		updateCodeTV.setOnClickListener(this);

	}	

	@Override
	public void onClick(View v) {
		if (v == updateCodeTV) {

			firstName = prefs.getString("firstname", "");
			lastName = prefs.getString("lastname", "");
			email = prefs.getString("email", "");
			// Re-read and trimmed here instead of using the watcher values, which hold untrimmed
			// text.
			code = currentCodeET.getText().toString().trim();
			newCode1 = newCode1ET.getText().toString().trim();
			newCode2 = newCode2ET.getText().toString().trim();
			
			
			 // Checks run in order and stop at the first failure, which gets a non-cancelable
			 // dialog and focus on that field; the format check runs before comparing with the
			 // stored password.
			 if (!Utils.validatePassword(code)) {
				 OkDialogActivity okDialog = new OkDialogActivity();
				 okDialog.setMessage("Kodeord skal være på mindst seks tegn");
				 okDialog.setTitle("Fejl i indtastning");
				 okDialog.setCancelable(false);
				 okDialog.show(getSupportFragmentManager(), "OkDialog");		 
				 currentCodeET.requestFocus();
			 } else if (!SaveLoggedIn.isPassword(this, code)) {
				 OkDialogActivity okDialog = new OkDialogActivity();
				 okDialog.setMessage("Det indtastede kodeord er ikke korrekt.");
				 okDialog.setTitle("Fejl i indtastning");
				 okDialog.setCancelable(false);
				 okDialog.show(getSupportFragmentManager(), "OkDialog");		 
				 currentCodeET.requestFocus();
			 } else if (!Utils.validatePassword(newCode1)) {	
				 OkDialogActivity okDialog = new OkDialogActivity();
				 okDialog.setMessage("Nyt kodeord skal være på mindst seks tegn");
				 okDialog.setTitle("Fejl i indtastning");
				 okDialog.setCancelable(false);
				 okDialog.show(getSupportFragmentManager(), "OkDialog");	
				 newCode1ET.requestFocus();
			 } else if (!newCode2.equals(newCode1)) {
				 OkDialogActivity okDialog = new OkDialogActivity();
				 okDialog.setMessage("De to kodeord skal være identiske");
				 okDialog.setTitle("Fejl i indtastning");
				 okDialog.setCancelable(false);
				 okDialog.show(getSupportFragmentManager(), "OkDialog");
				 newCode2ET.requestFocus();
		    }else {
					spinner.setVisibility(View.VISIBLE);
	
			// Endpoint is the base address plus "client/" plus the user id stored under the key
			// named by R.string.user_guid.
			String url = getResources().getString(R.string.json_base_address) + "client/" + prefs.getString(getResources().getString(R.string.user_guid),"");
			updateProfile(url, firstName, lastName, email, newCode2);	
		 }
		}

	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) 
	{
	    // Only a successful update closes the screen; after validation or network errors the user
	    // stays and can retry.
	    if (success) {
	    	finish();
	    }
	}

	private void updateProfile(String url, String firstname, String lastname, String email, String password) {
		JSONObject jsonobj = new JSONObject();
		try
		{
			jsonobj.put("ClientId", prefs.getString(getResources().getString(R.string.user_guid),""));
			jsonobj.put("FirstName", firstname);
			jsonobj.put("LastName", lastname);
			jsonobj.put("Email", email);
			jsonobj.put("Password", password);
			jsonobj.put("IsAndroid", "true");
			jsonobj.put("VersionString", "Android v1.2");
		}
		catch (JSONException ex)
		{
			// A JSONException is only logged; the request still goes out with whatever fields were
			// added before it.
			ex.printStackTrace();
		}
		// PUT request whose callbacks Volley delivers on the main thread, so they can update views
		// directly.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, 
			jsonobj, new Response.Listener<JSONObject>() 
			{
				@Override
				public void onResponse(JSONObject response) {
					spinner.setVisibility(View.GONE);
					// the response carries the password, so it is not printed
					System.out.println("response on updating received");
					System.out.println("Successfully!");
					try {
						// The value is unused, but a missing Password key throws JSONException and
						// skips everything below, leaving success and the dialogs untouched.
						response.getString("Password");
						// The server's flag decides both the dialog text and, through the success
						// field, whether onDialogNeutralClick finishes the screen.
						success = response.getBoolean("Succes");
						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setCancelable(false);
						if(success) {
							// The new password is stored locally only after the server has
							// accepted it.
							SaveLoggedIn.setPassword(UpdateCodeActivity.this, newCode2);
							okDialog.setMessage("Opdatering er fuldført.");
							okDialog.setTitle("Ændring af kode");
							okDialog.show(getSupportFragmentManager(), "OkDialog");
						} else {
							okDialog.setMessage("Du kan ikke ændre kodeordet til den valgte!");
							okDialog.setTitle("Fejl i updatering");
							okDialog.show(getSupportFragmentManager(), "OkDialog");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport and HTTP failures arrive here; success is not changed, so dismissing
				// this dialog keeps the screen open.
				VolleyLog.e("Error: ", error.getMessage());
				spinner.setVisibility(View.GONE);
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Tjek din internetforbindelse og prøv igen.");
				okDialog.setTitle("Ændring af kode mislykkedes");
				okDialog.setCancelable(false);
				okDialog.show(getSupportFragmentManager(), "OkDialog");
			}

		});
		// Queued on the application-wide request queue; whichever callback runs hides the spinner
		// shown in onClick.
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}
}
