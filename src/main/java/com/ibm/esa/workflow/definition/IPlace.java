/*
 * Node of a workflow definition: each place has an id, a Start, End or Intermediate type, a guard
 * and the transitions that leave it. WorkflowCase.getTokens(place) selects tokens by this
 * placement.
 */
package com.ibm.esa.workflow.definition;

public interface IPlace {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	Type getType();
    IGuard getGuard();
    ITransition[] getOutgoingTransition();
	void addOutgoingTransition(ITransition transition);
	String getId();
	public static enum Type {
		Start,
		End,
		Intermediate
	}
}
