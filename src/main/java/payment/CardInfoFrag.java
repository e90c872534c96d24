package payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.selbevio.OkDialogActivity;
import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;

import divers.MyOrderApplication;

import dk.selbevio.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for adding a payment card. It validates the fields locally, tokenizes the card through the
 * PWConnect service, and PUTs the card list to the server with the new card prepended.
 */
public class CardInfoFrag extends Fragment implements View.OnClickListener, PWTokenObtainedListener, PWTransactionListener{
	// Preference
	private SharedPreferences prefs;
	// JSON VARIABLES	
	private String profileId;
	private String resultJson;
	// UI info of account holder
	private String fullName;
	// UI Credit Card variables
	protected PWCreditCardType cardType;
	private String accountNumber,expMonth,expYear,cvv,code;
	// UI Credit Card views
	private ImageView accountNumberValIV,monthValIV,expYearValIV,cvvValIV,codeValIV;
	private EditText accountNumberET,expMonthET,expYearET,cvvET,codeET;
	private TextView addCreditCard;
	// UI Layouts
	private RelativeLayout rl,cardTypeGroup,accountNumberFrame;
	private LinearLayout ll;
	// Payment provider variables
	private static PWProviderBinder _binder;
	private PWPaymentParams paymentParams;
	private boolean timingOut = true;
	// CheckValidation for all fields are correct
	protected boolean accountIsCorrect;
	protected boolean monthIsCorrect;
	protected boolean yearIsCorrect;
	protected boolean cvvIsCorrect;
	protected boolean codeIsCorrect;
	// Interface OnDataPass
	OnDataPass dataPasser;

