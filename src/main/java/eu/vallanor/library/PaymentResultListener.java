package eu.vallanor.library;

import java.util.Map;

/**
 * This is basically a callback used for communication between the dialog and calling activity.
 * Whenever an event happens in the PaymentWindow the specific function is called.
 * Remember to implement all the callbacks - the ones that are not needed should simply do nothing.
 *
 */
public interface PaymentResultListener {
	
	// ---- For logging ------
	/**
	 * This is for optional logging or debugging, used to get a trace of the execution.
	 * Can be left blank, if no logging or debugging is needed.
	 * @param logMessage is the loggingmessage
	 */
	abstract void Debug(String logMessage);

	// ----- Successes ------
	/**
	 * This is event is called, when a payment/preauth is accepted (aka OK)
	 */
	abstract void PaymentAccepted(Map<String, String> responseFromOnlineActivity);
	/**
	 * This is event is called, when a payment/preauth has Successfully loaded the payment window 
	 */
	abstract void PaymentWindowLoaded();
	
	// ----- Failures -------
	/**
	 * This is event is called, when a payment/preauth is rejected (aka Error)
	 * 
	 * @param errorCode error code from ePay
	 * @param errorMessage error message from ePay
	 * @param errorJSON ePay error object as JSON string
	 */
	abstract void ErrorOccurred(int errorCode, String errorMessage, String errorJSON);

	// ----- Cancellations -----
	/**
	 * When the user chooses to cancel the payment (or it is cancelled otherwise)
	 */
	abstract void PaymentWindowCancelled();
	
	// ------ Informatics -------
	/**
	 * Shows that the user is sent to the accept page - this is the state after the user has
	 * approved the payment.
	 */
	abstract void PaymentLoadingAcceptPage();
	/**
	 * This is send whenever a new page is loaded in the payment window
	 */
	abstract void PaymentWindowLoading();
}
