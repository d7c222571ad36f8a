/*
 * Looks up contact and location details for a system id by asking whichever contact-selector and
 * location-selector OSGi services are registered. The returned service references are converted
 * into protocol Contact and Address objects through ECCHelper. Both trackers are created and
 * opened in the constructor and closed by stop. After stop the tracker fields are null, so the
 * lookup methods must not be called again. Each lookup returns null when its selector service is
 * absent.
 */
package com.ibm.esa.transmit.internal.enable;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.AddressType;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.enable.IContactSelectorService;
import com.ibm.esa.enable.ILocationSelectorService;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.utils.ECCHelper;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class EnableManager {
	
	private ServiceTracker contactSelectorServiceTkr;
	private ServiceTracker locationSelectorServiceTkr;

	public EnableManager(){
		contactSelectorServiceTkr  = TransmitManager.getInstance().createTracker(IContactSelectorService.class.getName(), null );
		contactSelectorServiceTkr.open();
		locationSelectorServiceTkr = TransmitManager.getInstance().createTracker(ILocationSelectorService.class.getName(), null );
		locationSelectorServiceTkr.open();
	}
	
	/**
	 * Every address on the converted contact is set to the primary address type before return. A
	 * contact without addresses is returned as converted; both branches return the same object.
	 */
	public Contact getContact(String systemId){		
		IContactSelectorService selectorSrv = getContactSelectorService();
		if (selectorSrv != null){
			ServiceReference ref = selectorSrv.selectContact(systemId);
			if(ref!=null)
				TransmitManager.log("EnableManager.getContact() - not null: "+ref);				
			Contact contact = ECCHelper.toContact(ref);
			if(contact.getAddress()!=null && contact.getAddress().length>0){
				TransmitManager.log("getContact() The Address type will be primary.");
				for(int i=0;i<contact.getAddress().length;i++){
					contact.getAddress()[i].setAddressType(AddressType.primary);
				}
				return contact;
			}
			
		return contact;
		}
		return null;
	}
	
	public Address getLocation(String systemId){
		ILocationSelectorService selectorSrv = getLocationSelectorService();
		if (selectorSrv!=null){
			ServiceReference ref = selectorSrv.selectLocation(systemId);
			return ECCHelper.toSystemAddress(ref);
		}
		return null;
	}
	
	/**
	 * Uses the same location selection as getLocation but converts the reference into a contact
	 * instead of an address.
	 */
	public Contact getLocationContact(String systemId){
		ILocationSelectorService selectorSrv = getLocationSelectorService();
		if (selectorSrv!=null){
			ServiceReference ref = selectorSrv.selectLocation(systemId);
			return ECCHelper.toLocationContact(ref);
		}
		return null;
		
	}
	
	public void stop(){
		if (contactSelectorServiceTkr!=null){
			contactSelectorServiceTkr.close();
			contactSelectorServiceTkr = null;
		}
		if (locationSelectorServiceTkr!=null){
			locationSelectorServiceTkr.close();
			locationSelectorServiceTkr = null;
		}
	}
	
	
	/**
	 * Returns null when no matching service is currently registered, which the public lookups
	 * check for.
	 */
	protected IContactSelectorService getContactSelectorService(){
		return (IContactSelectorService) contactSelectorServiceTkr.getService();		
	}

	protected ILocationSelectorService getLocationSelectorService(){
		return (ILocationSelectorService) locationSelectorServiceTkr.getService();		
	}

}
