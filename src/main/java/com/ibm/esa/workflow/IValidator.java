/*
 * Callback for the end of a workflow run: it is told whether all systems were processed, any
 * exception that occurred, and the case context.
 */
package com.ibm.esa.workflow;

public interface IValidator {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	void onWorkflowComplete(boolean processedAllSystems, Throwable exception, ICaseContext context);
	
}
