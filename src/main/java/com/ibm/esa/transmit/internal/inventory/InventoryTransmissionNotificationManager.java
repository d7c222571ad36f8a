/*
 * Keeps one shared, lazily created set of the registered inventory transmission listener services
 * and relays transmission results to them. An OSGi service tracker built through TransmitManager
 * fills the set as listener services appear and empties it as they go, getting and releasing each
 * service from the bundle context. The notify methods call each listener in turn with the scan
 * result file. Calling stop closes the tracker once.
 */
package com.ibm.esa.transmit.internal.inventory;

import com.ibm.esa.transmit.InventoryTransmissionListener;
import com.ibm.esa.transmit.internal.TransmitManager;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class InventoryTransmissionNotificationManager {
	
	private static InventoryTransmissionNotificationManager instance = null;
	
	public static synchronized InventoryTransmissionNotificationManager getInstance() {
		if (instance == null) {
			instance = new InventoryTransmissionNotificationManager();
		}
		return instance;
	}
	
	private InventoryTransmissionNotificationManager() {
		// Field initializers run before this body, so the tracker already exists; opening it
		// reports listeners registered earlier through addingService.
		invTransmListenerTkr.open();
	}
	
	/**
	 * Fire notification events
	 * @param scanResultXML
	 */
	public void notifyTransmissionComplete(File scanResultXML) {
		
		Iterator itr = listeners.iterator();

		while(itr.hasNext()) {
			// A throwing listener has its stack trace printed and the loop moves on, so one bad
			// listener doesn't stop the rest.
			try {
				InventoryTransmissionListener listener = (InventoryTransmissionListener) itr.next();
				listener.transmissionComplete(scanResultXML);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
	}

	/**
	 * Fire notification event
	 * @param file
	 */
	public void notifyTransmissionFailure(File file) {
		Iterator itr = listeners.iterator();
		
		while (itr.hasNext()) {
			try {
				InventoryTransmissionListener listener = (InventoryTransmissionListener) itr.next();
				listener.transmissionFailed(file);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the listener service tracker
	 */
	
	public void stop() {
		// Closing calls removedService for each tracked listener, emptying the set; the null check
		// makes a repeat call do nothing.
		if (invTransmListenerTkr != null) {
			invTransmListenerTkr.close();
			invTransmListenerTkr = null;
		}			
	}
	

	// currently registered inventory transmission listener services; a notification goes over a
	// snapshot, so listeners may come and go while it runs
	private Set listeners = new CopyOnWriteArraySet();
		
	// tracks InventoryTransmissionListener services and keeps the listener set up to date
	private ServiceTracker invTransmListenerTkr = TransmitManager.getInstance()
												   .createTracker(InventoryTransmissionListener.class.getName(),
														   new ServiceTrackerCustomizer() {
													public Object addingService(ServiceReference ref) {
														
														Object service = TransmitManager.getInstance()
															   .getContext().getService(ref);
														// Returning null tells the tracker not to track this
														// reference, so removedService will not run for it.
														if(service != null) {
															listeners.add(service);
														}
														return service;
													}
													
													public void modifiedService(ServiceReference ref, Object service) {
														
													}
													
													public void removedService(ServiceReference ref, Object service) {
														listeners.remove(service);
														// Balances the getService call made in
														// addingService.
														TransmitManager.getInstance().getContext().ungetService(ref);
														
													}
		
	});
	
}
