/*
 * Sends heartbeat status reports and operational-test inventory reports for the service agent. The
 * constructor sets the shared report reason and registers the instance as a Processor service.
 * process passes Heartbeat objects to sendHeartbeat. sendHeartbeat builds a credential and an
 * identity for each system id, adds the default profile's identity as both subject and environment
 * member, and submits one status report. Its outcome is written to the audit log, and any failure
 * sends a notification with the best error text available. sendOperationalTest submits an
 * inventory report with only a descriptor and always closes its context. getSubject and
 * getSubmitter build hardware identities from system-context dictionaries, and the submitter is
 * cached.
 */
package com.ibm.esa.transmit.internal.processors;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.inventoryservice.Inventory;
import com.ibm.ecc.inventoryservice.InventoryReportContext;
import com.ibm.ecc.inventoryservice.InventoryReportContextState;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.ecc.protocol.statusreport.Reason;
import com.ibm.ecc.protocol.statusreport.ReasonReportDue;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportContextState;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.transmit.Processor;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.profile.CredentialFactory;
import com.ibm.esa.transmit.internal.profile.ProfileFactory;
import com.ibm.esa.transmit.internal.utils.FormatECCMessages;
import com.ibm.esa.transmit.internal.utils.NotificationHelper;
import com.ibm.sysmgmt.sysctxt.SystemContextException;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.osgi.framework.ServiceRegistration;

/**
 * Processor to handle Heart Beat data. When this processor is called, it submits a status report
 * for the systems listed in the heartbeat.
 * 
 */
public class HeartbeatProcessor implements Processor {
	
	static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, " +
		"6948-19H (C) COPYRIGHT 2005.  All Rights Reserved. " +
		"US Government Users restricted " +
		"Rights - Use, Duplication or Disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";

    // Used when attempting to extract the reason from a failed heartbeat send.
    // The default text is displayed only if the reason cannot otherwise be determined.
    private final String UNKNOWN_REASON = "Unknown reason";

	/**
	 * Built once by getSubmitter and never reset.
	 */
	private Identity submitter;
	private ServiceRegistration reg = null;
	/**
	 * One instance shared by every status report this processor submits.
	 */
	private ReasonReportDue reason = new ReasonReportDue();
	
	public static final String xSERIES_HEARTBEAT_TYPE = "data/ibm.heartbeat";
	
    /**
     * The reason description is set before registering, so it is in place before the service is
     * registered.
     */
    public HeartbeatProcessor() {
    	reason.setDescription("Heartbeat");
   		reg =  TransmitManager.getInstance().registerService(Processor.class.getName(), this, null);
    }
    
    /**
     * Objects other than Heartbeat are ignored. Exceptions that escape sendHeartbeat are logged
     * and audited as a failed send, not rethrown.
     */
    public void process(Object obj) {
    	TransmitManager.log("HeartbeatProcessor PROCESSOR got " + obj);
        if(obj instanceof Heartbeat) {
        	try {
        		Heartbeat heartbeat = (Heartbeat)obj;
    			sendHeartbeat(heartbeat);
        	}
        	catch(Exception e) {
        		TransmitManager.log("HeartbeatProcessor error: " + e.getMessage());
        		AuditLogManager.log("ea_heartbeat_send_failed_i");
        	}
        }
    }
    
