/*
 * Chooses which task to run next for a given case context; EXTENSION_ID keeps an extension
 * identifier string as a constant for implementations.
 */
package com.ibm.esa.workflow.internal;

import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;

public interface ITaskSelector {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	public static final String EXTENSION_ID = "com.ibm.esa.transmit.task";
	public ITask nextTask(ICaseContext context);

}
