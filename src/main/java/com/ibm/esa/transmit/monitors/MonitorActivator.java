/*
 * Bundle activator that looks up the workflow admin once, builds the contact and location
 * monitors, gives both that same admin and then starts them; stop closes each monitor and clears
 * its field.
 */
package com.ibm.esa.transmit.monitors;

import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.workflow.admin.IWorkflowAdmin;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class MonitorActivator implements BundleActivator {

	public final static String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" +
    "\n" + 
    "(C) Copyright Example Vendor 2012. All Rights Reserved.\n" +
    "\n" + 
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	private ContactMonitor contactMonitor;
    private LocationMonitor locationMonitor;
    
    public void start(BundleContext context) throws Exception {
    	IWorkflowAdmin workflowAdmin = getWorkflowAdmin(context);
    	Logger.debug("Monitor activator: workflowAdmin is "+workflowAdmin);
		contactMonitor = new ContactMonitor(context);
		// The monitors open their trackers in start() below, after the workflow admin is set.
		locationMonitor = new LocationMonitor(context);	
		
		contactMonitor.setWorkflowAdmin(workflowAdmin);
		locationMonitor.setWorkflowAdmin(workflowAdmin);
		
		contactMonitor.start();
		locationMonitor.start();
	}

	public void stop(BundleContext context) throws Exception {
		// The null checks let stop run even if start failed before a monitor was created.
		if (contactMonitor != null) {
			contactMonitor.close();
			contactMonitor = null;
		}
		if (locationMonitor != null) {
			locationMonitor.close();
			locationMonitor = null;
		}
	}
    
	/**
	 * Called only from start, so a workflow admin registered or replaced later never reaches the
	 * monitors.
	 */
	protected IWorkflowAdmin getWorkflowAdmin(BundleContext context) {
		ServiceReference ref = context.getServiceReference(IWorkflowAdmin.class.getName());
		return (IWorkflowAdmin)context.getService(ref);
	}
}
