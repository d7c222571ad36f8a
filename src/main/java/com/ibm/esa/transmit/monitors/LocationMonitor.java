/*
 * Watches location services and, when one with complete contact data is added or changed, turns
 * its phone and address fields into a checksum. It compares that checksum with a cache kept in the
 * bundle's state location and starts profile-update workflows only when the data differs.
 * addingService and modifiedService both feed processChange, which is synchronized so one change's
 * cache read, compare and write finish before the next begins. A default location fans out to one
 * workflow per system from ContactMonitor, and any other location starts one workflow for its own
 * system.id.
 */
package com.ibm.esa.transmit.monitors;

import com.ibm.esa.enable.ILocation;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.enable.ContactLocationSelector;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.transmit.utils.DataFieldValidator;
import com.ibm.esa.transmit.utils.EnableConfigCache;
import com.ibm.esa.utils.LocationHelper;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.admin.IWorkflowAdmin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class LocationMonitor extends AbstractMonitor {
	
	public final static String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" +
    "\n" + 
    "(C) Copyright Example Vendor 2012. All Rights Reserved.\n" +
    "\n" + 
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	private static final String SERVICE_PID = "service.pid";
	
	/**
	 * Set only when processChange meets a default location with all required data; a later default
	 * replaces it, and removal never clears it.
	 */
	private ServiceReference ivServiceReference;
	
	private Map serviceRefMap = new HashMap();
	
	/**
	 * Paired with the state location path for every EnableConfigCache call, so all location
	 * changes share one stored checksum.
	 */
	private static final String LOCATION_CACHE_ID = "location.cache";
	
	public LocationMonitor(BundleContext context) {
		super(context, ILocation.class);
	}
	
	/**
	 * A location is complete only when phone, country, city, state and zip are each valid and at
	 * least one address line is valid; an empty address.1 with address.2 set still passes. A null
	 * reference is never complete.
	 */
	private boolean hasAllRequiredData(ServiceReference locationRef) {
		if (locationRef == null) {
			return false;
		}
				
		if (!DataFieldValidator.isValid(DataFieldValidator.safeGet(locationRef, "location.phone"))) {
			return false;
		} else if (!DataFieldValidator.isValid(DataFieldValidator.safeGet(locationRef, "location.country"))) {
			return false;
		} else if (!DataFieldValidator.isValid(DataFieldValidator.safeGet(locationRef, "location.city"))) {
			return false;
		} else if (!DataFieldValidator.isValid(DataFieldValidator.safeGet(locationRef, "location.state"))) {
			return false;			
		} else if (!DataFieldValidator.isValid(DataFieldValidator.safeGet(locationRef, "location.zip"))) {
			return false;
		} else {			
			String locAddr1 = DataFieldValidator.safeGet(locationRef, "location.address.1");			
			String locAddr2 = DataFieldValidator.safeGet(locationRef, "location.address.2");			
			String locAddr3 = DataFieldValidator.safeGet(locationRef, "location.address.3");
			if (!DataFieldValidator.isValid(locAddr1) &&
					!DataFieldValidator.isValid(locAddr2) && !DataFieldValidator.isValid(locAddr3)){				
				return false;			
			} else {
				return true;
			}
		}	
	}
	
	/**
	 * The pid check comes first, so a pid match returns true even when location.isDefault is
	 * false.
	 */
	private boolean isDefaultLocation(ServiceReference ref) {

		// A service.pid of com.ibm.esa.DefaultLocation marks the default location.
		String servPid = (String) ref.getProperty(SERVICE_PID);		
		if ("com.ibm.esa.DefaultLocation".equals(servPid)) {
			return true;			
		}
		
		// Otherwise check the location.isDefault attribute.
		Boolean bool = (Boolean) ref.getProperty("location.isDefault");
		if (bool != null && bool.booleanValue()) {
			return true;
		}
		return false;
	}	
	
	/**
	 * The change is handled synchronously inside this callback, before the service object is
	 * handed back to the tracker.
	 */
	public Object addingService(ServiceReference ref) {
		ILocation location = (ILocation)context.getService(ref);
	    processChange(ref);		
		return location;
	}
		 
    /**
     * Only the service is released; the stored checksum stays, so a location re-added with
     * identical data starts no workflow.
     */
    public void removedService(ServiceReference ref, Object service) {
        context.ungetService(ref);
    }

    public void modifiedService(ServiceReference ref, Object service) {
        // check if the service still matches the filter
        if (!super.filter.match(ref)) {
            remove(ref);
            return;
        }
        processChange(ref);
    }
	
	protected synchronized void processChange(ServiceReference locationRef) {
		Logger.info("processChange() start");		
		
		// Incomplete locations return before the default check, so an incomplete default location
		// never updates ivServiceReference.
		if (!hasAllRequiredData(locationRef)) {
			Logger.debug("processChange(...) Missing Required Data: " + locationRef);
			return;
		}
		
		boolean defaultLocation = isDefaultLocation(locationRef);
		
		if (defaultLocation) {
		// use this instance to assign the ServiceReference so I can later
		// access the service props and use them in the workflow
			Logger.debug("addingService() Default Location: " + locationRef);
			ivServiceReference = locationRef;	
		}
		
		Logger.info("locationRef=" + locationRef);
		Logger.info("processChange(...) proccessing activation location");			
		
		String locPhone = DataFieldValidator.safeGet(locationRef, "location.phone");
		String ext = DataFieldValidator.safeGet(locationRef, "location.phone.extension");
		String locCountry = DataFieldValidator.safeGet(locationRef, "location.country");
		String locAddress = DataFieldValidator.safeGet(locationRef, "location.address.1");
		String locAddress2 = DataFieldValidator.safeGet(locationRef, "location.address.2");
		String locAddress3 = DataFieldValidator.safeGet(locationRef, "location.address.3");		
		String building = DataFieldValidator.safeGet(locationRef, "location.building");
		String locCity = DataFieldValidator.safeGet(locationRef, "location.city");
		String locState = DataFieldValidator.safeGet(locationRef, "location.state");
		String locZip = DataFieldValidator.safeGet(locationRef, "location.zip");
		
		// The fields are joined with no separators, so city "AB" with state "C" and city "A" with
		// state "BC" both give "ABC" and the same checksum, and the change is treated as no
		// change.
		StringBuffer buf = new StringBuffer();
		buf.append(locPhone);
		buf.append(ext);
		buf.append(locCountry);
		buf.append(locAddress);
		buf.append(locAddress2);
		buf.append(locAddress3);
		buf.append(building);
		buf.append(locCity);
		buf.append(locState);
		buf.append(locZip);
		
		// getBytes uses the platform default charset, so the bytes hashed depend on the default
		// encoding.
		ByteArrayInputStream in = new ByteArrayInputStream(buf.toString().getBytes());
		
		// set when no IWorkflowAdmin is available, so the cache is not updated
		boolean noWorkflowAdmin = false;
		
		try {			
			long newSum = EnableConfigCache.computeCheckSum(in);																
			EnableConfigCache cache = new EnableConfigCache(getStateLocationPath(), LOCATION_CACHE_ID);
							
			// When a stored checksum exists and cache.equals(newSum) holds, the method returns
			// with no workflow and no cache write.
			if (EnableConfigCache.exists(getStateLocationPath(), LOCATION_CACHE_ID)) {	
				Logger.debug("Found Location Enable Configuration Cache.");

				if (cache.equals(newSum)) {					
					return;
				} 					
			}	
						
    		// With the com.ibm.esa.junit property set, no workflow starts, yet the checksum is
    		// still written below because noWorkflowAdmin stays false.
    		String junit = System.getProperty("com.ibm.esa.junit");
    		
    		if (junit == null) {  				
	    		if (Logger.logger.isInfoEnabled()) {
	    			if (defaultLocation == true) {
	    				Logger.info("processChange(...) Location Config Modified: Activation");
	    			} else {
	    				Logger.info("processChange(...) Location Config Modified");
	    			}
	    		}
	    		
	    		// A default location updates the profile of every system ContactMonitor reports; a
	    		// null list becomes empty, so the loop does nothing.
	    		if (defaultLocation == true) {
	    			ContactLocationSelector contactLocationSelector = new ContactLocationSelector(); 
	    			IResource[] systems = ContactMonitor.getSystems();
	    			if(systems == null) {
	    				systems = new IResource[0];
	    			}
	    			if (Logger.logger.isDebugEnabled()) {
						Logger.debug("Location monitor detected a change to the default location and will now send profile updates for "+systems.length+" systems.");
	    			}
					for(IResource system : systems) {
						String systemId = system.getName();
						if (Logger.logger.isDebugEnabled()) {
							Logger.debug("Location monitor is starting a workflow to update the profile for the system: "+systemId);
						}
						ServiceReference locationServiceRef = null;
						// The primary system uses the changed reference itself; other systems use
						// whatever location the selector returns for their id.
						if("PrimarySystem".equals(systemId)) {
							locationServiceRef =  locationRef;
						} else {
							locationServiceRef = contactLocationSelector.getLocation(systemId);	
						}
						
						if(locationServiceRef == null) {
							Logger.warn("ServiceReference set as null for contactLocationSelector.getLocation(systemId): systemId = " + systemId);
							Logger.warn("Workflow execution will be bypassed for this system.");
							// The remaining systems still get their workflows.
							continue;
						} else {		
								// instantiate the ProfileTransactionInput object
								ProfileTransactionInput input = new ProfileTransactionInput(locationServiceRef, systemId);
	
								// create the case context and create the case
								IWorkflowAdmin wadmin = getWorkflowAdmin();
								// A missing admin skips this system's case but the loop goes on,
								// and the flag keeps the checksum out of the cache so the same
								// data is handled again next time.
								if (wadmin == null) {
									noWorkflowAdmin = true;
									Logger.debug("The IWorkflowAdmin is not available in LocationMonitor.");
								}
								else {
									Logger.debug("The IWorkflowAdmin is available in LocationMonitor.");
									ICaseContext context = wadmin.createContext(input);
									wadmin.createCase(context);
								}
						}						
					}
					contactLocationSelector.stop();
    			} else {
    				// instantiate the ProfileTransactionInput object
				    ProfileTransactionInput input = new ProfileTransactionInput(locationRef, (String) locationRef.getProperty("system.id"));

				    // create the case context and create the case
				    ICaseContext context = getWorkflowAdmin().createContext(input);
				    getWorkflowAdmin().createCase(context);	
    				}    			    			
	    		}
    		if (!noWorkflowAdmin) {
    			cache.write(newSum);    			
    		}	    	    			    		
		} 
		catch (IOException e) {			
			// An IOException is logged and not rethrown, so the tracker callback completes; if it
			// comes before the write, the stored checksum is left as it was.
			Logger.info("Error processing Enable Config Changes", e);
		}															
	
		Logger.info("processChange(...) end");	
	}
	

	/**
	 * A null state location throws an unchecked exception that escapes processChange, since only
	 * IOException is caught there.
	 */
	protected File getStateLocationPath() {
		File file =  LocationHelper.getStateLocation(context.getBundle());
		if(file == null) {
			throw new RuntimeException();
		}
		return file;
	}
}
