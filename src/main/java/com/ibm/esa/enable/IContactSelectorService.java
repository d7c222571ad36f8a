package com.ibm.esa.enable;

import org.osgi.framework.ServiceReference;

/**
 * Picks the IContact services of a system. A null system id means the default contact.
 */
public interface IContactSelectorService {

    ServiceReference selectContact(String systemId);

    ServiceReference[] selectContacts(String systemId);
}
