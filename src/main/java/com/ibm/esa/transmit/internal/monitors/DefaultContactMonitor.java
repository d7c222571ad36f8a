package com.ibm.esa.transmit.internal.monitors;

import com.ibm.ecc.protocol.AddressType;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.enable.IContact;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.internal.utils.ECCHelper;
import com.ibm.esa.transmit.internal.utils.EnableConfigCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks IContact services and keeps the latest reference to build the default Contact from. It
 * notifies MonitorManager when the contact properties change, using a checksum kept in the bundle
 * state location to skip data that has not changed.
 */
public class DefaultContactMonitor extends ServiceTracker
{
    /**
     * Initializes a <code>DefaultContactMonitor</code>.
     * 
     * @param context BundleContext
     * @param manager MonitorManager
     */
    public DefaultContactMonitor(BundleContext context, MonitorManager manager) throws InvalidSyntaxException
    {
        // A null customizer makes the tracker call this class's own overridden callbacks.
        super(context,IContact.class.getName(),null);

        // Set before open(), because open() can call addingService, and through it processChange,
        // for services that are already registered.
        this.manager = manager;

        open();
    }

    /**
     * Returns a <code>Contact</code>.
     * 
     * @return Contact
     */
    public Contact getContact()
    {
        LOGGER.debug("getContact() Service Reference: " +ivServiceReference);

        // Built from the reference most recently added or modified. Removal does not clear it, so
        // it may belong to a service that is gone.
        Contact contact = ECCHelper.toContact(ivServiceReference);

        // Mark every address of the contact as primary
        if((contact.getAddress() !=null) && (contact.getAddress().length > 0))
        {
            LOGGER.debug("getContact() The Address type will be primary.");
        	
        	for (int i = 0; i < contact.getAddress().length; i++) 
        	{ 
                contact.getAddress()[i].setAddressType(AddressType.primary);
        	}
        	
        	return contact;
        }

        return contact;
    }

    /**
     * Called whenever an <code>IContact</code> is added. Will allow a service
     * to be registered and detect IContact changes thereby notifying the
     * <code>MonitorManager</code> of a change.
     * 
     * @param ref <code>ServiceReference</code>
     * @return An instance of <code>IContact</code>.
     */
    @Override
    public Object addingService(ServiceReference ref)
    {
    	if (ref != null)
    	{
            LOGGER.debug("addingService() A new Service Reference will be used for Contact: " + ref);

            // A null reference leaves the previous one in place.
            ivServiceReference = ref;
    	}

        IContact contact = (IContact) context.getService(ref);

        // Process refresh/activation of enable changes.
        Thread thread = new Thread() {
            public void run() {
                processChange(ref);
            }
        };
        // The change runs on its own thread, so the tracker callback does not wait for the
        // checksum file I/O or manager.modified(). processChange is synchronized, so these threads
        // run one at a time.
        thread.start();

        // The tracker stores this returned object as the tracked service; returning null would
        // stop it tracking the reference.
        return contact;
    }

    /**
     * Called whenever an <code>IContact</code> is removed.
     * 
     * @param ref <code>ServiceReference</code>
     * @param obj object of removed service
     */
    @Override
    public void removedService(ServiceReference ref, Object obj)
    {
        // Releases the service obtained in addingService.
        context.ungetService(ref);
    }

    /**
     * Called whenever an <code>IContact</code> is modified.
     * 
     * @param ref <code>ServiceReference</code>
     * @param obj the modified service
     */
    
    public void modifiedService(ServiceReference ref, Object obj)
    {
    	if (ref != null)
    	{
            LOGGER.debug("modifiedService() A new Service Reference will be used for Contact: " + ref);

            ivServiceReference = ref;
    	}
    	
        // Confirm the new properties match the filter before calling
        // processChange, otherwise remove the service
        if (!super.filter.match(ref))
        {
            remove(ref);
            return;
        }

        // Unlike addingService, this runs on the caller's thread.
        processChange(ref);
    }

