package com.ibm.esa.transmit.internal.problems;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.problemreportingservice.ProblemReportContext;
import com.ibm.ecc.protocol.problemreport.ServiceProviderReport;
import com.ibm.esa.transmit.ProblemState;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.ProblemRecord;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Refreshes the remote state of stored problem records, queues unsent ones for retry, then
 * reschedules itself.
 */
public class ProblemRefreshJob extends Job {

	public ProblemRefreshJob() {
		super("ProblemRefreshJob"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor) {
		ProblemRecord[] records = TransmitManager.getInstance().getPersistenceMgr().getAllProblemRecords();
		int retryLimit = TransmitManager.getInstance().getProblemRetryMonitor().getNumberOfRetries();
		for (int i = 0; i < records.length; i++) {
			String state = records[i].getState();
			// Closed problems (the numeric ProblemState) are not fetched remotely, but those records
			// still get the retry check below. getState must not return null here.
			if (!state.equals(String.valueOf(ProblemState.CLOSED))){

				String uri = records[i].getReportUri();
				if (uri != null && uri.length() > 0) {//no URI no report.

					try {
						//need to create a ProblemReportContext with only a reportURL
						ProblemReportContext context = new ProblemReportContext(uri, null, null, null);
						context.readReport();
						ServiceProviderReport[] spr = context.getServiceProviderReport();
						if (spr != null && spr.length > 0) {
							String newState = spr[0].getState(); //there should only be 1 spr because we're asking for a specific problem.
							// The state is stored as the decimal text of an int, because
							// ProblemRecordProxy parses it with Integer.parseInt.
							records[i].setState(TransmitManager.convertServiceProviderState(newState) + "");
							TransmitManager.log("Updated the state of Problem Record:" + records[i].getRecordId()
								+ " Service Request: " + records[i].getPmr() + " State: " + records[i].getState());
							TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(records[i]);
						}
					} catch (ECCException e) {
						e.printStackTrace();
					}
				}
			}
			
			// This runs for every record, whatever the refresh outcome. A record is queued while
			// its attempts are below the limit, e.g. with limit 3 after 0, 1 or 2 attempts.
			if(!records[i].isSentSuccess() && records[i].getNumberOfAttempts() < retryLimit) {
				TransmitManager.getInstance().getQueueMgr().getProcessorManager().getQueue().enqueue(records[i]);
			}
		}
		// 24 h * 60 min * 60 s * 1000 ms = 86400000 ms.
		schedule(86400000);//reschedule for 24 hrs.
		return Status.OK_STATUS;
	}

}
