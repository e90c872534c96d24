// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): currencies.
package com.mobile.connect.payment;

public enum PWCurrency {
	DANISH_KRONE
}
