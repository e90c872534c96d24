// Stand-in for the ksoap2 SOAP library (not served; billing, no network): the HTTP
// transport. Nothing is sent: the operation named by the SOAP action answers at once that it did
// not authorise (<operation>Result false, no transaction id). A test may set approve to true to
// have it answer true with a new transactionid.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public class HttpTransportSE extends Transport {
	public static boolean approve = false;

	private static final AtomicLong transactionIds = new AtomicLong(System.currentTimeMillis() / 1000);

	public HttpTransportSE(String url) {
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		String operation = soapAction.substring(soapAction.lastIndexOf('/') + 1);
		SoapObject response = new SoapObject(null, operation + "Response");
		response.addProperty(operation + "Result", Boolean.toString(approve));
		if (approve) {
			response.addProperty("transactionid", String.valueOf(transactionIds.incrementAndGet()));
		}
		envelope.bodyIn = response;
	}
}
