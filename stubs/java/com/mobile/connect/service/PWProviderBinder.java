// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): the
// provider. Registering a transaction succeeds; the debit and the token request are declined
// (transactionFailed), as no payment can be made here. A test may set approve to true to have them
// succeed: transactionSucceeded, or obtainedToken with a new token. Answers come on the main thread.
package com.mobile.connect.service;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentParamsFactory;
import com.mobile.connect.provider.PWTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PWProviderBinder extends Binder {
	public static boolean approve = false;

	private final List<PWTransactionListener> transactionListeners = new ArrayList<PWTransactionListener>();
	private final List<PWTokenObtainedListener> tokenListeners = new ArrayList<PWTokenObtainedListener>();
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private PWPaymentParamsFactory factory;

	public void initializeProvider(PWConnect.PWProviderMode mode, String applicationIdentifier,
			String profileToken) throws PWException {
		factory = new PWPaymentParamsFactory();
	}

	public void addTransactionListener(PWTransactionListener listener) {
		transactionListeners.add(listener);
	}

	public void addTokenObtainedListener(PWTokenObtainedListener listener) {
		tokenListeners.add(listener);
	}

	public PWPaymentParamsFactory getPaymentParamsFactory() throws PWProviderNotInitializedException {
		if (factory == null) {
			throw new PWProviderNotInitializedException(PWError._getInitError().getErrorMessage());
		}
		return factory;
	}

	public void createAndRegisterDebitTransaction(PWPaymentParams params) throws PWException {
		register(params);
	}

	public void createAndRegisterObtainTokenTransaction(PWPaymentParams params) throws PWException {
		register(params);
	}

	public void debitTransaction(final PWTransaction transaction) throws PWException {
		getPaymentParamsFactory();
		mainThread.post(() -> {
			for (PWTransactionListener l : new ArrayList<PWTransactionListener>(transactionListeners)) {
				if (approve) {
					l.transactionSucceeded(transaction);
				} else {
					l.transactionFailed(transaction, declined());
				}
			}
		});
	}

	public void obtainToken(final PWTransaction transaction) throws PWException {
		getPaymentParamsFactory();
		mainThread.post(() -> {
			if (approve) {
				String token = UUID.randomUUID().toString().replace("-", "");
				for (PWTokenObtainedListener l : new ArrayList<PWTokenObtainedListener>(tokenListeners)) {
					l.obtainedToken(token, transaction);
				}
			} else {
				for (PWTransactionListener l : new ArrayList<PWTransactionListener>(transactionListeners)) {
					l.transactionFailed(transaction, declined());
				}
			}
		});
	}

	private void register(PWPaymentParams params) throws PWException {
		getPaymentParamsFactory();
		final PWTransaction transaction = new PWTransaction();
		mainThread.post(() -> {
			for (PWTransactionListener l : new ArrayList<PWTransactionListener>(transactionListeners)) {
				l.creationAndRegistrationSucceeded(transaction);
			}
		});
	}

	private static PWError declined() {
		return PWError._processorError("05", "Declined");
	}
}
