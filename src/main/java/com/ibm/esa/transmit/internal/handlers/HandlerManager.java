/*
 * Chooses which handler receives problem-report callbacks: a registered external ProblemHandler
 * service takes precedence, otherwise a built-in ProblemResponseHandler is used. A service tracker
 * adds and removes registered handlers in a shared list. Both the tracker callbacks and
 * getProblemHandler lock on the manager instance, so the list is not read while it changes. The
 * inventory and status handlers are fixed built-in instances.
 */
package com.ibm.esa.transmit.internal.handlers;

import com.ibm.esa.transmit.ProblemHandler;
import com.ibm.esa.transmit.internal.TransmitManager;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class HandlerManager {
	
	private ProblemHandler defaultProblemHandler = new ProblemResponseHandler();
	private InventoryResponseHandler invHandler = new InventoryResponseHandler();
	private StatusResponseHandler statusHandler = new StatusResponseHandler();
	
	ServiceTracker problemHandlerTracker = TransmitManager.getInstance().createTracker(ProblemHandler.class.getName(), new ServiceTrackerCustomizer(){
		@Override
		public Object addingService(ServiceReference serviceRef) {
			Object service = TransmitManager.getInstance().getContext().getService(serviceRef);
			// The list is created lazily when the first handler registers and is never reset to
			// null afterwards.
			synchronized (HandlerManager.this) {
				if (externalHandlerList == null){
					externalHandlerList = new ArrayList<ProblemHandler>();
				}
				externalHandlerList.add((ProblemHandler)service);
			}
			return service;
		}
		@Override
		public void modifiedService(ServiceReference serviceRef, Object service) {
		}
		@Override
		public void removedService(ServiceReference serviceRef, Object service) {
			synchronized (HandlerManager.this) {
				externalHandlerList.remove(service);
			}
		}
		
	});
	private List<ProblemHandler> externalHandlerList;
	
	public HandlerManager(){
		// Opening here, after all field initializers have run, means the tracker callbacks only
		// run once the manager is fully built.
		problemHandlerTracker.open();
	}
	
	public synchronized ProblemHandler getProblemHandler(){
		// With several registered handlers, the oldest one still present wins. For example, if A
		// then B register and A later leaves, B is returned.
		if (externalHandlerList == null || externalHandlerList.size()<=0 ){
			return defaultProblemHandler;
		}
		else {
			return externalHandlerList.get(0);
		}
	}
	
	public InventoryResponseHandler getInventoryHandler(){
		return invHandler;
	}
	
	public StatusResponseHandler getStatusHandler(){
		return statusHandler;
	}

}
