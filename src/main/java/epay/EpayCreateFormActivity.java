/*
 * Opens the ePay payment window in a WebView, either to pay an order or to add a new card,
 * depending on the "payment" extra. On creation it resets the "accepted" flag in the "profile"
 * preferences to false and stores the payment flag there. It then fills the parameter map from
 * intent extras and profile names through GetData. Finally it hands the map to EpayWebView with a
 * MyOrderPaymentResultListener, so GetData must run before LoadPaymentWindow.
 */
package epay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.selbevio.OkDialogActivity;

import divers.Utils;

import dk.selbevio.R;

import eu.vallanor.library.EpayWebView;

import java.util.HashMap;
import java.util.Map;

public class EpayCreateFormActivity extends FragmentActivity implements
		OkDialogActivity.OkActListener {
	private String orderid;
	private int merchant;
	private String amount;
	private boolean instantcapture;
	private WebView view;
	private Map<String, String> data = new HashMap<String, String>();
	private SharedPreferences prefs;
	private boolean payment;
	private String restaurant;
	private String subscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_payment);

		prefs = this.getSharedPreferences("profile", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("accepted", false).commit();

		// A missing amount extra becomes "0"; the amount is passed as a string of the integer
		// extra.
		amount = String.valueOf(getIntent().getIntExtra("amount", 0));
		orderid = getIntent().getStringExtra("orderid");
		restaurant = getIntent().getStringExtra("restaurant");
		System.out.println("restaurant " + restaurant);
		payment = getIntent().getBooleanExtra("payment", false);
		instantcapture = getIntent().getBooleanExtra("instantcapture", false);
		// The merchant number falls back to the default given here when the intent carries none.
		merchant = getIntent().getIntExtra("merchant", 8019243);
		subscription = getIntent().getStringExtra("subscription");

		TextView titleTV = (TextView) this.findViewById(R.id.title_txt);
		titleTV.setText(payment ? "Betaling" : "Tilføj nyt kort");
		titleTV.setTypeface(Utils.getApexSerifBold(this));

		prefs.edit().putBoolean("payment", payment).commit();

		GetData();

		// set webview to window
		view = (WebView) this.findViewById(R.id.webView1);

		EpayWebView paymentView = new EpayWebView(
				new MyOrderPaymentResultListener(this), view, true, "");
		// The map filled by GetData above is what the payment window is loaded with.
		view = paymentView.LoadPaymentWindow(data);
	}

	// function assemble all data for epay
	public Map<String, String> GetData() {
		data.put("merchantnumber", String.valueOf(merchant));
		data.put("currency", "DKK");
		data.put("amount", amount);
		data.put("orderid", orderid);
		data.put("paymentcollection", "1");
		data.put("mobile", "2");

		data.put("lockpaymentcollection", "1");
		data.put("paymenttype", "1,3,4");
		data.put("language", "1");
		data.put("encoding", "UTF-8");
		data.put("instantcapture", instantcapture ? "1" : "0");
		data.put("instantcallback", "1");
		data.put("subscription", subscription);
		data.put("ordertext", "<a>ordretekst</a>");

		// Missing profile names fall back to "Ingen beskrivelse", so the description reads "Ingen
		// beskrivelse - " followed by the restaurant.
		String description = prefs.getString("firstname", "Ingen") + " "
				+ prefs.getString("lastname", "beskrivelse") + " - " + restaurant;
		data.put("description", description);
		data.put("ownreceipt", "1");
		data.put("declinetext", "De indtastede kortoplysninger er ikke korrekte");
		return data;
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
	}

}
