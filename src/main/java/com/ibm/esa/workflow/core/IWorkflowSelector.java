/*
 * Chooses the workflow processes that apply to a case context and returns them as an array;
 * WorkflowActivator hands a WorkflowSelector to the engine as the implementation.
 */
package com.ibm.esa.workflow.core;

import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.process.IWorkflowProcess;

public interface IWorkflowSelector {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
     IWorkflowProcess[] select(ICaseContext context);
}
