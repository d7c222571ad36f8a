/*
 * Serializable contract for an ACL update that carries system, alternate-entity and local problem
 * identifiers.
 */
package com.ibm.esa.transmit.acl;

import java.io.Serializable;

public interface IAclUpdate extends Serializable {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" 
		+ "\n"
		+ "(C) Copyright Example Vendor Inc. 2012. All Rights Reserved.\n" 
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n" 
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
	/**
	 * These constants are property key names that other code uses to carry these values; the
	 * interface's own methods do not use them.
	 */
	public static final String MANAGED_ENDPOINT_GIUD = "managedEndpointGuid";
	public static final String ALT_ENTITY_ID = "partnerEntityID";
	public static final String LOCAL_SYSTEM_PRIMARY = "localSystemPrimary";
	public static final String PROBLEM_ID = "problemID";
	public static final String PROBLEM_URI = "problemURI";
	
	public String getSystemId();
	
	public void setSystemId(String systemId);
	
	public String getAltEntityId();
	
	public void setAltEntityId(String altEntityId);

	public void setLocalProblemId(String problemId);

	public String getLocalProblemId();
	
	public String getLocalProblemURI();
}
