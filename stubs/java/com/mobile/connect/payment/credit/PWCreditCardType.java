// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): card
// brands.
package com.mobile.connect.payment.credit;

public enum PWCreditCardType {
	VISA, MASTERCARD
}
