// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): thrown
// when the provider is used before initializeProvider.
package com.mobile.connect.exception;

public class PWProviderNotInitializedException extends PWException {
	public PWProviderNotInitializedException(String message) {
		super(message);
	}
}
