/*
 * Condition over a whole workflow case that returns true when it holds. IPlace exposes a place's
 * guard through getGuard.
 */
package com.ibm.esa.workflow.definition;

import com.ibm.esa.workflow.IWorkflowCase;

public interface IGuard {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
    boolean evaluate(IWorkflowCase workflowCase);
}
