// Stand-in for the ksoap2 SOAP library (not served; billing, no network): an envelope;
// bodyIn holds the answer of a call.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
