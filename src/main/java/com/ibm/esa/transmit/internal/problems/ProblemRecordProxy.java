package com.ibm.esa.transmit.internal.problems;

import com.ibm.ecc.protocol.Identity;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.problems.IProblemEntry;
import com.ibm.esa.transmit.ProblemState;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.AttachmentRecord;
import com.ibm.esa.transmit.internal.model.ProblemRecord;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * A sparse set of data 
 *
 */
public class ProblemRecordProxy implements IProblemEntry {

	private static Log cvLogger = LogFactory.getLog(ProblemRecordProxy.class);

	private String recordId;
	/**
	 * Null until the first getProperties call. After that the same table is returned and never
	 * refreshed.
	 */
	private Hashtable cache;


	
	/**
	 * Constructor.
	 * @param recordId
	 */
	public ProblemRecordProxy(String recordId) {
		this.recordId = recordId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.problems.IProblemEntry#getId()
	 */
	public String getId() {
		return recordId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.esa.problems.IProblemEntry#getProperties(java.lang.String)
	 */
	public Dictionary getProperties(String locale) {
		if (cache == null) {
			populate();                  
		}		
		return cache;
	}	

	/**
	 * Fills the cache with the properties of the problem record.
	 */
	protected void populate() {
		// The table is assigned before the lookup, so a missing record or a failure leaves an
		// empty or partly filled table. populate is not run again.
		cache = new Hashtable();
				
		try {
			ProblemRecord record = TransmitManager.getInstance().getPersistenceMgr().getProblemRecord(recordId);
			if (record == null) {
				return;
			}
			
			// Putting in all of those Extra values that are required 
			// in order to start building up / or store some of the information 
			// that is associated with these problem records.
			
			// Last time an attempt was made to send this problem record
			putObject("LastSentAttempt", record.getLastSent());
			
			// Time when the problem record occured.
			putObject("ProblemOccurenceDateTime", record.getOccurance());
			
			// Number of times that we tried to send this problem record
			putObject("NumberOfAttempts", new Integer(record.getNumberOfAttempts()));
			
			// Time when the problem record was last changed.
			putObject("LastChanged", record.getLastSent());
			
			// Boolean indicating if the problem record has been sent.
			putObject("ProblemSent" , record.isSentSuccess());
			
			// This is an internally generated problem ID for the problem.
			putObject("ProblemID" , record.getRecordId());

			Identity subject = record.getSubject();
			
			// These System properties are set to the subject stored within 
			// the associated problem record.
			putSystem(subject);
			
			// This is one of the System IDs that is listed in the list of System IDs.
			putSystemId(record);
			
			// The error code of the problem.
			putString("ErrorCode", record.getErrorCode());
			
			// A description of the problem.
			putString("Description", record.getProblemDescription());

			// This is the status of a PMR problem; a record without a state has none.
			if (record.getState() != null) {
				putInt("PMRStatus", Integer.parseInt(record.getState()));
			}
			
			// This is the state of the problem for transmit (not for the PMR, but for the problem 
			// inside of the transmit portion of the system)
			if(record.isSentSuccess()) {
				putInt("ProblemState", ProblemState.REPORTED);
			} else if(!record.isSentSuccess() && record.getLastSent() != null) {
				putInt("ProblemState", ProblemState.FAILED);
			} else {
				putInt("ProblemState", ProblemState.DETECTED);
			}
			
			// The PMR Number of the problem.
			putString("PMRNumber", record.getPmr());
			
			// This boolean indiciates if the problem is a test problem or a
			// real problem that represents a real event.
			putObject("TestProblem", new Boolean(record.isTest()));
			
			// Severity integer value for the Problem.
			putInt("Severity", record.getSeverity());
			
			// Taking a look over a list of the attachments in order
			// to try and check and see if anything was successfully
			// sent.
			AttachmentRecord[] attachments = record.getAttachments();
			// If several sent attachments have handles, the last one sets ExtendedProblemData.
			for (int i = 0; i < attachments.length; i++) {
				boolean eedSent = attachments[i].isSentSuccess();
				
				// Only successfully sent EED attachments are mapped.
				if(eedSent) {
					String handle = attachments[i].getHandle();
					if(handle != null) {
						// This takes the last part of the path, after
						// the last file separator.
						handle = handle.substring(handle.lastIndexOf(File.separator) + 1);
						
						// This object represents the File Name associated 
						// with the ProblemRecord.
						putObject("ExtendedProblemData" , handle);
						
						// Extended Problem Data is Available...
						putObject("ExtendedProblemDataAvailable", new Boolean(true));
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * This method is to put system property information from the Identity 
	 * subject associated with the record in the persistence manager. 
	 * @param system
	 */
	private void putSystem(Identity system) {
		if (system == null) {
			TransmitManager.log("No Subject Found");
			return;
		}
		
		// For "Mfr/1234/ABC" the manufacturer is "Mfr" and the model is "1234ABC". For "Mfr/1234"
		// the model is "1234". Without a "/" neither key is set.
		String product = system.getProduct();
		if(product != null) {
			int p = product.indexOf("/");
			if(p!=-1) {
				try {

					// The manufacturer is the part before the first "/".
					putString("system.manufacturer", product.substring(0,p));
					int q = product.indexOf("/",p+1);
					if(q==-1) {						
						putString("system.model", product.substring(p+1));
					} else {						
						putString("system.model", product.substring(p+1, q) + product.substring(q+1));
					}
				} catch (Exception e) {
					cvLogger.error("putSystem() Exception trying to set the System values for the Problem " + recordId, e); //$NON-NLS-1$
				}
			}
		}
		
		// A null host name or serial is skipped by putString.
		putString("system.name", system.getHostName());
		putString("system.serial", system.getSerialNumber());
	}

	/**
	 * This method is setting a system property stored within a ProblemRecord
	 * from within the persistence manager. We are going to take this as type String
	 * and put it within our hashtable using the putString method.
	 * @param record
	 */
	private void putSystemId(ProblemRecord record) {
		// Only the first id is used. A null or empty array gives no System.
		if (record.getSystemId() == null || record.getSystemId().length == 0) {
			return;
		}
		String systemId = record.getSystemId()[0];
		putString("System", systemId );
	}
	
	/**
	 * This method is used to put the object that was sent into the hashtable.
	 * @param prop A string property to be put within the hashtable.
	 * @param value Any object instance. This can be anything.
	 */	
	private void putObject(String prop, Object value) {
		// Hashtable rejects null values, so absent fields are left out instead of stored.
		if (value == null) {
			return;
		}
		cache.put(prop, value);
	}

	/**
	 * This method is used to put a string value inside of the hashtable.
	 * @param prop A string property to be put inside of the hashtable.
	 * @param value A string value to be put inside of the hashtable.
	 */
	private void putString(String prop, String value) {
		if (value == null) {
			return;
		}
		cache.put(prop, value);
	}
	
	/**
	 * This method is used to put an integer value inside of the hashtable.
	 * @param prop A string property to be put inside of the hashtable.
	 * @param val A integer value to be put inside of the hashtable.
	 */
	private void putInt(String prop, int val) {
	    // Hashtable rejects null keys. The int value itself can never be null.
	    if ( prop == null ) {
	    	return;
	    }
		cache.put(prop, new Integer(val));
	}
 }
