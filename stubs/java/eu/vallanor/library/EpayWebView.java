// Stand-in for the ePay payment window library's EpayWebView (billing; not served, no network):
// it shows the order in the given WebView as a plain page in place of the hosted window, and then
// reports through the listener, on the main thread: the window loading, loaded, and the payment
// declined (ErrorOccurred with the window's decline text). A test may set approve to true to have
// the payment accepted instead: PaymentAccepted with the order id and amount, a new transaction id,
// the first allowed payment type, a masked card number, a new subscription id when the parameters ask
// for a subscription ("subscription" 1), and a hash of these values.
package eu.vallanor.library;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EpayWebView {
	public static boolean approve = false;

	private static final int DECLINED = 1;
	private static final AtomicLong transactionIds = new AtomicLong(System.currentTimeMillis() / 1000);
	private static final AtomicLong subscriptionIds = new AtomicLong(System.currentTimeMillis() / 1000 % 100000000);

	private final PaymentResultListener listener;
	private final WebView webView;

	public EpayWebView(PaymentResultListener listener, WebView webView, Boolean b, String s) {
		this.listener = listener;
		this.webView = webView;
	}

	public WebView LoadPaymentWindow(final Map<String, String> params) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.PaymentWindowLoading();
			webView.loadDataWithBaseURL(null, page(params), "text/html", "UTF-8", null);
			listener.PaymentWindowLoaded();
			if (approve) {
				listener.PaymentLoadingAcceptPage();
				listener.PaymentAccepted(accepted(params));
			} else {
				String text = params.get("declinetext");
				listener.ErrorOccurred(DECLINED, text, error(text));
			}
		});
		return webView;
	}

	private static String page(Map<String, String> params) {
		return "<html><body><h3>" + TextUtils.htmlEncode(String.valueOf(params.get("description")))
				+ "</h3><p>" + TextUtils.htmlEncode(String.valueOf(params.get("orderid")))
				+ "</p><p>" + String.format("%.2f", Integer.parseInt(params.get("amount")) / 100.0)
				+ " " + TextUtils.htmlEncode(String.valueOf(params.get("currency")))
				+ "</p></body></html>";
	}

	private static Map<String, String> accepted(Map<String, String> params) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("txnid", String.valueOf(transactionIds.incrementAndGet()));
		result.put("orderid", params.get("orderid"));
		result.put("amount", params.get("amount"));
		result.put("currency", params.get("currency"));
		result.put("txnfee", "0");
		result.put("paymenttype", params.get("paymenttype").split(",")[0]);
		result.put("cardno", "XXXXXXXXXXXXXXXX");
		if ("1".equals(params.get("subscription"))) {
			result.put("subscriptionid", String.valueOf(subscriptionIds.incrementAndGet()));
		}
		result.put("hash", md5(TextUtils.join("", result.values())));
		return result;
	}

	private static String error(String text) {
		try {
			return new JSONObject().put("errorcode", DECLINED).put("message", text).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
