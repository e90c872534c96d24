// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): the
// parameters of one transaction.
package com.mobile.connect.payment;

public class PWPaymentParams {
	private String customIdentifier;

	PWPaymentParams() {
	}

	public void setCustomIdentifier(String customIdentifier) {
		this.customIdentifier = customIdentifier;
	}
}
