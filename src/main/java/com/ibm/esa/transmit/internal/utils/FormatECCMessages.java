package com.ibm.esa.transmit.internal.utils;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.protocol.Fault;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;

import java.util.ArrayList;

/**
 * Utility used to format the ECC exception messages
 */
public class FormatECCMessages {

	/**
	 * Class trace ID
	 */
	private static String cvID = "com.ibm.esa.ea.tx.FormatECCMessages";

	/**
	 * Class trace Object Reference
	 */
	private static Log cvTraceObject = LogFactory.getLog(cvID);

	/**
	 * Return a formatted output to display the problem caused by the ECC framework
	 * 
	 * @param eccExceptions Array of ECC Exceptions
	 * @return The formatted list of ECC error messages
	 */
	public static StringBuffer getECCCauseMessages(
			ECCExceptionIfc[] eccExceptions) {

		// Messages are appended with no separator. A null entry yields a null message, which
		// StringBuffer appends as the text "null". A null or empty array gives an empty buffer.
		StringBuffer eccExcMessages = new StringBuffer();

		// Begin Execution
		cvTraceObject.debug("getECCCauseMessages() Begin");

		if (eccExceptions != null) {
			for (int i = 0; i < eccExceptions.length; i++) {
				eccExcMessages.append(getECCCauseMessages(eccExceptions[i]));
			}
			cvTraceObject
					.debug("getECCCauseMessages() The StringBuffer has been built.");
		} else {
			cvTraceObject
					.debug("getECCCauseMessages() The array of causes is null.");
		}

		// End of execution
		cvTraceObject.debug("getECCCauseMessages() End.");

		return eccExcMessages;
	}

	/**
	 * Returns the list of causes coming from the ECCExceptions
	 * 
	 * @param eccExceptions Array of ECC Exceptions
	 * @return A list of causes
	 */
	public static Throwable[] getECCCauses(ECCExceptionIfc[] eccExceptions) {

		// Every element is cast to ECCException. The result lists Fault causes first, then all
		// other causes, each in input order; a null cause lands among the others. Returns null,
		// not an empty array, for null or empty input.
		ArrayList<Throwable> faults = new ArrayList<Throwable>();
		ArrayList<Throwable> causes = new ArrayList<Throwable>();
		Throwable[] listOfCauses = null;
		int j = 0;

		// Begin Execution
		cvTraceObject.debug("getECCCauses() Begin");

		if ((eccExceptions != null) && (eccExceptions.length > 0)) {
			for (int i = 0; i < eccExceptions.length; i++) {
				ECCException exception = (ECCException) eccExceptions[i];
				Throwable cause = exception.getCause();
				if (cause instanceof Fault) {
					faults.add(cause);
				} else {
					causes.add(cause);
				}
			}

			cvTraceObject
					.debug("getECCCauses() Number of faults: " + faults.size());
			cvTraceObject
					.debug("getECCCauses() Number of causes: " + causes.size());

			if ((faults.size() > 0) || (causes.size() > 0)) {
				listOfCauses = new Throwable[faults.size() + causes.size()];

				if (faults.size() > 0) {
					Object[] objects = faults.toArray();
					for (int i = 0; i < objects.length; i++) {
						listOfCauses[j++] = (Throwable) objects[i];
					}
				}

				if (causes.size() > 0) {
					Object[] objects = causes.toArray();
					for (int i = 0; i < objects.length; i++) {
						listOfCauses[j++] = (Throwable) objects[i];
					}
				}
			}
			cvTraceObject
					.debug("getECCCauses() The array of faults has been built.");
		} else {
			cvTraceObject
					.debug("getECCCauses() The array of causes is null or empty.");
		}

		// End of Execution
		cvTraceObject.debug("getECCCauses() End.");

		return listOfCauses;
	}

	/**
	 * Format an ECC Message in order to display the exception caused by the ECC
	 * framework
	 * 
	 * @param eccException An ECC Exception
	 * @return A String containing the error message
	 */
	public static String getECCCauseMessages(ECCExceptionIfc eccException) {

		String messages = null;
		String description = null;
		String subcode = null;

		// Begin Execution
		cvTraceObject.debug("getECCCauseMessages() Begin");

		if (eccException != null) {
			ECCException exc = (ECCException) eccException;
			Throwable cause = exc.getCause();

			if (cause != null) {
				if (cause instanceof Fault) {
					Fault fault = (Fault) cause;
					description = fault.getDescription();
					subcode = fault.getSubcode();
				} else {
					description = cause.getMessage();
					// For non-Fault causes the subcode is String.valueOf of the nested cause,
					// which becomes the text "null" when there is none. That is why the check
					// below compares against "null".
					subcode = String.valueOf(cause.getCause());
				}
			}

			// If either part is meaningful, the form is "description - subcode, eccMessage -
			// cause", e.g. "Timeout - null, msg - cause". Otherwise only "eccMessage - cause" is
			// used. A null exception returns null.
			if ((description != null && !description.equals("null"))
					|| (subcode != null && !subcode.equals("null"))) {
				messages = description + " - " + subcode + ", "
						+ exc.getECCMessage() + " - " + cause;
			} else {
				messages = exc.getECCMessage() + " - " + cause;
			}
		}

		// End of Execution
		cvTraceObject.debug("getECCCauseMessages() End.");

		return messages;
	}
}
