/*
 * Gathers the default contact and location from its service trackers into a Profile and puts that
 * profile on a queue when they change. initServices registers this object as a QueueDispatcher,
 * whose queue arrives through addingQueue, and builds the trackers, which call back modified()
 * after their own checksum checks. getProfile and modified build the same Profile from the same
 * three values and give up when any of them is null. shutdown closes the trackers and withdraws
 * the registration.
 */
package com.ibm.esa.transmit.internal.monitors;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.profile.Association;
import com.ibm.esa.transmit.Queue;
import com.ibm.esa.transmit.QueueDispatcher;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.model.Profile;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceRegistration;

public class MonitorManager implements QueueDispatcher {

	/**
	 * Initializes a <code>MonitorManager</code>.
	 */
    public MonitorManager()
    {
        // The trackers start here and can call modified() before addingQueue supplies a queue;
        // such changes are not enqueued. Their modified() calls wait until all trackers are set.
        initServices();
    }

    // --- [ service registration ] -------------------------------------------
    private ServiceRegistration reg;
    private DefaultContactMonitor contactTkr;
    private DefaultLocationMonitor locationTkr;
    private RegisteredUserMonitor regUserTkr;

    /**
     * Set by addingQueue and cleared by removingQueue; while it is null, modified() builds the
     * profile but does not enqueue it.
     */
    private Queue queue;


    /**
     * Each field is set to null after closing, so a second call does nothing more.
     */
    public void shutdown() {

        if ( contactTkr != null) {
            contactTkr.close();
            contactTkr = null;
        }
        if ( locationTkr != null) {
            locationTkr.close();
            locationTkr = null;
        }
        if ( regUserTkr != null) {
            regUserTkr.close();
            regUserTkr = null;
        }
        if ( reg != null) {
            reg.unregister();
            reg = null;
        }
    }


    protected synchronized void initServices()
    {
        TransmitManager.log("MonitorManager.initServices()");
        reg = TransmitManager.getInstance().registerService(QueueDispatcher.class.getName(), this, null);

        regUserTkr = new RegisteredUserMonitor(TransmitManager.getInstance().getContext());
        try
        {
            // If building a tracker throws InvalidSyntaxException, the error is only printed, and
            // any tracker not yet built stays null.
            contactTkr = new DefaultContactMonitor(TransmitManager.getInstance().getContext(),this);
            locationTkr = new DefaultLocationMonitor(TransmitManager.getInstance().getContext(),this);
        } catch (InvalidSyntaxException e)
        {
            e.printStackTrace();
        }
    }

	public Contact getDefaultContact() {
	    return contactTkr.getContact();
	}
	public Address getDefaultLocation() {
	    return locationTkr.getSystemAddress();
	}
	/**
	 * systemId is not used; every system gets the same default contact.
	 */
	public Contact getContact(String systemId) {
	    return contactTkr.getContact();
	}
	public Address getLocation(String systemId) {
	    // Looks the address up by system.id in the location tracker's map rather than using the
	    // default location.
	    return locationTkr.getSystemLocationById(systemId);
	}
    public Association[] getIBMIDs()
    {
        return regUserTkr.getIBMIDs();
    }


    // --- [ queue methods ] --------------------------------------------------------

	/**
	 * Returns the current contact and location data as a <code>Profile</code>,
	 * or null if any of it is missing.
	 */
	public Profile getProfile()
	{
        TransmitManager.log("Contact/Location getProfile");

	    Contact contact = contactTkr.getContact();
	    Contact systemLocation = locationTkr.getDefaultSystemLocationContact();
        Address systemAddr = locationTkr.getSystemAddress();

        // Needs all three values; a single null makes the whole profile unavailable and the caller
        // gets null.
        if ( contact == null || systemLocation == null || systemAddr == null)
        {
            TransmitManager.logError("Missing Contact/Location Info ... data not sent");
            return null;
        } else {
            Profile profile = new Profile();
            profile.setContact(contact);
            profile.setSystemAddress(systemAddr);
            profile.setSystemLocation(systemLocation);
            return profile;
        }
	}

	/**
	 * Enqueues the current <code>Profile</code> after a contact or location change.
	 */
	public synchronized void modified()
	{
        TransmitManager.log("Contact/Location changed");

		// check required fields have been set
	    Contact contact = contactTkr.getContact();
	    Contact systemLocation = locationTkr.getDefaultSystemLocationContact();
        Address systemAddr = locationTkr.getSystemAddress();

        if ( contact == null || systemLocation == null || systemAddr == null) {
            TransmitManager.logError("Missing Contact/Location Info ... data not sent");
            return;
        }
		
        // Builds the same profile that getProfile would return for these values.
        Profile profile = new Profile();
        profile.setContact(contact);
        profile.setSystemAddress(systemAddr);
        profile.setSystemLocation(systemLocation);

		if (queue != null) {
			queue.enqueue(profile);
		}
	}

	public void addingQueue(Queue queue) {
		this.queue = queue;
	}
	/**
	 * Clears the queue whichever queue is passed, even one other than the current.
	 */
	public void removingQueue(Queue queue) {
		this.queue = null;
	}


}
