/*
 * Defines a case context as a property Dictionary plus the key names under which case data is
 * stored. ReportContext reads and writes the system, content, report, id and action entries under
 * these keys.
 */
package com.ibm.esa.workflow;

import java.util.Dictionary;

public interface ICaseContext {
	static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
		"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	
	static final String SYSTEM = "system";

	static final String CONTENT = "content";

	static final String REPORT = "report";

	static final String ID = "id";

	static final String ACTION = "action";
	
	Dictionary getProperties();

	
	/**
	 * ReportContext stores one of these values under the ACTION key.
	 */
	enum Action {
		SUBMIT, ATTACH, REFRESH, UPDATE;
	}

}
