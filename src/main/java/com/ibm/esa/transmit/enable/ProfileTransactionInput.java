/*
 * Holds a service reference and a system id together as one mutable pair; the constructor sets
 * both, either can be replaced through its setter, and no value is checked for null.
 */
package com.ibm.esa.transmit.enable;

import com.ibm.esa.transmit.internal.Copyright;

import org.osgi.framework.ServiceReference;

public class ProfileTransactionInput {

    public static final String copyright = Copyright.IBM_COPYRIGHT;

    /**
     * These fields are protected, so subclasses can read and change them directly without going
     * through the accessors.
     */
    protected ServiceReference serviceReference;
    protected String           systemId;

    public ProfileTransactionInput(ServiceReference serviceReference,
			String systemId) {
		super();
		this.serviceReference = serviceReference;
		this.systemId = systemId;
	}
	/**
	 * @return the serviceReference
	 */
	public ServiceReference getServiceReference() {
		return serviceReference;
	}
	/**
	 * @param serviceReference the serviceReference to set
	 */
	public void setServiceReference(ServiceReference serviceReference) {
		this.serviceReference = serviceReference;
	}
	/**
	 * @return the systemId
	 */
	public String getSystemId() {
		return systemId;
	}
	/**
	 * @param systemId the systemId to set
	 */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}



}
