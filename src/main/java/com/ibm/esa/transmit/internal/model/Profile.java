package com.ibm.esa.transmit.internal.model;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;

import java.io.Serializable;

/**
 * Holds the contact, system location contact and system address that MonitorManager enqueues
 * together. MonitorManager builds one only when all three are non-null.
 */
public class Profile implements Serializable {
	private Contact contact;

	private Contact systemLocation;

	private Address systemAddress;

	/**
	 * @return the contact
	 */
	public Contact getContact() {
		return contact;
	}

	/**
	 * @param contact
	 *            the contact to set
	 */
	public void setContact(Contact contact) {
		this.contact = contact;
	}

	/**
	 * @return the systemAddress
	 */
	public Address getSystemAddress() {
		return systemAddress;
	}

	/**
	 * @param systemAddress
	 *            the systemAddress to set
	 */
	public void setSystemAddress(Address systemAddress) {
		this.systemAddress = systemAddress;
	}

	/**
	 * @return the systemLocation
	 */
	public Contact getSystemLocation() {
		return systemLocation;
	}

	/**
	 * @param systemLocation
	 *            the systemLocation to set
	 */
	public void setSystemLocation(Contact systemLocation) {
		this.systemLocation = systemLocation;
	}

}
