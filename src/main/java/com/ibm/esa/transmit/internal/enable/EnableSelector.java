/*
 * Chooses among the registered IContact or ILocation services for one system. Services whose
 * system.id equals the id are preferred over default ones. A default is marked by its isDefault
 * property or by a fixed pid. Contacts can be returned as a list; single contact and location
 * lookups take the first element of the chosen list.
 */
package com.ibm.esa.transmit.internal.enable;

import com.ibm.esa.enable.IContact;
import com.ibm.esa.enable.IContactSelectorService;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.enable.ILocationSelectorService;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Picks among the registered IContact and ILocation services: those whose system.id is the given
 * system, else the default ones (isDefault true, or the default pid).
 */
public class EnableSelector implements IContactSelectorService, ILocationSelectorService {

	private final BundleContext context;

	public EnableSelector(BundleContext context) {
		this.context = context;
	}

	public ServiceReference selectContact(String systemId) {
		return first(selectContacts(systemId));
	}

	public ServiceReference[] selectContacts(String systemId) {
		return select(IContact.class.getName(), "contact.isDefault", "com.ibm.esa.DefaultContact", systemId);
	}

	public ServiceReference selectLocation(String systemId) {
		return first(select(ILocation.class.getName(), "location.isDefault", "com.ibm.esa.DefaultLocation", systemId));
	}

	protected ServiceReference[] select(String clazz, String defaultKey, String defaultPid, String systemId) {
		List<ServiceReference> ofSystem = new ArrayList<ServiceReference>();
		List<ServiceReference> defaults = new ArrayList<ServiceReference>();
		// Stays null when no service of the class is registered, which the loop treats as an empty
		// list.
		ServiceReference[] refs = null;
		try {
			refs = context.getServiceReferences(clazz, null);
		} catch (InvalidSyntaxException e) {
			// no filter is given
		}
		for (int i = 0; refs != null && i < refs.length; i++) {
			// A reference for the system is never also counted as a default. A null systemId skips
			// this test, so only defaults are collected.
			if (systemId != null && systemId.equals(refs[i].getProperty("system.id"))) {
				ofSystem.add(refs[i]);
			} else if (Boolean.TRUE.equals(refs[i].getProperty(defaultKey))
					|| defaultPid.equals(refs[i].getProperty("service.pid"))) {
				defaults.add(refs[i]);
			}
		}
		// Matches for the system hide the defaults completely. With two defaults and one service
		// for system A, A gets only its own service and system B gets both defaults.
		List<ServiceReference> chosen = ofSystem.isEmpty() ? defaults : ofSystem;
		return chosen.toArray(new ServiceReference[chosen.size()]);
	}

	private static ServiceReference first(ServiceReference[] refs) {
		// Null when nothing matched; which element is first follows the order of
		// getServiceReferences, and that order is not specified.
		return refs.length > 0 ? refs[0] : null;
	}

	public String toString() {
		return "ESA Contact and Location Selector";
	}
}
