// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): makes the
// parameters of a card payment, a card tokenisation or a payment with a stored token. (The SDK's
// own name for this type is not visible in the app; this one is made up.)
package com.mobile.connect.payment;

import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.PWCreditCardType;

public class PWPaymentParamsFactory {
	public PWPaymentParamsFactory() {
	}

	public PWPaymentParams createCreditCardPaymentParams(double amount, PWCurrency currency,
			String subject, String holder, PWCreditCardType type, String number, String year,
			String month, String cvv) throws PWException {
		return new PWPaymentParams();
	}

	public PWPaymentParams createCreditCardTokenizationParams(String holder, PWCreditCardType type,
			String number, String year, String month, String cvv) throws PWException {
		return new PWPaymentParams();
	}

	public PWPaymentParams createTokenPaymentParams(double amount, PWCurrency currency,
			String subject, String token) throws PWException {
		return new PWPaymentParams();
	}
}
