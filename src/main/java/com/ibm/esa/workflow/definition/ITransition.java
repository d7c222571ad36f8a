/*
 * Edge of a workflow definition that links incoming places to outgoing places and carries a task.
 * trigger and execute each take the whole case and return a boolean, and WorkflowCase stops its
 * loop after a batch in which execute last returned false.
 */
package com.ibm.esa.workflow.definition;

import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.IWorkflowCase;

public interface ITransition {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	void addIncomingPlace(IPlace place);
	void addOutgoingPlace(IPlace place);
	IPlace[] getIncomingPlaces();
	IPlace[] getOutgoingPlaces();
	boolean hasIncomingPlace(IPlace place);
	ITask getTask();
	String getTaskName();
	String getId();
	boolean execute(IWorkflowCase workflowCase);
	boolean trigger(IWorkflowCase workflowCase);

}
