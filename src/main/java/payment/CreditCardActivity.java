/*
 * Takes credit-card details, checks each field as it is typed, and charges the order amount in
 * Danish kroner through a bound PWConnectService provider. A pay click validates the fields and
 * the expiry, then either debits at once or first gets a card code from RememberPinActivity. The
 * provider callbacks move the shared 'type' state from debit to tokenization to done. When the
 * card is to be remembered, the obtained token is sent by a PUT together with the stored cards.
 * The activity finishes with RESULT_OK carrying the processor id and, when obtained, the token,
 * while a 20-second Handler timeout can show an error dialog if no answer arrives.
 */
package payment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.selbevio.OkDialogActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWCurrency;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity used for credit-card payments and optional registration of the card.
 */
public class CreditCardActivity extends FragmentActivity implements View.OnClickListener, OkDialogActivity.OkActListener, PWTransactionListener, PWTokenObtainedListener {
	
	/**
	 * Sent as the FROM_CC_CREATION extra when RememberPinActivity is started.
	 */
	public static final int CREDIT_CARD = 10; 
	/**
	 * Card-type codes read from the CARD_TYPE extra; the switches map them to a display name in
	 * onCreate and to a PWCreditCardType elsewhere, and any other value leaves both null.
	 */
	private static final int MASTER_CARD = 22; 
	private static final int VISA_CARD = 21; 
	private static final int VISA_ELEC_CARD = 23; 

    /**
     * Extra key for the stored cards, which resultJSON keeps and savePayments appends after the
     * new card.
     */
    private static final String JSON_RESULT = "JsonResult";
	/**
	 * Key for the amount, both in the incoming extras and in the extras passed to
	 * RememberPinActivity.
	 */
	private static final String TOTAL = "Amount";
	/**
	 * Key of the card code that RememberPinActivity returns in its result extras.
	 */
	private static final String CARD_CODE = "CardCode";
	private static final String CARD_TYPE = "CardType";
	public static final String FROM_CC_CREATION = "CreditCardCreation";
	private static final String TAG = "CreditCardActivity";
	/**
	 * Key of the provider token put on the result intent in obtainedToken.
	 */
	private static final String OBTAINED_TOKEN = "ObtainedToken";
	/**
	 * Request code matched in onActivityResult to resume the payment after the card code is
	 * entered.
	 */
	private static final int REMEMBER_CARD_REQ = 241;

	/**
	 * Static and rebuilt per step: debitTransaction fills it with payment params, and
	 * transactionSucceeded replaces them with tokenization params.
	 */
	public static PWPaymentParams paymentParams;
	
	private double amount;
	private int orderId;
	
	/**
	 * Set by the text watchers on every edit and read by onClick, which reports the first false
	 * one in form order.
	 */
	protected boolean accountIsCorrect;
	protected boolean monthIsCorrect;
	protected boolean yearIsCorrect;
	protected boolean cvvIsCorrect;
	
	private EditText accountNumberTV, monthTV, yearTV, cvvTV, fullNameTV;
	
	/**
	 * Captured at pay time so tokenization can reuse the same card data after the debit; pin gets
	 * a value only on the remember-card path, and ccType is the display name chosen in onCreate.
	 */
	private String month, year, pin, ccType, profileId, cvv, fullName, accountNumber;

	/**
	 * Static so that the static savePayments can read it; set from the JSON_RESULT extra in
	 * onCreate.
	 */
	private static String resultJSON;
	/**
	 * Mirrors the checkbox and decides in transactionSucceeded whether to finish at once or go on
	 * to tokenization.
	 */
	private boolean rememberCard = false; 
	private boolean correctValidated = true;
	
	private ImageView accountNumberValIV, yearValIV, cvvValIV, monthValIV;	
	private Button pay_btn;
	private TextView indicatorTV;
	private CheckBox rememberCb;
	private SharedPreferences prefs;
	/**
	 * True while a payment is pending; onBackPressed ignores Back while it is set.
	 */
	private boolean isTransacting = false;
	/**
	 * Set when building the payment params throws PWException; both timeout runnables then skip
	 * their failure dialog.
	 */
	private boolean invalidCardNumber = false;
	/**
	 * Collects ProcessorId and the obtained token for the result passed to setResult.
	 */
	private static Intent _resultIntent = new Intent();
	// The 20-second timeout of the running payment
	private Handler timer = new Handler();
	// From the debit's registration until the provider answers; the timeout then waits for the answer
	private boolean debitRunning = false;
	
