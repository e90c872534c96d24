/*
 * Asks for a four-digit card code and works in one of two modes chosen by the
 * "subscriptionpayment" extra. In add-card mode the code is saved as "cardcode" in the "profile"
 * preferences and the screen closes, so PaymentCardSettingsActivity can send it with the new card.
 * In payment mode the code and card token are POSTed to the server's paymentcardcheck address. On
 * success, subscriptionPayment sends a SOAP authorize call on a background AsyncTask and closes
 * with RESULT_OK once it reports "OK". Leaving with back sets the "cancel" flag so no card is
 * saved.
 */
package epay;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RememberCardActivity extends FragmentActivity implements
		OkDialogActivity.OkActListener {
	private static final String TOTAL = "amount";
	private static final String MERCHANT = "merchant";
	private static final String TAG = "RememberCardActivity";
	/**
	 * subscriptionpayment and subscriptionPayment are both read from the same
	 * "subscriptionpayment" extra, so they always agree.
	 */
	private boolean subscriptionpayment, payment, doCapture,
			subscriptionPayment;
	protected boolean isTransacting;
	/**
	 * amount is in hundredths: the screen shows amount / 100.0, while the raw value goes into the
	 * authorize call.
	 */
	private int amount, merchant;
	protected TextView okBtn;
	/**
	 * subscriptionid is the card token, sent as text in the code check and parsed to an int for
	 * the authorize call. status is set by the background task to "OK" or "Error".
	 */
	protected String subscriptionid, status;
	protected boolean pinIsCorrect = false;
	private SharedPreferences prefs;
	private EditText pinET;
	private ImageView pinVal;
	private TextView label;
	private String orderid;
	private String cardtype, pwd;
	protected RelativeLayout rl;
	private static String SOAP_ACTION_AUTHORIZE = "https://ssl.ditonlinebetalingssystem.dk/remote/subscription/authorize";
	private static String NAMESPACE = "https://ssl.ditonlinebetalingssystem.dk/remote/subscription";
	private static String METHOD_AUTHORIZE = "authorize";
	private static String URL = "https://ssl.ditonlinebetalingssystem.dk/remote/subscription.asmx?WSDL";
	private String subscription;
	/**
	 * Body of the last authorize response, written on the background thread.
	 */
	public SoapObject soapAuthorizeResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remember_pin);
		prefs = getSharedPreferences("profile", MODE_PRIVATE);

		subscriptionpayment = getIntent().getBooleanExtra(
				"subscriptionpayment", false);

		amount = getIntent().getIntExtra("amount", 0);

		orderid = getIntent().getStringExtra("orderid");

		payment = getIntent().getBooleanExtra("payment", false);

		cardtype = getIntent().getStringExtra("cardtype");

		subscriptionid = getIntent().getStringExtra("subscriptionid");

		doCapture = getIntent().getBooleanExtra("instantcapture", false);

		pwd = getIntent().getStringExtra("pwd");

		merchant = getIntent().getIntExtra("merchant", 0);

		subscriptionPayment = getIntent().getBooleanExtra(
				"subscriptionpayment", false);

		rl = (RelativeLayout) findViewById(R.id.executing_frame);

		TextView priceTV = (TextView) findViewById(R.id.price_textview);
		// In add-card mode the price area shows a fixed label instead of an amount, and the VAT
		// fields below stay empty.
		priceTV.setText(subscriptionPayment ? "Total "
				+ Utils.formatPrice(amount / 100.0) : "Gem kort");
		priceTV.setTypeface(Utils.getApexSerifBold(this));

		TextView lbTV = (TextView) findViewById(R.id.vat_lb_textview);
		lbTV.setText(subscriptionPayment ? "Moms: " : "");
		lbTV.setTypeface(Utils.getApexSerif(this));

		TextView vatTV = (TextView) findViewById(R.id.vat_textview);
		// 20 percent of amount / 100.0; for amount 12500 this is 12500 * 20.0 / 10000 = 25.0. It
		// is shown only in payment mode.
		final String vatText = Utils.formatPrice(((amount * 20.0) / (100 * 100)));
		vatTV.setText(subscriptionPayment ? vatText : "");
		vatTV.setTypeface(Utils.getApexSerif(this));

		label = (TextView) findViewById(R.id.lb);
		label.setText(subscriptionPayment ? "Indtast kode" : "Vælg kode");
		label.setTypeface(Utils.getApexSerif(this));

		pinVal = (ImageView) findViewById(R.id.pin_valid);

		pinET = (EditText) findViewById(R.id.pincode_edittxt);
		pinET.setTypeface(Utils.getApexSerif(this));
		pinET.setRawInputType(InputType.TYPE_CLASS_PHONE);

		pinET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Valid only for exactly four digits, so "12a4" or "12345" marks the code wrong
				// and the OK button refuses it with a toast. The result is also stored as
				// "pincorrect" on every change.
				if ((pinET.getText().toString().length() == 4)
						&& (s.toString().matches("[\\d]{4}"))) {
					pinVal.setImageResource(R.drawable.green_hacker);
					pinIsCorrect = true;
				} else {
					pinVal.setImageResource(R.drawable.red_star);
					pinIsCorrect = false;
				}

				prefs.edit().putBoolean("pincorrect", pinIsCorrect).commit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		okBtn = (TextView) findViewById(R.id.ok_btn);
		okBtn.setText(subscriptionpayment ? "Betal" : "OK");
		okBtn.setTextColor(Color.WHITE);
		okBtn.setTypeface(Utils.getApexSerif(this));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!pinIsCorrect) {
					Toast.makeText(RememberCardActivity.this,
							"Koden skal bestå af 4 cifre", Toast.LENGTH_LONG)
							.show();
				} else {
					if (subscriptionPayment) {
						// Inputs are hidden and the progress frame is shown while the check and
						// authorize run; onDialogNeutralClick reverses this.
						pinET.setVisibility(View.INVISIBLE);
						okBtn.setVisibility(View.GONE);
						rl.setVisibility(View.VISIBLE);
						// The server checks the entered code against the card's
						JSONObject check = new JSONObject();
						try {
							check.put("CardToken", subscriptionid);
							check.put("CardCode", pinET.getEditableText().toString().trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String url = getResources().getString(R.string.json_base_address)
								+ "paymentcardcheck/" + prefs.getString("clientId", "");
						MyOrderApplication.getInstance().addToRequestQueue(new JsonObjectRequest(
								Request.Method.POST, url, check, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// The screen may have been left with back while the request ran;
								// nothing is shown then.
								if (isFinishing()) {
									return;
								}
								// optBoolean gives false when "Succes" is missing, so such a reply
								// counts as a wrong code.
								if (response.optBoolean("Succes")) {
									subscriptionPayment();
								} else {
									isTransacting = false;
									OkDialogActivity okDialog = new OkDialogActivity();
									okDialog.setMessage("Transaktionen gik ikke igennem. Tjek om du har indtastet den korrekte kode og prøv igen.");
									okDialog.setCancelable(false);
									okDialog.setTitle("Transaktionen fejlede");
									okDialog.show(getSupportFragmentManager(),
											"OkDialog");
									pinVal.setImageResource(R.drawable.red_star);
									pinET.requestFocus();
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
								okDialog.setTitle("Transaktionen fejlede");
								okDialog.show(getSupportFragmentManager(), "OkDialog");
							}
						}));
					}

					else {
						// Add-card mode: the code is handed over through preferences, and "cancel"
						// is cleared so PaymentCardSettingsActivity.onResume saves the card.
						prefs.edit()
								.putString(
										"cardcode",
										pinET.getEditableText().toString()
												.trim()).commit();
						prefs.edit().putBoolean("cancel", false).commit();
						finish();
					}
				}
			}
		});
	}

	/**
	 * Sets "cancel" so PaymentCardSettingsActivity.onResume skips saving a card accepted earlier
	 * in the flow. Whether a cancelled result is set depends on the "payment" preference, not on
	 * the intent extra.
	 */
	@Override
	public void onBackPressed() {
		System.out.println(TAG + "onBackPress");
		payment = prefs.getBoolean("payment", false);
		super.onBackPressed();
		prefs.edit().putBoolean("cancel", true).commit();
		if (payment) {
			setResult(RESULT_CANCELED);
		}
	}

	/**
	 * Builds the authorize request from the intent extras and runs it on an AsyncTask. The
	 * returned value is status as it stood when the task was started, not this call's outcome, and
	 * the caller ignores it. subscriptionid must be numeric, or parseInt throws
	 * NumberFormatException before any request is made.
	 */
	private String subscriptionPayment() {
		final SoapObject request = new SoapObject(NAMESPACE, METHOD_AUTHORIZE);
		request.addProperty("merchantnumber", merchant);
		request.addProperty("subscriptionid", Integer.parseInt(subscriptionid));
		request.addProperty("orderid", orderid);
		request.addProperty("amount", amount);
		request.addProperty("currency", 208);
		// doCapture comes from the "instantcapture" extra and is sent as 1 or 0.
		request.addProperty("instantcapture", doCapture ? 1 : 0);
		request.addProperty("pwd", pwd);
		request.addProperty("sms", "12345678");

		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... param) {
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// dotNet switches ksoap2 to the .NET serialization style for this service.
				envelope.dotNet = true;
				try {
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							URL);
					androidHttpTransport.debug = true;
					androidHttpTransport.call(SOAP_ACTION_AUTHORIZE, envelope);
					// A response body that is not a SoapObject fails this cast and lands in the
					// catch below, giving "Error".
					soapAuthorizeResult = (SoapObject) envelope.bodyIn;
					if (soapAuthorizeResult != null) {
						System.out.println("result: " + soapAuthorizeResult);
						Object authorizeResult = soapAuthorizeResult
								.getProperty("authorizeResult");
						System.out
								.println("authorizeResult  : " + authorizeResult);
						Object transactionid = soapAuthorizeResult
								.getProperty("transactionid");
						System.out.println("transactionid  : " + transactionid);
						// Stored in the shared "profile" preferences under the same keys the
						// result listener writes for window payments.
						prefs.edit()
								.putString("transactionid",
										transactionid.toString()).commit();

						prefs.edit().putString("paymenttype", cardtype)
								.commit();
						status = "OK";

					} else {
						Toast.makeText(getApplicationContext(), "No Response",
								Toast.LENGTH_LONG).show();
						// Any status other than "OK" makes onPostExecute do nothing, so the screen
						// stays open.
						status = "Error";

					}

				} catch (Exception e) {
					e.printStackTrace();
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Transaktionen gik ikke igennem. Tjek din internetforbindelse og prøv derefter igen.");
					okDialog.setCancelable(false);
					okDialog.setTitle("Transaktionen fejlede");
					okDialog.show(getSupportFragmentManager(), "OkDialog");

					status = "Error";
				}
				return status;
			}

			@Override
			protected void onPostExecute(Object resultat) {
				if ("OK".equals(resultat)) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}.execute();

		return status;
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		// Undoes the hiding done when the code was submitted, so the user can enter it again.
		rl.setVisibility(View.GONE);
		pinET.setVisibility(View.VISIBLE);
		okBtn.setVisibility(View.VISIBLE);
	}
}
