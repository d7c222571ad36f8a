/*
 * Bundle activator that builds the workflow engine from a workflow selector, a system selector and
 * a store rooted in the bundle's state directory, runs it, and then registers it as the
 * IWorkflowAdmin service. start waits in join until the engine finishes, so the admin service
 * appears only after that run has ended. stop asks the engine to shut down.
 */
package com.ibm.esa.workflow.internal;

import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.transmit.internal.core.SystemSelector;
import com.ibm.esa.workflow.admin.IWorkflowAdmin;
import com.ibm.esa.workflow.admin.IWorkflowStore;
import com.ibm.esa.workflow.core.IWorkflowSelector;

import java.io.File;
import java.util.Hashtable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class WorkflowActivator implements BundleActivator {
	
	public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	private ServiceRegistration adminReg;
	private WorkflowEngine engine;

	public WorkflowActivator() {
	}

	public void start(BundleContext context) throws Exception {
		IWorkflowSelector workflowSelector = new WorkflowSelector();
		SystemSelector systemSelector = new SystemSelector();
		IWorkflowStore store = new WorkflowStore(getStateLocationPath(context));
		engine = new WorkflowEngine(store, workflowSelector, systemSelector);
		// Runs the engine as a background job that the user did not start, at short priority.
		engine.setUser(false);
		engine.setPriority(Job.SHORT);
		engine.start();
		Logger.debug("WorkflowActivator:started to wait for WorkflowEngine to be done.");
		engine.join();
		Logger.debug("WorkflowActivator:WorkflowEngine is done."); 
		registerAdmin(context);
	}

	/**
	 * engine is still null if start threw before building it, so shutdown is skipped then.
	 */
	public void stop(BundleContext context) throws Exception {
		if (engine != null) {
			engine.shutdown();
		}
	}
	
	protected void registerAdmin(BundleContext context) {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("service.description", "ESA Workflow Admin");
		props.put("service.vendor", "IBM");
		props.put("service.id", "com.ibm.esa.workflow");
		adminReg = context.registerService(IWorkflowAdmin.class.getName(), engine, props);				
	}
	
	/**
	 * If the bundle's state location gives no file, this falls back to the platform's workspace
	 * location.
	 */
	public static File getStateLocationPath(BundleContext context) {
		File file = Platform.getStateLocation(context.getBundle()).toFile();
		if (file == null) {
			file = Platform.getLocation().toFile();
		}
		return file;
	}

}
