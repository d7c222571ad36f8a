/*
 * Bundle activator that keeps the bundle context in a static field, registers the services the
 * rest of the bundle looks up, and starts and stops the transmit components in a fixed order.
 * start publishes the primary monitored system, the resource admin, a combined contact and
 * location selector, the transmission switch and the persistence provider, then brings up
 * TransmitManager, the descriptor selector, workflows, monitors, the communicator and the
 * command-line provider. Static helpers give other classes the context, a cached control service
 * and an OSGi filter builder.
 */
package com.ibm.esa.transmit.internal;

import com.ibm.esa.control.IControlService;
import com.ibm.esa.enable.IContactSelectorService;
import com.ibm.esa.enable.ILocationSelectorService;
import com.ibm.esa.monitor.IMonitoredSystem;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.transmit.PersistenceProvider;
import com.ibm.esa.transmit.descriptor.DescriptorSelector;
import com.ibm.esa.transmit.descriptor.IDescriptorSelector;
import com.ibm.esa.transmit.internal.comm.Communicator;
import com.ibm.esa.transmit.internal.core.ResourceAdmin;
import com.ibm.esa.transmit.internal.dao.H2PersistenceProvider;
import com.ibm.esa.transmit.internal.enable.EnableSelector;
import com.ibm.esa.transmit.monitors.MonitorActivator;
import com.ibm.esa.utils.LocationHelper;
import com.ibm.esa.workflow.admin.IWorkflowAdmin;
import com.ibm.esa.workflow.internal.WorkflowActivator;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    public static final String copyright = Copyright.IBM_COPYRIGHT;

    /**
     * Public and static so that classes such as ContactLocationSelector and Communicator can reach
     * the service registry; it is null until start runs.
     */
    public static BundleContext        context;
    private MonitorActivator           monitorActivator;
    private Communicator               communicator;
    private WorkflowActivator          workflow;
    private DescriptorSelector         descriptorSelector;
    private ServiceRegistration        descriptorReg;
    /**
     * Filled by the first successful lookup in getControlService and never cleared, so later calls
     * skip the registry.
     */
    private static IControlService     controlService;
    private H2PersistenceProvider      persistence;
    private CLIProvider                cli;
    private ResourceAdmin              resourceAdmin;
    
    
    public void start(BundleContext inContext) throws Exception {

    	context = inContext;
    	// This machine as the primary managed system, the managed systems as resources, the
    	// contact and location selectors and the transmission switch (setting
    	// esa.transmission.enabled, on unless "false").
    	Dictionary system = TransmitManager.getInstance().getSystemContext();
    	system.put("system.id", "PrimarySystem");
    	system.put("system.eligible", Integer.valueOf(2));
    	// The registered object has no behaviour of its own; only the properties in the system
    	// dictionary describe it.
    	context.registerService(IMonitoredSystem.class.getName(), new IMonitoredSystem() {}, system);
    	resourceAdmin = new ResourceAdmin(context);
    	resourceAdmin.open();
    	context.registerService(IResourceAdmin.class.getName(), resourceAdmin, null);
    	// One EnableSelector object is registered under both selector interfaces, so contact and
    	// location lookups reach the same instance.
    	context.registerService(new String[] { IContactSelectorService.class.getName(),
    		ILocationSelectorService.class.getName() }, new EnableSelector(context), null);
    	// The lambda reads the system property on every call, so changing it at run time affects
    	// the next submission; the comparison ignores letter case.
    	context.registerService(IControlService.class.getName(),
    		(IControlService) () -> !"false".equalsIgnoreCase(System.getProperty("esa.transmission.enabled")), null);
    	// The transmit manager (queue, processors, database, monitors) starts first, so the
    	// workflows, monitors and communicator below find it.
    	persistence = new H2PersistenceProvider(LocationHelper.getStateLocation(context.getBundle()));
    	context.registerService(PersistenceProvider.class.getName(), persistence, null);
    	TransmitManager.getInstance().setBundleContext(context);
    	TransmitManager.getInstance().initECC();
    	TransmitManager.getInstance().startServices();
        descriptorSelector = new DescriptorSelector();
        Dictionary props = new Hashtable();
        props.put(org.osgi.framework.Constants.SERVICE_VENDOR, "IBM");
        props.put(
            org.osgi.framework.Constants.SERVICE_DESCRIPTION,
            "IBM ESA Transmit Descriptor Selector");
        // Only this registration is kept, so that stop can unregister it; the other registrations
        // are left for the framework, which removes a bundle's services when the bundle stops.
        descriptorReg =
            context.registerService(
                IDescriptorSelector.class.getName(),
                descriptorSelector,
                props);
        workflow = new WorkflowActivator();
		workflow.start(context);

        monitorActivator = new MonitorActivator();
		monitorActivator.start(context);
        communicator = new Communicator();
	    // Communicator.start throws IllegalStateException when no workflow admin has been set, so
	    // the setter has to run before start.
	    communicator.setWorkflowAdmin(getWorkflowAdmin());
	    communicator.start();
	    cli = new CLIProvider();
	    cli.start(context);
    }

    /**
     * The command-line provider and the communicator stop first, so no new submissions reach the
     * transmit manager while it and the persistence provider shut down.
     */
    public void stop(BundleContext inContext) throws Exception {
    	context = inContext;
    	cli.stop(context);
    	communicator.stop();
    	TransmitManager.getInstance().shutdown();
    	persistence.close();
    	resourceAdmin.close();
    	monitorActivator.stop(context);
        workflow.stop(context);
        workflow = null;
        descriptorReg.unregister();
        descriptorSelector = null;
    }

    /**
     * On a malformed filter string this logs a warning and returns null instead of throwing, so
     * callers have to check the result.
     */
    public static Filter createFilter(String inString) {
        Filter filter = null;
        try {

            filter = FrameworkUtil.createFilter(inString);
        } catch (InvalidSyntaxException e) {
            Logger.warn("Exception creating an osgi filter.",e);
        }
        return filter;
    }

    protected IWorkflowAdmin getWorkflowAdmin(){
    	// Takes whichever reference the registry returns for the workflow admin interface and
    	// fetches its service object.
    	ServiceReference ref = context.getServiceReference(IWorkflowAdmin.class.getName());
    	return (IWorkflowAdmin) context.getService(ref);
    }
    
    /**
     * Looks up the control service lazily and caches it; null comes back when none is registered
     * or when the lookup throws, for example while context is still null.
     */
    public static IControlService getControlService(){
    	if(controlService!=null) return controlService;
    	else{
    		try {
    			ServiceReference sr = context.getServiceReference(IControlService.class.getName());
    			controlService = sr!=null?(IControlService) context.getService(sr):null;
    			return controlService;
    		} catch (Exception e) {
    			return null;
    		}
    	}
    }

    /**
	 * @return the context
	 */
	public static BundleContext getBundleContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public static void setContext(BundleContext context) {
		// Replaces the context used by every static helper here and by each class that reads
		// Activator.context directly.
		Activator.context = context;
	}

}
