/*
 * Turns one task configuration element into a fragment of a workflow net. The constructor reads
 * the element's ids, name and condition filters. getTransition then builds a transition for the
 * task and walks the element's children recursively, placing each child task's transition behind a
 * new place that carries the child's guard from getGuard. Leaf tasks and end children link to the
 * end place held by the shared WorkflowExtension, so that place must already exist when
 * getTransition runs.
 */
package com.ibm.esa.workflow.internal.extension;

import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.definition.IGuard;
import com.ibm.esa.workflow.definition.IPlace;
import com.ibm.esa.workflow.definition.ITransition;
import com.ibm.esa.workflow.internal.TaskProxy;
import com.ibm.esa.workflow.internal.definition.ComplexGuard;
import com.ibm.esa.workflow.internal.definition.ContextFilterGuard;
import com.ibm.esa.workflow.internal.definition.PlaceFactory;
import com.ibm.esa.workflow.internal.definition.SystemFilterGuard;
import com.ibm.esa.workflow.internal.definition.TransitionFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.InvalidSyntaxException;

public final class TaskExtension {

   public static final String copyright =
	      "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" +
	      "\n" +
	      "(C) Copyright Example Vendor 2012. All Rights Reserved.\n" +
	      "\n" +
	      "US Government Users Restricted Rights - Use, duplication or\n" +
	      "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	
	/**
	 * Kept so getTransition can read the children after construction.
	 */
	protected IConfigurationElement configElement;
	protected String taskId;
	protected WorkflowExtension workflowExt;
	protected ITask task;
	/**
	 * When taskRef is non-empty, it names a transition to reuse from TransitionFactory instead of
	 * building a new one.
	 */
	protected String taskRef, taskName;
	/**
	 * Only one of these filters is used per task, and getGuard checks them in the order context,
	 * content, system, report.
	 */
	protected String conditionContextFilter, conditionContentFilter, conditionSystemFilter, conditionReportFilter;
   
	
	public TaskExtension(
			WorkflowExtension workflowExt,
			IConfigurationElement configElement) {
		this.configElement = configElement;
		this.workflowExt = workflowExt;
		taskId = configElement.getAttribute("task_id");
		taskRef = configElement.getAttribute("task_ref_id");
		taskName = configElement.getAttribute("name");
		task = new TaskProxy(configElement);
		
		conditionContentFilter = configElement.getAttribute("condition_content_filter");
		conditionContextFilter = configElement.getAttribute("condition_context_filter");
		conditionSystemFilter = configElement.getAttribute("conditionSystemFilter");
		conditionReportFilter = configElement.getAttribute("conditionReportFilter");
	}

	public ITask getTask() {
		return task;
	}

	public ITransition getTransition() {
		// A referenced transition is returned as is, so this element's children are not read. If
		// the lookup finds nothing, a new transition is built as for an unreferenced task.
		if (taskRef != null && taskRef.length() > 0) {
			ITransition transition = TransitionFactory.getTransition(taskRef);
			Logger.info("Task Ref identified:" +  taskRef);
			if (transition != null) {
				return transition;
			}
		}
		ITransition transition = TransitionFactory.createTransition(getTaskId(), getTask(), taskName);
        IConfigurationElement childTasks[] = configElement.getChildren();
        // A leaf task has an empty array of children, and it leads to the end place.
        if(childTasks != null && childTasks.length > 0){
        	Logger.info("found " + childTasks.length + " child specified for parent: " + getTaskId());
	        for(int j = 0; j < childTasks.length; j++){
	        	IConfigurationElement childTaskEle = childTasks[j];
				// Each child task recurses with the same WorkflowExtension, so nested tasks at any
				// depth share one end place. Children named other than task or end are skipped,
				// and if no child is task or end, the transition gets no outgoing place.
				if ("task".equals(childTaskEle.getName())) {
	        		TaskExtension taskExt = new TaskExtension(workflowExt, childTaskEle);
	        		ITransition nextTran = taskExt.getTransition();
	        		IGuard guard = taskExt.getGuard();
        			IPlace nextPlace;
	        		// A child without a guard gets a plain place, so its transition sits behind no
	        		// condition.
	        		if (guard == null) {
	        			nextPlace = PlaceFactory.createPlace();
	        		} else {
	        			nextPlace = PlaceFactory.createPlace(guard);
	        		}
	        		nextPlace.addOutgoingTransition(nextTran);
	        		transition.addOutgoingPlace(nextPlace);
	        	} else if ("end".equals(childTaskEle.getName())) {
	        		transition.addOutgoingPlace(workflowExt.getEndPlace());
	        		// Returning here stops the scan, so any children listed after an end element
	        		// are not read.
	        		return transition;
	        	}
	        }
        } else {
        	Logger.info("no childs found for: " + getTaskId());
        	transition.addOutgoingPlace(workflowExt.getEndPlace());
        }
		return transition;
	}

	public IGuard getGuard() {
		List<IGuard> guards = new ArrayList<IGuard>();
		// Only the first non-blank filter in the order context, content, system, report decides.
		// For example, a task with a context filter and a system filter gets only the context
		// guard, while one with a blank context filter and a system filter gets the system guard.
		if (conditionContextFilter != null && conditionContextFilter.trim().length() > 0) {
			// add filter as a guard
			ContextFilterGuard guard;
			try {
				guard = new ContextFilterGuard(conditionContextFilter);
				guards.add(guard);
			} catch (InvalidSyntaxException e) {
				// A filter that fails to parse is logged and adds nothing, so the task ends with
				// no guard and its place is unguarded.
				Logger.warn("Exception on getGuard checking context filter.", e);
			}
		} else if (conditionContentFilter != null && conditionContentFilter.trim().length() > 0) {
			// a content filter adds no guard
		} else if (conditionSystemFilter != null && conditionSystemFilter.trim().length() > 0) {
			// add filter as a guard
			SystemFilterGuard guard;
			try {
				guard = new SystemFilterGuard(conditionSystemFilter);
				guards.add(guard);
			} catch (InvalidSyntaxException e) {
				Logger.warn("Exception on getGuard checking system filter.", e);
			}
		} else if (conditionReportFilter != null) {
			if (conditionReportFilter.trim().length() > 0) {	
			} 
		}
		// The list holds at most one guard. Null, not an empty ComplexGuard, means no condition,
		// and callers test for null to pick an unguarded place.
		return guards.isEmpty() ? null : new ComplexGuard(guards.toArray(new IGuard[guards.size()]));
	}

	public String getTaskId() {
		return taskId;
	}

}
