/*
 * Fetches the payment cards stored for the current profile and lists them, or shows a message when
 * there are none or the request fails. onCreate reads the profile id from the "profile"
 * preferences, and onCreateView sends a GET request to the base address + "paymentcard/" + id
 * through the application's Volley queue. The response callback parses the JSON array into
 * CreditCard objects and hands them to a CreditCardAdapter on the ListView. The host activity must
 * implement JsonDataInterface, or onAttach throws.
 */
package com.example.selbevio;

import adapters.CreditCardAdapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import java.util.ArrayList;

import model.CreditCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.JsonDataInterface;

public class StoredCardsFrag extends Fragment implements View.OnClickListener, ChoiceDialogActivity.ChoiceActListener {

	/**
	 * Static, so the list and the adapter are shared by every instance; onAttach and each answer of
	 * the card request replace the list with an empty one.
	 */
	public static ArrayList<CreditCard> storedCardList = new ArrayList<CreditCard>();
	/**
	 * Static and assigned in onCreateView; the request callbacks use it to show or hide the empty
	 * or error message.
	 */
	public static TextView emptyTV;

	private ListView list;
	private String profileId;
	public static CreditCardAdapter adapter;
	private String url;
	private JsonDataInterface mHostInterface;
	private String resultJson;
	private ProgressBar spinner;
	private SharedPreferences prefs;

	@Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState);
	
		prefs = getActivity().getSharedPreferences("profile", Context.MODE_PRIVATE);
		// Without a stored client id the text "No profile" becomes the last path segment of the
		// request URL.
		profileId = prefs.getString("clientId", "No profile");
		url = getResources().getString(R.string.json_base_address) + "paymentcard/" + profileId;
	}
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// A host that does not implement the interface fails here with a ClassCastException naming
		// the activity.
		try {
			mHostInterface = (JsonDataInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement JsonDataInterface");
		}

	
		try {
		// The host's JSON is only printed, and a NullPointerException raised here is swallowed.
		resultJson = mHostInterface.getJsonData();
		System.out.println(resultJson);
		} catch (NullPointerException npe)
		{
			
		}
		storedCardList = new ArrayList<CreditCard>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_stored_cc,
				container, false);
		list = (ListView) rootView.findViewById(R.id.stored_CC_listview);
		emptyTV = (TextView)rootView.findViewById(R.id.empty_info);
		
		String url = getResources().getString(R.string.json_base_address) +"paymentcard/" + profileId;
	
		 // The request goes out before the spinner is looked up. Volley delivers answers later on
		 // the main thread, so spinner is set by the time the callbacks use it.
		 getStoredCreditCardList(url);
		 spinner = (ProgressBar)rootView.findViewById(R.id.spinner);
		
		spinner.setVisibility(View.VISIBLE);

		 return rootView; 
	}

	@Override
	public void onClick(View v) {

	}

	
	private void getStoredCreditCardList(String url) {

		

		StringRequest req = new StringRequest(Request.Method.GET, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// A fragment that is no longer attached ignores the answer, since its views
					// and context are gone.
					if (getActivity() == null) return;
					spinner.setVisibility(View.GONE);
					storedCardList = new ArrayList<CreditCard>();
					// getString throws JSONException when any of the four keys is missing; the
					// catch then skips updating the adapter and the empty message, while cards
					// parsed before the bad entry stay in the list.
					try {
						JSONArray cardJsonArr = new JSONArray(response);
		
						for (int i = 0; i < cardJsonArr.length(); i++) {
			
							CreditCard cc = new CreditCard();
			
							JSONObject jsonObj = cardJsonArr.getJSONObject(i);
			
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
						
						// An empty array shows the empty message; one or more cards hide it.
						emptyTV.setVisibility( storedCardList.size() != 0 ? View.GONE : View.VISIBLE);
						emptyTV.setTypeface(Utils.getApexSerif(getActivity().getAssets()));
						adapter = new CreditCardAdapter(storedCardList,getActivity());
						list.setDividerHeight(0);
						list.setAdapter(adapter);
					 
					
					} catch (JSONException e) {
						e.printStackTrace();
				
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Log error message
					VolleyLog.e("Error: ", error.getMessage());
					// On failure the spinner is hidden and the empty message is replaced with a
					// Danish connection-failure text.
					spinner.setVisibility(View.GONE);
					emptyTV.setText("Hentning af betalingskort mislykkes. Tjek din internetforbindelse og prøv igen.");
					emptyTV.setVisibility(View.VISIBLE);
				}
		});

		MyOrderApplication.getInstance().addToRequestQueue(req);  
	}
	
	
	

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		System.out.println("positiveClick");
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	
	}
}
