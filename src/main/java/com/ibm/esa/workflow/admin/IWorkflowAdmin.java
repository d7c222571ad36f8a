/*
 * Administrative entry point: it builds a case context from a source object and a workflow case
 * from a context, and it stops, pauses or resumes cases by report id. WorkflowActivator registers
 * the engine under this interface.
 */
package com.ibm.esa.workflow.admin;

import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.IWorkflowCase;

public interface IWorkflowAdmin {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
    ICaseContext createContext(Object source);
    IWorkflowCase createCase(ICaseContext context);
    
	void stopWorkflows();
	void stopWorkflowCase(String reportId);
	boolean pauseWorkflowCase(String reportId);
	boolean resumeWorkflowCase(String reportId);

}
