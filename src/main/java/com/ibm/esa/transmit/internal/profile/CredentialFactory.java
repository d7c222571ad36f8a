package com.ibm.esa.transmit.internal.profile;

import com.ibm.ecc.common.CredentialHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * The credentials of the managed systems, one per system id, made on first use and reused.
 */
public class CredentialFactory {

	private static final Map<String, CredentialHandle> credentials = new HashMap<String, CredentialHandle>();

	public static synchronized CredentialHandle getCredential(String systemId) {
		CredentialHandle handle = credentials.get(systemId);
		if (handle == null) {
			handle = new CredentialHandle(systemId);
			credentials.put(systemId, handle);
		}
		return handle;
	}
}
