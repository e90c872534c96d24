/*
 * Lets the user enter a four-digit card code and either returns it to the caller or, when a stored
 * card token came in the intent, uses it to pay by token. In token mode the activity starts and
 * binds PWConnectService and initializes the provider in the connection callback. OK then posts
 * the token and code to the paymentcardcheck endpoint. A positive answer registers a debit
 * transaction whose listener callbacks end the screen with a processor id or route to the failure
 * path. The isTransacting, debitRunning and timeout fields are shared between the Volley callback,
 * the 20-second Handler runnable and the provider listener, and they decide whether Back works and
 * whether a failure dialog appears.
 */
package payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.selbevio.OkDialogActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWCurrency;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RememberPinActivity extends FragmentActivity implements View.OnClickListener, OkDialogActivity.OkActListener,
PWTransactionListener {

	private EditText pinET;

	private TextView label;
	private ImageView pinVal;
	/**
	 * Kept current by the TextWatcher on every edit and read by onClick, so OK only proceeds while
	 * the field holds exactly four digits.
	 */
	protected boolean pinIsCorrect;
	private TextView okBtn;
	protected static final String TAG = "RememberPinActivity: ";
	protected static final String TOKEN = "Token";
	private double amount;
	/**
	 * Set only in onCreate when a non-empty token extra is present; it switches onClick to the
	 * server check and onDestroy to unbinding the payment service.
	 */
	private boolean payByToken = false;
	public static final String APPLICATIONIDENTIFIER = "APPLICATION_IDENTIFIER_PLACEHOLDER";
	public static final String PROFILETOKEN = "PROFILE_TOKEN_PLACEHOLDER";
	private static final String CARD_CODE = "CardCode";
	private static final String TOTAL = "Amount";
	private static final String ORDER_ID = "OrderId";
	private String token;
	/**
	 * Stays true from a successful createAndRegisterDebitTransaction call until transactionFailed
	 * clears it; the timeout runnable checks it before doing anything.
	 */
	private boolean debitRunning = false;
	// The 20-second timeout of the token payment; a failed debit runs it at once
	private Runnable timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		MyOrderApplication application = (MyOrderApplication) getApplication();
		application.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);

		setContentView(R.layout.activity_remember_pin);

		// A missing Amount extra gives 0.0, so both price labels then show zero.
		amount = this.getIntent().getExtras().getDouble(TOTAL, 0.0d);
		// set VAT and Total fields
		TextView priceTV = (TextView) findViewById(R.id.price_textview);
		priceTV.setText(Utils.formatPrice(amount));

		TextView vatTV = (TextView) findViewById(R.id.vat_textview);
		// The VAT label shows 20 percent of the amount; for an amount of 150.0 it shows the
		// formatted 30.0.
		vatTV.setText(Utils.formatPrice((amount * 20) / 100));

		label = (TextView) findViewById(R.id.lb);
		label.setText("Vælg kode");
		pinVal = (ImageView) findViewById(R.id.pin_valid);

		pinET = (EditText) findViewById(R.id.pincode_edittxt);
		pinET.setRawInputType(Configuration.KEYBOARD_12KEY);
		pinET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Both tests must pass: "1234" turns the icon green, while "12a4" or "123" gives
				// the red star and blocks OK.
				if(pinET.getText().toString().length() == 4 && s.toString().matches("[\\d]{4}")) {
					pinVal.setImageResource(R.drawable.green_hacker);
					pinIsCorrect = true;
				}
				else {
					pinVal.setImageResource(R.drawable.red_star);
					pinIsCorrect = false;
				}				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		okBtn = (TextView) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(this);


		// If a stored card token was passed, pay with token and pin
		try {
			// With no extras at all, getExtras() returns null and the NullPointerException below
			// is swallowed, leaving the screen in plain code-entry mode.
			token = this.getIntent().getExtras().getString(TOKEN, "");
			if(!"".equals(token)) {
				payByToken = true;
				label.setText("Indtast kode");
				// Started as well as bound so the service exists before binding; onDestroy undoes
				// both only when payByToken is set.
				startService(new Intent(this, PWConnectService.class));
				bindService(new Intent(this, PWConnectService.class), _serviceConnection, Context.BIND_AUTO_CREATE);				
			}
		} catch (NullPointerException e) {}
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Start the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only token mode bound the service, so unbinding in the other mode would throw for an
		// unregistered connection.
		if (payByToken) {
			// Unregister service
			unbindService(_serviceConnection);
			stopService(new Intent(this, PWConnectService.class));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dismisses the given dialog after time milliseconds through a Handler on the calling thread's
	 * looper.
	 */
	public void timerDelayRemoveDialog(long time, final Dialog d){
		new Handler().postDelayed(new Runnable() {
			public void run() {
				d.dismiss();
			}
		}, time);
	}

	@Override
	public void onClick(View v) {
		// The card code must be 4 digits
		if(!pinIsCorrect) {
			Toast.makeText(this, "Kortkode må ikke være tom og skal være 4-cifres længde", Toast.LENGTH_LONG).show();
		}
		else {
			// If paying by token -> the server checks if the entered card code is correct
			if (payByToken) {
				// The input and OK button are hidden while the check runs; onDialogNeutralClick
				// brings them back after any error dialog is closed.
				pinET.setVisibility(View.INVISIBLE);
				okBtn.setVisibility(View.GONE);
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.executing_frame);
				rl.setVisibility(View.VISIBLE);
				JSONObject check = new JSONObject();
				try {
					check.put("CardToken", token);
					check.put("CardCode", pinET.getEditableText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The client id comes from the "profile" preferences, so with no stored clientId
				// the URL ends in "paymentcardcheck/".
				String url = getResources().getString(R.string.json_base_address)
						+ "paymentcardcheck/" + getSharedPreferences("profile", MODE_PRIVATE).getString("clientId", "");
				MyOrderApplication.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, check,
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A response that arrives after the user left is dropped, so no dialog is
						// shown on a finishing activity.
						if (isFinishing()) {
							return;
						}
						// If correct code
						if (response.optBoolean("Succes")) {
							// Set before the debit starts so Back is ignored until the timeout, a
							// failure or success clears it; a missing "Succes" key reads as false
							// and takes the else branch.
							isTransacting = true;

							Handler handler = new Handler();
							// The runnable is posted before the debit and also stored in timeout,
							// so transactionFailed can run the same failure handling at once. If
							// parameter creation below returns early, debitRunning stays false,
							// and after 20 seconds this runnable reports the failure and frees
							// Back again.
							handler.postDelayed(timeout = new Runnable() {
								public void run() {
									// Timeout or failed debit: allow leaving again and report the failure, unless the provider still has the debit or the payment has ended
									if (debitRunning || !isTransacting) {
										return;
									}
									System.out.println(TAG + " stop running ");
									isTransacting = false;
									try {
										ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
										NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
										// When there is no active network, getActiveNetworkInfo
										// returns null and equals throws, which lands in the
										// NullPointerException branch with the connection message.
										if (!networkInfo.equals(null) && networkInfo.isConnected()) {
											OkDialogActivity okDialog = new OkDialogActivity();
											okDialog.setMessage("Transaktionen gik ikke igennem. Tjek om de indtastede kortoplysninger er korrekte og prøv derefter igen.");
											okDialog.setCancelable(false);
											okDialog.setTitle("Fejl");
											okDialog.show(getSupportFragmentManager(), "OkDialog");
										}
									} catch (NullPointerException e) {
										OkDialogActivity okDialog = new OkDialogActivity();
										okDialog.setMessage("Transaktionen gik ikke igennem. Tjek din internetforbindelse og prøv derefter igen.");
										okDialog.setCancelable(false);
										okDialog.setTitle("Fejl");
										okDialog.show(getSupportFragmentManager(), "OkDialog");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 20000);

							PWPaymentParams tokenParams = null;
							// A local copy read again from the intent; it shadows the field but
							// holds the same extra.
							final double amount = getIntent().getExtras().getDouble(TOTAL);
							try { 
								tokenParams = _binder.getPaymentParamsFactory().createTokenPaymentParams(amount, PWCurrency.DANISH_KRONE, "nosubject", token);
								int orderId = getIntent().getExtras().getInt(ORDER_ID);
								// For a restaurant named "Cafe" with id 7 and order 42, the
								// identifier becomes "CafeRid7Oid//42".
								String custom = RestaurantHandler.getRestaurant().getName() 
										+ "Rid" + RestaurantHandler.getRestaurant().getId() 
										+ "Oid" + "/" + "/" + orderId;
								tokenParams.setCustomIdentifier(custom);
							} catch (PWProviderNotInitializedException e) {
								e.printStackTrace();
								return;
							} catch (PWException e) {
								e.printStackTrace();
								return;
							}

							try {
								// Registration is asynchronous: the provider answers through
								// creationAndRegistrationSucceeded or
								// creationAndRegistrationFailed on this activity, which
								// onServiceConnected added as listener.
								_binder.createAndRegisterDebitTransaction(tokenParams);
								// Until the provider answers, a timeout neither reports a failure nor lets Back or the pay button go
								debitRunning = true;
							} catch (PWException e) {
								e.printStackTrace();
							}
						}
						// If incorrect code, then notify the user
						else {
							// A wrong code ends the attempt right away, so Back works again and no
							// timeout was posted.
							isTransacting = false;
							OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage("Transaktionen gik ikke igennem. Tjek om du har indtastet den korrekte kode og prøv igen.");
							okDialog.setCancelable(false);
							okDialog.setTitle("Transaktionen fejlede");
							okDialog.show(getSupportFragmentManager(), "OkDialog");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setMessage("Transaktionen gik ikke igennem. Tjek din internetforbindelse og prøv derefter igen.");
						okDialog.setCancelable(false);
						okDialog.setTitle("Fejl");
						okDialog.show(getSupportFragmentManager(), "OkDialog");
					}
				}));
			}

			// If paying with no token
			else {
				// Without a token, the entered code goes back to the caller under "CardCode" and
				// no payment happens here.
				Intent i = new Intent();
				i.putExtra(CARD_CODE, pinET.getEditableText().toString());
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
	}

	/**
	 * True from a positive code check until the payment succeeds or the failure handling runs;
	 * while it is true, Back does nothing.
	 */
	private boolean isTransacting = false;
	@Override
	public void onBackPressed() {
		if (!isTransacting){
			super.onBackPressed();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Runs when an OkDialogActivity is dismissed and restores the entry form so the user can try
	 * another code.
	 */
	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		pinET.setVisibility(View.VISIBLE);
		okBtn.setVisibility(View.VISIBLE);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.executing_frame);
		rl.setVisibility(View.GONE);
	}


	// NordPay
	// Registers the service to Payment Service and returns the PWProviderBinder
	private static PWProviderBinder _binder = null;

	/**
	 * onServiceConnected stores the binder in the static _binder, initializes the provider in LIVE
	 * mode with identifiers from string resources, and registers this activity for transaction
	 * callbacks. OK must come after this has run, because onClick's success path uses _binder.
	 */
	private ServiceConnection _serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			_binder = (PWProviderBinder) service;
			try {
				_binder.initializeProvider(PWConnect.PWProviderMode.LIVE, getResources().getString(R.string.application_identifier), getResources().getString(R.string.stored_card_profile_token));
				_binder.addTransactionListener(RememberPinActivity.this);
			} catch (PWException ee) {
				ee.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the connection with the service has been lost
			_binder = null;
		}
	};

	@Override
	public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
		// Registration failures share the debit failure path, which clears debitRunning and runs
		// the timeout handling at once.
		transactionFailed(transaction, error);
	}

	@Override
	public void creationAndRegistrationSucceeded(PWTransaction transaction) {
		try {
			// Second step of the payment: a registered transaction is debited here, and the
			// outcome arrives in transactionSucceeded or transactionFailed.
			_binder.debitTransaction(transaction);
		} catch (PWException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void transactionFailed(PWTransaction transaction, PWError error) {
		// Cleared first, because the timeout runnable returns early while debitRunning is true and
		// would then show no failure dialog.
		debitRunning = false;
		if (timeout != null) {
			timeout.run();
		}
	}

	@Override
	public void transactionSucceeded(PWTransaction transaction) {
		// Cleared so that the still-pending 20-second runnable returns without reporting anything
		// if it fires later.
		isTransacting = false;
		Log.i("ProcessorUniqueIdentifier: ", transaction.getProcessorUniqueIdentifier());
		Log.i("ProcessorShortIdentifie: ", transaction.getProcessorShortIdentifier());

		Intent i = new Intent();
		// The caller gets the processor's unique identifier under "ProcessorId" with RESULT_OK.
		i.putExtra("ProcessorId", transaction.getProcessorUniqueIdentifier());
		setResult(Activity.RESULT_OK, i);
		finish();
	}
}
