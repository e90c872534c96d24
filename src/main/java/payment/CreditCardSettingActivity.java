/*
 * Loads the stored payment cards for the client id kept in the "profile" preferences, shows an
 * overview fragment for adding or listing cards, and deletes a card when a confirmation dialog is
 * accepted. onCreate builds the paymentcard endpoint from the base address and client id and fires
 * a Volley GET; its raw body becomes resultJSON and its entries fill storedCardList. On a positive
 * dialog click the card matching the static token is dropped from resultJSON and the shortened
 * array is sent back by PUT to the same endpoint, while the static list in StoredCardsFrag is
 * trimmed locally. The raw JSON is exposed through getJsonData and replaced through onDataPass.
 */
package payment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.ChoiceDialogActivity;
import com.example.selbevio.OkDialogActivity;
import com.google.analytics.tracking.android.EasyTracker;

import divers.MyOrderApplication;

import dk.selbevio.R;

import java.util.ArrayList;

import model.CreditCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import slidemenu.SettingsActivity;

public class CreditCardSettingActivity extends FragmentActivity implements OkDialogActivity.OkActListener, JsonDataInterface, ChoiceDialogActivity.ChoiceActListener, CardInfoFrag.OnDataPass
{
    public static final String STORED_CARD_STRING = "StoredCardString";
	private SharedPreferences prefs;
	private String profileId;
	private String url;
	private ArrayList<CreditCard> storedCardList = new ArrayList<CreditCard>();
	/**
	 * Raw JSON array of the profile's cards, as last received from the server or passed in through
	 * onDataPass; removeCreditCard rebuilds the PUT body from it, so it must hold the full current
	 * array before a delete.
	 */
	protected String resultJSON;
	/**
	 * True when the launching intent carried the "FromSettings" extra; onBackPressed uses it to
	 * decide whether to open SettingsActivity.
	 */
	private boolean fromSettings;
	private CreditCardUpdateOverviewFrag newFragment;
    /**
     * Token of the card chosen for deletion; onDialogPositiveClick reads it, so it must be set
     * before the confirmation dialog is answered.
     */
    public static String token;
	
	// Report activity start/stop to analytics
    @Override
    protected void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }	
	


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcard_settings);
        prefs = getSharedPreferences(
				"profile", Context.MODE_PRIVATE);
		// With no stored client id the URL ends in "paymentcard/No profile".
		profileId = prefs.getString("clientId", "No profile");
		url = getResources().getString(R.string.json_base_address)
				+ "paymentcard/" + profileId;
		TextView titleTV = (TextView)findViewById(R.id.title_txt);
		Typeface font = Typeface.createFromAsset(getAssets(),"apexserif_bold.otf");
		titleTV.setTypeface(font);
		ImageView backImg = (ImageView)findViewById(R.id.back_img_view);
		// The back arrow is hidden, so leaving this screen goes through onBackPressed.
		backImg.setVisibility(View.INVISIBLE);

        Intent i = getIntent();
        fromSettings = i.getBooleanExtra("FromSettings", false);
		// This local url shadows the field but holds the same address, so the GET and the later
		// PUT reach the same endpoint.
		String url = getResources().getString(R.string.json_base_address)
				+ "paymentcard/" + profileId;
        // The request is asynchronous: the fragment below is attached before any card data
        // arrives, and resultJSON stays null until the response or onDataPass sets it.
        getStoredCreditCardList(url);
        newFragment = new CreditCardUpdateOverviewFrag();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.stored_cards_frame, newFragment);
        transaction.commit();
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
                        // The raw body is kept before parsing, so a later delete can rebuild the
                        // array even if mapping to CreditCard objects fails part way.
                        resultJSON = response;

                        try
                        {
                            // A body that is not a JSON array, or an entry missing any of the four
                            // keys, throws JSONException; cards parsed before the bad entry stay
                            // in storedCardList.
                            JSONArray cardJsonArr = new JSONArray(response);
							System.out.println(":" + cardJsonArr.length());
							for (int i = 0; i < cardJsonArr.length(); i++)
							{
								CreditCard cc = new CreditCard();
								JSONObject jsonObj = cardJsonArr
										.getJSONObject(i);
								String token = jsonObj.getString("CardToken");
								cc.setToken(token);
								String pin = jsonObj.getString("CardCode");
								cc.setCardCode(pin);
								String type = jsonObj.getString("Type");
								System.out.println("Type: " + type);
								cc.setCardType(type);
								String showCode = jsonObj.getString("Showcode");
								System.out.println("Showcoden: " + showCode);
								cc.setShowCode(showCode);	
								
								storedCardList.add(cc);

							}
                            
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
                        // Failures are only logged; storedCardList stays empty and resultJSON
                        // keeps its earlier value.
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                }
        );
        MyOrderApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public String getJsonData()
    {
        return resultJSON;
    }

    @Override
	public void onBackPressed() {
		// super.onBackPressed runs first; when the screen was not opened from settings,
		// SettingsActivity is then started and this activity finished.
		super.onBackPressed();
		if (!fromSettings)
        {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            finish();
        }
	}

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        // The server update is queued first; the local removal below runs at once without waiting
        // for the PUT to succeed.
        removeCreditCard(token, url);
        // Removes only the first entry with a matching token from the list shared with
        // StoredCardsFrag, then refreshes that fragment's adapter.
        for (int i = 0; i < StoredCardsFrag.storedCardList.size(); i++)
		{
			if (StoredCardsFrag.storedCardList.get(i).getToken().equals(token))
			{
				StoredCardsFrag.storedCardList.remove(i);
				break;
			}
		}
        StoredCardsFrag.adapter.notifyDataSetChanged();
        // Once the last card is gone, the empty-state text in StoredCardsFrag is shown.
        if(StoredCardsFrag.storedCardList.size() == 0)
            StoredCardsFrag.emptyTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {

    }

	private void removeCreditCard(String token, String url)
	{

		JSONArray list = new JSONArray();
		// Stays -1 when no card matches; then every entry is copied and the PUT resends the array
		// unchanged.
		int index = -1;


		try
		{
			JSONArray data = new JSONArray(resultJSON);
			System.out.println("Result JSON before removing: " + data.length());
			// Example: with tokens [A, B, C] and token B, index becomes 1 and list becomes [A, C].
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
			// resultJSON is shortened before the PUT is sent, so a second delete works on the
			// trimmed array even if the request fails.
			resultJSON = list.toString();

		}
		catch (JSONException | NullPointerException e1)
		{
			// Without the stored list the PUT would overwrite every card on the server
			e1.printStackTrace();
			return;
		}

		// The PUT body is the whole remaining array, not just the removed card; the server's reply
		// then replaces resultJSON.
		JsonArrayRequest req = new JsonArrayRequest(Request.Method.PUT,
				url, list, new Response.Listener<JSONArray>()
				{

					@Override
					public void onResponse(JSONArray response)
					{
						System.out.println("resultJSON after removing: "
								+ response.length());
						resultJSON = response.toString();
					}

				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						VolleyLog.e("Error: ", error.getMessage());

					}

				});

		// Adding request to request queue
		MyOrderApplication.getInstance().addToRequestQueue(req);

	}

    @Override
    public void onDialogNeutralClick(android.support.v4.app.DialogFragment dialog)
    {
        // The neutral button only writes a log line.
        Log.i("LOG", "onDialogNeutralClick ");
	}

    @Override
    public void onDataPass(String data)
    {
        // A fragment that edits the card set passes back the full JSON array here, replacing
        // resultJSON so later deletes start from it.
        resultJSON = data;
        Log.i("LOG", "hello");

    }

}
