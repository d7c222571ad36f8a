/*
 * Describes a running workflow instance: a status, a case context, tokens that mark its position
 * among places, an id and workflow name, and pause and resume control.
 */
package com.ibm.esa.workflow;

import com.ibm.esa.workflow.definition.IPlace;
import com.ibm.esa.workflow.definition.IToken;

public interface IWorkflowCase {

	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	public Status getStatus();

	public ICaseContext getContext();
	public IToken[] getTokens();
	/**
	 * Returns only the tokens now on the given place; WorkflowCase finds them by comparing each
	 * token's placement with equals.
	 */
	public IToken[] getTokens(IPlace place);
	public void addToken(IToken token);
	public String getId();
	public String getWorkflowName();
	public void pause();
	boolean isPaused();
	public void resume();

	public enum Status {
		Open,
		Closed,
		Suspended,
		Cancelled
	}

}
