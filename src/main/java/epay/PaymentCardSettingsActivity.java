/*
 * Shows the user's stored payment cards, fetched as a JSON array from json_base_address +
 * "paymentcard/" + clientId, and saves a newly added card back to the same address. Tapping the
 * add icon clears the "payment" flag and starts the card-entry flow, which leaves its results in
 * the shared "profile" preferences (accepted, cancel, paymenttype, cardno, subscriptionid,
 * cardcode). On resume, the activity either fetches the list or, when a card was just accepted
 * outside a payment and not cancelled, builds the new card and prepends it to the last fetched
 * list. It then PUTs the whole array and fetches the list again afterwards. resultJson links fetch
 * and save by holding the last list body.
 */
package epay;

import adapters.EpayCreditCardAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.OkDialogActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import java.util.ArrayList;

import model.CreditCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCardSettingsActivity extends FragmentActivity implements
		OkDialogActivity.OkActListener {
	private static final String TAG = "PaymentCardSettingsActivity";
	private ListView list;
	private String profileId;
	protected EpayCreditCardAdapter adapter;
	protected ArrayList<CreditCard> storedCardList = new ArrayList<CreditCard>();
	protected TextView emptyTV;
	protected ProgressBar spinner;
	private String url;
	/**
	 * Raw body of the last list response in this instance; null until one has arrived.
	 * savePayments builds the uploaded array from it.
	 */
	private String resultJson;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_card_settings);

		prefs = getSharedPreferences("profile", MODE_PRIVATE);

		// Falls back to "No profile", which then becomes part of the request URL.
		profileId = prefs.getString("clientId", "No profile");

		list = (ListView) findViewById(R.id.stored_CC_listview);
		emptyTV = (TextView) findViewById(R.id.empty_info);
		TextView titleTV = (TextView) findViewById(R.id.title_txt);
		titleTV.setTypeface(Utils.getApexSerifBold(this));

		url = getResources().getString(R.string.json_base_address) + "paymentcard/"
				+ profileId;

		spinner = (ProgressBar) findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);

		ImageView addCard = (ImageView) findViewById(R.id.add_card_img_view);

		addCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing "payment" marks the flow as adding a card; onResume's save check and
				// the result listener's wording both read it.
				prefs.edit().putBoolean("payment", false).commit();

				Intent i = new Intent(PaymentCardSettingsActivity.this,
						EpayCreateFormActivity.class);
				i.putExtra("amount", 0);
				i.putExtra("subscription", "1");
				i.putExtra("orderid", "Ingen id");
				i.putExtra("payment", false);
				startActivity(i);
			}
		});
	}

	/**
	 * Prepends the new card object to the cards in resultJson and PUTs the whole array to url;
	 * with two stored cards the body holds three objects, the new one at index 0. If resultJson is
	 * null or not a JSON array, nothing is sent and saveFailed reports and refetches. On success a
	 * confirmation is shown and the list refetched; on error saveFailed runs. token is the
	 * subscription id from the payment window and cardcode the code chosen in
	 * RememberCardActivity.
	 */
	private void savePayments(final String token, final String cardcode, final String showcode, final String cardtype, final String url, final String name) {
		final JSONArray jsonarr = new JSONArray();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("CardToken", token);
			jsonobj.put("CardCode", cardcode);
			jsonobj.put("Showcode", showcode);
			jsonobj.put("Type", cardtype);
			jsonobj.put("Name", name);
			jsonobj.put("PaymentAt", "epay");
			jsonarr.put(jsonobj);
			// The new card goes first, followed by the cards already stored
			JSONArray data = new JSONArray(resultJson);
			for (int i = 0; i < data.length(); i++) {
				jsonarr.put(data.getJSONObject(i));
			}
			System.out.println("Result JSON Array: " + jsonarr);

		} catch (JSONException ex) {
			ex.printStackTrace();
			saveFailed();
			return;
		}
		catch (NullPointerException e) {
			saveFailed();
			return;
		}
		// The PUT body is jsonarr and the reply is expected to be a JSON array; Volley routes a
		// reply that fails to parse as an array to the error listener.
		JsonArrayRequest req = new JsonArrayRequest(
				Request.Method.PUT, url, jsonarr,

				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						System.out.println("payment method: " + response);
						try {
							OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage("Dit nye kort er nu gemt.");
							okDialog.setCancelable(false);
							okDialog.setTitle("Kort gemt");
							okDialog.show(getSupportFragmentManager(), "OkDialog");

						} catch (Exception ee) {
							ee.printStackTrace();
						}
						// storedCardList was emptied in onResume and nothing was fetched before
						// this save, so the refetch fills it from scratch.
						getStoredCreditCardList(url);
						// Uses the platform fragment manager, not the support one used for the
						// dialogs.
						getFragmentManager().popBackStackImmediate();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						saveFailed();
						getFragmentManager().popBackStackImmediate();
						final String jsonStr = jsonarr.toString();
						System.out.println("jsonStr " + jsonStr);


					}

				});
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	/** The new card was not saved: says so, and shows the list as the server has it. */
	private void saveFailed() {
		try {
			OkDialogActivity okDialog = new OkDialogActivity();
			okDialog.setTitle("Tilføjelse af nyt kort mislykkes");
			okDialog.setMessage("Tjek din internetforbindelse og prøv igen.");
			okDialog.show(getSupportFragmentManager(), "OkDialog");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		getStoredCreditCardList(url);
	}

	/**
	 * Fetches the card list as a string, keeps it in resultJson and the "json" preference, then
	 * parses each element into a CreditCard appended to storedCardList. Each element needs
	 * CardToken, CardCode, Type, Showcode and Name; a missing key throws JSONException, which
	 * stops parsing before the adapter is set. An empty array shows emptyTV over an empty list. A
	 * failed request shows a dialog and leaves resultJson as it was.
	 */
	private void getStoredCreditCardList(String url) {
		StringRequest req = new StringRequest(Request.Method.GET, url,

		new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				spinner.setVisibility(View.GONE);
				System.out.println("Response " + response);
				// Stored before parsing, so even a body that fails to parse becomes the base for
				// the next savePayments.
				resultJson = response;

				prefs.edit().putString("json", resultJson).commit();
				try {

					JSONArray jsonArr = new JSONArray(response);
					System.out.println(":" + jsonArr);

					for (int i = 0; i < jsonArr.length(); i++) {
						CreditCard cc = new CreditCard();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						String token = jsonObj.getString("CardToken");
						System.out.println("Token: " + token);
						cc.setToken(token);

						String pin = jsonObj.getString("CardCode");
						cc.setCardCode(pin);
						
						String type = jsonObj.getString("Type");
						System.out.println("Type: " + type);
						cc.setCardType(type);

						String showCode = jsonObj.getString("Showcode");
						System.out.println("Showcoden: " + showCode);
						cc.setShowCode(showCode);
						
						String name = jsonObj.getString("Name");
						System.out.println("name: " + name);
						cc.setCardName(name);

						storedCardList.add(cc);
					}

					// Counts the accumulated list, which is only reset in onResume, not just this
					// response.
					emptyTV
							.setVisibility(storedCardList.size() == 0 ? View.VISIBLE
									: View.GONE);
					emptyTV.setTypeface(Utils.getApexSerif(getAssets()));

					adapter = new EpayCreditCardAdapter(
							storedCardList, PaymentCardSettingsActivity.this, true);
					list.setDividerHeight(0);
					list.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				spinner.setVisibility(View.GONE);
				try {
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setTitle("Hentning af betalingskort mislykkes");
					okDialog.setMessage("Tjek din internetforbindelse og prøv igen.");
					okDialog.show(getSupportFragmentManager(), "OkDialog");
				} catch (Exception ee) {
					ee.printStackTrace();
				}

			}
		});
		
		// 25000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("PaymentCardSettingsActivity onResume");
		System.out.println("PaymentCardSettingsActivity jsonResult: " + resultJson);
		// Fresh list on every resume so the following fetch does not append to cards already
		// shown.
		storedCardList = new ArrayList<CreditCard>();

		boolean accepted = prefs.getBoolean("accepted", false);

		// All three must hold: the flow was not a payment, the window accepted a card, and
		// RememberCardActivity was not left with back. The non-short-circuit & still gives the
		// logical AND of the three booleans.
		if (!prefs.getBoolean("payment", false) & accepted & !prefs.getBoolean("cancel", false)) {
			// Cleared before saving so a later resume does not save the same card a second time.
			prefs.edit().putBoolean("accepted", false).commit();
			prefs.edit().putBoolean("cancel", false).commit();
			System.out.println("PaymentCardSettingsActivity New card added.");
			String paymenttype = prefs.getString("paymenttype", "");
			String cardtype = "";
			// Maps the stored paymenttype to the card type name sent to the server; any other
			// value, including the "" default when none was stored, gives "IsTest".
			switch (paymenttype) {
			case "1":
				cardtype = "Dankort";
				break;
			case "3":
				cardtype = "VisaDankort";
				break;
			case "4":
				cardtype = "MasterCard";
				break;
			default:
				cardtype = "IsTest";
				break;
			}

			String cardNo = prefs.getString("cardno", "*********0000");

			// Mask everything except the last four digits
			int firstPartCardNumberLength = cardNo.length() - 4;
			String firstPart = cardNo.substring(0, firstPartCardNumberLength)
					.replaceAll("[X0-9]", "*");
			cardNo = firstPart + cardNo.substring(firstPartCardNumberLength);
			String subscriptionid = prefs.getString("subscriptionid", "");
			String hash = prefs.getString("hash", "");

			// Written by RememberCardActivity when the user chooses a code for the new card; "" if
			// it never was.
			String cardcode = prefs.getString("cardcode", "");
			// the list is fetched once the new card's PUT has answered
			savePayments(subscriptionid, cardcode, cardNo, cardtype, url, "");
		} else {
			getStoredCreditCardList(url);
		}
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {

	}
}
