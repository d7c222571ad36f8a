/*
 * Default handler for problem-report callbacks; only submission and update outcomes cause any
 * action, and find, read and refresh outcomes are only logged. A successful submission copies the
 * service request id, state and report URI into the stored ProblemRecord, marks it sent, publishes
 * a problem event and then attaches any EED data. A failed submission marks the record unsent. It
 * then either schedules a ProblemRetryJob that requeues the record, or sends a failure
 * notification once retries are used up. A successful update purges attachment data flagged for
 * deletion.
 */
package com.ibm.esa.transmit.internal.handlers;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.problemreportingservice.ProblemReportContext;
import com.ibm.ecc.problemreportingservice.ProblemReportContextState;
import com.ibm.ecc.protocol.Server;
import com.ibm.ecc.protocol.problemreport.ServiceProviderReport;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.problems.ProblemEvent;
import com.ibm.esa.transmit.ProblemHandler;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.AttachmentRecord;
import com.ibm.esa.transmit.internal.model.ProblemRecord;
import com.ibm.esa.transmit.internal.problems.ProblemRecordProxy;
import com.ibm.esa.transmit.internal.processors.EEDProcessor;
import com.ibm.esa.transmit.internal.utils.EEDHelper;
import com.ibm.esa.transmit.internal.utils.NotificationHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProblemResponseHandler implements ProblemHandler {

	public static ProblemResponseHandler createHandler() {
		return new ProblemResponseHandler();
	}

	public ProblemResponseHandler() {

	}

	public void findReportComplete(ProblemReportContext context) {
		TransmitManager.log("findReportComplete");
	}

	public void findReportFail(ProblemReportContext context) {
		TransmitManager.log("findReportFail");
	}

	public void readReportComplete(ProblemReportContext context) {
		TransmitManager.log("readReportComplete");
	}

	public void readReportFail(ProblemReportContext context) {
		TransmitManager.log("readReportFail");
	}

	public void refreshComplete(ProblemReportContext context) {
		TransmitManager.log("refreshComplete");
	}

	public void refreshFail(ProblemReportContext context) {
		TransmitManager.log("refreshFail");
	}

	public void submitReportComplete(ProblemReportContext context) {
		TransmitManager.log("submitReportComplete");
		ProblemReportContextState contextState = context.getContextState();
		TransmitManager.log("Service Request: " + context.getLocalProblemID() + " State: "
				+ contextState.toString());

		// The record is found by the context's local problem id. Without it nothing is saved, no
		// event is sent and no EED is attached.
		ProblemRecord record = TransmitManager.getInstance().getPersistenceMgr().getProblemRecord(context.getLocalProblemID());
		if(record==null){
			TransmitManager.logError("Transaction Record not found for: "+context.getLocalProblemID());
			return;
		}
		ServiceProviderReport[] report = context.getServiceProviderReport();
		// Only the first service provider report is used. Its state string is converted by
		// TransmitManager and stored as the decimal text of the result.
		if (report != null && report.length>0){
			String serviceRequestId = report[0].getId();
			String authority = report[0].getAuthority();
			String state = report[0].getState();
			state = TransmitManager.convertServiceProviderState(state)+"";
			TransmitManager.log("Service Request: " + serviceRequestId + " ECI State: "+state+" Authority: " + authority);
			AuditLogManager.log("ea_service_request_opened", new Object[] { serviceRequestId, context.getProblemDescription() });	
			
			record.setPmr(serviceRequestId);
			record.setState(state);
			
		}
		
		String thisUri = context.getProblemReportURI();
		if(thisUri!=null && thisUri.length()>0){
			record.setReportUri(thisUri);
			TransmitManager.log("Transaction Record URI: "+thisUri);
		}		
		
		// The record is marked sent and saved before the event with code 2 is published and before
		// EED attachment starts.
		record.setSentSuccess(true);
		TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(record);		

		ProblemRecordProxy proxy = new ProblemRecordProxy(record.getRecordId());
		ProblemEvent event = new ProblemEvent(2,proxy);		
		TransmitManager.getInstance().sendProblemEvent(event);				
		
		TransmitManager.log("Checking for EED");
		
		AttachmentRecord[] attachments = record.getAttachments();					
		// An EED attachment failure is only logged; the submission already saved as successful
		// stays that way.
		try {
			EEDProcessor.attachEED(record, attachments);
		} catch (ECCException e) {
			TransmitManager.logError(e.getMessage(),e);
		}

	}

	public void submitReportFail(ProblemReportContext context) {
		TransmitManager.log("submitReportFail");
		String errorCode = null;
		String rootCause = null;
		boolean serverError = false;
		ProblemRecord record = null;		
		try {
			// The first non-null cause among the context's exceptions decides the branch. A Server
			// cause is logged and never retried; any other cause, or no cause at all, goes through
			// the retry logic below.
			Throwable cause = getCause(context.getExceptions());
			if (cause != null) {
				rootCause = cause.toString();				
				if(cause instanceof Server){
					serverError = true;
					TransmitManager.logError(rootCause,cause);
				}else{					
					TransmitManager.logError("submitReportFail() not a Server error: "+context.getLocalProblemID());					
					TransmitManager.logError(rootCause,cause);
				}				
					
			}
			
			record = TransmitManager.getInstance().getPersistenceMgr().getProblemRecord(context.getLocalProblemID());
			// Without a record, the failure notification is sent at once, with a null record and
			// the root cause, and no retry is scheduled.
			if(record==null){
				TransmitManager.logError("Transaction Record not found for: "+context.getLocalProblemID());
				NotificationHelper.sendFailedProblemReportNotification(record,rootCause);
				return;
			}	
			
			record.setSentSuccess(false);
			errorCode = record.getErrorCode();
			TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(record);

			ProblemRecordProxy proxy = new ProblemRecordProxy(record.getRecordId());
			ProblemEvent event = new ProblemEvent(4,proxy);			
			TransmitManager.getInstance().sendProblemEvent(event);				
			
			
			// Example: with a limit of 3 retries and a 5-minute interval, a record on attempt 3 is
			// requeued after 300000 ms, while attempt 4 triggers the notification instead. The
			// attempt count is read from the stored record; this method does not increment it.
			if(!serverError){
				int retryLimit = TransmitManager.getInstance().getProblemRetryMonitor().getNumberOfRetries();
				int retryInterval = TransmitManager.getInstance().getProblemRetryMonitor().getRetryIntervalInMinutes();			
				if(record.getNumberOfAttempts()<=retryLimit){
					ProblemRetryJob retryJob = new ProblemRetryJob(record.getRecordId());
					retryJob.schedule(60000*retryInterval);
				}else{				
					NotificationHelper.sendFailedProblemReportNotification(record,rootCause);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			NotificationHelper.sendFailedProblemReportNotification(record,rootCause);
		}finally{				
			AuditLogManager.log("ea_service_request_open_failure_i", new Object[] { errorCode, rootCause });					
		}
	}

	/**
	 * Returns the cause wrapped inside the first exception that has one, not the exception itself.
	 * It returns null when the array is null or empty, or when no entry has a cause.
	 */
	private Throwable getCause(ECCException[] exceptions) {
		Throwable cause = null;
		if (exceptions != null) {
			for (int i = 0; i < exceptions.length; i++) {
				if (exceptions[i] != null) {
					cause = exceptions[i].getCause();
					if (cause != null)
						return cause;
				}
			}
		}
		return null;
	}

	public void updateReportComplete(ProblemReportContext context) {
		TransmitManager.log("updateReportComplete");
		AuditLogManager.log("ea_service_information_send_success_hardware");
		
		String localProblemId = context.getLocalProblemID();
		ProblemRecord record = TransmitManager.getInstance().getPersistenceMgr().getProblemRecord(localProblemId);
		if(record==null){
			return;
		}
		
		// Only attachments that were sent successfully and are marked delete-on-submit have their
		// data purged by handle. All other attachments are left in place, and entries with an
		// empty handle are skipped.
		AttachmentRecord[] attachments = record.getAttachments();
		if(attachments==null || attachments.length==0)
			return;
		TransmitManager.log("updateReportComplete() - number of eed attachments found:"+attachments.length);
		
				
		for(int i=0;i<attachments.length;i++){
			AttachmentRecord attachment = attachments[i]; 
			TransmitManager.log("updateReportComplete - found eed file:"+attachment.getHandle());
			if(attachment.isSentSuccess() && attachment.isDeleteOnSubmit()){
				String handle = attachment.getHandle();
				if(handle!=null && handle.length()>0){
					TransmitManager.log("updateReportComplete - deleting eed file:"+handle);
					EEDHelper.purgeData(handle);
				}
			}
			
		}
		
	}

	public void updateReportFail(ProblemReportContext context) {
		TransmitManager.log("updateReportFail");
		AuditLogManager.log("ea_service_information_send_failed_hardware_i");
	}
	
	/**
	 * Runs after the retry delay and reloads the record by id, so the latest stored state is
	 * queued. A record removed or sent in the meantime is dropped.
	 */
	class ProblemRetryJob extends Job {
		
		private String recordId;
		
		public ProblemRetryJob(String recordId) {
			super("ProblemRetryJob");			
			this.recordId = recordId;
			
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			ProblemRecord record = TransmitManager.getInstance().getPersistenceMgr().getProblemRecord(recordId);
			if(record!=null && !record.isSentSuccess()){
				TransmitManager.getInstance().getQueueMgr().getProcessorManager().getQueue().enqueue(record);
			}			
			return Status.OK_STATUS;
		}
		
		
		
	}

}
