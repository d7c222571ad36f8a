/*
 * Receives ACL updates, extended error data, heartbeats, inventory, symptoms, problem closes,
 * license requests and problem notes, and turns each into a workflow case through the workflow
 * admin. Each submit method first asks the Activator's control service whether transmission is
 * enabled and returns null, with nothing logged and no case created, when it is not; otherwise it
 * answers with a response whose result code is 0. Every submission except ACL updates is also
 * written to a rolling text log. setWorkflowAdmin must be called before start, which opens that
 * log and registers this object as the communicator service; stop unregisters it and closes the
 * log.
 */
package com.ibm.esa.transmit.internal.comm;

import com.ibm.esa.comm.IBMCommunicatorResponse;
import com.ibm.esa.comm.IIBMCommunicator;
import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.license.LicenseKeyContent;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.acl.AclUpdate;
import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.transmit.internal.Copyright;
import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.transmit.problem.input.ProblemInput;
import com.ibm.esa.transmit.problem.input.ProblemNote;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.admin.IWorkflowAdmin;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.ServiceRegistration;

/**
 * This class implements the IBMCommunicator interface.
 */
public class Communicator implements IIBMCommunicator {
	
	public static final String copyright = Copyright.IBM_COPYRIGHT;
    /**
     * Set through setWorkflowAdmin; each submit method uses it to build a case context and then
     * create the case.
     */
    private IWorkflowAdmin     workflowAdmin;
	private ServiceRegistration reg;
	/**
	 * Created in start, and the submit methods other than submitAcl write through it, so they
	 * depend on start having run.
	 */
	private CommunicatorLog commLog;


    public void start(){
    	// Failing early keeps the service from being published with no workflow admin to hand
    	// submissions to.
    	if(workflowAdmin ==null) throw new IllegalStateException("Workflow Engine not set");
        
    	IPath ws = Platform.getLocation();
        // The log folder sits under the platform instance location; mkdirs leaves a folder that
        // already exists alone.
        File targetDir = new File(ws.toFile(),"logs");
        targetDir.mkdirs();  
        commLog = new CommunicatorLog(targetDir);

    	// Registration comes last, so the service becomes visible to callers only once the log is
    	// ready.
    	reg = Activator.context.registerService(IIBMCommunicator.class.getName(), this, new Hashtable());
		Logger.info("registered communicator services");
    }
    
    public void stop(){
    	// reg is null before start and after a first stop; then there is nothing to undo.
    	if(reg!=null){reg.unregister();reg = null;}
    	if(commLog!=null){commLog.close();}
    }

    public void setWorkflowAdmin(IWorkflowAdmin engine) {
		workflowAdmin = engine;
	}

