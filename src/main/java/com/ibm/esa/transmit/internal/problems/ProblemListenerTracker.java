package com.ibm.esa.transmit.internal.problems;

import com.ibm.esa.problems.IProblemListener;
import com.ibm.esa.problems.ProblemEvent;
import com.ibm.esa.transmit.internal.TransmitManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Tracker and fanout mechanism for problem listeners.
 *
 */
public class ProblemListenerTracker {

    /**
     * Field initializers run before this body, so the listener set already exists when open()
     * starts calling addingService for services that are already registered.
     */
    public ProblemListenerTracker() {
		problemListenerTkr.open();
	}
	
	public Hashtable getProblems() {
		return new Hashtable();
	}
	
	/**
	 * Listeners are called in the order they were added, over a snapshot of the set, so a listener
	 * may register or leave while an event is sent. An exception from one listener stops delivery
	 * to the rest.
	 */
	public void sendEvent(ProblemEvent evt) {
		Iterator itr = listeners.iterator();
		while (itr.hasNext()) {
			IProblemListener listener = ((IProblemListener)itr.next());
			listener.problemChanged(evt);
		}
	}
	
	public void stop() {
		if (problemListenerTkr != null) {
			// Closing the tracker calls removedService for each tracked listener, so the set is
			// emptied here. Repeated calls do nothing.
			problemListenerTkr.close();
			problemListenerTkr = null;			
		}
	}
	
	private Set listeners = new CopyOnWriteArraySet();	

	//track all listeners
	private ServiceTracker problemListenerTkr = TransmitManager.getInstance().createTracker(IProblemListener.class.getName(), new ServiceTrackerCustomizer() {

		public Object addingService(ServiceReference ref) {
			Object service = TransmitManager.getInstance().getContext().getService(ref);
			// Returning null tells the tracker not to track this reference.
			if (service != null) {
				listeners.add(service);	
			}
			return service;
		}

		public void modifiedService(ServiceReference ref, Object obj) {
		}

		public void removedService(ServiceReference ref, Object obj) {
			listeners.remove(obj);
			TransmitManager.getInstance().getContext().ungetService(ref);
		}
		
	});

}
