/*
 * Tracks ILocation services for MonitorManager and tells it when the location phone or country
 * changes. Each added or modified reference becomes the current one and is also indexed by its
 * system.id property; the getters use these references to build Address and Contact objects
 * through ECCHelper. An addition runs processChange on a new thread, while a modification runs it
 * on the calling thread; processChange is synchronized, so runs happen one at a time.
 * processChange compares a checksum of the data with one stored in the bundle's state location and
 * calls manager.modified() only when the stored value is missing or differs.
 */
package com.ibm.esa.transmit.internal.monitors;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.internal.utils.ECCHelper;
import com.ibm.esa.transmit.internal.utils.EnableConfigCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class DefaultLocationMonitor extends ServiceTracker
{
    /**
     * Initializes an <code>DefaultLocationMonitor</code>.
     * 
     * @param context BundleContext
     * @param manager MonitorManager
     */
    @SuppressWarnings("rawtypes")
    public DefaultLocationMonitor(BundleContext context, MonitorManager manager) throws InvalidSyntaxException
    {
        super(context,ILocation.class.getName(), null);
        // manager and serviceRefMap are set before open(), because open() can call addingService
        // at once for services already registered, and that path uses both.
        this.manager = manager;
        serviceRefMap = new HashMap();
        open();
    }

    public Contact getDefaultSystemLocationContact()
    {
        LOGGER.debug("getDefaultSystemLocationContact() Service Reference: " +ivServiceReference);
        return ECCHelper.toDefaultSystemLocationContact(ivServiceReference);
    }

    public Address getSystemAddress()
    {
        LOGGER.debug("getSystemAddress() Service Reference: " +ivServiceReference);
        return ECCHelper.toSystemAddress(ivServiceReference);
    }

    public Address getSystemLocationById(String id)
    {
        // An id never added, or already removed, yields a null reference that is passed on to
        // ECCHelper.
        ServiceReference ref = (ServiceReference) serviceRefMap.get(id);
        return ECCHelper.toSystemAddress(ref);
    }

    /**
     * Called when an <code>ILocation</code> is added.
     * 
     * @param ref <code>ServiceReference</code>
     * @return An <code>ILocation</code> instance
     */
    @Override
    public Object addingService(ServiceReference ref)
    {
    	if (ref != null)
    	{
            LOGGER.debug("addingService() A new Service Reference will be used for Location: " + ref);

            ivServiceReference = ref;
            // A second reference with the same system.id replaces the first in the map.
            serviceRefMap.put(ref.getProperty("system.id"), ref);
    	}

        ILocation location = (ILocation) context.getService(ref);

        // Process refresh/activation of enable changes.
        Thread thread = new Thread() {
            public void run() {
                processChange(ref);
            }
        };
        thread.start();
    	return location;
    }

    /**
     * Called when an <code>ILocation</code> is removed.
     * 
     * @param ref <code>ServiceReference</code>
     */
    @Override
    public void removedService(ServiceReference ref, Object service)
    {
        // Removes the one map entry whose value is this reference; ivServiceReference is left as
        // it was, so the getters keep using the last reference seen.
        serviceRefMap.values().remove(ref);
        context.ungetService(ref);
    }

    /**
     * Called when an <code>ILocation</code> is modified.
     * 
     * @param ref <code>ServiceReference</code>
     */
    public void modifiedService(ServiceReference ref, Object service)
    {
    	if (ref != null)
    	{
            LOGGER.debug("modifiedService() A new Service Reference will be used for Location: " + ref);

            ivServiceReference = ref;
            // Drops the old entry first so that a changed system.id does not leave the reference
            // under its former key as well.
            serviceRefMap.values().remove(ref);
            serviceRefMap.put(ref.getProperty("system.id"), ref);
    	}

        // Confirm the new properties match the filter before calling
        // processChange, otherwise remove the service
        if (!super.filter.match(ref))
        {
            // remove() makes the tracker stop tracking the reference, which in turn calls
            // removedService.
            remove(ref);
            return;
        }

        processChange(ref);
    }

    protected synchronized void processChange(ServiceReference locationRef)
    {
        LOGGER.info("processChange() start");
        LOGGER.info("locationRef=" +locationRef);

        if(locationRef==null)
        {
            return;
        }

        LOGGER.info("processChange(...) proccessing activation location");

        // begin location
        String locPhone   = ECCHelper.safeGet(locationRef,"location.phone");
        // Only phone and country feed the checksum, so changes to other location properties do not
        // reach the manager.
        String locCountry = ECCHelper.safeGet(locationRef,"location.country");
        
        // verify minimum required data was provided.
        try {
            // safeCheck signals missing data by throwing a RuntimeException; one missing value
            // ends the run without notifying the manager or touching the cache.
            ECCHelper.safeCheck(locPhone);
            ECCHelper.safeCheck(locCountry);
        } catch (RuntimeException e) {
            LOGGER.info("processChange(...) Missing Required Data.");
            return;
        }
        
        StringBuffer buf = new StringBuffer();
        buf.append(locPhone);
        buf.append(locCountry);

        // check if the location has already been written - create a checksum
        ByteArrayInputStream in = new ByteArrayInputStream(buf.toString().getBytes());
        try
        {
            long newSum = EnableConfigCache.computeCheckSum(in);
            boolean activate = true;
            EnableConfigCache cache = new EnableConfigCache(getStateLocationPath(), LOCATION_CACHE_ID);
            
            if (EnableConfigCache.exists(getStateLocationPath(), LOCATION_CACHE_ID))
            {
                LOGGER.debug("Found Location Enable Configuration Cache.");
                // activate only picks the log text; both branches below call manager.modified().
                activate = false;

                // check if the saved cache is the same as the new...
                if (cache.equals(newSum)) 
                {
                    return;
                }

            }

            // notify manager based upon activation or edit/deletion
            if (activate) {
                LOGGER.info("processChange(...) Location Config Modified: Activation");
                manager.modified();
            } else {
                LOGGER.info("processChange(...) Location Config Modified");
                manager.modified();
            }
            // Writes the new checksum only after the manager is told, so the same data next time
            // returns early at the equality check above.
            cache.write(newSum);

        } catch (IOException e) {
            LOGGER.info("Error processing Enable Config Changes", e);
        }

        LOGGER.info("processChange(...) end");

    }

    /**
     * Throws a RuntimeException when the platform gives no state location; processChange does not
     * catch it.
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

    @SuppressWarnings("rawtypes")
    private Map serviceRefMap;

    private ServiceReference ivServiceReference;

    /** logger */
    private static final Log LOGGER = LogFactory.getLog(DefaultLocationMonitor.class);

    private MonitorManager manager;

    /** a filename to be used to store the last CheckSum performed on the serviceReference data. */
    private static final String LOCATION_CACHE_ID = "location.cache";    
}
