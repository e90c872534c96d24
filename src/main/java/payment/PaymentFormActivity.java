/*
 * Payment-method screen for one order: reads the amount and order id from its intent, lists the
 * profile's stored cards fetched by a Volley GET, and offers three card brands for entering a new
 * card. Choosing a stored card opens RememberPinActivity with its token; choosing a brand opens
 * CreditCardActivity with the brand code and the raw card JSON. Both are started for a result, and
 * on RESULT_OK onActivityResult passes the processor id and chosen card type back to the caller. A
 * confirmed delete dialog removes the card named by the static token through a PUT and reloads the
 * list from the server's reply.
 */
package payment;

import adapters.CreditCardAdapter;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.ChoiceDialogActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import java.util.ArrayList;

import model.CreditCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import version_1_0_4.CartFrag;

public class PaymentFormActivity extends FragmentActivity implements
        View.OnClickListener, ChoiceDialogActivity.ChoiceActListener
{



    MyOrderApplication myorder;
    private LinearLayout master_ll;
    private LinearLayout visa_ll;
    private LinearLayout visa_elec_ll;
    private boolean activityResultFromPaymentForm;
    private static final String PAYMENT_METHOD = "Method";
    private static final String JSON_RESULT = "JsonResult";
    private ProgressBar spinner;
    private SharedPreferences prefs;
    private String profileId;
    private String url;
    private RelativeLayout stored_cards_ll;
    private CreditCardAdapter adapter;
    private ListView list;
    /**
     * Raw card array from the last GET or PUT; null until the GET answers, and handed as is to
     * CreditCardActivity.
     */
    private String resultJSON = null;
    private ArrayList<CreditCard> storedCardList = new ArrayList<CreditCard>();
    /**
     * Token of the card to delete, read by onDialogPositiveClick.
     */
    public static String token;
    /**
     * Used when no client id is stored, making the URL end in "paymentcard/no_found_id".
     */
    private static final String NO_PAYMENT_PROFILE_ID = "no_found_id";
    public static final String ORDER_ID = "OrderId";
    public static final String PROCESSOR_ID = "ProcessorId";
	private double amount;
	private RelativeLayout ll;
	private static final String TOTAL = "Amount";
	/**
	 * The five text views that get the ApexSerif typeface in onCreate.
	 */
	private  int[] textViewId = { R.id.txt1, R.id.txt2,
			R.id.txt3,R.id.txt4,R.id.txt5};
	public static final String CARD_TYPE = "CardType";
	protected static final String TOKEN = "Token";
	private int  PAY_CANCEL=10;
	/**
	 * Card type codes sent as the CARD_TYPE extra and returned with a successful payment: 21 for
	 * VisaDankort, 22 for MasterCard, 23 for Visa Electron.
	 */
	public static final int MASTER_CARD = 22;
	public static final int VISA_CARD = 21;
	public static final int CREDIT_CARD = 10;
	public static final int VISA_ELEC_CARD = 23;
	/**
	 * Brand of the last chosen card, returned with RESULT_OK; it keeps its previous value (0 at
	 * start) when a stored card's type matches none of the three names.
	 */
	private int ccType;
	protected static final String CARD_CODE = "CardCode";
	private int orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		((MyOrderApplication)getApplication()).getTracker(MyOrderApplication.TrackerName.APP_TRACKER);

		setContentView(R.layout.activity_payment_form);
		list = (ListView) findViewById(R.id.bill_listview);

		spinner = (ProgressBar) findViewById(R.id.spinner);
		// Only a successful GET response hides the spinner; on a request error it stays visible.
		spinner.setVisibility(View.VISIBLE);
		Intent i = getIntent();
			// Missing extras give an amount of 0.0 and an order id of 0.
			amount = i.getDoubleExtra(TOTAL,0);
			orderId = i.getIntExtra(ORDER_ID, 0);
			System.out.println(ORDER_ID + " "+orderId);

			for(int j = 0; j < textViewId.length; j++){
				TextView tv = (TextView)findViewById(textViewId[j]);
				tv.setTypeface(Utils.getApexSerif(getAssets()));
				}

        visa_ll = (LinearLayout) findViewById(R.id.visa_ll);
        visa_ll.setOnClickListener(this);

        master_ll = (LinearLayout) findViewById(R.id.mastercard_ll);
        master_ll.setOnClickListener(this);

        visa_elec_ll = (LinearLayout) findViewById(R.id.visa_electron_ll);
        visa_elec_ll.setOnClickListener(this);
		stored_cards_ll = (RelativeLayout)findViewById(R.id.stored_cards_frame);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		profileId = prefs.getString("clientId", NO_PAYMENT_PROFILE_ID);
		url = getResources().getString(R.string.json_base_address)
				+ "paymentcard/" + profileId;
		// resultJSON stays null until this asynchronous GET answers.
		getStoredCreditCardList(url);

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

	private void getStoredCreditCardList(String url)
	{
		StringRequest req = new StringRequest(Request.Method.GET,
				url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						resultJSON = response;
						// Hidden before parsing, so a malformed body does not leave the spinner
						// showing.
						spinner.setVisibility(View.GONE);

						try
						{
							JSONArray cardJsonArr = new JSONArray(response);
							System.out.println(JSON_RESULT + ":" + cardJsonArr.length());
							for (int i = 0; i < cardJsonArr.length(); i++)
							{
								CreditCard cc = new CreditCard();
								JSONObject jsonObj = cardJsonArr
										.getJSONObject(i);
								String token = jsonObj.getString("CardToken");
								cc.setToken(token);
								String pin = jsonObj.getString(CARD_CODE);
								cc.setCardCode(pin);
								String type = jsonObj.getString("Type");
								System.out.println("Type: " + type);
								cc.setCardType(type);
								String showCode = jsonObj.getString("Showcode");
								System.out.println("Showcoden: " + showCode);
								cc.setShowCode(showCode);

								storedCardList.add(cc);

							}
							// The ListView found in the layout is replaced by a new one built in
							// code, which is appended to stored_cards_frame below.
							adapter = new CreditCardAdapter(storedCardList, PaymentFormActivity.this);

							list = new ListView(PaymentFormActivity.this);
							list.setDivider(null);
							list.setDividerHeight(0);
							list.setAdapter(adapter);

                            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> parentAdapter, View v, int position, long id)
								{
									String token = storedCardList.get(position)
											.getToken();

									System.out.println(storedCardList.get(
											position).getCardType());
									String ccTypeStr = storedCardList.get(
											position).getCardType();

									// Type names are matched by substring in this order, so a type
									// containing "VisaDankort" is taken before the later checks.
									if (ccTypeStr.contains("VisaDankort"))
										ccType = VISA_CARD;
									else if (ccTypeStr.contains("MasterCard"))
										ccType = MASTER_CARD;
									else if (ccTypeStr.contains("VisaElectron"))
										ccType = VISA_ELEC_CARD;
									Intent i = new Intent(PaymentFormActivity.this,RememberPinActivity.class);
									i.putExtra(TOKEN, token);
									i.putExtra(TOTAL, amount);
									i.putExtra(ORDER_ID, orderId);
									// Request code 245 marks the stored-card path and 242 the
									// new-card path; onActivityResult switches only on the result
									// code, so both are handled alike.
									startActivityForResult(i,245);
								}

							});
							// Added only when parsing succeeds; on JSONException no list appears
							// and the cards parsed so far stay in storedCardList without an
							// adapter.
							stored_cards_ll.addView(list);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						VolleyLog.e("Error: ", error.getMessage());
					}
				}
		);
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}
	 @Override
	    protected void onResume()
	    {
	        super.onResume();
	        // Only logs the list's contents and size.
	        System.out.println("storedCardList: " + storedCardList + "," + storedCardList.size());

		}

	@Override
	public void onClick(View v)
	{
		// Only the three brand layouts register this listener; for any other view no CARD_TYPE
		// extra would be added and ccType would keep its last value.
		Intent i = new Intent(PaymentFormActivity.this,
				CreditCardActivity.class);
		if (v == visa_ll)
		{
			i.putExtra(CARD_TYPE, VISA_CARD);
			ccType = VISA_CARD;
		}
		else if (v == master_ll)
		{
			i.putExtra(CARD_TYPE, MASTER_CARD);
			ccType = MASTER_CARD;
		}
		else if (v == visa_elec_ll)
        {
            ccType = VISA_ELEC_CARD;
            i.putExtra(CARD_TYPE, VISA_ELEC_CARD);
        }
		i.putExtra(TOTAL, amount);
		// resultJSON can still be null if the GET has not answered yet.
		i.putExtra(JSON_RESULT, resultJSON);
		i.putExtra(ORDER_ID, orderId);
		startActivityForResult(i, 242);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment
	{

		public PlaceholderFragment()
		{
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_payment_form,
					container, false);
			return rootView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		activityResultFromPaymentForm = true;
		// Result codes other than RESULT_OK and RESULT_CANCELED fall through without action.
		switch(resultCode)
		{
		case RESULT_CANCELED:
			Log.i("mobile.connect.checkout", "user canceled the checkout process/error");
		    onRestart();
			break;
		case RESULT_OK:
	        // The transaction was successful.
            String processorId = data.getExtras().getString(PROCESSOR_ID, "No processorId");
            System.out.println(PROCESSOR_ID + ":" + processorId);
			Intent extraData = new Intent();
			extraData.putExtra(PROCESSOR_ID, processorId);
			extraData.putExtra(CARD_TYPE, ccType);
			// The caller receives the processor id and the brand code from ccType, then this
			// screen closes.
			setResult(RESULT_OK, extraData);
			finish();
		    Log.i("mobile.connect.checkout", "transaction was successful");
			break;
		}
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	    // Marks the payment as cancelled through the cart's static discountCode after the back
	    // press has run.
	    CartFrag.discountCode = "PaymentCancel";
	    
	}

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        // The server removal is queued first; the local list is trimmed right away and later
        // replaced by the PUT reply.
        removeCreditCard(token, url);
        for (int i = 0; i < storedCardList.size(); i++)
		{
			if (storedCardList.get(i).getToken().equals(token))
			{
				storedCardList.remove(i);
				break;
			}
		}
        // adapter is created only after the GET response parses, so the stored list must have
        // loaded before a delete is confirmed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {

    }

    private void removeCreditCard(String token, String url)
    {

        JSONArray list = new JSONArray();
        // Stays -1 when no card matches; all entries are then copied and the PUT resends the same
        // array.
        int index = -1;


        try
		{
			JSONArray data = new JSONArray(resultJSON);
            System.out.println("Result JSON before removing: " + data.length());
			// Example: tokens [A, B, C] with token C give index 2 and list [A, B].
			for (int i = 0; i < data.length(); i++)
			{

				String tokenStr = data.getJSONObject(i).getString("CardToken");
                if (tokenStr.equals(token))
				{

					index = i;
					break;
				}

			}
			if (data != null)
			{
				for (int i = 0; i < data.length(); i++)
				{
					if (i != index)
					{
						list.put(data.get(i));

					}
				}
			}
            System.out.println("Result JSON new list: " + list.length());
            // Stored before sending, so resultJSON already reflects the removal while the PUT is
            // pending.
            resultJSON = list.toString();

		}
		catch (JSONException e1)
		{
			// Without the stored list the PUT would overwrite every card on the server
			e1.printStackTrace();
			return;
		}

		// The body is the full remaining array; the server's reply, not the local edit, becomes
		// the list that is shown.
		JsonArrayRequest req = new JsonArrayRequest(Request.Method.PUT,
				url, list, new Response.Listener<JSONArray>()
				{

					@Override
					public void onResponse(JSONArray response)
					{
                        System.out.println("resultJSON after removing: "
								+ response.length());
						resultJSON = response.toString();

                        try
                        {
                            JSONArray cardJsonArr = new JSONArray(resultJSON);
                            System.out.println(JSON_RESULT + ":" + cardJsonArr.length());
                            // The server's answer replaces the list
                            storedCardList.clear();
                            // Each entry needs CardToken, CardCode, Type and Showcode; a missing
                            // key stops the loop with the earlier cards already added.
                            for (int i = 0; i < cardJsonArr.length(); i++)
                            {
                                CreditCard cc = new CreditCard();
                                JSONObject jsonObj = cardJsonArr
                                        .getJSONObject(i);
                                String token = jsonObj.getString("CardToken");
                                cc.setToken(token);
                                String pin = jsonObj.getString(CARD_CODE);
                                cc.setCardCode(pin);
                                String type = jsonObj.getString("Type");
                                System.out.println("Type: " + type);
                                cc.setCardType(type);
                                String showCode = jsonObj.getString("Showcode");
                                System.out.println("Showcoden: " + showCode);
                                cc.setShowCode(showCode);

                                storedCardList.add(cc);

                            }
                            adapter.notifyDataSetChanged();

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }

				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// On failure only a log entry is written; the locally trimmed list and
						// resultJSON stay as they are.
						VolleyLog.e("Error: ", error.getMessage());

					}

				});

		// Adding request to request queue
        MyOrderApplication.getInstance().addToRequestQueue(req);

    }

}
