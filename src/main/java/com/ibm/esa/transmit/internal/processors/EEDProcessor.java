/*
 * Attaches extended error data files to problem reports that were already sent. process takes
 * either an array of ExtendedErrorData, where each entry's symptom id names the problem, or an
 * Inventory whose data type matches EED_TYPE, where the event id comes from the provider id.
 * Either way the ProblemRecord is looked up through the persistence manager. If the record has a
 * report URI, the file is wrapped by createProbReportData, sent with updateReport, and recorded as
 * a sent AttachmentRecord. If there is no URI, or the send throws ECCException, the file is kept
 * as an unsent attachment instead. The record is persisted after every change, and the
 * AttachmentRecord[] overload later sends the queued files in one update.
 */
package com.ibm.esa.transmit.internal.processors;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.problemreportingservice.ProblemReportContext;
import com.ibm.ecc.problemreportingservice.ProblemReportData;
import com.ibm.ecc.problemreportingservice.UnstructuredData;
import com.ibm.ecc.protocol.DataType;
import com.ibm.ecc.protocol.Descriptor;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.transmit.Processor;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.AttachmentRecord;
import com.ibm.esa.transmit.internal.model.ProblemRecord;

import java.io.File;
import java.util.Date;

import org.osgi.framework.ServiceRegistration;

/**
 * Processor to handle EED data. When this processor is called, it attaches the associated data
 * to the previously reported problem identified by the associated eventId. If the original problem
 * cannot be found, the processor will log a message, and data will be ignored.
 * 
 */
public class EEDProcessor implements Processor {

	/**
	 * Used for two things: the Inventory path compares the data type to this without regard to
	 * case, and createProbReportData uses it as the descriptor of every uploaded file.
	 */
	public static String EED_TYPE = "data/ibm.xseries.hwproblem";
	
	/**
	 * Set in the constructor and cleared by shutdown.
	 */
	private ServiceRegistration reg = null;
	
    /**
     * Registering here, with no service properties, makes each new instance a separate Processor
     * service.
     */
    public EEDProcessor() {
    	
   		reg =  TransmitManager.getInstance().registerService(Processor.class.getName(), this, null);
    	
    }
    
    /**
     * Objects of any other type are ignored without a log entry. RuntimeExceptions are logged by
     * message and not rethrown. ECCExceptions from sending are handled inside the attachEED
     * overloads.
     */
    public void process(Object obj) {
    	TransmitManager.log("EED PROCESSOR got " + obj);
        if(obj instanceof ExtendedErrorData[]){
        	try {
        		ExtendedErrorData[] eed = (ExtendedErrorData[])obj;
        		// An empty array throws here; the catch below logs it as "No ExtendedErrorData was
        		// provided".
        		if((eed == null) || (eed.length <= 0))
        			throw new IllegalArgumentException("No ExtendedErrorData was provided");
        		attachEED(eed);
        	}
        	catch(RuntimeException re) {
        		TransmitManager.log("EED Processor error: " + re.getMessage());
        	}
        }
        /*
         Inventory carrying EED data: the event id is taken from the provider id and the data is
         attached to the previously reported problem with that id.
         */
        else if(obj instanceof Inventory) {
        	try {
        		Inventory inv = (Inventory)obj;
        		String type = inv.getDataType();
        		// A null, empty or non-matching data type returns silently, so unrelated Inventory
        		// objects leave no trace beyond the first log line.
        		if((type == null) || (type.length() == 0))
        			return;
        		else if(!type.equalsIgnoreCase(EED_TYPE))
        			return;
        		String providerId = inv.getProviderId();
        		// A null or empty provider id throws IllegalArgumentException, which the catch
        		// below logs.
        		String eventId = getEventId(providerId);
        		TransmitManager.log("EventId for EED attachment is " + eventId);
        		ProblemRecord record = TransmitManager.getInstance().getPersistenceMgr().getProblemRecord(eventId);
        		// getData returns Object, so this is the attachEED(ProblemRecord, Object) overload,
        		// which sends the data only when it is a File.
        		if(record != null)
        			attachEED(record, inv.getData());
        		else
        			TransmitManager
        					.log("Cannot attach EED - No Previous problem found " + eventId);
        	}
        	catch(RuntimeException re) {
        		TransmitManager.log("EED Processor error: " + re.getMessage());
        	}
        }
    }
    
    public void shutdown() {
    	reg.unregister();
    	reg = null;
    }
    
    /**
     * Returns everything after the first slash. For example, "hw/E42" gives "E42" and "a/b/c"
     * gives "b/c". With no slash, indexOf is -1 and substring(0) returns the whole id.
     */
    private static String getEventId(String providerId) {
		if((providerId == null) || (providerId.length() == 0))
			throw new IllegalArgumentException("Provider Id not set");
		int index = providerId.indexOf("/");
		return providerId.substring(index+1, providerId.length());
    }
    
