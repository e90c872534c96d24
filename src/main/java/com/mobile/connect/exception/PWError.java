package com.mobile.connect.exception;

/**
 * A PWError object carries important error information that can be used by the
 * developer to present a valid dialog to the user.
 */
public class PWError {

	/**
	 * Error value passed to callers. Only the processor constructor sets the two processor fields,
	 * so they stay null for every other error.
	 */
	private PWErrorType _errorType;
	private int _errorCode;
	private String _errorMessage;
	private String _errorDeveloperMessage;
	private String _processorErrorCode;
	private String _processorErrorDescription;

	/**
	 * Default constructor for the error object.<br>
	 * 
	 * @param errorType
	 *            - Specifies the origin of the error see {@link PWErrorType}
	 * @param errorCode
	 *            - Specifies the error's code {@link PWError}
	 * @param errorMessage
	 *            - Specifies the error's message
	 * @param errorDeveloperMessage
	 *            - Specifies the error's developer message
	 */
	public PWError(PWErrorType errorType, int errorCode, String errorMessage,
			String errorDeveloperMessage) {
		_errorType = errorType;
		_errorCode = errorCode;
		_errorMessage = errorMessage;
		_errorDeveloperMessage = errorDeveloperMessage;
	}

	/**
	 * This constructor is used only for Payment processor errors.<br>
	 * 
	 * @param errorType
	 *            - Specifies the origin of the error see {@link PWErrorType}
	 * @param errorCode
	 *            - Specifies the error's code {@link PWError}
	 * @param errorMessage
	 *            - Specifies the error's message
	 * @param errorDeveloperMessage
	 *            - Specifies the error's developer message
	 * @param processorErrorCode
	 *            - Specifies the error code returned by the payment processor
	 * @param processorErrorDescription
	 *            - Specifies the error description returned by the payment
	 *            processor
	 */
	public PWError(PWErrorType errorType, int errorCode, String errorMessage,
			String errorDeveloperMessage, String processorErrorCode,
			String processorErrorDescription) {
		// The processor fields are set after the base constructor, which leaves them null on the
		// four-argument path.
		this(errorType, errorCode, errorMessage, errorDeveloperMessage);
		_processorErrorCode = processorErrorCode;
		_processorErrorDescription = processorErrorDescription;
	}

	@Override
	public String toString() {
		// Leaves out the developer message and the processor fields, so logs built from toString
		// lose those details.
		return "PWError[type:" + _errorType + ", code:" + _errorCode + ", msg:"
				+ _errorMessage + "]";
	}

	/**
	 * Get the error type
	 * 
	 * @return error type
	 */
	public PWErrorType getErrorType() {
		return _errorType;
	}

	/**
	 * Get the error code
	 * 
	 * @return error code
	 */
	public int getErrorCode() {
		return _errorCode;
	}

	/**
	 * Get the error message
	 * 
	 * @return error message
	 */
	public String getErrorMessage() {
		return _errorMessage;
	}

	/**
	 * Get the error message intended for the devloper
	 * 
	 * @return error message
	 */
	public String getErrorDeveloperMessage() {
		return _errorDeveloperMessage;
	}

	/**
	 * Get the processor error code. Each payment processor has it's set of
	 * errors and error codes. Please refer to the processor's documentation in
	 * order to get a translation of the error code to human-readable format.
	 * 
	 * @return processor error code
	 */
	public String getProcessorErrorCode() {
		return _processorErrorCode;
	}

	/**
	 * Get the processor error description. Each payment processor has it's set
	 * of errors and error codes. Please refer to the processor's documentation
	 * in order to get a translation of the error code to human-readable format.
	 * 
	 * @return processor error description
	 */
	public String getProcessorErrorDescription() {
		return _processorErrorDescription;
	}

	// Factory methods for the predefined errors
	public static PWError _processorError(String processorErrorCode,
			String processorErrorDescription) {
		// All processor errors share code 8000. The message joins both values, for example "05:
		// Declined" from the code "05" and description "Declined", and the raw pair is also kept
		// for separate lookup.
		return new PWError(PWErrorType.PWProcessorError, 8000,
				processorErrorCode + ": " + processorErrorDescription,
				"For detailed information check the codes provided by the processor.",
				processorErrorCode, processorErrorDescription);
	}