	/**
	 * Null until onServiceConnected runs and again after disconnection; every provider call goes
	 * through it.
	 */
	private PWProviderBinder _binder;
	
	private ServiceConnection _serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			_binder = null;	
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
					
			_binder = (PWProviderBinder) service;
			
	        try {
		        	
	        	// LIVE mode with the application identifier and profile token from string
	        	// resources; if this throws, the two listener registrations below are skipped and
	        	// only a stack trace is printed.
	        	_binder.initializeProvider(PWConnect.PWProviderMode.LIVE,
	        			getResources().getString(R.string.application_identifier),
	        			getResources().getString(R.string.firsttime_payment_profile_token));
	
	        	// Registers this activity for the transaction and token callbacks that drive the
	        	// debit and tokenization steps.
	        	_binder.addTransactionListener(CreditCardActivity.this);
				_binder.addTokenObtainedListener(CreditCardActivity.this);

	        } catch (PWException ee) {
				ee.printStackTrace();
	        }
					
			Log.i(TAG, "bound to remote service...!");
		}
	};
	/**
	 * Current step of the payment sequence; onCreate starts it at DEBIT_TRANSACTION and
	 * creationAndRegistrationSucceeded branches on it.
	 */
	TransactionTypes type;
	
	/**
	 * Steps in the order the provider callbacks advance them.
	 */
	private static enum TransactionTypes {
		  
		TOKENIZATION,  
		
		DEBIT_TRANSACTION,
		
		NOTHING
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyOrderApplication application = (MyOrderApplication) getApplication();
		application.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);		
	
		setContentView(R.layout.activity_credit_card);		

		// Both started and bound, so onDestroy must unbind and stop; binding is asynchronous, so
		// _binder stays null until onServiceConnected.
		startService(new Intent (CreditCardActivity.this, PWConnectService.class));
		bindService (new Intent (CreditCardActivity.this, PWConnectService.class), _serviceConnection, Context.BIND_AUTO_CREATE);

		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		// profileId keys the stored-card URL and the tokenization identifier; it is empty when no
		// clientId was saved.
		profileId = prefs.getString("clientId", "");
		
    	type = TransactionTypes.DEBIT_TRANSACTION;
		
		// The launching intent must carry an extras bundle; without one getExtras() returns null
		// and this line throws.
		amount = getIntent().getExtras().getDouble(TOTAL, 0.00);
		System.out.println("CreditCardActivity amount: "+amount);
		
		orderId = getIntent().getExtras().getInt("OrderId", 0);
		
		TextView total = (TextView) findViewById(R.id.price_textview);
		
		total.setText(Utils.formatPrice(amount));
		
		TextView vat = (TextView) findViewById(R.id.vat_textview);
		
		// VAT is shown as 20 percent of the total, e.g. an amount of 150.00 gives 30.00.
		double vatSum = (amount*20)/100;

		vat.setText(Utils.formatPrice(vatSum));
		
		indicatorTV = (TextView) findViewById(R.id.indicator_txt_view);
		
		pay_btn = (Button) findViewById(R.id.pay_now_btn);
		pay_btn.setOnClickListener(this);
		
		ImageView ccLogoImg = (ImageView) findViewById(R.id.cc_logo_img);
		
		int cardType = getIntent().getIntExtra(CARD_TYPE, 0);
		
		// Chooses the display name and logo; the VISA_CARD case sets no image, and an unknown code
		// leaves ccType null.
		switch (cardType) {
		
			case VISA_CARD: 
				
				ccType = "VisaDankort";
				break;
			
			case MASTER_CARD: 
				
				ccType = "MasterCard";
				ccLogoImg.setImageResource(R.drawable.payment_mastercard);
				break;

			case VISA_ELEC_CARD: 
				
				ccType = "VisaElectron";
				ccLogoImg.setImageResource(R.drawable.payment_visa_electron);
				
				break;
		}
	    
		fullNameTV = (EditText) findViewById(R.id.fullname_edittxt);
		
		accountNumberValIV = (ImageView) findViewById(R.id.account_number_valid);
		accountNumberTV = (EditText) findViewById(R.id.account_number_edittxt);
		accountNumberTV.setRawInputType(Configuration.KEYBOARD_12KEY);
		
	    monthValIV = (ImageView) findViewById(R.id.month_valid);
	    monthTV = (EditText) findViewById(R.id.month_edittxt);
	    monthTV.setRawInputType(Configuration.KEYBOARD_12KEY);
	    
	    yearValIV = (ImageView) findViewById(R.id.year_valid);
	    yearTV = (EditText) findViewById(R.id.year_edittxt);
	    yearTV.setRawInputType(Configuration.KEYBOARD_12KEY);



	    cvvValIV = (ImageView) findViewById(R.id.cvv_valid);
	    cvvTV = (EditText) findViewById(R.id.cvv_edittxt);
        cvvTV.setRawInputType(Configuration.KEYBOARD_12KEY);

        rememberCb = (CheckBox) findViewById(R.id.remember_cb);
		// Keeps rememberCard in step with the box; onClick also sets it true on the remember path.
		rememberCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				rememberCard = rememberCb.isChecked();
			}
		});
		
		accountNumberTV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Valid only for exactly 16 digits; a valid number turns the marker green and
				// moves focus to the month field, so the fields are filled in order.
				if (accountNumberTV.getText().toString().length()==16 && s.toString().matches("[\\d]{16}")) {
					
					accountNumberValIV.setImageResource(R.drawable.green_hacker);
					
					monthTV.requestFocus();
					
					accountIsCorrect = true;
				}
				else {
					
					accountNumberValIV.setImageResource(R.drawable.red_star);
					
					accountIsCorrect = false;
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
		
		monthTV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Accepts 01 to 12 with a leading zero: "07" passes, "7" and "13" fail; on success
				// focus moves to the year field.
				if (monthTV.getText().toString().length()==2 && s.toString().matches("[0][1-9]|[1][0-2]")) {
					
					monthValIV.setImageResource(R.drawable.green_hacker);
					
					yearTV.requestFocus();
					
					monthIsCorrect = true;
				}
				else {
					
					monthValIV.setImageResource(R.drawable.red_star);
					
					monthIsCorrect = false;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		yearTV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Any two digits pass here; whether the card has expired is checked only in
				// onClick.
				if (yearTV.getText().toString().length()==2 && s.toString().matches("[0-9]{2}")) {
					
					yearValIV.setImageResource(R.drawable.green_hacker);
					
					cvvTV.requestFocus();
					
					yearIsCorrect = true;
				}
				else {
					
					yearValIV.setImageResource(R.drawable.red_star);
					
					yearIsCorrect = false;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		cvvTV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Exactly three digits; on success focus moves to the remember checkbox.
				if (cvvTV.getText().toString().length()==3 && s.toString().matches("[0-9]{3}")) {
					
					cvvValIV.setImageResource(R.drawable.green_hacker);
					
					rememberCb.requestFocus();
					
					cvvIsCorrect = true;
				}
				else {
					
					cvvValIV.setImageResource(R.drawable.red_star);
					
					cvvIsCorrect = false;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Kept for savePayments, which parses it only after a token is obtained.
		resultJSON = getIntent().getExtras().getString(JSON_RESULT);

	}
    
	@Override
	public void onBackPressed() {
		
		// Back is ignored while a payment is pending, so the activity stays alive for the provider
		// callbacks.
		if(!isTransacting)
			super.onBackPressed();
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    
    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.credit_card, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
				
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {

		// Each click starts valid; the branches below check one field at a time in form order and
		// stop at the first problem.
		correctValidated = true;
		
		if(!accountIsCorrect) {
			
			// A 16-character entry that failed the watcher holds a non-digit, so it gets a
			// different message from the wrong-length case.
			if (accountNumberTV.getEditableText().toString().length()==16)
				
				Toast.makeText(CreditCardActivity.this, "Kortnummer skal v\u00e6re gyldigt.", Toast.LENGTH_LONG).show();
			
			else 
				
				Toast.makeText(CreditCardActivity.this, "Kortnummer skal v\u00e6re 16-cifres l\u00e6ngde", Toast.LENGTH_LONG).show();
			
			accountNumberTV.requestFocus();
			
			correctValidated = false;
			
		}
		else if (!monthIsCorrect) {
			
			Toast.makeText(CreditCardActivity.this, "M\u00e5ned skal v\u00e6re gyldig og best\u00e5 af 2 cifre, f.eks. 01,02...11,12", Toast.LENGTH_LONG).show();
			
			monthTV.requestFocus();
			
			correctValidated = false;
			
		}
		else if (!yearIsCorrect) {
			
			Toast.makeText(CreditCardActivity.this, "\u00c5r skal kun indeholde de 2 sidste cifre", Toast.LENGTH_LONG).show();
			
			yearTV.requestFocus();
			
			correctValidated = false;
		}
		else if (!cvvIsCorrect) {
			
			Toast.makeText(CreditCardActivity.this, "CVV skal best\u00e5 af 3 cifre", Toast.LENGTH_LONG).show();
			
			cvvTV.requestFocus();
			
			correctValidated = false;
		}
		else {
			
			month = monthTV.getText().toString();
			// The two typed digits are prefixed with 20 to form a four-digit year that can be
			// compared with Calendar.YEAR.
			year = "20"+yearTV.getText().toString();
			
			Calendar now = Calendar.getInstance();
			
			int currentYear = now.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, hence the month-1 below: in March (2), a card month of
			// 02 gives 1 < 2 and counts as expired, while 03 gives 2 and passes.
			int currentMonth = now.get(Calendar.MONTH);
		
			if (Integer.parseInt(year)<currentYear) {
				
				System.out.print("currentYear,"+currentYear);
				
				Toast.makeText(CreditCardActivity.this, "Kort er udl\u00f8bet.", Toast.LENGTH_LONG).show();
				
				yearTV.requestFocus();
				
				correctValidated = false;
			}
			else if (Integer.parseInt(year)==currentYear && (Integer.parseInt(month)-1)<currentMonth) {
				
				System.out.print("currentMonth,"+currentMonth);

				Toast.makeText(CreditCardActivity.this, "Kort er udl\u00f8bet.", Toast.LENGTH_LONG).show();
				
				monthTV.requestFocus();
				
				correctValidated = false;
				
			}
			else if (rememberCb.isChecked() & correctValidated ) {
				
				rememberCard = true;
				
				Intent i = new Intent(CreditCardActivity.this, RememberPinActivity.class);
				i.putExtra(TOTAL, amount);
				i.putExtra(FROM_CC_CREATION, CREDIT_CARD);
				startActivityForResult(i, REMEMBER_CARD_REQ);

			}
			else {		
				
				System.out.println("CreditCardActivity pay onclick "+rememberCard);
							
				if(!rememberCard) {
					
					if(correctValidated){		
						
						// Shows an error if the transaction is still pending after the waiting time
						// After 20 seconds a failure dialog is shown unless the card number was
						// rejected or the provider still has the debit; the answer of the payment cancels it.
						timer.postDelayed(new Runnable() {			
							@Override
							public void run() {
								
								if(debitRunning) {
									return;
								}
								System.out.println("stop running ");
								
								isTransacting = false;
								
								try {
									
									ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								  	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
									
								  	// Without an active network getActiveNetworkInfo returns null,
								  	// this call throws NullPointerException, and the catch below
								  	// shows the connection message instead.
								  	if(!networkInfo.equals(null)) {
								  		
										// A connected network with accepted card data gets the
										// generic failure message; a rejected card number has
										// already shown its own toast, so no dialog follows.
										if(networkInfo.isConnected() && !invalidCardNumber) {
											
											OkDialogActivity okDialog = new OkDialogActivity();
											
											okDialog.setMessage("Transaktionen gik ikke igennem. Tjek om de indtastede kortoplysninger er korrekte og pr\u00f8v derefter igen.");
											
											okDialog.setCancelable(false);
											
											okDialog.setTitle("Fejl");
											
											okDialog.show(getSupportFragmentManager(), "OkDialog");
										}
									}
									
								} catch(NullPointerException e) {
									
									OkDialogActivity okDialog = new OkDialogActivity();
									
									okDialog.setMessage("Transaktionen gik ikke igennem. Tjek din internetforbindelse og pr\u00f8v derefter igen.");
									
									okDialog.setCancelable(false);
									
									okDialog.setTitle("Fejl");
									
									okDialog.show(getSupportFragmentManager(), "OkDialog");
						
								} catch (Exception e) {
									
									e.printStackTrace();
								}
							}
						}, 20000L);
					}
					
					// Hides the form behind the progress frame before the debit starts;
					// transactionFailed and the dialog's neutral click restore it.
					executeTransaction(true);
					
					// The cardholder name comes from the saved profile, not from the name field on
					// the form.
					fullName = prefs.getString("firstname", "") +" "+prefs.getString("lastname", "");
					accountNumber = accountNumberTV.getText().toString();
					cvv = cvvTV.getText().toString();
					
					int cardType = getIntent().getIntExtra(CARD_TYPE, 0);
					
					debitTransaction(cardType, amount, fullName, accountNumber, month, year, cvv);
				}
			}
		}
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Undoes both the bind and the start done in onCreate.
		unbindService(_serviceConnection);
		stopService (new Intent (CreditCardActivity.this, PWConnectService.class));
	}
    
	/**
	 * Sends a PUT with the new card first, followed by every entry of resultJSON; if that JSON is
	 * null or malformed, nothing is sent, as the PUT would overwrite the stored cards.
	 */
	public static void savePayments(String token, String cardcode, String showcode, String cardtype, String url) {
    
        // New card first, then each stored card, e.g. two stored cards give a three-element array.
        JSONArray jsonarr = new JSONArray();
        JSONObject jsonobj = new JSONObject();
  
        try {
        		
        	jsonobj.put("CardToken", token);
        	jsonobj.put("CardCode", cardcode);
        	jsonobj.put("Showcode", showcode);
        	
        	jsonobj.put("Type", cardtype);
        	
        	jsonarr.put(jsonobj);          
            
            JSONArray data = new JSONArray(resultJSON);
            
            for (int i = 0; i < data.length(); i++) {
            	
                jsonarr.put(data.getJSONObject(i));
            }
            System.out.println("Result JSON Array size: "+jsonarr.length());
            
        } catch (JSONException | NullPointerException ex) {
			
			ex.printStackTrace();
			return;
		}

		// PUT of the whole list to url; the response and any error are only logged.
		JsonArrayRequest req = new JsonArrayRequest(Request.Method.PUT,
		        url, jsonarr,
		        new Response.Listener<JSONArray>() {
		            @Override
		            public void onResponse(JSONArray response) {
		            	
		            	System.out.println("payment method: "+response.length()+" cards");
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                VolleyLog.e("Error: ", error.getMessage());
		            }
		        });

		// Add the request to the RequestQueue.
		MyOrderApplication.getInstance().addToRequestQueue(req);    
    }

	@Override
	public void creationAndRegistrationFailed(PWTransaction transaction, PWError err) {
		
		Log.e("creationAndRegistrationFailed", err.getErrorMessage());
		// Only failures during the debit are forwarded; a failed tokenization registration is just
		// logged.
		if(debitRunning) {
			transactionFailed(transaction, err);
		}
	}

	@Override
	public void creationAndRegistrationSucceeded(PWTransaction transaction) {

		// Callback for a created-and-registered transaction; "type" drives a three-step sequence:
		// DEBIT_TRANSACTION runs the debit (a successful debit switches to TOKENIZATION),
		// TOKENIZATION requests a token, and NOTHING (set in obtainedToken) closes the activity
		// with RESULT_OK.
		if(type == TransactionTypes.TOKENIZATION) {

			try {

				_binder.obtainToken(transaction);

			} catch (PWException e) {
				e.printStackTrace();
			}
		}
		else if(type == TransactionTypes.DEBIT_TRANSACTION){
			
			try {
				
				_binder.debitTransaction(transaction);
				
			} catch (PWException e) {
				e.printStackTrace();
			}
		}
		else {

			setResult(RESULT_OK);
				
			finish();
		}
	}

	@Override
	public void transactionFailed(PWTransaction transaction, PWError err) {
		
		// Cancels the pending timeout so that no second error dialog follows this failure.
		timer.removeCallbacksAndMessages(null);
		debitRunning = false;
		isTransacting = false;
		try {
			
			// Restores the form so the user can correct the data and pay again; type stays
			// DEBIT_TRANSACTION.
			executeTransaction(false);
			Log.e("transactionFailed", err.getErrorMessage());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void transactionSucceeded(PWTransaction transaction) {
		
		// The debit went through: a declined debit leaves the type at DEBIT_TRANSACTION, so a
		// retry debits again
		type = TransactionTypes.TOKENIZATION;
		timer.removeCallbacksAndMessages(null);
		debitRunning = false;

		PWCreditCardType ccType = null;
		
		int cardType = getIntent().getIntExtra(CARD_TYPE, 0);
		
		// Same code-to-type mapping as in debitTransaction, needed again because tokenization
		// builds its own params.
		switch (cardType) {
		
			case VISA_CARD: 
				
				ccType = PWCreditCardType.VISA;
				break;
			
			case MASTER_CARD: 
				
				ccType = PWCreditCardType.MASTERCARD;
				break;
				
			case VISA_ELEC_CARD: 
						
				ccType = PWCreditCardType.VISA;
				break;
		}
		
		String processorId = transaction.getProcessorUniqueIdentifier();
		
		Log.i("processorId", processorId);
		
		// Stored before either finish path, so the caller gets the processor id whether or not a
		// token follows.
		_resultIntent.putExtra("ProcessorId", processorId);
		
		// Without remembering, the payment ends here, and the check below fails because
		// rememberCard is false.
		if(!rememberCard) {

			setResult(RESULT_OK, _resultIntent);
			finish();
		}
		
		if(type == TransactionTypes.TOKENIZATION && rememberCard) {

			try {			
				
				paymentParams = _binder.getPaymentParamsFactory().createCreditCardTokenizationParams
						(fullName, ccType, accountNumber, year, month, cvv);

			    // Identifier of the form "firstname lastname_ID_profileId", built from the profile
			    // name and client id.
			    paymentParams.setCustomIdentifier(fullName+"_ID_"+profileId);
			}
			catch (PWProviderNotInitializedException e) {
				
				e.printStackTrace();
				return;
			
			} catch (PWException e) {

				Log.e("Error: Invalid Parameters!", e.getMessage());
				e.printStackTrace();
				return;
			}
			
			try {
				
				// The registration is answered in creationAndRegistrationSucceeded, which with
				// type TOKENIZATION requests the token.
				_binder.createAndRegisterObtainTokenTransaction(paymentParams);
				
			} catch (PWException e) {
				
				e.printStackTrace();
			}
		}
	}

	@Override
	public void obtainedToken(String token, PWTransaction transaction) {
		
		// Marks the sequence finished, so a further creationAndRegistrationSucceeded would just
		// finish with RESULT_OK.
		type = TransactionTypes.NOTHING;

		_resultIntent.putExtra(OBTAINED_TOKEN, token);
		String url = getResources().getString(R.string.json_base_address)+"paymentcard/"+profileId;
		
		// Masked display code: twelve asterisks before the last four digits, e.g. a number ending
		// 4821 gives ************4821; the 16-digit check guarantees four characters exist.
		String showCode = accountNumber.substring(accountNumber.length()-4);
		showCode = "************"+showCode;
		
		// pin is the code from RememberPinActivity, and ccType is the display name chosen in
		// onCreate.
		savePayments(token, pin, showCode, ccType, url);

		setResult(RESULT_OK, _resultIntent);
		
		finish();
	}
	
	@Override
	protected void onActivityResult(int req, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		
		System.out.println("req: "+req);
		
		// Only a successful return from the card-code screen continues; otherwise the form stays
		// as it was.
		if(req==REMEMBER_CARD_REQ && resultCode==RESULT_OK) {
			
			// Shows an error if the transaction is still pending after the waiting time
			// Same 20-second timeout for the remember-card path; here the dialog always suggests
			// checking the connection.
			timer.postDelayed(new Runnable() {			
				@Override
				public void run() {
					System.out.println("stop running ");
					
					// Unlike the direct path there is no network check: any timeout without a
					// rejected card number or a pending debit shows the connection message.
					if(!invalidCardNumber && !debitRunning) {
						
						invalidCardNumber = false;
						try {

							OkDialogActivity okDialog = new OkDialogActivity();
							
							okDialog.setMessage("Transaktionen gik ikke igennem. Tjek din internetforbindelse og pr\u00f8v derefter igen.");
							
							okDialog.setCancelable(false);
							
							okDialog.setTitle("Fejl");
							
							okDialog.show(getSupportFragmentManager(), "OkDialog");
							
							isTransacting = false;
		
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					}
				}
			}, 20000L);
			
			// Card code that savePayments later sends as CardCode.
			pin = data.getExtras().getString(CARD_CODE);

			executeTransaction(true);
			
			// Same capture as the direct path in onClick, with the year again prefixed by 20.
			fullName = prefs.getString("firstname", "") +" "+prefs.getString("lastname", "");
			accountNumber = accountNumberTV.getText().toString();
			month = monthTV.getText().toString();
			year = "20"+yearTV.getText().toString();
			cvv = cvvTV.getText().toString();
			
			System.out.print(fullName);
			
			int cardType = getIntent().getIntExtra(CARD_TYPE, 0);
			
			debitTransaction(cardType, amount, fullName, accountNumber, month, year, cvv);
		}
	}
	
	/**
	 * loading true shows only the executing frame; false brings back the account, date, pay and
	 * checkbox controls.
	 */
	private void executeTransaction(boolean loading) {
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.executing_frame);
		
		ll.setVisibility(loading?View.VISIBLE:View.GONE);
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.account_number_frame);
		
		rl.setVisibility(loading?View.GONE:View.VISIBLE);
		
		ll = (LinearLayout) findViewById(R.id.date_frame);
		
		ll.setVisibility(loading?View.GONE:View.VISIBLE);
		
		pay_btn.setVisibility(loading?View.GONE:View.VISIBLE);
		
		rememberCb.setVisibility(loading?View.GONE:View.VISIBLE);
	}
	
	/**
	 * Restores the input controls and hides the executing frame, showing the account field itself
	 * rather than its frame.
	 */
	private void refillInfo() {
			
		LinearLayout ll = (LinearLayout) findViewById(R.id.executing_frame);
		
		ll.setVisibility(View.GONE);
		
		ll = (LinearLayout) findViewById(R.id.date_frame);
		
		ll.setVisibility(View.VISIBLE);
		
		pay_btn.setVisibility(View.VISIBLE); 
		
		rememberCb.setVisibility(View.VISIBLE); 
		
		accountNumberTV.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds debit params from the card data and registers the debit; the provider answers in
	 * creationAndRegistrationSucceeded, which then executes it.
	 */
	private void debitTransaction(int cardtype, double amnt, String name, String accnumber, String mm, String yy, String cvvCode) {
		
		// Set before the params are built, so Back is blocked from here on; the invalid-parameters
		// branch clears it again.
		isTransacting = true;
		
		paymentParams = null;
	    
		PWCreditCardType type = null;
		
		switch(cardtype) {
		
			case VISA_CARD: 
				
				type = PWCreditCardType.VISA;
				break;

			case MASTER_CARD: 
				
				type = PWCreditCardType.MASTERCARD;
				break;

			case VISA_ELEC_CARD: 
						
				type = PWCreditCardType.VISA;

				break;
		}

		try {
			
			// Amount in DANISH_KRONE with name, type, number, four-digit year, month and CVV; a
			// PWException here is treated as an invalid card number.
			paymentParams = _binder.getPaymentParamsFactory().createCreditCardPaymentParams
				
						(amnt, PWCurrency.DANISH_KRONE, "MyOrder charge", name, type, accnumber, yy, mm, cvvCode);
			
		    // Links the charge to restaurant and order, e.g. name "Cafe", id 5 and order 17 give
		    // Cafe_R_id5_O_id_17.
		    paymentParams.setCustomIdentifier(RestaurantHandler.getRestaurant().getName()+"_R_id"+String.valueOf(
		    		RestaurantHandler.getRestaurant().getId())+"_O_id_"+String.valueOf(orderId));
		}
		catch (PWProviderNotInitializedException e) {
			
			e.printStackTrace();
			
			return;
		
		} catch (PWException e) {

			Log.e("Error: Invalid Parameters!", e.getMessage());
			
			Toast.makeText(CreditCardActivity.this, "Ugyldigt kontonummer", Toast.LENGTH_LONG).show();
			
			accountIsCorrect = false;
			
			invalidCardNumber = true;
			
			isTransacting = false;
			
			timer.removeCallbacksAndMessages(null);
			
			accountNumberValIV.setImageResource(R.drawable.red_star);
			
			accountNumberTV.requestFocus();
			
			executeTransaction(false);
			
			e.printStackTrace();
			return;
		
		} catch (NullPointerException e) {
			
			Log.e("NullPointerException", e.getMessage());
			
			e.printStackTrace();
			return;
		}
		
		try {
			
			// debitRunning is set only after registration succeeds; from then on the timeout
			// runnables stand down until a provider answer clears it.
			_binder.createAndRegisterDebitTransaction(paymentParams);
			debitRunning = true;
			
		} catch (PWException e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		// The OK dialog's button brings the form back after a failed payment.
		executeTransaction(false);
	}
	
	public static class PlaceholderFragment extends Fragment {


    }
}
