/*
 * Contract for asking about the host appliance: its type, its version, whether it is a hardware
 * appliance, and a Dictionary of its properties.
 */
package com.ibm.esa.transmit.appliance;

import java.util.Dictionary;

public interface IApplianceService {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n(C) Copyright Example Vendor Inc. 2012. All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
	/**
	 * Fixed strings that name appliance types, kept together so callers can compare them with the
	 * result of getApplianceType.
	 */
	public static final String APPLIANCE_TYPE_SDMC = "SDMC"; 
	public static final String APPLIANCE_TYPE_ACCIPITER_FSM = "FSM";
	public static final String APPLIANCE_TYPE_PURESCALE = "Purescale";
	public static final String APPLIANCE_TYPE_UNKNOWN = "UNKNOWN";
	
	public String getApplianceType();
	
	/**
	 * Takes a service bundle name, as getApplianceData does.
	 */
	public boolean isHardwareAppliance(String serviceBundle);
	
	public boolean isHardwareAppliance();
	
	public String getApplianceVersion();
	
	// Return properties regarding the host appliance. 
	public Dictionary getApplianceData(String serviceBundle); 
}
