/*
 * Stands in for a task declared as an Eclipse extension. It creates the real ITask from the
 * element's "class" attribute on first use, caches it in targetTask, and delegates to it; either
 * apply or getImplementationClassName may do that creation.
 */
package com.ibm.esa.workflow.internal;

import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class TaskProxy implements ITask {
	
	public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	private IConfigurationElement element;
	private ITask targetTask;
	
	public TaskProxy(IConfigurationElement element) {
		this.element = element;
	}

	@Override
	public boolean apply(ICaseContext context) {
		// A creation failure is logged and reported as false; targetTask stays null, so the next
		// call tries again.
		if (targetTask == null) {
			try {
				targetTask = (ITask)element.createExecutableExtension("class");
			} catch (CoreException e) {
				Logger.error("error creating instance for task", e);
				return false;
			}
		}
		return targetTask.apply(context);
	}

	public String getImplementationClassName() {
		String result = null;
		// A failure is ignored here, and the proxy's own class name is returned instead.
		if (targetTask == null) {
			try {
				targetTask = (ITask)element.createExecutableExtension("class");
			} catch (CoreException e) {
			}
		}
		if (targetTask != null) {
			result =  targetTask.getClass().getName();
		} else {
			result = this.getClass().getName();
		}
        
		return result;
	}
}
