/*
 * Loads every workflow extension from the registry once, at construction. On each select it checks
 * their triggers against a case context and returns the processes of all the triggers that fire.
 */
package com.ibm.esa.workflow.internal;

import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.core.IWorkflowSelector;
import com.ibm.esa.workflow.internal.extension.WorkflowExtension;
import com.ibm.esa.workflow.process.IWorkflowProcess;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class WorkflowSelector implements IWorkflowSelector {
	public final static String copyright = "Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" //$NON-NLS-1$
			+ "(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	private List<WorkflowExtension> workflowExtensions;

	public WorkflowSelector() {
		loadTriggers();
	}

	public IWorkflowProcess[] select(ICaseContext context) {
		List<IWorkflowProcess> workflows = new ArrayList<IWorkflowProcess>();
		// Extensions are checked in registry order, and WorkflowEngine.selectWorkflow uses only
		// the first match, so this order decides which process a case gets.
		for (WorkflowExtension ext : workflowExtensions) {
			if (ext.trigger(context)) {
				workflows.add(ext.getWorkflowProcess());
			}
		}
		// Returns an empty array, not null, when no trigger fires.
		return workflows
				.toArray(new IWorkflowProcess[workflows.size()]);
	}

	protected void loadTriggers() {
		// Replaces the list rather than appending to it, so a second call rebuilds it from the
		// current registry without duplicate entries.
		workflowExtensions = new ArrayList<WorkflowExtension>();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = reg
				.getConfigurationElementsFor(WorkflowExtension.EXTENSION_ID);
		for (int i = 0; i < configElements.length; i++) {
			IConfigurationElement configEle = configElements[i];
			Logger.info(configEle.getName() + " " + configEle.getNamespaceIdentifier() + " "//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ configEle.getAttribute("id")); //$NON-NLS-1$
			workflowExtensions.add(new WorkflowExtension(configEle));
		}
	}
}
