package com.ibm.esa.transmit.internal.monitors;

import com.ibm.ecc.protocol.Identity;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.monitor.IMonitoredSystem;
import com.ibm.esa.transmit.SystemProvider;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.utils.ECCHelper;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks only services that match PRIMARY_SYS_FILTER, and provides a copy of the tracked service's
 * properties as its single system.
 */
public class PrimarySystemMonitor extends ServiceTracker implements SystemProvider
{
    /**
     * Initializes a <code>PrimarySystemMonitor</code>.
     * 
     */
    public PrimarySystemMonitor() throws InvalidSyntaxException
    {
        // The filter expands to
        // "(&(objectClass=com.ibm.esa.monitor.IMonitoredSystem)(system.eligible=2)(system.id=PrimarySystem))".
        // The constructor does not call open(), so tracking starts only when the caller opens it.
        super(TransmitManager.getInstance().getContext(),FrameworkUtil.createFilter(PRIMARY_SYS_FILTER),null);
    }

    /**
     * Returns the properties of the primary system as a <code>Dictionary</code>.
     * 
     * @param guid only used for logging.
     * @return Dictionary The properties of the primary system.
     */
    public Dictionary getSystem(String guid)
    {
        // guid does not select anything. This is null until a service has been added, and callers
        // get the stored Hashtable itself, not a copy.
        if (logger.isDebugEnabled())
            logger.debug("getSystem() - " +guid+ " : " +system);

        return system;
    }
    
    /**
     * Returns a <code>List</code> holding the properties of the primary system.
     * 
     * @return List The list of systems.
     */
    public List getSystems()
    {
        // Always exactly one element, which is null before any service has been added.
        List list = new ArrayList();
        list.add(system);
        return list;
    }

    /**
     * Returns the <code>Identity</code> of the tracked primary system.
     * 
     * @return Identity The identity of the system.
     */
    public Identity getDefaultSystem()
    {
        // getServiceReference() gives one tracked reference, or null when none is tracked.
        return ECCHelper.toDefaultSystem(getServiceReference());
    }
    
    /**
     * Returns the environment <code>Identity</code> of the tracked primary system.
     * 
     * @return Identity The environment of the system.
     */
    public Identity getDefaultEnvironment()
    {
        return ECCHelper.toDefaultEnvironment(getServiceReference());
    }

    @Override
    public Object addingService(ServiceReference ref)
    {
        if (logger.isDebugEnabled())
            logger.debug("system_tracker_adding_service: " +ref.getProperty("system.id"));

        IMonitoredSystem system = (IMonitoredSystem) context.getService(ref);
        setDefaultSystem(ref);
        return system;
    }

    public void modifiedService(ServiceReference ref, Object service)
    {
        if (logger.isDebugEnabled())
            logger.debug("system_tracker_modified_service: " +ref.getProperty("system.id"));

        setDefaultSystem(ref);
    }

    @Override
    public void removedService(ServiceReference ref, Object service)
    {
        if (logger.isDebugEnabled())
            logger.debug("system_tracker_removed_service: " +ref.getProperty("system.id"));

        // system is not cleared, so the last copied properties are still returned after removal.
        context.ungetService(ref);
    }

    /**
     * Called when setting the default system. The default discovered systems
     * ServiceReference will be used.
     * 
     * @param ref <code>ServiceReference</code> to be used for the PrimarySystemMonitor service.
     */
    protected void setDefaultSystem(ServiceReference ref)
    {

        if (ref != null)
        {
            system = null;
            // A new table each time means keys dropped from the service do not linger. Callers
            // holding the previous table keep the old values.
            system = new Hashtable();

            String keys[] = ref.getPropertyKeys();

            for (int i=0; i<keys.length; i++)
            {
                Object value = ref.getProperty(keys[i]);
                system.put(keys[i], value);
            }
        }

    }
    
    
    // --- [ private ] ------------------------------------------------------------

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89 (C) COPYRIGHT 2006, 2007.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final Log logger = LogFactory.getLog(PrimarySystemMonitor.class);

    /**
     * Copy of the tracked service's properties; null until the first addingService.
     */
    private Dictionary system;


    // This filter will only get PrimarySystem service(s)
    private static final String PRIMARY_SYS_FILTER = "(&(objectClass="+IMonitoredSystem.class.getName()+")("+"system.eligible"+"="+2+")("+"system.id"+"="+"PrimarySystem"+"))";
    
}