    /**
     * Looks up the record separately for each entry by its symptom id, so one array can update
     * several problem records. An entry whose record is missing is only logged.
     */
    public static void attachEED(ExtendedErrorData[] eed) {
		ProblemRecord record = null;
		for(int i=0;i<eed.length;i++) {
			// Null entries, entries with no data, or entries whose data is not a File are logged
			// as "Invalid EED data" and skipped.
			if((eed[i] != null) && (eed[i].getData() != null) && (eed[i].getData() instanceof File)) {
				File file = (File)eed[i].getData();
				// A File that does not exist on disk is logged and skipped.
				if(file != null && file.exists()) {
					try {
						String eventId = eed[i].getSymptomId();
						TransmitManager.log("EventId for EED attachment is " + eventId);
						record = TransmitManager.getInstance().getPersistenceMgr().getProblemRecord(eventId);
						if(record == null)
							TransmitManager
									.log("Cannot attach EED - No Previous problem found " + eventId);
						else {
							String uri = record.getReportUri();
							// A record with no report URI yet cannot be updated, so the file is
							// queued as unsent and the loop moves on.
							if((uri == null) || (uri.length() == 0)) {
								TransmitManager.log("EED Processor error: no Problem Record URI found!");
								TransmitManager.log("Queuing EED data for later");
								record.addAttachment(unsent(record, file, eed[i].isDeleteOnSubmit()));
								TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(
										record);
								continue;
							}
							ProblemReportContext context = new ProblemReportContext(uri, null, null,null);
							ProblemReportData data = createProbReportData(file);
							// The attempt count rises before the send, so it also counts sends
							// that fail.
							record.incAttempts();
							context.attach(data);
							context.setLocalProblemID(record.getRecordId());
							// If this throws ECCException, no sent attachment is added; the catch
							// records the file as unsent instead.
							context.updateReport(TransmitManager.getInstance().getHandlerManager().getProblemHandler());
							AttachmentRecord attachRecord = new AttachmentRecord();
							attachRecord.setLastSent(new Date());
							attachRecord.setSentSuccess(true);
							attachRecord.setHandle(file.getAbsolutePath());
							attachRecord.setSystemId(record.getSystemId());
							// Built from the problem record id followed by the current
							// milliseconds: record "R7" at 1234 ms gives "R71234". Two attachments
							// made in the same millisecond get the same id.
							attachRecord.setRecordId(
									record.getRecordId() + String.valueOf(System.currentTimeMillis()));
							attachRecord.setDeleteOnSubmit(eed[i].isDeleteOnSubmit());
							record.addAttachment(attachRecord);
							TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(
									record);
						}
					}
					catch(ECCException ecce) {
						// A send failure is logged and audited, and the file is kept on the record
						// as an unsent attachment. The loop goes on with the next entry.
						ecce.printStackTrace();
						AuditLogManager.log("ea_service_information_send_failed_hardware_i");
						// Null only when the ECCException came before a record was found.
						if(record != null) {
							record.addAttachment(unsent(record, file, eed[i].isDeleteOnSubmit()));
							TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(record);
						}
					}
				}
				else
					TransmitManager.log("Invalid EED file: " + file);
			}
			else
				TransmitManager.log("Invalid EED data");
		}
    }

    /**
     * Same steps as the array overload, but for a record the caller already has, so record must
     * not be null.
     */
    public static void attachEED(ProblemRecord record, ExtendedErrorData[] eed) {
		for(int i=0;i<eed.length;i++) {
			if((eed[i] != null) && (eed[i].getData() != null) && (eed[i].getData() instanceof File)) {
				File file = (File)eed[i].getData();
				if(file != null && file.exists()) {
					try {
						String uri = record.getReportUri();
						if((uri == null) || (uri.length() == 0)) {
							TransmitManager.log("EED Processor error: no Problem Record URI found!");
							TransmitManager.log("Queuing EED data for later");
							record.addAttachment(unsent(record, file, eed[i].isDeleteOnSubmit()));
							TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(
									record);
							continue;
						}
						ProblemReportContext context = new ProblemReportContext(uri, null, null, null);
						ProblemReportData data = createProbReportData(file);
						record.incAttempts();
						context.attach(data);
						context.setLocalProblemID(record.getRecordId());
						context.updateReport(TransmitManager.getInstance().getHandlerManager().getProblemHandler());
						AttachmentRecord attachRecord = new AttachmentRecord();
						attachRecord.setLastSent(new Date());
						attachRecord.setSentSuccess(true);
						attachRecord.setHandle(file.getAbsolutePath());
						attachRecord.setSystemId(record.getSystemId());
						attachRecord.setRecordId(
								record.getRecordId() + String.valueOf(System.currentTimeMillis()));
						attachRecord.setDeleteOnSubmit(eed[i].isDeleteOnSubmit());
						record.addAttachment(attachRecord);
						TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(
								record);
					}
					catch(ECCException ecce) {
						ecce.printStackTrace();
						AuditLogManager.log("ea_service_information_send_failed_hardware_i");
						record.addAttachment(unsent(record, file, eed[i].isDeleteOnSubmit()));
						TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(record);
					}
				}
				else
					TransmitManager.log("Invalid EED file: " + file);
			}
			else
				TransmitManager.log("Invalid EED data");
		}
    }
    