	/**
	 * Codes 1001 to 1011 are system errors raised around provider setup and internal failures.
	 */
	public static PWError _getInitCredentialsError() {
		return new PWError(
				PWErrorType.PWSytemError,
				1001,
				"The provided identifiers and applicationIdentifier are not valid.",
				"Check that they are not null and not empty.");
	}

	/**
	 * An empty developer message here and in similar factories means there is no extra hint, not a
	 * missing value.
	 */
	public static PWError _getInitError() {
		return new PWError(
				PWErrorType.PWSytemError,
				1005,
				"The provider must be initialized prior to using any methods. Please intitialize the provider via initializeProvider()",
				"");
	}

	public static PWError _getInternalError(String msg) {
		return new PWError(PWErrorType.PWSytemError, 1010,
				"An internal error ocured", msg);
	}

	public static PWError _getNotSupportedError() {
		return new PWError(PWErrorType.PWSytemError, 1011,
				"The operation is not supported", "");
	}

	/**
	 * Codes 11xx are payment parameter errors. 1199 is the catch-all that names the invalid
	 * parameter.
	 */
	public static PWError _getPaymentParamNotProvidedError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1100,
				"Payment params are null", "");
	}

	public static PWError _getPaymentParamAmountLowerZeroError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1101,
				"The amount must be greater than 0.0", "");
	}

	public static PWError _getPaymentParamError(String parameter) {
		// The parameter name is placed into the message as is, so a null argument shows up as
		// "null".
		return new PWError(PWErrorType.PWPaymentParamsError, 1199,
				String.format("Invalid payment parameter %s.", parameter), "");
	}

	public static PWError _getPaymentParamAccountNumberError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1111,
				"The account number is not valid", "");
	}

	public static PWError _getPaymentParamAccountHolderError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1112,
				"The account holder name must not be empty", "");
	}

	public static PWError _getPaymentParamCountryCodeError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1113,
				"Country code is expected to be in ISO 3166-1 format (two capital letters).",
				"");
	}

	public static PWError _getPaymentParamBankCodeError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1114,
				"The bank number is not valid", "");
	}

	public static PWError _getPaymentParamCardExpiredError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1121,
				"The card is expired", "");
	}

	public static PWError _getPaymentParamCardMonthMalformedError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1122,
				"The expiry month is invalid (MM expected)", "");
	}

	public static PWError _getPaymentParamCardYearMalformedError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1123,
				"The expiry year is invalid (YYYY expected)", "");
	}

	public static PWError _getPaymentParamInvalidCVVError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1124,
				"The CVV code is invalid (3 to 4 digits expected)", "");
	}

	public static PWError _getPaymentParamInvalidCCBrand() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1125,
				"Invalid credit card brand.", "");
	}

	public static PWError _getPaymentParamInvalidDCBrand() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1126,
				"Invalid debit card brand.", "");
	}

	public static PWError _getPaymentParamsInvalidMobileIdentifier() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1130,
				"Reference mobileIdentifier is invalid.",
				"To perform this type of transaction, a valid reference is needed.");
	}

	public static PWError _getPaymentParamsPreauthorizationIdEmpty() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1131,
				"The referenced mobileIdentifier must not be empty", "");
	}

	public static PWError _getPaymentParamsPaymentMethodError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1132,
				"Invalid payment method.",
				"Only credit card and direct debit are supported.");
	}

	/**
	 * Code 1133 is shared by three different factories: checkout transaction type, currency and
	 * token format. Callers cannot tell them apart by code alone and must compare the message or
	 * the factory used.
	 */
	public static PWError _getPaymentParamsPaymentMethodCheckoutError() {
		return new PWError(
				PWErrorType.PWPaymentParamsError,
				1133,
				"Invalid transaction type.",
				"Only preauthorization and debit are supported by the in-app checkout page.");
	}

	public static PWError _getPaymentParamsCurrenyError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1133,
				"The provided currency is not valid.",
				"Check that you are using a valid currency and do not pass null.");
	}

	public static PWError _getPaymentParamsInvalidTokenFormatError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1133,
				"Invalid token format.", "");
	}

	public static PWError _getPaymentParamsInvalidTokenTypeCodeError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1134,
				"Invalid token type.", "");
	}

	public static PWError _getIllegalAccountFormatError() {
		return new PWError(PWErrorType.PWPaymentParamsError, 1135,
				"Illegal format for stored accounts.", "");
	}

	/**
	 * Codes 12xx report a transaction in the wrong state for the requested step, such as refund
	 * before capture or capture before preauthorization.
	 */
	public static PWError _getTransactionRefundNotPossibleError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1201,
				"Before performing a refund, the transaction needs to be captured/debited.",
				"");
	}

	public static PWError _getTransactionNotRefundedTwiceError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1202,
				"The transaction cannot be refunded twice.", "");
	}

	public static PWError _getTransactionIncorrectStateError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1204,
				"The transaction is in the wrong state to be submitted.",
				"Did you get the transaction from the PWPaymentProvider?");
	}

	public static PWError _getTransactionNotPreauthorizedError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1205,
				"The transaction cannot be captured, it needs to be preauthorized first.",
				"Has it been authorized before?");
	}

	public static PWError _getTransactioNotPreuthorizedTwiceError() {
		return new PWError(PWErrorType.PWTransactionStateError, 1206,
				"The Transaction cannot be successfully preauthorized twice.",
				"");
	}

	public static PWError _getTransactioNotRegistered() {
		return new PWError(
				PWErrorType.PWTransactionStateError,
				1208,
				"Transaction needs to be registered before it is submitted.",
				"Transaction needs to be registered before it is submitted.");
	}

	public static PWError _getTransactioSignatureNeedsReference() {
		return new PWError(PWErrorType.PWTransactionStateError, 1209,
				"Transaction to be attached to the signature needs to have a mobileIdentifier.",
				"Has it been submitted before?");
	}

	public static PWError _getTransactioPageClosedPrematurely() {
		return new PWError(
				PWErrorType.PWTransactionStateError,
				1222,
				"The payment page has been closed prematurely by the user. The transaction has not been perormed",
				"Has it been submitted before?");
	}

	/**
	 * Codes 13xx are security errors from checksum and certificate checks.
	 */
	public static PWError _getSecurityInvalidChecksum() {
		return new PWError(
				PWErrorType.PWSecurityError,
				1301,
				"File loaded from resources does not have valid checksum.",
				"Make sure you installed the framework correctly and no one has been tampering with the application");
	}

	public static PWError _getSecuritySSLValidation() {
		return new PWError(
				PWErrorType.PWSecurityError,
				1302,
				"Can't validate the SSL certificate of the remote server, aborting transaction.",
				"The SSL certificate offered by the remote peer is not signed by the expected CA.");
	}

	/**
	 * Codes 41xx mean no response, 42xx a malformed response and 43xx a lost connection. The last
	 * digit gives the phase: 0 execute, 1 register, 2 query status, 3 persist.
	 */
	public static PWError _getConnectionRemoteHostNotResponding() {
		return new PWError(
				PWErrorType.PWSytemError,
				4100,
				"The server did not repond.",
				"Check if your internet connection is down, otherwise contact the system administrator.");
	}

	/**
	 * After an execute failure the outcome is unknown, so the caller must query the status rather
	 * than resubmit.
	 */
	public static PWError _getConnectionIllegalResponseExecuting() {
		return new PWError(
				PWErrorType.PWSytemError,
				4200,
				"Malformed server response, transaction state is unknown. Use queryTransactionStatus to get the current status",
				"");
	}

	public static PWError _getConnectionIllegalResponseRegistering() {
		return new PWError(PWErrorType.PWSytemError, 4201,
				"Malformed server response, try registering again.",
				"Transaction is in unknown execution state.");
	}

	public static PWError _getConnectionIllegalResponseQueryingStatus() {
		return new PWError(
				PWErrorType.PWSytemError,
				4202,
				"Malformed server response, current transaction state could not be fetched. Use the checkStatus again.",
				"");
	}

	public static PWError _getConnectionIllegalResponsePersisting() {
		return new PWError(
				PWErrorType.PWSytemError,
				4203,
				"Malformed server response, persist the verification again. Use the checkStatus method of the framework.",
				"Transaction is in unknown execution state.");
	}

	public static PWError _getConnectionLostExecuting() {
		return new PWError(
				PWErrorType.PWSytemError,
				4300,
				"Connection to server lost, transaction state is unknown. Use the checkStatus method of the framework.",
				"Transaction is in unknown execution state.");
	}

	public static PWError _getConnectionLostRegistraton() {
		return new PWError(PWErrorType.PWSytemError, 4301,
				"Connection to server lost, try registering again",
				"Transaction is in unknown execution state.");
	}

	public static PWError _getConnectionLostQueryingStatus() {
		return new PWError(
				PWErrorType.PWSytemError,
				4302,
				"Connection to server lost, transaction status could not be fetched. Use the checkStatus method again.",
				"");
	}

	public static PWError _getConnectionLostPersisting() {
		return new PWError(PWErrorType.PWSytemError, 4303,
				"Connection to server lost, try persisiting the verifiation again.",
				"");
	}

	/**
	 * Codes 500x are authentication errors for token-protected resources.
	 */
	public static PWError _getAuthenticationRequiredError() {
		return new PWError(
				PWErrorType.PWAuthenticationError,
				5001,
				"Authentication required for this resource.",
				"You need to use a profileToken or profileSecureToken in order to access the requested resource.");
	}

	public static PWError _getAuthenticationForbiddenError() {
		return new PWError(PWErrorType.PWAuthenticationError, 5002,
				"Forbidden to access the resource.",
				"You are not allowed to access the requested resource.");
	}

	public static PWError _getAuthenticationMissmatchError() {
		return new PWError(PWErrorType.PWAuthenticationError, 5003,
				"The provided credentials do not match.",
				"Provided credentials do not match the saved ones.");
	}

	public static PWError _getAuthenticationSuspendedError() {
		return new PWError(PWErrorType.PWAuthenticationError, 5004,
				"The account is suspended/disabled.",
				"Reactivate your account.");
	}

	/**
	 * The message starts with the caller-supplied name, for example "amount is malformed or
	 * missing".
	 */
	public static PWError _getMissingMalformedError(String param) {
		return new PWError(PWErrorType.PWSytemError, 5100, param
				+ " is malformed or missing",
				"Check your provided data and execute again");
	}

	/**
	 * Codes 52xx mean a resource was not found. Signature and transaction group both use 5201 and
	 * differ only by message.
	 */
	public static PWError _getNotFoundSignatureError() {
		return new PWError(PWErrorType.PWSytemError, 5201,
				"Signature not found", "");
	}
	public static PWError _getNotFoundTransactionGroupError() {
		return new PWError(PWErrorType.PWSytemError, 5201,
				"Transaction group not found", "");
	}

	/**
	 * Codes 600x mean gateway-side processing or signature failures.
	 */
	public static PWError _getInternalProcessingError() {
		return new PWError(PWErrorType.PWSytemError, 6001,
				"Processing gateway error.", "");
	}

	public static PWError _getInternalSignatureError() {
		return new PWError(PWErrorType.PWSytemError, 6002,
				"Signature gateway error.", "");
	}

	/**
	 * Error type describes what was the source of the error. E.g. a source of
	 * error can be a payment parameter
	 */
	public enum PWErrorType {
		/** Indicates an error in any payment parameter */
		PWPaymentParamsError,
		/** Indicates an error coming from the payment processor */
		PWProcessorError,
		/** Indicates an error within the SSL validation of the application */
		PWSecurityError,
		/** Indicates an error within the state of the transaction object */
		PWTransactionStateError,
		/** Indicates a system error within for example a hash */
		PWSytemError,
		/** Indicates a tokenization authentication error */
		PWAuthenticationError;
	}

}
