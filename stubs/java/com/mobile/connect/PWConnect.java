// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): the
// provider modes.
package com.mobile.connect;

public final class PWConnect {
	private PWConnect() {
	}

	public enum PWProviderMode {
		LIVE
	}
}
