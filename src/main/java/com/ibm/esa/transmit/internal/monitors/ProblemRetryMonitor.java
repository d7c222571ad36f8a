package com.ibm.esa.transmit.internal.monitors;

import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.problems.IProblemRetry;
import com.ibm.esa.transmit.internal.TransmitManager;
import com.ibm.esa.transmit.internal.utils.ECCHelper;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks IProblemRetry services and reads retry settings from the properties of the first one
 * tracked, or of another once it leaves. While none is tracked, the getters fall back to the
 * constants below.
 */
public class ProblemRetryMonitor extends ServiceTracker {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
											"5722-SSI, 5765-E73, 5639-N89 " +
											"(C) COPYRIGHT 2006, 2007.  All Rights Reserved. " +
											"US Government Users restricted Rights - Use, Duplication or " +
											"Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	
	private final static Log	LOGGER						= LogFactory.getLog(ProblemRetryMonitor.class);
	
	public final static int 	NUMBER_OF_RETRIES 			= 3;
	public final static int 	RETRY_INTERVAL_IN_MINUTES 	= 15;
	
	
	ServiceReference ivServiceReference = null;
	
	public ProblemRetryMonitor() {
		// open() starts tracking at once, so addingService can run for an already registered
		// service before the constructor returns.
		super(TransmitManager.getInstance().getContext(), IProblemRetry.class.getName(), null);
		open();
	}
	
	/**
	 * Whether problems are reported automatically. 
	 */
	public synchronized boolean reportAutomatically() {
		// With no configuration service, problems are still reported automatically.
		if( ivServiceReference == null ) {
			LOGGER.debug("getNumberOfRetries() The Service Reference is null, using report automatically mode.");
			return true; //If there is not a configuration available it will send the data to ECC Servers any way
		} else {
			// A missing property also means automatic reporting. A value that is not a Boolean
			// would throw ClassCastException here.
			Boolean automatic = (Boolean)ivServiceReference.getProperty("report.problems.automatically");
			if( automatic != null ) {
				return automatic.booleanValue();
			} else {
				return true; //If there is not a configuration available it will send the data to ECC Servers any way
			}
		}
	}	
	
	
	/**
	 * The number of retries. 
	 */
	public synchronized int getNumberOfRetries() {
		if( ivServiceReference == null ) {
			LOGGER.debug("getNumberOfRetries() The Service Reference is null, it'll wait until the Service References are different null.");
			return NUMBER_OF_RETRIES;
		} else {
			
			if( ivServiceReference == null ) {
				LOGGER.debug("getNumberOfRetries() It'll use the Default Number of Retries: " + NUMBER_OF_RETRIES);
				return NUMBER_OF_RETRIES;
			} else {
				LOGGER.debug("getNumberOfRetries() Service Reference: " + ivServiceReference);
				return ECCHelper.toNumberOfRetries( ivServiceReference );
			}
		}
	}

	
	/**
	 * The retry interval in minutes. 
	 */
	public synchronized int getRetryIntervalInMinutes() {
		if( ivServiceReference == null ) {
			LOGGER.debug("getRetryIntervalInMinutes() The Service Reference is null, it'll wait until the Service References are different null.");
			return RETRY_INTERVAL_IN_MINUTES;
		} else {
			
			if( ivServiceReference == null ) {
				LOGGER.debug("getRetryIntervalInMinutes() It'll use the Default Retry Internal in Minutes: " + RETRY_INTERVAL_IN_MINUTES);
				return RETRY_INTERVAL_IN_MINUTES;
			} else {
				LOGGER.debug("getRetryIntervalInMinutes() Service Reference: " + ivServiceReference);
				return ECCHelper.toRetryIntervalInMinutes( ivServiceReference );
			}
		}
	}	
	
	
	
	/* (non-Javadoc)
	 * @see org.osgi.util.tracker.ServiceTracker#addingService(org.osgi.framework.ServiceReference)
	 */
	@Override
	public synchronized Object addingService(ServiceReference ref) {
		LOGGER.debug("addingService() Service Reference: " + ref);
		// The settings come from the first service. The others are tracked too, so one of them
		// takes its place when it is removed.
		if( this.ivServiceReference == null ) {
			LOGGER.debug("addingService() A Service Reference will be added.");
			this.ivServiceReference = ref;
		}
		return super.addingService(ref);
	}
	

	/* (non-Javadoc)
	 * @see org.osgi.util.tracker.ServiceTracker#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
	 */
	@Override
	public synchronized void removedService(ServiceReference ref, Object obj) {
		LOGGER.debug("removedService() The Service Reference will be removed.");
		// Another tracked service takes the removed one's place. With none left the getters
		// return their defaults until another service is added.
		if( ref.equals(this.ivServiceReference) ) {
			this.ivServiceReference = getServiceReference();
		}
		super.removedService(ref, obj);
	}
	

}
