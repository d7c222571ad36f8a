/*
 * Marker of a case's position in the workflow: a token is placed on a place, can be locked or
 * consumed by a transition, and has a status of FREE, LOCKED, CONSUMED or CANCELLED. isOwner tells
 * whether a given transition holds it.
 */
package com.ibm.esa.workflow.definition;

public interface IToken {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	Status getStatus();
    IPlace getPlacement();
	void place(IPlace place);
    boolean lock(ITransition transition);
	boolean consume(ITransition transition);
	boolean isOwner(ITransition transition);
	String getId();
	
	public enum Status {
		FREE,
		LOCKED,
		CONSUMED,
		CANCELLED
	}
}