	public interface OnDataPass {
		void onDataPass(String data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start payment service
		getActivity().startService(new Intent(getActivity(), PWConnectService.class)); 
		// The service is both started and bound so it keeps running while the fragment holds a
		// binding; onDestroy unbinds and stops it to undo both.
		getActivity().bindService(new Intent(getActivity(), PWConnectService.class), _serviceConnection, Activity.BIND_AUTO_CREATE);

		// Preferences
		prefs = getActivity().getSharedPreferences("profile", Context.MODE_PRIVATE);

		// Firstname and Lastname
		fullName = prefs.getString("firstname", "") + " " + prefs.getString("lastname", "");

		// ProfileId
		profileId = prefs.getString("clientId", "No profile");

		// JSON URL
		String url = getResources().getString(R.string.json_base_address) + "paymentcard/" +profileId;

		// Default CardType
		cardType = PWCreditCardType.VISA;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// When the fragment is created, getActivity() will return the activity
		dataPasser = (OnDataPass) activity;
		try {
			// Host activity supplies the stored card data
			mHostInterface = (JsonDataInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement JsonDataInterface");
		}

		try {
			// The host may return null here; it is held until savePayments, where parsing it fails
			// and the card list is treated as empty.
			resultJson = mHostInterface.getJsonData();
			System.out.println("Stored card data received: " + (resultJson != null));
		}catch (NullPointerException e){
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_card_info, container,false);
		// Layout with progressbar
		ll = (LinearLayout) rootView.findViewById(R.id.executing_frame);
		// Relativelayout with card data fields, text and edittexts
		rl = (RelativeLayout) rootView.findViewById(R.id.card_data_frame);
		// Relativelayout with cardtype containing visa, mastercard, visa dankort
		cardTypeGroup =  (RelativeLayout) rootView.findViewById(R.id.card_frame);
		// RelativeLayout containing the EditText/ImageView account number 
		accountNumberFrame = (RelativeLayout) rootView.findViewById(R.id.account_number_frame);
		// TextView button for adding card
		addCreditCard = (TextView) rootView.findViewById(R.id.add_cc_txt_view);
		addCreditCard.setOnClickListener(this);
		// SetFont
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "ApexSerif_Book.otf");
		addCreditCard.setTypeface(font);
		// Edittext account number
		accountNumberET = (EditText) rootView.findViewById(R.id.account_number_edittxt);
		accountNumberET.setRawInputType(Configuration.KEYBOARD_12KEY);
		// ImageView account number validation indicator
		accountNumberValIV = (ImageView) rootView.findViewById(R.id.account_number_valid);
		// Edittext month of expiration date
		expMonthET = (EditText) rootView.findViewById(R.id.month_edittxt);
		expMonthET.setRawInputType(Configuration.KEYBOARD_12KEY);
		// ImageView expiration month validation indicator
		monthValIV = (ImageView) rootView.findViewById(R.id.month_valid);
		// Edittext Year of expiration date
		expYearET = (EditText) rootView.findViewById(R.id.year_edittxt);
		expYearET.setRawInputType(Configuration.KEYBOARD_12KEY);
		// ImageView expiration year validation indicator
		expYearValIV = (ImageView) rootView.findViewById(R.id.year_valid);		
		// ImageView CVV code validation indicator
		cvvValIV = (ImageView) rootView.findViewById(R.id.cvv_valid);	
		// Edittext CVV code
		cvvET = (EditText) rootView.findViewById(R.id.cvv_edittxt);
		cvvET.setRawInputType(Configuration.KEYBOARD_12KEY);
		// ImageView card code validation indicator
		codeValIV = (ImageView) rootView.findViewById(R.id.cardcode_valid);
		// Edittext card code
		codeET = (EditText) rootView.findViewById(R.id.cardcode_edittxt);
		codeET.setRawInputType(Configuration.KEYBOARD_12KEY);
		// Check account number is valid length and if it only contains digits
		// Check account format is valid, 16-digits. 
		// Regular expression (Whole numbers 0-9 as 16 digits): [\d]{16}). Have to remember to double up on escape characters
		accountNumberET.addTextChangedListener(new TextWatcher() {				
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The pattern already fixes the length at 16, so the length test is redundant. A
				// valid entry moves focus to the month field, and the same focus chaining is
				// repeated for every field below.
				if (accountNumberET.getText().toString().length() == 16 && s.toString().matches("[\\d]{16}")) {
					accountNumberValIV.setImageResource(R.drawable.green_hacker);
					expMonthET.requestFocus();
					accountIsCorrect = true;
				} else {
					accountNumberValIV.setImageResource(R.drawable.red_star);
					accountIsCorrect = false;
				}				
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}			
		});
		// Check month of expiration is in valid length and format.
		// Regular expression for 01-12, two-digits. Remember escape characters ([0][1-9]|[1][0-2])
		expMonthET.addTextChangedListener(new TextWatcher() {				
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				// The alternation accepts only 01 to 12; single-digit months like "5" are
				// rejected.
				if (expMonthET.getText().toString().length() == 2 && s.toString().matches("[0][1-9]|[1][0-2]")) {
					monthValIV.setImageResource(R.drawable.green_hacker);
					expYearET.requestFocus();
					monthIsCorrect = true;
				} else {
					monthValIV.setImageResource(R.drawable.red_star);
					monthIsCorrect = false;
				}				
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}			
		});
		// Check year of expiration is in valid length and format
		// Regular expression for 00-99, two-digits. Remember escape characters 
		expYearET.addTextChangedListener(new TextWatcher() {				
			public void onTextChanged(CharSequence s, int start, int before, int count) {	

				// Any two digits are accepted here; whether the card has expired is checked on
				// submit.
				if (expYearET.getText().toString().length() == 2 && s.toString().matches("[0-9]{2}")) {
					expYearValIV.setImageResource(R.drawable.green_hacker);
					cvvET.requestFocus();
					yearIsCorrect = true;
				} else {
					expYearValIV.setImageResource(R.drawable.red_star);
					yearIsCorrect = false;
				}				
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}			
		});
		// Check CVV is in valid length and format
		// Regular expression for 000-999, three-digits. ([0-9]{3})
		cvvET.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (cvvET.getText().toString().length() == 3 && s.toString().matches("[0-9]{3}")) {
					cvvValIV.setImageResource(R.drawable.green_hacker);
					codeET.requestFocus();
					cvvIsCorrect = true;
				} else {
					cvvValIV.setImageResource(R.drawable.red_star);
					cvvIsCorrect = false;
				}				
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}			
		});
		// Check card code is in valid length and format
		// Regular expression for 0000-9999, four-digits. ([0-9]{4})
		codeET.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (codeET.getText().toString().length() == 4 && s.toString().matches("[0-9]{4}")) {
					codeValIV.setImageResource(R.drawable.green_hacker);
					addCreditCard.requestFocus();
					codeIsCorrect = true;
				} else {
					codeValIV.setImageResource(R.drawable.red_star);
					codeIsCorrect = false;
				}				
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}			
		});
		// RadioGroup with Radiobuttons for CardType, set VISA as default
		RadioButton visaRB = (RadioButton) rootView.findViewById(R.id.visa_type_btn);
		visaRB.setChecked(true);
		visaRB.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				cardType = PWCreditCardType.VISA;

			}});
		RadioButton mastercardRB = (RadioButton) rootView.findViewById(R.id.mastercard_type_btn);
		mastercardRB.setOnClickListener(new View.OnClickListener(){		

			@Override
			public void onClick(View v) {
				cardType = PWCreditCardType.MASTERCARD;

			}});
		RadioButton visaElectronRB = (RadioButton) rootView.findViewById(R.id.visa_electron_type_btn);
		visaElectronRB.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The electron button maps to VISA as well, so it is indistinguishable from plain
				// Visa downstream.
				cardType = PWCreditCardType.VISA;

			}});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop service
		getActivity().unbindService(_serviceConnection);
		getActivity().stopService(new Intent(getActivity(), PWConnectService.class)); 
	}

	@Override
	public void onClick(View v) {
		// The field checks run in form order, and only the first failing field gets a dialog and
		// focus.
		System.out.println("Card type: "+cardType);
		// Check if account number is entered.
		if (!accountIsCorrect) {			
			OkDialogActivity okDialog = new OkDialogActivity();
			okDialog.setMessage("Kortnummer skal være 16-cifres længde.");
			okDialog.setCancelable(false);
			okDialog.setTitle("Fejl");
			okDialog.show(getFragmentManager(), "OkDialog");
			accountNumberET.requestFocus();
		} else if (!monthIsCorrect) {
			OkDialogActivity okDialog = new OkDialogActivity();
			okDialog.setMessage("Måned skal være gyldig og bestå af 2 cifre, f.eks. 01,02...11,12.");
			okDialog.setCancelable(false);
			okDialog.setTitle("Fejl");
			okDialog.show(getFragmentManager(), "OkDialog");
			expMonthET.requestFocus(); 
		} else if (!yearIsCorrect) {
			OkDialogActivity okDialog = new OkDialogActivity();
			okDialog.setMessage("År skal kun indeholde de 2 sidste cifre.");
			okDialog.setCancelable(false);
			okDialog.setTitle("Fejl");
			okDialog.show(getFragmentManager(), "OkDialog");
			expYearET.requestFocus(); 
		} else if (!cvvIsCorrect) {
			OkDialogActivity okDialog = new OkDialogActivity();
			okDialog.setMessage("CVV skal bestå af 3 cifre.");
			okDialog.setCancelable(false);
			okDialog.setTitle("Fejl");
			okDialog.show(getFragmentManager(), "OkDialog");
			cvvET.requestFocus(); 
		} else if (!codeIsCorrect) {
			OkDialogActivity okDialog = new OkDialogActivity();
			okDialog.setMessage("Kode skal bestå af 4 cifre.");
			okDialog.setCancelable(false);
			okDialog.setTitle("Fejl");
			okDialog.show(getFragmentManager(), "OkDialog");
			codeET.requestFocus(); 
		} else {

			Log.i("CardType",cardType.toString());
			// Get information from creditcard form
			accountNumber = accountNumberET.getText().toString();
			expMonth = expMonthET.getText().toString();
			// The two typed digits are prefixed with "20" so they compare against Calendar.YEAR,
			// e.g. "27" becomes "2027"; years before 2000 cannot be entered.
			expYear = "20"+expYearET.getText().toString();
			cvv = cvvET.getText().toString();
			code = codeET.getText().toString();

			// Check if the credit card is expired. Get current month and year
			Calendar now = Calendar.getInstance();
			int currentYear =  now.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based (January is 0), which is why the typed month is reduced
			// by one before comparing.
			int currentMonth = now.get(Calendar.MONTH);

			// Year and month were already matched against digit patterns, so parseInt cannot throw
			// here.
			if (Integer.parseInt(expYear)<currentYear) {
				System.out.print("currentYear,"+currentYear);
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Kort er udløbet.");
				okDialog.setCancelable(false);
				okDialog.setTitle("Fejl");
				okDialog.show(getFragmentManager(), "OkDialog");
				expYearET.requestFocus(); 

			} else if (Integer.parseInt(expYear)==currentYear && Integer.parseInt(expMonth)-1<currentMonth) {
				System.out.print("currentMonth,"+currentMonth);
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Kort er udløbet.");
				okDialog.setCancelable(false);
				okDialog.setTitle("Fejl");
				okDialog.show(getFragmentManager(), "OkDialog");
				expMonthET.requestFocus();
			} else {
				// Creditcard customtoken for 1. purchase to use in customer registration
				try {
					// Tokenization is only reached once all five field flags are true and the
					// expiry check has passed; _binder is static and set only by
					// onServiceConnected, so a click before the service binds gets null here.
					paymentParams = _binder.getPaymentParamsFactory().createCreditCardTokenizationParams(fullName, cardType, accountNumber, 
							expYear, expMonth,cvvET.getText().toString());
					// The custom identifier combines the name and profile id, e.g. "Ann
					// Lee_ID_42".
					paymentParams.setCustomIdentifier(fullName+"_ID_"+profileId);
				} catch (PWProviderNotInitializedException e) {
					e.printStackTrace();
					Log.e("PWProviderNotInitializedException error",e.getMessage());
					// If the provider is not initialized yet, the submission ends silently with no
					// dialog and no timeout.
					return;
				} catch (PWException e) {
					Log.e("cPaymentParams error",e.getMessage());
					try {

						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setMessage("Det indtastede kortnummer er ugyldigt.");
						okDialog.setCancelable(false);
						okDialog.setTitle("Fejl");
						okDialog.show(getActivity().getSupportFragmentManager(), "OkDialog");
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					accountNumberET.requestFocus();
					e.printStackTrace();
					return;
				}

				// Creation and Registration
				try {
					// On success the chain continues asynchronously:
					// creationAndRegistrationSucceeded, then obtainToken, then obtainedToken, then
					// savePayments.
					_binder.createAndRegisterObtainTokenTransaction(paymentParams);
					// Show view of executing transaction
					executeTransaction();
				} catch (PWException e) {
					Log.e("creationAndRegistrationFailed", e.getMessage());
					e.printStackTrace();

				}
				// Handler for when transaction didn't go through
				Handler handler = new Handler();

				// This runs 10000 ms after every submission; unless the PUT has answered by then, it
				// shows the failure dialog and pops the back stack. Its catch absorbs the failure when
				// the fragment is detached and getActivity() returns null.
				handler.postDelayed(new Runnable() {
					public void run() {
						System.out.println("stop running ");
						if (!timingOut) {
							return;
						}
						try {

							OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage("Transaktionen gik ikke igennem. Tjek din internetforbindelse og tjek om de indtastede kortoplysninger er korrekte."
									+ " Prøv derefter igen.");
							okDialog.setCancelable(false);
							okDialog.setTitle("Fejl");
							okDialog.show(getActivity().getSupportFragmentManager(), "OkDialog");
							getFragmentManager().popBackStackImmediate();
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}, 10000);
			}

		}

	}



	/**
	 * This hides the form and shows the progress frame; nothing here restores the form, and only a
	 * back-stack pop leaves this state.
	 */
	private void executeTransaction() {
		// Executing transaction indicator
		ll.setVisibility(View.VISIBLE);
		cardTypeGroup.setVisibility(View.GONE);
		rl.setVisibility(View.GONE);
		addCreditCard.setVisibility(View.GONE);
	}



	private ServiceConnection _serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the binder makes any later click fail at _binder, until the service
			// connects again.
			_binder = null;			
		}

		@Override
		public void onServiceConnected(ComponentName name, final IBinder service) {
			_binder = (PWProviderBinder)service;

			try {
				// The provider runs in LIVE mode. Both listeners are added only after
				// initialization, and only if it succeeds.
				_binder.initializeProvider(PWConnect.PWProviderMode.LIVE, getResources().getString(R.string.application_identifier), 
						getResources().getString(R.string.firsttime_payment_profile_token));
				_binder.addTokenObtainedListener(CardInfoFrag.this);
				_binder.addTransactionListener(CardInfoFrag.this);

			} catch (PWException ee) {
				ee.printStackTrace();	
			}


		}
	};

	@Override
	public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
		try {
			Log.e("creationAndRegistrationFailed", error.getErrorMessage());
		} catch (Exception e) {
			Toast.makeText(getActivity(), "creation And Registration failed", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void creationAndRegistrationSucceeded(PWTransaction transaction) {
		try {
			_binder.obtainToken(transaction);
		} catch (PWException e) {
			Log.e("creationAndRegistrationSucceeded", "error");
			e.printStackTrace();
		}

	}

	@Override
	public void transactionFailed(PWTransaction transaction, PWError error) {
		// Failures are only logged; no dialog appears, and the 10 s timer is what eventually
		// informs the user.
		Log.i("transactionFailed", "transaction succeeded "+error.getErrorMessage());

	}

	@Override
	public void transactionSucceeded(PWTransaction transaction) {

	}

	@Override
	public void obtainedToken(String token, PWTransaction transaction) {
		String url = getResources().getString(R.string.json_base_address) + "paymentcard/" +profileId;
		// accountNumber was validated as exactly 16 digits before tokenizing, so the last four are
		// always present; the mask prefixes twelve asterisks, e.g. "1234567812345678" becomes
		// "************5678".
		String showCode = accountNumber.substring(accountNumber.length() - 4);
		showCode = "************"+showCode;
		// cardtype sent to the server
		String cardtypeSend = "";
		// VISA_ELECTRON is never selected in this fragment, because the electron radio button also
		// sets VISA, so only VISA and MASTERCARD reach a named case here.
		switch (cardType) {
		case VISA:
			cardtypeSend = "VisaDankort";
			break;
		case MASTERCARD:
			cardtypeSend = "MasterCard";
			break;
		default:
			cardtypeSend = "IsTest";
			break;
		}
		// code is the four-digit card code from the form, stored by the server alongside the
		// token.
		savePayments(token, code, showCode, cardtypeSend, url);

	}

	private JsonDataInterface mHostInterface;

	private void savePayments(String token, String cardcode, String showcode, String cardtype, String url) {

		// The new card goes first at index 0, followed by every card already held in resultJson.
		final JSONArray jsonarr = new JSONArray();
		final JSONObject jsonobj = new JSONObject();

		try {
			jsonobj.put("CardToken", token);
			jsonobj.put("CardCode",cardcode);
			jsonobj.put("Showcode",showcode);
			jsonobj.put("Type",cardtype);
			jsonarr.put(jsonobj);

			// When resultJson is null this throws, and nothing is sent, as the PUT would replace the
			// stored list with the new card alone; the timer then reports the failure.
			final JSONArray data = new JSONArray(resultJson);
			for(int i= 0;i<data.length();i++){
				jsonarr.put(data.getJSONObject(i));
			}

			System.out.println("Result JSON Array: "+jsonarr.length()+" cards");	

		}catch (JSONException ex){ex.printStackTrace(); return;}
		catch (NullPointerException e) {return;}


		// The request sends the whole card list with PUT, so the server's list becomes exactly
		// jsonarr, with the new card included.
		JsonArrayRequest req = new JsonArrayRequest(com.android.volley.Request.Method.PUT, url, jsonarr,new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(final JSONArray response) {                	 
				System.out.println("payment method: "+response.length()+" cards");
				// The answer came before the timer: the timer must not report a failure
				timingOut = false;
				// The saved dialog appears once the server has stored the list
				try {
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Dit nye kort er nu gemt.");
					okDialog.setCancelable(false);
					okDialog.setTitle("Kort gemt");
					okDialog.show(getActivity().getSupportFragmentManager(), "OkDialog");
				} catch (Exception ee) {
					ee.printStackTrace();
				}	

				// The host gets the server's response as the new card list, and the fragment is
				// removed afterwards.
				dataPasser.onDataPass(response.toString());
				// Swap back to profile, unless the timer or the user has already left
				if (isAdded()) {
					getFragmentManager().popBackStackImmediate();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				timingOut = false;
				try {
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Kortet blev ikke gemt. Tjek din internetforbindelse og prøv derefter igen.");
					okDialog.setCancelable(false);
					okDialog.setTitle("Fejl");
					okDialog.show(getActivity().getSupportFragmentManager(), "OkDialog");
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				// Swap back to profile, unless the timer or the user has already left
				if (isAdded()) {
					getFragmentManager().popBackStackImmediate();
				}
				// When the request fails, the locally built list is passed to the host anyway, so
				// the host's view may differ from what the server stores.
				String jsonStr = jsonarr.toString();
				System.out.println("jsonStr "+jsonarr.length()+" cards");
				dataPasser.onDataPass(jsonStr);
			}
		});
		MyOrderApplication.getInstance().addToRequestQueue(req); 
	}

}