	public void sendHeartbeat(Heartbeat heartbeat) {
		StatusReportContext src = null;
        // Kept for the failure notification when no ECC exception message can be read from the
        // context.
        String errorMsg = UNKNOWN_REASON;
		try {		
			TransmitManager.log("Heartbeatprocessor.sendHeartbeat() - processing systems");
			// A null array fails in the loop and goes to the catch below; an empty array leaves
			// only the agent's own identity in the environment.
			String[] guids = heartbeat.getSystemId();
			// Create a list of credentials that are associated with each system to be heartbeat
			// Create the "Subject Environment" for the heartbeat - each identity
			List chList = new ArrayList();
			List identityList = new ArrayList();
			for (int i = 0; i < guids.length; i++) {
				// The credential and profile are looked up per system id; the profile's entity id
				// becomes that system's environment identity.
				CredentialHandle ch = CredentialFactory.getCredential(guids[i]);
				ProfileContext profile = ProfileFactory.getProfile(guids[i], ch);
				chList.add(ch);
				Identity member = new Identity();
				member.setId(profile.getEntityId());
				identityList.add(member);
			}
			TransmitManager.log("Heartbeatprocessor.sendHeartbeat() - creating status report");		
			src = new StatusReportContext();
			ProfileContext profile = new ProfileContext();
			// The default profile is the agent's own, and its entity id becomes the report
			// subject.
			profile.associateWithDefaultProfile();
			Identity subj = new Identity();
			subj.setId(profile.getEntityId());
			src.setSubject(subj);
			
			// we use the heartbeat for agent ID also
			identityList.add(subj);				

			// The handles stay in the same order as the system ids they were made for.
			CredentialHandle[] handles = (CredentialHandle[])chList.toArray(new CredentialHandle[chList.size()]);
			src.addCredentials(handles);	
			
			Identity[] ids = (Identity[])identityList.toArray(new Identity[identityList.size()]);
			src.setSubjectEnvironment(ids);
			
			src.setReasons(new Reason[] {reason});
				
			TransmitManager.log("Heartbeatprocessor.sendHeartbeat() - submitting status report");
			// Any exception from here or earlier goes to the catch below, which sends the
			// notification with the exception message and returns before the state check.
			src.submit();
			TransmitManager.log("Heartbeatprocessor.sendHeartbeat() - submitted successfully");
		}
		catch (Exception e) {
			e.printStackTrace();
			AuditLogManager.log("ea_heartbeat_send_failed_i");
			TransmitManager.logError("Heartbeatprocessor.sendHeartbeat() - error submitting report", e);
            // Send notification that heartbeat submission failed with exception error message.
            NotificationHelper.sendFailedHeartBeatNotification(e.getMessage());
			return;
		}
		
        /// Check if heartbeat submission failed and send notification
        if (src != null && src.getState() == StatusReportContextState.completed) {
            // Success is audited only once the report is complete.
            AuditLogManager.log("ea_heartbeat_send_success");
        
        } else {
            AuditLogManager.log("ea_heartbeat_send_failed_i");
        
            if (src != null) {
                TransmitManager.log("Current Context State is: " + src.getState().toString());
                // DIAGNOSTIC: Display ECC Exception message
                ECCExceptionIfc[] exceptions = src.getExceptions();
                if ((exceptions != null) && (exceptions.length > 0)) {
                    // Only the first error is shown.
                    ECCExceptionIfc e = exceptions[0];
                    // Replaces the default text, so the notification below carries the first ECC
                    // error message.
                    errorMsg = e.getECCMessage().toString();
                    TransmitManager.log("Problem Not Reported Due to "
                                          + "ECCException: " + errorMsg);
                }
            }

            NotificationHelper.sendFailedHeartBeatNotification(errorMsg);
        }

	}
	
	/**
	 * Needs machine type, model and serial, or it throws IllegalArgumentException. Type "T" and
	 * model "M" give product "IBM/T/M". A missing host name throws NullPointerException from
	 * toString instead.
	 */
	protected Identity getSubject(Dictionary system) {
		if(system == null)
			throw new IllegalArgumentException();
		Identity subject = new Identity();
		subject.setType(IdentityType.hardware);
		Object type = system.get("system.ibm.machine.type");
		Object model = system.get("system.ibm.machine.model");
		if((type != null) && (model != null))
			subject.setProduct("IBM/" + type + "/" + model);
		else throw new IllegalArgumentException();
		Object serial = system.get("system.serial");
		if(serial != null)
			subject.setSerialNumber(serial.toString());
		else
			throw new IllegalArgumentException();
		subject.setHostName(system.get("system.host.name").toString());
		return(subject);
	}

