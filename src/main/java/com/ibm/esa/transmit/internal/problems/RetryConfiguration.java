/*
 * Registers itself as a ManagedService for the retry PID and turns configuration updates into a
 * ProblemRetry service. Registration happens while fields are initialised, so Configuration Admin
 * can call updated once the object is registered. The first non-null update creates the
 * ProblemRetry, which registers itself; each later update passes the new dictionary to that same
 * instance. close unregisters the managed service and closes the ProblemRetry, after which updated
 * returns without doing anything.
 */
package com.ibm.esa.transmit.internal.problems;

import com.ibm.esa.config.IManagedService;
import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.internal.TransmitManager;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;

/**
 * This class represents the managed service for RetryConfiguration
 *
 */
public class RetryConfiguration implements IManagedService {
    
	static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89 (C) COPYRIGHT 2006, 2006.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	static final long serialVersionUID = 10000L;

	private static Log logger = LogFactory.getLog(RetryConfiguration.class);

	/**
	 * Declared before service, so it is already true when the registration below makes updated
	 * callable.
	 */
	private boolean alive = true;
	private ServiceRegistration service = registerManagedService();
	private ProblemRetry retry;
	
	
	//default EA properties
	private static final boolean defaultAutomaticallyReport = true;
	private static final boolean defaultAutomaticallyRetry = true;
	private static final boolean defaultRetryUnlimited = true;
	private static final int defaultNumberOfRetries = 3;
	private static final int defaultRetryInterval = 15;
	  
	/**
	 * Constructor.
	 */
	public RetryConfiguration() {
        //create default configuration
		Dictionary properties = new Hashtable();
		properties.put("report.problems.automatically", new Boolean(defaultAutomaticallyReport));
		properties.put("retry.automatically", new Boolean(defaultAutomaticallyRetry));
		properties.put("retry.unlimited", new Boolean(defaultRetryUnlimited));
		properties.put("retry.quantity", new Integer(defaultNumberOfRetries));
		properties.put("retry.interval", new Integer(defaultRetryInterval));
		properties.put(Constants.SERVICE_VENDOR, "IBM");
		properties.put(Constants.SERVICE_DESCRIPTION, "EA Retry Service");
		properties.put(Constants.SERVICE_PID, ProblemRetry.RETRYSERVICE_PID);
	}
	
	public synchronized void close() {
        this.alive = false;
		if (service != null) {
			service.unregister();
			service = null;
		}
		// Closing it also unregisters the IProblemRetry service it registered.
		if (retry != null) {
			retry.close();
		}
	}	
	
	protected ServiceRegistration registerManagedService() {
		Hashtable p = new Hashtable(7);
		p.put(Constants.SERVICE_VENDOR,"IBM");
		p.put(Constants.SERVICE_DESCRIPTION,"EA Retry Service");
		// Configuration Admin matches updates by this PID, so it must be the same value the retry
		// configuration is stored under.
		p.put(Constants.SERVICE_PID,ProblemRetry.RETRYSERVICE_PID);
		// Configuration Admin serves ManagedService registrations.
		return TransmitManager.getInstance().getContext().registerService(
			new String[] { IManagedService.class.getName(), ManagedService.class.getName() }, this, p);
	}
	
	/* (non-Javadoc)
	 * @see org.osgi.service.cm.ManagedService#updated(java.util.Dictionary)
	 */
	public synchronized void updated(Dictionary properties) throws ConfigurationException {
		logger.debug("updated()");
		
		// After close, updates are ignored so no new ProblemRetry is created.
		if (!alive) {
			return;
		}

		logger.debug("updated() Properties to update: " + properties );
		
		// A null dictionary means no configuration is stored for the PID; this branch builds a
		// local dictionary but neither creates nor updates the ProblemRetry.
		if (properties == null){
			logger.debug("Do nothing");
			properties = new Hashtable();
			properties.put(Constants.SERVICE_VENDOR, "IBM");
			properties.put(Constants.SERVICE_DESCRIPTION, "ESA Retry Problem Service 1.0 - IBM Implementation");
			properties.put(Constants.SERVICE_PID, ProblemRetry.RETRYSERVICE_PID);
		} else {
			//this is a managed props update. the problem retry service gets the new props.
			if(retry == null) {
				// The constructor already registers with these properties, so on the first update
				// the next line applies the same dictionary again to the new registration.
				retry = new ProblemRetry(this, properties);
			}
			retry.setProperties(properties);
		}
		
	}
	
	/**
	 * Returns defaultValue when the key is absent, the Boolean when present, and throws
	 * ConfigurationException naming the key for any other type; for example a String "true" is
	 * rejected, not parsed.
	 */
	public Boolean getBoolean(Dictionary properties, String propertyName, Boolean defaultValue) throws ConfigurationException {
		Object value = properties.get(propertyName);
		if (value == null) {
			return defaultValue;
		} else if (!(value instanceof Boolean) ) {
		    throw new ConfigurationException(propertyName, "Parameter is not a boolean");
		}
		return (Boolean) value;	
	}

	/**
	 * Same rule as getBoolean for Integer values: a Long 3 or a String "3" throws rather than
	 * being converted.
	 */
	public Integer getInteger(Dictionary properties, String propertyName, Integer defaultValue) throws ConfigurationException {
		Object value = properties.get(propertyName);
		if (value == null) {
			return defaultValue;
		} else if (!(value instanceof Integer) ) {
		    throw new ConfigurationException(propertyName, "Parameter is not an integer");
		}
		return (Integer) value;	
	}	
}
