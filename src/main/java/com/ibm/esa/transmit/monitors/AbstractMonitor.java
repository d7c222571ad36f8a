package com.ibm.esa.transmit.monitors;

import com.ibm.esa.workflow.admin.IWorkflowAdmin;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Basic class used to track services of a given type and hand
 * detected changes to the workflow admin.
 */
public abstract class AbstractMonitor extends ServiceTracker
{
//= Fields 
    public static final String copyright = 
        "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n" +
        "(C) Copyright Example Vendor 2012. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * This must be set before start(); subclasses reach it through getWorkflowAdmin().
     */
    private IWorkflowAdmin admin;
    
//= Methods 

    /**
     * Constructor visible to subclasses
     * @param context bundle context
     * @param clz service type to monitor
     */
    public AbstractMonitor(BundleContext context, Class clz)
    {
        // The filter is the service type's class name, and the customizer is null, so this
        // tracker's own addingService, modifiedService and removedService callbacks handle the
        // events.
        super(context, clz.getName(), null);
    }
    
    /**
     * Start this monitor.
     * @throws IllegalStateException thrown when workflow admin is not set
     */
    public void start()
    {
        // open() calls addingService for services already registered, so the admin must be in
        // place before tracking begins.
        if(admin == null)
        {
            throw new IllegalStateException("workflow engine not set");
        }
        open();
    }
    
    /**
     * Stop this monitor
     */
    public void stop()
    {
        // close() calls removedService for every tracked service.
        close();
    }
    
    /**
     * set workflow admin 
     * @param admin workflow admin
     */
    public void setWorkflowAdmin(IWorkflowAdmin admin)
    {
        this.admin = admin;
    }
    
    /**
     * Get the workflow admin associated with this monitor
     * @return workflow admin
     */
    public IWorkflowAdmin getWorkflowAdmin()
    {
        return admin;
    }
}