	/**
	 * The field is assigned before the lookup, so if the system context fails, an identity without
	 * product or serial is still named "Service Agent" and cached, and later calls do not retry. A
	 * missing type or model becomes the text "null" in the product string.
	 */
	protected Identity getSubmitter() {
		if(submitter == null) {
			submitter = new Identity();
			try {
				Dictionary system = TransmitManager.getInstance().getSystemContext();
				Object type = system.get("system.ibm.machine.type");
				Object model = system.get("system.ibm.machine.model");
				Object serial = system.get("system.serial");
				submitter.setProduct("IBM/" + type + "/" + model);
				submitter.setSerialNumber(serial.toString());
			} catch (UnknownHostException unknownHostException) {
				unknownHostException.printStackTrace();
			} catch (SystemContextException systemContextException) {
				systemContextException.printStackTrace();
			}
			submitter.setName("Service Agent");
		}
		return (submitter);
	}

	/**
	 * This method will report that the Service Agent (SA) System is operating normally
	 * by submitting an Operational Test inventory report.
	 *
	 */
	public void sendOperationalTest() throws Exception {
		TransmitManager.getInstance().log("submitOperationalTest() Begin");
		/* Create a context for an Inventory Report*/
		Inventory iTest = new com.ibm.ecc.inventoryservice.Inventory();
		// The descriptor is the only content of this inventory.
		iTest.setDescriptor("data/inventory/vnd.ibm.csa-heartbeat");
		InventoryReportContext irc = new InventoryReportContext();
		irc.setInventory(iTest);
		
		try {
		    TransmitManager.getInstance().log("submitOperationalTest() Operational Test will be submitted.");
			irc.submitInventoryReport();
		    TransmitManager.getInstance().log("submitOperationalTest() Operational Test has been submitted.");
			AuditLogManager.log("ea_heartbeat_send_success", "");
		} catch (ECCException eccExcep) {
			String eccExcMessages = FormatECCMessages.getECCCauseMessages(eccExcep);
		    TransmitManager.getInstance().logError("submitOperationalTest() submitInventoryReport() failed.");
			TransmitManager.getInstance().logError("submitOperationalTest() Exception:", eccExcep);
			TransmitManager.getInstance().logError("submitOperationalTest() ECCException message = " + eccExcep.getECCMessage().toString());
		    TransmitManager.getInstance().logError("submitOperationalTest() Causes of the ECC Exception: " + eccExcMessages);
			AuditLogManager.log("ea_heartbeat_send_failed_i", "");
			// Wrapping the ECCException makes the failure reach the caller; the finally block
			// still closes the context first.
			throw(new Exception(eccExcep));
		} finally {
			//clean up the inventory report resource
			try {
			    TransmitManager.getInstance().log("submitOperationalTest() Closing the Inventory Report Context object...");
				// A context left in error state by a failed submit is reset before close is
				// called.
				if (irc.getState().equals(InventoryReportContextState.error)) irc.resetState();
				irc.close();
			}catch(ECCException eccExcep) {
			    TransmitManager.getInstance().logError("submitOperationalTest() "
									     + "Closing the Inventory Report Context object failed.");
			    TransmitManager.getInstance().logError("submitOperationalTest() Exception:", eccExcep);
			    TransmitManager.getInstance().logError(
								     "submitOperationalTest() ECCException message = " + eccExcep.getECCMessage().toString());
				// Close failures are logged and audited but not thrown, so they cannot replace an
				// exception from the submit.
				AuditLogManager.log("ea_heartbeat_close_failed", "");
			}
		    TransmitManager.getInstance().log("submitOperationalTest() End");
		}
		
	}
	
    /**
     * Removes the service registered by the constructor and clears the reference.
     */
    public void shutdown() {
    	reg.unregister();
    	reg = null;
    }
}
