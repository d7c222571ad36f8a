/*
 * Holds the retry settings as the properties of an IProblemRetry service registration. The
 * constructor's setProperties call registers the service with the given dictionary; later calls
 * replace the properties on that same registration. close clears the registration, so the service
 * is unregistered at most once.
 */
package com.ibm.esa.transmit.internal.problems;

import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.problems.IProblemRetry;
import com.ibm.esa.transmit.internal.TransmitManager;

import java.util.Dictionary;

import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;

/**
 * This class represents the managed service for retry information.
 *
 */
public class ProblemRetry implements IProblemRetry {

	  static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89 (C) COPYRIGHT 2006, 2006.  All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	  static final long serialVersionUID = 10000L;
     
	private static Log logger = LogFactory.getLog(ProblemRetry.class);

 	public static final String RETRYSERVICE_PID = "com.ibm.esa.Retry"; //$NON-NLS-1$	
    private RetryConfiguration configuration; 
    private boolean alive;
	private ServiceRegistration registration;
    
	public ProblemRetry(RetryConfiguration configuration, Dictionary props) throws ConfigurationException {
		super();
        this.configuration = configuration;
        this.alive = true;
        logger.debug("<init> Set the following properties: " + props );
        // registration is still null at this point, so this call registers the service rather than
        // updating it.
        setProperties(props);
	}


    
	/* (non-Javadoc)
	 * @see com.ibm.esa.problems.IProblemRetry#close()
	 */
	public synchronized void close() {
        this.alive = false;
		// Nulling the registration makes a second close skip the unregister call.
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.problems.IProblemRetry#setProperties(java.util.Dictionary)
	 */
	public synchronized void setProperties(Dictionary props) throws ConfigurationException {
		// The first call registers the service and later calls replace its properties, so the
		// service keeps a single registration whose properties change.
		if (registration == null) {
			logger.debug("setProperties() Properties: " + props );
			registration = TransmitManager.getInstance().registerService(IProblemRetry.class.getName(),this, props);//register
		} else {
			registration.setProperties(props);
		}
	}
	
 
}
