// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): the card
// token the provider hands back, on the main thread.
package com.mobile.connect.listener;

import com.mobile.connect.provider.PWTransaction;

public interface PWTokenObtainedListener {
	void obtainedToken(String token, PWTransaction transaction);
}
