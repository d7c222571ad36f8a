/*
 * Sends failure notifications through NotificationManager when a problem report or a heartbeat
 * cannot be sent, with a fixed prefix added to the given error text. The problem-report path
 * builds SNMP details from the TransmitManager system context and the record's description. If the
 * context or record is null, or the context lookup fails, the notification is still sent, with
 * null details.
 */
package com.ibm.esa.transmit.internal.utils;

import com.ibm.esa.notification.NotificationManager;
import com.ibm.esa.notification.NotificationSNMPInfo;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.ProblemRecord;
import com.ibm.sysmgmt.sysctxt.SystemContextException;

import java.net.UnknownHostException;
import java.util.Dictionary;

public class NotificationHelper {
	private final static String PR_PREFIX="Failed to Send Problem Report Due to: ";
	private final static String HB_PREFIX="Failed to Send Heartbeat Due to: ";

	public static void sendFailedProblemReportNotification(ProblemRecord record, String errorMsg){
		errorMsg = PR_PREFIX + errorMsg;
		TransmitManager manager = TransmitManager.getInstance();
		NotificationSNMPInfo info = null;
		try {
			Dictionary context = manager.getSystemContext();
			if (context == null ||record == null)
				info = null;
			else{
				// The system values are read from the context dictionary and cast to String, so a
				// missing key passes null into the constructor.
				info = new NotificationSNMPInfo(errorMsg, (String)context.get("system.name"), 20, (String)context.get("system.manufacturer"), (String)context.get("system.model"), (String)context.get("system.ibm.machine.type"), (String)context.get("system.serial"), null);
				info.setIbmSaEventDesc(record.getProblemDescription());
			}
		} catch (SystemContextException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// This runs after the try, so a failure while building info still leads to a notification,
		// just with info null.
		NotificationManager.sendNotification(0,"Failed to Send Service Request", errorMsg, info);
	}

	public static void sendFailedHeartBeatNotification(String errorMsg) {
		errorMsg = HB_PREFIX + errorMsg;
		// Unlike the problem-report path, this builds info without the system context, setting
		// only the event type and description.
		NotificationSNMPInfo info = new NotificationSNMPInfo();
		info.setIbmSaEventType(20);
		info.setIbmSaEventDesc(errorMsg);
		NotificationManager.sendNotification(0,"Failed to Send Heart Beat", errorMsg, info);
	}

}
