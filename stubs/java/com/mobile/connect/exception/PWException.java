// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): the SDK's
// checked error.
package com.mobile.connect.exception;

public class PWException extends Exception {
	public PWException(String message) {
		super(message);
	}
}
