/*
 * Minimal case context whose properties live in a Hashtable created with the object; getProperties
 * returns that same table, so ReportContext reads and writes it in place. Hashtable rejects null
 * keys and values, so setting a null property throws NullPointerException.
 */
package com.ibm.esa.workflow.internal;

import com.ibm.esa.workflow.ICaseContext;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Hashtable;

public class SimpleContext implements ICaseContext, Serializable {
	
	public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	private static final long serialVersionUID = 4262220594993276498L;

	private Dictionary props = new Hashtable();

	public SimpleContext() {
	}

	public Dictionary getProperties() {
		return props;
	}
	
}
