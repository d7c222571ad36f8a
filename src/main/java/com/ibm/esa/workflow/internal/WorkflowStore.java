/*
 * Reads workflow cases back from per-id files in a store directory using Java object
 * serialization.
 */
package com.ibm.esa.workflow.internal;

import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.workflow.IWorkflowCase;
import com.ibm.esa.workflow.admin.IWorkflowStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

public class WorkflowStore implements IWorkflowStore {
	public final static String copyright = "Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" //$NON-NLS-1$
			+ "(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	public File storeLocation;

	public WorkflowStore(File storeLocation) {
		this.storeLocation = storeLocation;
	}

	public synchronized IWorkflowCase restore(String id) {
		// Example: id "42" reads the file 42.store inside storeLocation.
		File file = new File(storeLocation, id + ".store"); //$NON-NLS-1$
		try (FileInputStream fis = new FileInputStream(file)) {
			BufferedInputStream buf = new BufferedInputStream(fis);
			ObjectInputStream inStrm = new ObjectInputStream(buf);
			// A stored object of another type throws ClassCastException, which none of the catch
			// blocks handle, so it reaches the caller.
			IWorkflowCase report = (IWorkflowCase) inStrm.readObject();
			inStrm.close();
			return report;
		} catch (FileNotFoundException e) {
			Logger.warn("Exception in WorkflowStore restore .", e); //$NON-NLS-1$
		} catch (IOException e) {
			Logger.warn("Exception in WorkflowStore restore .", e); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			Logger.warn("Exception in WorkflowStore restore .", e); //$NON-NLS-1$
		}
		return null;
	}

	public synchronized void store(IWorkflowCase report) {
	}
}
