package com.ibm.esa.transmit.internal.profile;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.esa.transmit.internal.TransmitManager;

/**
 * The service-provider profiles: the agent's own one and those of the managed systems.
 */
public class ProfileFactory {

	/**
	 * The agent's own profile, or null when it cannot be had.
	 */
	public static ProfileContext getDefaultProfile() {
		try {
			ProfileContext profile = new ProfileContext();
			profile.associateWithDefaultProfile();
			return profile;
		} catch (RuntimeException e) {
			TransmitManager.logError("getDefaultProfile()", e);
			return null;
		}
	}

	/**
	 * The profile of the managed system that the credential stands for.
	 */
	public static ProfileContext getProfile(String systemId, CredentialHandle ch) throws ECCException {
		TransmitManager.log("getProfile() - " + systemId);
		ProfileContext profile = new ProfileContext(ch);
		profile.refresh();
		return profile;
	}
}