    /**
     * Checks the required fields and checksums them. It calls manager.modified() only when no sum
     * is stored or the stored sum differs, and then stores the new sum. A missing field or an
     * IOException returns without notifying.
     */
    protected synchronized void processChange(ServiceReference contactRef)
    {
        LOGGER.info("processChange() start");
        LOGGER.info("contactRef=" +contactRef);

        if(contactRef==null)
        {
            return;
        }

        LOGGER.info("processChange(...) proccessing activation contacts");

        // begin contact
        String comp  = ECCHelper.safeGet(contactRef,"contact.company");
        String name  = ECCHelper.safeGet(contactRef,"contact.name");
        String phone = ECCHelper.safeGet(contactRef,"contact.phone");
        String email = ECCHelper.safeGet(contactRef,"contact.email");
        String country = ECCHelper.safeGet(contactRef,"contact.country");

        // verify minimum required data was provided.
        try {
            // Any RuntimeException from these checks counts as missing data, and no notification
            // is sent.
            ECCHelper.safeCheck(comp);
            ECCHelper.safeCheck(name);
            ECCHelper.safeCheck(phone);
            ECCHelper.safeCheck(email);
            ECCHelper.safeCheck(country);
        } catch (RuntimeException e) {
            LOGGER.info("processChange(...) Missing Required Data.");
            return;
        }

        // Values are joined without a separator, so only the joined text is summed: name "ab" with
        // phone "c" gives the same sum as name "a" with phone "bc".
        StringBuffer buf = new StringBuffer();
        buf.append(comp);
        buf.append(name);
        buf.append(phone);
        buf.append(email);
        buf.append(country);

        // check if the contact has already been written - create a checksum
        ByteArrayInputStream in = new ByteArrayInputStream(buf.toString().getBytes());
        try
        {
            // The bytes use the platform default charset, so non-ASCII values can sum differently
            // on different platforms.
            long newSum = EnableConfigCache.computeCheckSum(in);
            boolean activate = true;
            EnableConfigCache cache = new EnableConfigCache(getStateLocationPath(), CONTACT_CACHE_ID);
            
            // With no stored sum this is the first activation, and activate stays true.
            if (EnableConfigCache.exists(getStateLocationPath(), CONTACT_CACHE_ID))
            {
                LOGGER.debug("Found Contact Enable Configuration Cache.");
                activate = false;

                // check if the saved cache is the same as the new...
                if (cache.equals(newSum)) 
                {
                    // Unchanged data returns without notifying, rewriting the cache or logging the
                    // end line.
                    return;
                }

            }

            // notify manager based upon activation or edit/deletion
            if (activate) {
                LOGGER.info("processChange(...) Contact Config Modified: Activation");
                manager.modified();
            } else {
                LOGGER.info("processChange(...) Contact Config Modified");
                manager.modified();
            }
            // Written only after modified() returns. If modified() throws, no sum is stored and
            // the same data is treated as changed next time.
            cache.write(newSum);

        } catch (IOException e) {
            LOGGER.info("Error processing Enable Config Changes", e);
        }

        LOGGER.info("processChange(...) end");

    }

    /**
     * Per-bundle state directory. The RuntimeException thrown when there is none leaves
     * processChange, which catches only IOException.
     */
    protected File getStateLocationPath()
    {
        IPath path = Platform.getStateLocation(context.getBundle());
        if (path == null)
            throw new RuntimeException();
        return path.toFile();
    }

    // --- [ member data ] --------------------------------------------------------

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89 (C) COPYRIGHT 2006, 2007.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Set by addingService and modifiedService and never cleared.
     */
    private ServiceReference ivServiceReference;

    /** logger */
    private static final Log LOGGER = LogFactory.getLog(DefaultContactMonitor.class);

    private MonitorManager manager;

    /** a filename to be used to store the last CheckSum performed on the serviceReference data. */
    private static final String CONTACT_CACHE_ID = "contact.cache";    
}