	/*
     * (non-Javadoc)
     * 
     * @see com.ibm.esa.comm.IIBMCommunicator#submitAcl(java.util.Dictionary)
     */
    public IBMCommunicatorResponse submitAcl(Dictionary props) {
        // Returns before any property is read, so a disabled switch yields null, not a response.
        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
		String systemId = null;
		String altEntityId = null;
		String problemId = null;
		String problemURI = null;
		// With null props an update is still created, with all four values null.
		if(props!=null) {
			systemId = (String) props.get("managedEndpointGuid");
			altEntityId = (String) props.get("partnerEntityID");
			problemId = (String) props.get("problemID");
			problemURI = (String) props.get("problemURI");
		}
		// Unlike the other submit methods, an ACL update is not written to the communicator log.
		AclUpdate acl = new AclUpdate (systemId, altEntityId);
		acl.setLocalProblemId(problemId);
		acl.setLocalProblemURI(problemURI);
		ICaseContext context = workflowAdmin.createContext(acl);
		workflowAdmin.createCase(context);
        // The response carries result code 0 whatever happens to the case later, since
        // createCase's outcome is not checked here.
        return createResponse(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.esa.comm.IIBMCommunicator#submitExtendedErrorData(com.ibm.esa
     * .eed.ExtendedErrorData[])
     */
    public IBMCommunicatorResponse submitExtendedErrorData(ExtendedErrorData[] eeds) {
        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
        // The entry is logged before the case is created, so it appears in the file even if the
        // workflow admin then throws.
        commLog.logEED(eeds);
        ICaseContext context = workflowAdmin.createContext(eeds);
        workflowAdmin.createCase(context);
        return createResponse(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.esa.comm.IIBMCommunicator#submitHeartbeat(com.ibm.esa.
     * heartbeat.Heartbeat)
     */
    public IBMCommunicatorResponse submitHeartbeat(Heartbeat heartbeat) {
        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
        commLog.logHeartbeat(heartbeat);
        ICaseContext context = workflowAdmin.createContext(heartbeat);
    	workflowAdmin.createCase(context);
        return createResponse(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.esa.comm.IIBMCommunicator#submitInventory(com.ibm.esa.
     * inventory.Inventory)
     */
    public IBMCommunicatorResponse submitInventory(Inventory inventory) {

        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
    	commLog.logInventory(inventory);
        ICaseContext context = workflowAdmin.createContext(inventory);
        workflowAdmin.createCase(context);
        return createResponse(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.esa.comm.IIBMCommunicator#submitSymptom(com.ibm.esa.symptom.Symptom
     * )
     */
    public IBMCommunicatorResponse submitSymptom(Symptom symptom) {
        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
    	commLog.logSymptom(symptom);
        ICaseContext context = workflowAdmin.createContext(symptom);
        workflowAdmin.createCase(context);
        return createResponse(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.esa.comm.IIBMCommunicator#
     * submitProblemCloseRequest(com.ibm.esa.transmit.problem.input
     * .ProblemInput)
     */
    public IBMCommunicatorResponse submitProblemCloseRequest(ProblemInput problemInput) {

        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
    	// The close request uses the same log format as submitProblemClose, so both show up as
    	// "Closing Problem" entries.
    	commLog.logProblemClose(problemInput);
        ICaseContext context = workflowAdmin.createContext(problemInput);
        workflowAdmin.createCase(context);
        return createResponse(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.esa.comm.IIBMCommunicator#submitProblemClose(com.ibm.esa.transmit
     * .problem.input.ProblemInput)
     */
    public IBMCommunicatorResponse submitProblemClose(ProblemInput problemInput) {

        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
        commLog.logProblemClose(problemInput);
        ICaseContext context = workflowAdmin.createContext(problemInput);
        workflowAdmin.createCase(context);
        return createResponse(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.esa.comm.IIBMCommunicator#submitLicenseRequest(com.ibm.esa.license
     * .LicenseKeyContent)
     */
    public IBMCommunicatorResponse submitLicenseRequest(LicenseKeyContent keyContent) {

        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
        commLog.logKeyData(keyContent);
        ICaseContext context = workflowAdmin.createContext(keyContent);
        workflowAdmin.createCase(context);
        return createResponse(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.esa.comm.IIBMCommunicator#addProblemNote(com.ibm.esa.transmit
     * .problem.input.ProblemNote)
     */
    public IBMCommunicatorResponse addProblemNote(ProblemNote problemNote) {
        if (!Activator.getControlService().isTransmissionEnabled()) {
            return null;
        }
        commLog.logProblemNote(problemNote);
        ICaseContext context = workflowAdmin.createContext(problemNote);
        workflowAdmin.createCase(context);
        return createResponse(0);
    }

    
    /**
     * Every submit method passes 0, and the first constructor argument is always null here.
     */
    protected IBMCommunicatorResponse createResponse(int resultCode ){
    	return new IBMCommunicatorResponse(null, resultCode);
    }

 
    /**
     * Writes one plain-text entry per submission to rolling files, through a java.util.logging
     * logger that all instances share.
     */
    static class CommunicatorLog {
		
		// Rolling log files in targetDir; %g is replaced by the generation number
		CommunicatorLog(File targetDir){
			// If the file cannot be opened the error is only logged and handler stays null; later
			// log calls still reach commLogger, and close does nothing.
			try {
				File file = new File(targetDir,EVENT_LOG);
				// Each file grows to 2048000 bytes before rolling over, with up to three
				// generations, about 6144000 bytes in all before the oldest is dropped; the final
				// true appends to existing files, so entries survive restarts.
				handler = 
						new FileHandler(file.getAbsolutePath(),
								MAX_FILE_SIZE,MAX_ROLLING_FILES,true);

				// Only the message and a newline are written, with no timestamp or level.
				handler.setFormatter( new Formatter() {
					@Override
					public String format(LogRecord record) {
						return record.getMessage()+"\n";
					}});
				// commLogger is static, so each new CommunicatorLog adds another handler to the
				// same logger; close takes it away again.
				commLogger.addHandler(handler);
			} catch (SecurityException e) {
				Logger.warn("Exception in CommunicatorLog constructor.", e);
			} catch (IOException e) {
				Logger.warn("Exception in CommunicatorLog constructor.", e);
			}
		}
		

		/**
		 * The handler is removed before it is closed, so no further record is sent to a closed
		 * file.
		 */
		void close() {
			if (handler != null) {
				commLogger.removeHandler(handler);
				handler.close();
			}
		}

		public void logHeartbeat(Heartbeat heartbeat) {
			// Every entry ends with getSep's dashed line, which separates consecutive entries in
			// the file.
			commLogger.log(Level.INFO, heartbeat.toString()+getSep());
		}

		public void logSymptom(Symptom symptom) {
			commLogger.log(Level.INFO, symptom.toString()+"\n\n\t\t"+symptom.getProperties()+getSep());
		}

		public void logProblemClose(ProblemInput input) {
			commLogger.log(Level.INFO, "Closing Problem " + input.toString()+getSep());
		}

		/**
		 * Inventory, symptom and license entries add the property set on an indented line after
		 * the object's own text.
		 */
		public void logInventory(Inventory inventory) {
			commLogger.log(Level.INFO, inventory.toString()+
					"\n\n\t\t"+inventory.getProperties()+getSep());
		}

		public void logKeyData(LicenseKeyContent keyData) {
			
			commLogger.log(Level.INFO, keyData.toString()+
					"\n\n\t\t"+keyData.getProperties()+getSep());
		}

		public void logProblemNote(ProblemNote problemNote) {
			commLogger.log(Level.INFO, problemNote.toString()+getSep());
		}
		
		public void logEED(ExtendedErrorData[] eed) {
			// One entry is written per element; an empty array writes nothing, and a null array
			// throws NullPointerException before the caller can create a case.
			for (ExtendedErrorData extendedErrorData : eed) {
				commLogger.log(Level.INFO, extendedErrorData.toString()+getSep());
			}
		}

		protected String getSep() {
			return "\n-----------------------------------------------------\n";
		}

		/**
		 * Static, so the handlers of every CommunicatorLog collect on one logger named after
		 * Communicator; parent handlers are left at their default, so records also travel up to
		 * them.
		 */
		protected static java.util.logging.Logger commLogger =
				java.util.logging.Logger.getLogger(Communicator.class.getName());
		private FileHandler handler;
		private static final String EVENT_LOG = "Communicator%g.log";
		private static final int MAX_ROLLING_FILES = 3;
		private static final int MAX_FILE_SIZE = 2048000;
	}
}
