/*
 * Receives the payment window's callbacks and turns them into UI and stored state for the hosting
 * screen. A progress dialog is created when the window starts loading and dismissed once it has
 * loaded. On acceptance, the result fields are copied into the private "profile" preferences,
 * where PaymentCardSettingsActivity reads them later, and the host is closed with RESULT_OK.
 * Cancellation closes the host with RESULT_CANCELED, and errors show an OkDialogActivity. The
 * "payment" preference chooses between payment wording and add-card wording. The context given to
 * the constructor must be an Activity, and a FragmentActivity for the error dialog.
 */
package epay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.example.selbevio.OkDialogActivity;

import eu.vallanor.library.PaymentResultListener;

import java.util.Map;

public class MyOrderPaymentResultListener implements PaymentResultListener {
	private static final String TAG = "MyPaymentResultListener";
	/**
	 * Created only in PaymentWindowLoading, so PaymentWindowLoaded relies on that callback having
	 * come first.
	 */
	private ProgressDialog dialog;
	private boolean hasPaid = false;
	private boolean firsttime = false;
	private SharedPreferences prefs;
	private Context context;

	public MyOrderPaymentResultListener(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
	}

	@Override
	public void PaymentAccepted(Map<String, String> results) {
		Log.d(TAG, "PaymentAccepted" + results);
		hasPaid = true;

		// "accepted" is the flag PaymentCardSettingsActivity.onResume checks, together with
		// "payment" and "cancel", to decide that a newly accepted card must be saved to the
		// server.
		prefs.edit().putBoolean("accepted", true).commit();

		String orderId = results.get("orderid");
		prefs.edit().putString("orderid", orderId).commit();

		String transactionId = results.get("txnid");
		prefs.edit().putString("transactionid", transactionId).commit();

		String subscriptionid = results.get("subscriptionid");
		prefs.edit().putString("subscriptionid", subscriptionid).commit();

		String amount = results.get("amount");
		prefs.edit().putString("amount", amount).commit();

		// The fee is only logged; unlike the other fields, it is not kept in preferences.
		String transactionfee = results.get("txnfee");

		String cardNo = results.get("cardno");
		prefs.edit().putString("cardno", cardNo).commit();

		String hash = results.get("hash");
		prefs.edit().putString("hash", hash).commit();

		String paymenttype = results.get("paymenttype");
		prefs.edit().putString("paymenttype", paymenttype).commit();

		System.out.println(TAG + " orderid: " + orderId);
		System.out.println(TAG + " hash: " + hash);
		System.out.println(TAG + " transactionId: " + transactionId);
		System.out.println(TAG + " subscriptionid: " + subscriptionid);
		System.out.println(TAG + " amount: " + amount);
		System.out.println(TAG + " transactionfee: " + transactionfee);
		System.out.println(TAG + " cardNo: " + cardNo);
		System.out.println(TAG + " paymenttype: " + paymenttype);
		((Activity) context).setResult(Activity.RESULT_OK);
		((Activity) context).finish();

	}

	@Override
	public void PaymentWindowLoaded() {
		Log.d(TAG, "PaymentWindowLoaded");
		dialog.dismiss();
	}

	@Override
	public void PaymentWindowCancelled() {
		Log.d(TAG, "PaymentWindowCancelled");
		((Activity) context).setResult(Activity.RESULT_CANCELED);
		((Activity) context).finish();
	}

	@Override
	public void PaymentWindowLoading() {
		dialog = new ProgressDialog(context);
		// PaymentCardSettingsActivity sets "payment" to false before starting the add-card flow,
		// so the same listener words its dialogs for either flow.
		dialog.setMessage(prefs.getBoolean("payment", false) ? "Forbereder betalingsvindue..." : "Indtastningsvindue åbnes...");
		dialog.show();
		Log.d(TAG, "PaymentWindowLoading");
	}

	@Override
	public void PaymentLoadingAcceptPage() {

	}

	@Override
	public void Debug(String debugText) {
		Log.d(TAG, debugText);
	}

	@Override
	public void ErrorOccurred(int errorCode, String errorText,
			String additionalInfo) {
		System.out.println(TAG + " Error code = " + errorCode);

		OkDialogActivity okDialog = new OkDialogActivity();
		okDialog.setTitle(prefs.getBoolean("payment", false) ? "Betaling mislykkes" : "Tilføjelse af nyt kort mislykkes");
		okDialog.setMessage("Tjek din internetforbindelse og prøv igen.");
		okDialog.setCancelable(false);
		// The cast requires the constructor's context to be a FragmentActivity, since the dialog
		// needs the support fragment manager.
		okDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
				"OkDialog");

	}
}
