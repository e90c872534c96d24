/*
 * Renames or deletes one saved payment card, identified by the "hash" extra matched against each
 * entry's CardToken. The card list comes from the JSON string cached in the "profile" preferences
 * under "json". The changed list is sent in full with a PUT to paymentcard/ followed by the stored
 * clientId. Rename runs from the OK button, and delete runs from the positive button of a
 * confirmation dialog; both queue the request through the application's Volley queue and close the
 * activity at once. The response only replaces the in-memory resultJSON field.
 */
package epay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.selbevio.ChoiceDialogActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPaymentCardActivity extends Activity implements
		ChoiceDialogActivity.ChoiceActListener {
	private String url;
	private String hash;
	private String name;
	private SharedPreferences prefs;
	private String resultJSON;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_payment_card);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		String profileId = prefs.getString("clientId", "No profile");
		// When no clientId is stored, the URL ends in the default "No profile".
		url = getResources().getString(R.string.json_base_address) + "paymentcard/" + profileId;

		hash = getIntent().getStringExtra("hash");
		name = getIntent().getStringExtra("name");

		resultJSON = prefs.getString("json", "");

		TextView cardNumberTV = (TextView) findViewById(R.id.card_number_txt_view);
		cardNumberTV.setText(getIntent().getStringExtra("cardnumber"));
		cardNumberTV.setTypeface(Utils.getApexSerifBold(this));

		final EditText editNameET = (EditText) findViewById(R.id.card_name_edit_txt);
		editNameET.setText(name);
		editNameET.setTypeface(Utils.getApexSerif(this));

		editNameET.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The cursor is shown while the name is being edited and hidden again on an editor
				// action.
				editNameET.setCursorVisible(true);
				return false;
			}
		});
		editNameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				editNameET.setCursorVisible(false);

				// Only an Enter key event hides the keyboard; returning false leaves the default
				// action handling in place.
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(editNameET.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		TextView deleteCardTV = (TextView) findViewById(R.id.delete_txt_view);
		deleteCardTV.setBackgroundColor(Color.LTGRAY);
		deleteCardTV.setTypeface(Utils.getApexSerif(this));
		// Delete asks for confirmation first; the choice comes back through onDialogPositiveClick
		// or onDialogNegativeClick.
		deleteCardTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();

				choiceDialog.setCancelable(false);
				choiceDialog.setPositiveText("Ja");
				choiceDialog.setNegativeText("Nej");
				choiceDialog.setTitle("Slet kort");
				choiceDialog.setMessage("Er du sikker på, at du vil slette kortet?");
				choiceDialog.show(getFragmentManager(), "DeleteCardDialog");
			}
		});

		TextView okTV = (TextView) findViewById(R.id.ok_select_txt_view);
		okTV.setTypeface(Utils.getApexSerif(this));
		okTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed before sending; finish runs right after the request is
				// queued, without waiting for the reply.
				updateCreditCard(hash, url, editNameET.getEditableText().toString().trim());
				EditPaymentCardActivity.this.finish();
			}
		});
	}

	/**
	 * Replaces the first entry whose CardToken equals hash with a new object that keeps CardToken,
	 * CardCode, Showcode and Type and sets Name to the new name. The whole array is then sent.
	 * When no token matches, the unchanged list is sent.
	 */
	private void updateCreditCard(String hash, String url, String name) {
		JSONArray data = null;
		try {
			// If resultJSON fails to parse, nothing is sent.
			data = new JSONArray(resultJSON);
			System.out.println("Result JSON before removing: " + resultJSON);
			int i = 0;
			// Stops at the first match, so any later duplicates of the token keep their old name.
			while (i < data.length()) {
				JSONObject selectedObject = data.getJSONObject(i);
				String hashStr = selectedObject.getString("CardToken");
				if (hashStr.equals(hash)) {
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("CardToken", hashStr);
					jsonobj.put("CardCode", selectedObject.getString("CardCode"));
					jsonobj.put("Showcode", selectedObject.getString("Showcode"));
					jsonobj.put("Type", selectedObject.getString("Type"));
					jsonobj.put("Name", name);
					data.put(i, jsonobj);
					break;
				}
				i++;
			}

			System.out.println("Result JSON newupdated list: " + data.toString());
			resultJSON = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		JsonArrayRequest req = new JsonArrayRequest(Request.Method.PUT, url, data,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						System.out.println("resultJSON after updating: " + response);
						resultJSON = response.toString();
						System.out.println("resultJSON string: " + resultJSON);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	/**
	 * Rebuilds the array without the first entry whose CardToken matches. When none matches, index
	 * stays -1 and every entry is copied and sent.
	 */
	private void removeCreditCard(String hash, String url) {
		JSONArray list = new JSONArray();
		int index = -1;
		try {
			JSONArray data = new JSONArray(resultJSON);
			System.out.println("Result JSON before removing: " + resultJSON);
			int i = 0;
			while (i < data.length()) {
				JSONObject selectedObject = data.getJSONObject(i);
				String hashStr = selectedObject.getString("CardToken");
				if (hashStr.equals(hash)) {
					index = i;
					break;
				}
				i++;
			}

			if (data != null) {
				int len = data.length();
				for (i = 0; i < len; i++) {
					if (i != index) {
						list.put(data.get(i));
					}
				}
			}

			System.out.println("Result JSON new list: " + list.toString());
			resultJSON = list.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// If parsing fails, nothing is sent.
			return;
		}
		JsonArrayRequest req = new JsonArrayRequest(Request.Method.PUT, url, list,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						System.out.println("resultJSON after removing: " + response);
						resultJSON = response.toString();
						System.out.println("resultJSON string: " + resultJSON);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		System.out.println("Card deleted. ");
		// The PUT is queued before finish, so the removal is still sent after the activity closes.
		removeCreditCard(hash, url);
		EditPaymentCardActivity.this.finish();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		EditPaymentCardActivity.this.finish();
	}

	private void updatePaymentCard(String cardToken, String name) {
		try {
			JSONArray data = new JSONArray(resultJSON);
			int len = data.length();
			for (int i = 0; i < len; i++) {
				JSONObject selectedObject = data.getJSONObject(i);
			}
		} catch (JSONException e) {}
	}
}
