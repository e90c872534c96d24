/*
 * Fetches the stored payment cards of the current profile from the paymentcard endpoint and shows
 * them in a list through CreditCardAdapter. The host activity must implement JsonDataInterface,
 * and onAttach casts to it and reads its JSON data. onCreateView sends a Volley GET whose listener
 * parses the JSON array into CreditCard objects in the static storedCardList. The listener then
 * sets the static adapter and toggles the static empty label. Because the list, adapter and label
 * are static, they stay reachable after the fragment is gone and are replaced each time a response
 * arrives.
 */
package payment;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.ChoiceDialogActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import java.util.ArrayList;

import model.CreditCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoredCardsFrag extends Fragment implements View.OnClickListener, ChoiceDialogActivity.ChoiceActListener {

	private JsonDataInterface mHostInterface;
	private String resultJson;
	/**
	 * onAttach swaps in a new list and each response clears it, so it only ever holds the cards of
	 * the latest answer.
	 */
	public static ArrayList<CreditCard> storedCardList = new ArrayList<>();
	private ListView list;
	public static CreditCardAdapter adapter;
	public static TextView emptyTV;
	private String url;
	private String profileId;
	private SharedPreferences prefs;
	private ProgressBar spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getActivity().getSharedPreferences("profile", Context.MODE_PRIVATE);
		// Without a stored clientId, the request path ends in "paymentcard/No profile".
		profileId = prefs.getString("clientId", "No profile");
		url = getResources().getString(R.string.json_base_address) + "paymentcard/" + profileId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);   	

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			mHostInterface = (JsonDataInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement JsonDataInterface");
		}
		try {
			// A NullPointerException while reading the host data is ignored, leaving resultJson
			// null.
			resultJson = mHostInterface.getJsonData();
		} catch (NullPointerException e) {
		}

		// Reset the stored card list
		storedCardList = new ArrayList<>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_stored_cc, container, false);
		
		list = (ListView) rootView.findViewById(R.id.stored_CC_listview);
		emptyTV = (TextView) rootView.findViewById(R.id.empty_info);

		// Request the stored cards of this profile
		String url = getResources().getString(R.string.json_base_address) + "paymentcard/" + profileId;
		// The request is sent on every view creation, so returning to this fragment reloads the
		// cards from the server.
		getStoredCreditCardList(url);

		spinner = (ProgressBar) rootView.findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);
		
		return rootView;
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * The success and error listeners both hide the spinner. The error listener puts the
	 * connection message into the empty label, and the success listener replaces the list and
	 * adapter.
	 */
	private void getStoredCreditCardList(String url) {

		// Do the request
		StringRequest req = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() { 

			@Override
			public void onResponse(String response) {
				
				// The spinner is hidden before the activity check, so it is gone even when the
				// answer is then discarded.
				spinner.setVisibility(View.GONE);
				// The user may have left the screen before the answer came
				if (getActivity() == null) {
					return;
				}

				try {
					// The body must be a JSON array; a non-array body throws JSONException, which
					// is printed, and the list and label stay as they were.
					JSONArray cardJsonArr = new JSONArray(response);

					// A rebuilt view asks again: the list holds this answer only
					storedCardList.clear();
					for (int i = 0; i < cardJsonArr.length(); i++) {
						CreditCard cc = new CreditCard();
						JSONObject jsonObj = cardJsonArr.getJSONObject(i);
						// getString throws on a missing key, so one card lacking CardToken,
						// CardCode, Type or Showcode stops the loop, and the adapter is then never
						// set.
						String token = jsonObj.getString("CardToken");
						cc.setToken(token);

						String pin = jsonObj.getString("CardCode");
						cc.setCardCode(pin);

						String type = jsonObj.getString("Type");
						System.out.println("Type: " + type);
						cc.setCardType(type);

						String showCode = jsonObj.getString("Showcode");
						System.out.println("Show code: " + showCode);
						cc.setShowCode(showCode);

						storedCardList.add(cc);
					}
					// An empty array shows the empty label, and one or more cards hide it.
					emptyTV.setVisibility(storedCardList.size() != 0 ? View.GONE : View.VISIBLE);
					emptyTV.setTypeface(Utils.getApexSerif(StoredCardsFrag.this.getActivity().getAssets()));
					// A new adapter is built on every response and stored in the static field.
					adapter = new CreditCardAdapter(storedCardList, StoredCardsFrag.this.getActivity());
					list.setDividerHeight(0);
					list.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 
		new Response.ErrorListener() { 
			@Override
			public void onErrorResponse(VolleyError error) { 
				VolleyLog.e("Error: ", error.getMessage()); 
				spinner.setVisibility(View.GONE);
				emptyTV.setText("Kortene kunne ikke hentes. Tjek din internetforbindelse og prøv igen.");
				emptyTV.setVisibility(View.VISIBLE);
			}
		});
		// With DefaultRetryPolicy the first attempt waits 25000 ms, and the single retry waits
		// 25000 + 25000 × 1.0 = 50000 ms before the error listener runs.
		req.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f)); // timeout of 25 sec., one retry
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
