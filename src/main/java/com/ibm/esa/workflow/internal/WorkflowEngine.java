/*
 * Runs as an Eclipse job that, once scheduled by start, fires bootstrap workflows from the
 * extension registry, then creates, schedules and tracks workflow cases on request. createCase
 * picks a process through the selector, builds a WorkflowCase with the report store and registers
 * it by id in a concurrent map, which the pause, resume and stop methods look up. Cases whose
 * content is a Symptom or ExtendedErrorData[] run at short priority; the others each get one of
 * ten slot rules in turn, so at most ten of those run at once.
 */
package com.ibm.esa.workflow.internal;

import com.ibm.esa.eed.ExtendedErrorData;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.symptom.Symptom;
import com.ibm.esa.transmit.internal.core.SystemSelector;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.IWorkflowCase;
import com.ibm.esa.workflow.ReportContext;
import com.ibm.esa.workflow.admin.IWorkflowAdmin;
import com.ibm.esa.workflow.admin.IWorkflowStore;
import com.ibm.esa.workflow.core.IWorkflowSelector;
import com.ibm.esa.workflow.internal.extension.WorkflowExtension;
import com.ibm.esa.workflow.process.IWorkflowProcess;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public final class WorkflowEngine extends Job implements IWorkflowAdmin {
	public final static String copyright = "Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" //$NON-NLS-1$
			+ "(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	private IWorkflowStore reportStore;
	private IWorkflowSelector workflowSelector;
	private SystemSelector systemSelector;
	private static final String CLASS_NAME = WorkflowEngine.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	public WorkflowEngine(IWorkflowStore reportStore, IWorkflowSelector workflowSelector, SystemSelector systemSelector) {
		super("Workflow Engine");//$NON-NLS-1$
		this.reportStore=reportStore;
		this.workflowSelector=workflowSelector;
		this.systemSelector=systemSelector;
		// Sets the level on the class-wide static logger, so each new engine resets it from
		// LogFactory.
		logger.setLevel(LogFactory.getJavaLogLevel());
		// The slot rules must exist before createCase calls getNextSchedulingRule.
		initWorkflowSchedulingRules();
	}

	public void start() {
		schedule();
	}

	protected IStatus run(IProgressMonitor monitor) {
		logger.info("starting workflow engine");
		bootstrap();
		recoverReports();
		logger.info("recovered reports");
		return Status.OK_STATUS;
	}

	public void shutdown() {
		logger.info("shutting down workflow engine");
	}

	protected void recoverReports() {
	}

	protected void bootstrap() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = reg
				.getConfigurationElementsFor("com.ibm.esa.workflow.bootstrap"); //$NON-NLS-1$
		// One context, with one id, is shared by every bootstrap extension checked in this loop.
		ICaseContext context = createContext();
		for (int i = 0; i < configElements.length; i++) {
			IConfigurationElement configEle = configElements[i];
			logger.info(configEle.getName() + " " + configEle.getNamespaceIdentifier() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ configEle.getAttribute("id")); //$NON-NLS-1$
			WorkflowExtension extension = new WorkflowExtension(configEle);
			if (extension.trigger(context)) {
				// Bootstrap cases get a null store and are never put into workflows, so the admin
				// methods cannot find them by id.
				WorkflowCase report = new WorkflowCase(extension.getWorkflowProcess(), context,null);
				report.setPriority(Job.SHORT);
				report.schedule();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.esa.workflow.admin.IWorkflowAdmin#createCase(com.ibm.esa.workflow.ICaseContext)
	 */
	public IWorkflowCase createCase(ICaseContext context) {
		WorkflowCase workflowCase = null;
		try {
			logger.entering(CLASS_NAME, "createCase");
			
			Dictionary props = context.getProperties();
			
			// Changes the caller's context properties before selection, so the selector's triggers
			// see the SUBMIT action.
			props.put(ICaseContext.ACTION, ICaseContext.Action.SUBMIT);
			IWorkflowProcess process = selectWorkflow(context);
			workflowCase = new WorkflowCase(process, context, reportStore);
			workflowCase.setSystem(true);
			workflowCase.setUser(false);
			workflowCase.setName(workflowCase.getId());
			boolean isHighPriority = isHighPriority(context);
			if (isHighPriority){
				workflowCase.setPriority(Job.SHORT);
			}else{ 
				// With a slot rule, the case waits while another case holding the same slot is
				// running; without one, nothing limits it.
				workflowCase.setRule(getNextSchedulingRule());
			}
			// Scheduled before it is put into the map, so a pause request for this id that arrives
			// in between returns false.
			workflowCase.schedule();
			workflows.put(workflowCase.getId(), workflowCase);
		} catch(Throwable e) {
			logger.log(Level.WARNING, "WorkflowEngine.createCase failed", e);
			return null;
		}
		return workflowCase;
	}

	/**
	 * Example: Symptom content yields a context holding a fresh ID, the content under CONTENT and,
	 * if systemSelector finds one, the resource under SYSTEM. Null content is still passed to
	 * getSystem but is not stored.
	 */
	public ICaseContext createContext(Object content){
		ICaseContext context = new ReportContext<>(createContext());
		Dictionary props = context.getProperties();
		if (content != null)
			props.put(ICaseContext.CONTENT, content);
		IResource system = systemSelector.getSystem(content);
		if (system != null)
			props.put(ICaseContext.SYSTEM, system);
		else
			logger.warning("System Resource not found!, will attempt to proceed. Failure condition imminent.");
		return context;
	}
	
	protected ICaseContext createContext(){
		ICaseContext ctxt = new SimpleContext();
		// Each context gets a new id, the decimal nanoTime string from nextId, for example
		// "123456789".
		ctxt.getProperties().put(ICaseContext.ID, nextId());
		
		return ctxt;
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.workflow.admin.IWorkflowAdmin#pauseWorkflowCase(java.lang.String)
	 */
	public boolean pauseWorkflowCase(String id) {
		IWorkflowCase workflowCase = workflows.get(id);
		if (workflowCase == null){
			return false;
		}
		workflowCase.pause();
		return true;
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.esa.workflow.admin.IWorkflowAdmin#resumeWorkflowCase(java.lang.String)
	 */
	public boolean resumeWorkflowCase(String id) {
		IWorkflowCase workflowCase = workflows.get(id);
		if (workflowCase == null){
			return false;
		}
		workflowCase.resume();
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.esa.workflow.admin.IWorkflowAdmin#stopWorkflowCase(java.lang.String)
	 */
	public void stopWorkflowCase(String id) {
		// Works like pauseWorkflowCase but without a result; an unknown id does nothing.
		IWorkflowCase workflowCase = workflows.get(id);
		if (workflowCase != null){
			workflowCase.pause();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.esa.workflow.admin.IWorkflowAdmin#stopWorkflows()
	 */
	public void stopWorkflows() {
		// The values view of a ConcurrentHashMap can be iterated while other threads add cases;
		// cases added during the loop may or may not be paused.
		Collection<IWorkflowCase> cases = workflows.values(); 
		for (IWorkflowCase workflowCase: cases){
			workflowCase.pause();
		}
	}

	protected String nextId() {
		return String.valueOf(System.nanoTime());
	}

	public IWorkflowProcess selectWorkflow(ICaseContext context) {
		logger.info("selectWorkflow context: "+context.getProperties());	
		IWorkflowProcess[] processes = workflowSelector
				.select(context);
		// Only the first matching process is used; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		return processes[0];
	}
	
	// createCase, the admin methods and stopWorkflows reach it from different threads.
	private Map<String, IWorkflowCase> workflows = new ConcurrentHashMap<String, IWorkflowCase>();

	public int getNumberOfScheduledWorkflowCases() {
		Job esaWorkflows[] = Job.getJobManager().find(JOB_FAMILY_ESA_TRANSMIT);
		return (esaWorkflows!=null)?esaWorkflows.length:0;
	}

	public int getNumberOfRunningWorkflowCases() {
		return getNumberOfWorkflowCases(Job.RUNNING); 
	}

	public int getNumberOfWaitingWorkflowCases() {
		return getNumberOfWorkflowCases(Job.WAITING); 
	}

	public int getNumberOfSleepingWorkflowCases() {
		return getNumberOfWorkflowCases(Job.SLEEPING); 
	}	

	public int getNumberOfWorkflowCases(int state) {
		int matchingWorkflows = 0;

		Job esaWorkflows[] = Job.getJobManager().find(JOB_FAMILY_ESA_TRANSMIT);
		
		if (esaWorkflows==null || esaWorkflows.length==0)
			return 0;
		
		for (int i=0; i < esaWorkflows.length; i++) {
			if (esaWorkflows[i].getState() == state)
				matchingWorkflows++;
        }

		return matchingWorkflows;
	}
	
	private boolean isHighPriority(ICaseContext context){
		Dictionary props = context.getProperties();
		
		Object content = props.get(ICaseContext.CONTENT);
		// instanceof is false for null, so a context with no CONTENT gets normal priority.
		if (content instanceof Symptom || content instanceof ExtendedErrorData[]){
			return true;
		}
	
		return false;
	}

	private static int MAX_ACTIVE_WORKFLOW_CASES = 10;
	
	public static final String JOB_FAMILY_ESA_TRANSMIT = "esa.transmit";
	 private void initWorkflowSchedulingRules(){
		 activeWorkflowRules = new ISchedulingRule[MAX_ACTIVE_WORKFLOW_CASES];
		 for (int i=0;i<MAX_ACTIVE_WORKFLOW_CASES;i++){
			 activeWorkflowRules[i] = new ActiveWorkflowSlotRule(i);
		 }
	}
	 
	class ActiveWorkflowSlotRule implements ISchedulingRule {
		 
			private int id;
	
			public ActiveWorkflowSlotRule(int id) {
				this.id = id;
			}
	 
			/**
			 * Conflicts only with itself, by identity. Two cases holding different slots can run
			 * at the same time, while two holding the same slot run one after the other.
			 */
			public boolean isConflicting(ISchedulingRule rule) {
				if (rule == this)
					return true;
				return false;
			}
	 
			public boolean contains(ISchedulingRule rule) {
				if (rule == this )
					return true;
				return false;
			}
	
			public String toString(){
				// Example: slot 3 prints as the class name followed directly by "3".
				return ActiveWorkflowSlotRule.class.getName()+""+id;
			}
	
			public int getId(){
				return id;
			}
		}
	 
	 private ISchedulingRule[] activeWorkflowRules = null;
	 private int currentSlot = 0;
	 
	 //hands out the slot rules in round-robin order
	 private synchronized ISchedulingRule getNextSchedulingRule(){
	    int slot = currentSlot;
	    // Example with 10 slots: calls return slots 0 through 9, then currentSlot wraps, and the
	    // 11th call returns slot 0 again even if that slot is busy and another is free.
	    if (currentSlot < (activeWorkflowRules.length-1)){
	    	currentSlot++;
	    }else{
	    	currentSlot = 0;
	    }
	    return activeWorkflowRules[slot];
	 }
}