    /**
     * Reached from the Inventory path. Only a File is sent; anything else, including null, is
     * logged as an error and dropped.
     */
    public static void attachEED(ProblemRecord record, Object obj) {
    	
    	if(!((obj instanceof File))) {
    		
    		TransmitManager.logError("EED Processor error: " + (obj != null ? obj.getClass().getName() : null) + " is not of type File. Data not sent.");
    		return;
    		
    	}
    	
		File eed = (File)obj;
		if(eed != null && eed.exists()) {
			try {
				String uri = record.getReportUri();
				if((uri == null) || (uri.length() == 0)) {
					TransmitManager.log("EED Processor error: no Problem Record URI found!");
					TransmitManager.log("Queuing EED data for later");
					// Inventory data carries no delete flag, so it is always queued with
					// deleteOnSubmit false.
					record.addAttachment(unsent(record, eed, false));
					TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(
							record);
					return;
				}
				ProblemReportContext context = new ProblemReportContext(uri, null, null, null);
				ProblemReportData data = createProbReportData(eed);
				record.incAttempts();
				context.attach(data);
				context.setLocalProblemID(record.getRecordId());
				context.updateReport(TransmitManager.getInstance().getHandlerManager().getProblemHandler());
				AttachmentRecord attachRecord = new AttachmentRecord();
				attachRecord.setLastSent(new Date());
				attachRecord.setSentSuccess(true);
				attachRecord.setHandle(eed.getAbsolutePath());
				attachRecord.setSystemId(record.getSystemId());
				attachRecord.setRecordId(
						record.getRecordId() + String.valueOf(System.currentTimeMillis()));
				record.addAttachment(attachRecord);
				TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(
						record);
			}
			catch(ECCException ecce) {
				ecce.printStackTrace();
				AuditLogManager.log("ea_service_information_send_failed_hardware_i");
				record.addAttachment(unsent(record, eed, false));
				TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(record);
			}
		}
		else
			TransmitManager.log("Invalid EED file: " + eed);
    
    }

    /**
     * Sends queued attachments in a single report update. Existing files are attached to one
     * context, and missing ones are only logged. After updateReport, every attachment in the array
     * is marked sent, including those whose file was missing. If updateReport throws ECCException,
     * it reaches the caller, no attachment is marked, and the record is not persisted.
     */
    public static void attachEED(ProblemRecord record, AttachmentRecord[] attachments) throws ECCException {
		// The report URI is passed as is, with none of the empty checks the other overloads make.
		ProblemReportContext context = new ProblemReportContext(record.getReportUri(), null, null, null);
		
		for(int i=0;i<attachments.length;i++) {
			AttachmentRecord attachment = attachments[i];
			TransmitManager.log(attachment.toString());
			String handle = attachment.getHandle();
			TransmitManager.log("EED Data: " + handle);
			File data = new File(handle);
			if(data != null && data.exists()) {
				ProblemReportData reportData = createProbReportData(data);
				context.attach(reportData);
				TransmitManager.log("Attaching EED data: " + data.getAbsolutePath());
			}
			else
					TransmitManager.log("Invalid EED file: " + data);
		}
		context.setLocalProblemID(record.getRecordId());
		context.updateReport(TransmitManager.getInstance().getHandlerManager().getProblemHandler());
		// The count is the array length, not the number of files actually attached; an empty array
		// still calls updateReport and logs 0.
		TransmitManager.log(attachments.length + " EED Data attachments sent");
		for(int i=0;i<attachments.length;i++) {
			AttachmentRecord attachment = attachments[i];
			attachment.setSentSuccess(true);
			attachment.setLastSent(new Date());
			TransmitManager.log("EED Data Sending: " + attachment.getHandle());
		}
    	TransmitManager.getInstance().getPersistenceMgr().updateProblemRecord(record);
    }
    
	/**
	 * An unsent attachment of the record for a file that has no report to go to yet, or could not
	 * be sent; it is sent with the record's queued attachments.
	 */
	private static AttachmentRecord unsent(ProblemRecord record, File file, boolean deleteOnSubmit) {
		// Uses the same id scheme as sent attachments: the record id plus the current
		// milliseconds.
		AttachmentRecord attachRecord = new AttachmentRecord();
		attachRecord.setHandle(file.getAbsolutePath());
		attachRecord.setSentSuccess(false);
		attachRecord.setRecordId(record.getRecordId() + String.valueOf(System.currentTimeMillis()));
		attachRecord.setSystemId(record.getSystemId());
		attachRecord.setDeleteOnSubmit(deleteOnSubmit);
		return attachRecord;
	}

	/**
	 * Wraps the whole file as unstructured data, using the file name in both name positions,
	 * EED_TYPE as descriptor and "EED File" as data type.
	 */
	protected static ProblemReportData createProbReportData(File eed) throws ECCException {
    	UnstructuredData eedData = new UnstructuredData(eed);
		return new ProblemReportData(eedData,
				eed.getName(), new Descriptor(EED_TYPE), new DataType("EED File"),
				eed.getName());
	
    }
}
