/*
 * Wraps two OSGi service trackers so that callers can ask whichever contact-selector or
 * location-selector service is currently registered to pick a service reference for a system id.
 * The constructor opens both trackers against the static bundle context held by Activator, so that
 * context must already be set when an instance is created. Each lookup fetches the currently
 * tracked service and returns null when none is registered. stop closes both trackers and clears
 * them, so lookups must not be made on an instance after stop.
 */
package com.ibm.esa.transmit.enable;

import com.ibm.esa.enable.IContactSelectorService;
import com.ibm.esa.enable.ILocationSelectorService;
import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.transmit.internal.Copyright;
import com.ibm.esa.transmit.internal.Logger;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class ContactLocationSelector {

    public static final String copyright = Copyright.IBM_COPYRIGHT;

    private ServiceTracker contactSelectorServiceTkr = null;
    private ServiceTracker locationSelectorServiceTkr = null;



    /**
     * Opening the trackers here lets getService answer from the first lookup on; the null third
     * argument means no customizer, so the trackers keep the service objects themselves.
     */
    public ContactLocationSelector() {
		super();
		contactSelectorServiceTkr = new ServiceTracker(Activator.context,IContactSelectorService.class.getName(),null);
		contactSelectorServiceTkr.open();

		locationSelectorServiceTkr = new ServiceTracker(Activator.context,ILocationSelectorService.class.getName(),null);
		locationSelectorServiceTkr.open();

    }

	public ServiceReference getContact(String systemId) {
    	IContactSelectorService selectorSrv = getContactSelectorService();
    	if(selectorSrv!=null){
    		ServiceReference ref = selectorSrv.selectContact(systemId);
    		// The debug line is written only when a contact was found, but the reference is
    		// returned either way, including null.
    		if(ref!=null)Logger.debug("EnableManager.getContact() - not null: "+ref);
    		return ref;
    	}
        return null;
    }
	
	public ServiceReference[] getContacts(String systemId) {
    	IContactSelectorService selectorSrv = getContactSelectorService();
    	if(selectorSrv!=null){
    		ServiceReference[] ref = selectorSrv.selectContacts(systemId);
    		// Only the first reference is logged; a null or empty array from the selector is
    		// passed back unchanged.
    		if(ref!=null && ref.length>0)Logger.debug("EnableManager.getContact() - not null: "+ref[0]);
    		return ref;
    	}
        return null;
    }


	
	public ServiceReference getLocation(String systemId) {
    	ILocationSelectorService selectorSrv = getLocationSelectorService();
    	if(selectorSrv!=null){
    		return selectorSrv.selectLocation(systemId);
    	}
        return null;
    }

 	/**
 	 * Gives the same result as getLocation, since both ask the location selector's selectLocation
 	 * for the same system id.
 	 */
 	public ServiceReference getLocationContact(String systemId) {
    	ILocationSelectorService selectorSrv = getLocationSelectorService();
    	if(selectorSrv!=null){
    		return selectorSrv.selectLocation(systemId);
    	}
        return null;
    }

	/**
	 * Setting each tracker to null after closing it makes a second call to stop do nothing.
	 */
	public void stop(){
		if(contactSelectorServiceTkr!=null){
			contactSelectorServiceTkr.close();contactSelectorServiceTkr=null;
		}
		if(locationSelectorServiceTkr!=null){
			locationSelectorServiceTkr.close();locationSelectorServiceTkr=null;
		}
	}

	/**
	 * Returns null when no contact selector is registered; the cast holds because the tracker was
	 * opened on this interface's name.
	 */
	protected IContactSelectorService getContactSelectorService(){
		return (IContactSelectorService) contactSelectorServiceTkr.getService();
	}

	protected ILocationSelectorService getLocationSelectorService(){
		return (ILocationSelectorService) locationSelectorServiceTkr.getService();
	}

}
