// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): what
// the provider reports about a transaction, on the main thread.
package com.mobile.connect.listener;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;

public interface PWTransactionListener {
	void creationAndRegistrationFailed(PWTransaction transaction, PWError error);

	void creationAndRegistrationSucceeded(PWTransaction transaction);

	void transactionFailed(PWTransaction transaction, PWError error);

	void transactionSucceeded(PWTransaction transaction);
}
