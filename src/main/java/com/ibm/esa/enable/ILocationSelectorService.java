package com.ibm.esa.enable;

import org.osgi.framework.ServiceReference;

/**
 * Picks the ILocation service of a system. A null system id means the default location.
 */
public interface ILocationSelectorService {

    ServiceReference selectLocation(String systemId);
}
