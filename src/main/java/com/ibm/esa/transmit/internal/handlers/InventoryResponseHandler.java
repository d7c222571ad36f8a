/*
 * Receives callbacks for inventory collection and submission and only records the outcomes.
 * Collection results are only logged, while submission results are also written to the audit log.
 * On a failed submission, the message id and text of each attached exception are logged as errors.
 */
package com.ibm.esa.transmit.internal.handlers;

import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.common.ECCMessage;
import com.ibm.ecc.inventoryservice.InventoryReportContext;
import com.ibm.ecc.inventoryservice.InventoryServiceCallbackIfc;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.transmit.internal.TransmitManager;

public class InventoryResponseHandler implements InventoryServiceCallbackIfc {
	
	public InventoryResponseHandler(){
		
	}

	@Override
	public void collectInventoryComplete(InventoryReportContext ctx) {
		TransmitManager.log("collectInventoryComplete");
	}

	@Override
	public void collectInventoryFailed(InventoryReportContext ctx) {
		
		TransmitManager.log("collectInventoryFailed");
		
	}

	@Override
	public void submitInventoryReportComplete(InventoryReportContext ctx) {
		TransmitManager.log("submitInventoryReportComplete");
		TransmitManager.log("SA DS: Est Time to Process Inventory: "+ctx.getEstimatedTimeToProcess());
		AuditLogManager.log("ea_service_information_send_success_software");
	}

	@Override
	public void submitInventoryReportFailed(InventoryReportContext ctx) {
		TransmitManager.log("submitInventoryReportFailed");		
		AuditLogManager.log("ea_service_information_send_failed_software_i");
		// Exceptions without an ECC message are skipped; the array itself is read without a null
		// check.
		ECCExceptionIfc[] excs = ctx.getExceptions();
		for(int i=0;i<excs.length;i++){
			ECCMessage msg = excs[i].getECCMessage();
			if(msg!=null)
				TransmitManager.logError("ID: "+msg.getId() + " Text:"+msg.getText());
		}
	}	

}
