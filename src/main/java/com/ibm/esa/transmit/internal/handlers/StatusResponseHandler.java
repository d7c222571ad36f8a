/*
 * Receives status-report completion and failure callbacks and ignores both, giving HandlerManager
 * a status callback with no side effects.
 */
package com.ibm.esa.transmit.internal.handlers;

import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusServiceCallbackIfc;

public class StatusResponseHandler implements StatusServiceCallbackIfc {

	public StatusResponseHandler(){
		
	}

	@Override
	public void submitStatusReportComplete(StatusReportContext ctx) {
		
	}

	@Override
	public void submitStatusReportFailed(StatusReportContext ctx) {
		
	}

}
