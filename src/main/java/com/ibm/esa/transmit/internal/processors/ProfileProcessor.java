package com.ibm.esa.transmit.internal.processors;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.enable.IContact;
import com.ibm.esa.transmit.Processor;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.Profile;
import com.ibm.esa.transmit.internal.profile.CredentialFactory;
import com.ibm.esa.transmit.internal.profile.ProfileFactory;
import com.ibm.esa.transmit.internal.utils.ECCHelper;

import java.util.Arrays;

import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Processor for contact and location changes: sends them to the service provider through the
 * ECC profile. A Profile (the default contact and location) goes to the agent's own profile, a
 * ProfileTransactionInput (one changed IContact or ILocation) to the profile of its system: the
 * contact, or the location.
 */
public class ProfileProcessor implements Processor {

	private ServiceRegistration reg;

	public ProfileProcessor() {
		reg = TransmitManager.getInstance().registerService(Processor.class.getName(), this, null);
	}

	/**
	 * Other objects are ignored; failures are logged and audited, not thrown.
	 */
	public void process(Object obj) {
		TransmitManager.log("PROFILE PROCESSOR got: " + obj);
		try {
			if (obj instanceof Profile) {
				Profile profile = (Profile) obj;
				send(ProfileFactory.getDefaultProfile(),
						new Contact[] { profile.getContact(), profile.getSystemLocation() }, profile.getSystemAddress());
			} else if (obj instanceof ProfileTransactionInput) {
				ProfileTransactionInput input = (ProfileTransactionInput) obj;
				String systemId = input.getSystemId();
				ServiceReference ref = input.getServiceReference();
				ProfileContext profile = ProfileFactory.getProfile(systemId, CredentialFactory.getCredential(systemId));
				if (Arrays.asList((String[]) ref.getProperty("objectClass")).contains(IContact.class.getName())) {
					send(profile, new Contact[] { ECCHelper.toContact(ref) }, null);
				} else {
					send(profile, null, ECCHelper.toSystemAddress(ref));
				}
			}
		} catch (ECCException | RuntimeException e) {
			TransmitManager.logError("Profile not sent", e);
			AuditLogManager.log("ea_profile_send_failed_i", e.toString());
		}
	}

	protected void send(ProfileContext profile, Contact[] contacts, Address location) throws ECCException {
		profile.setContacts(contacts);
		profile.setSubjectLocation(location);
		profile.update();
		TransmitManager.log("Profile sent: " + profile.getEntityId());
	}

	public void shutdown() {
		reg.unregister();
		reg = null;
	}
}
