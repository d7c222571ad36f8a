/*
 * Tracks only IMonitoredSystem services that match a fixed filter on system.eligible and
 * system.id, and on each add or modify rebuilds a private Dictionary from that service's
 * properties. Removal clears the dictionary and releases the service. Every IResourceProvider
 * method here returns null.
 */
package com.ibm.esa.transmit.monitors;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.monitor.IMonitoredSystem;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceProvider;
import com.ibm.esa.transmit.internal.Activator;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks the primary IMonitoredSystem eligible for default transmit and keeps
 * a copy of its service properties.
 */
public class PrimarySystemMonitor extends ServiceTracker implements IResourceProvider {
    
    public final static String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" +
    "\n" + 
    "(C) Copyright Example Vendor 2012. All Rights Reserved.\n" +
    "\n" + 
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    
    
   
    /**
     * Null before the first add and again after any removal.
     */
    private Dictionary<String,Object> system;
        
	/**
	 * Relies on the static Activator.context being set before construction; the null customizer
	 * makes the tracker call this class's own overridden callbacks.
	 */
	public PrimarySystemMonitor() throws InvalidSyntaxException{
		super(Activator.context,FrameworkUtil.createFilter(PRIMARY_SYS_FILTER),null);
        logger.setLevel(LogFactory.getJavaLogLevel());
	}

	@SuppressWarnings("unchecked")
	public Object addingService(ServiceReference reference) {
		if (logger.isLoggable(Level.FINE))
            logger.fine("system_tracker_adding_service: "+reference.getProperty("system.id"));
		// system.id is read only for the log line; the returned service object is what the tracker
		// keeps for this reference.
		IMonitoredSystem system = (IMonitoredSystem)context.getService(reference);
		setDefaultSystem(reference);
		return system;
	}

	public void modifiedService(ServiceReference reference, Object service) {
		if (logger.isLoggable(Level.FINE))
            logger.fine("system_tracker_modified_service: "+reference.getProperty("system.id"));
		setDefaultSystem(reference);
	}


	public void removedService(ServiceReference reference, Object service) {
		if (logger.isLoggable(Level.FINE))
            logger.fine("system_tracker_removed_service: "+reference.getProperty("system.id"));
		   // The snapshot is dropped before the service is released.
		   system = null;
		   context.ungetService(reference);
	}
	

	@SuppressWarnings("unchecked")
	protected void setDefaultSystem(ServiceReference ref) {
	    if (ref != null) {
	        system = new Hashtable<String,Object>();
	
	        String[] keys = ref.getPropertyKeys();
	        for (int i=0; i<keys.length; i++) {
	            Object value = ref.getProperty(keys[i]);
	            
	            system.put(keys[i], value);
	        }
	    }
	}
	
	public Dictionary<String, Object>[] getRelationship(String guid, int relationshipType) {
		return null;

	}
	
	
	private final static Logger logger = Logger.getLogger(PrimarySystemMonitor.class.getName());
	/**
	 * Matches only services registered as IMonitoredSystem with system.eligible 2 and system.id
	 * PrimarySystem; it is parsed into a Filter on each constructor call.
	 */
	private static final String PRIMARY_SYS_FILTER = "(&(objectClass="+IMonitoredSystem.class.getName()+")("+"system.eligible"+"="+2+")("+"system.id"+"="+"PrimarySystem"+"))";
	public IResource getResource(String name) {
	
		return null;
	}

	public String[] getResourceNames() {
		return null;
	}

	public IResource[] getResources(String[] names) {
		return null;
	}

	public IResource[] getRelatedResources(String name, String relationship,
			String resourceType, boolean isReverse) {
		return null;
	}

}
