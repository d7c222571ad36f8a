/*
 * Runs one workflow instance as an Eclipse job. The case begins with a single start token from its
 * process, and on each pass it asks the process for the next transitions, executes each one and
 * stores the case. The loop ends when the case is paused, when the process offers no transitions,
 * or after a batch in which the last transition returned false; only a run that ends unpaused
 * reports completion. The store, process, pause flag and case log are transient, so a deserialized
 * copy holds null or false for them.
 */
package com.ibm.esa.workflow.internal;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.internal.Activator;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.IWorkflowCase;
import com.ibm.esa.workflow.admin.IWorkflowStore;
import com.ibm.esa.workflow.definition.IPlace;
import com.ibm.esa.workflow.definition.IToken;
import com.ibm.esa.workflow.definition.ITransition;
import com.ibm.esa.workflow.process.IWorkflowProcess;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;

public class WorkflowCase extends Job implements IWorkflowCase, Serializable {
	
	public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
	"(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	
	private static final long serialVersionUID = -7406809997591918015L;
	
	private static final Logger logger = Logger.getLogger(WorkflowCase.class.getName());
	
	private transient IWorkflowStore store;
	private transient IWorkflowProcess process;

	private ICaseContext context;
	private List<IToken> tokens;
	private Status status;
	private Date startedDate;
	private transient boolean paused = false;
	private String id;
	private transient WorkflowCaseLog workflowCaseLog;

	
	public WorkflowCase(
			IWorkflowProcess process,
			ICaseContext context,
			IWorkflowStore store) {
		super("");
		logger.setLevel(LogFactory.getJavaLogLevel());
		this.context = context;
		this.process = process;
		this.store = store;
		startedDate = new Date();
		// The id is the current time in milliseconds written as a decimal string.
		id = String.valueOf(System.currentTimeMillis());
		tokens = new ArrayList<IToken>();
		tokens.add(process.createStartToken());
		// Activator.context must be non-null here, or this line throws NullPointerException.
		IPath ws = Platform.getStateLocation(Activator.context.getBundle());
		File targetDir = new File(ws.toFile(), "cases");
		targetDir.mkdirs();		
		// The case log writes to a file under the state location's "cases" directory; mkdirs has
		// no effect when that directory already exists.
		workflowCaseLog = WorkflowCaseLog.getInstance(targetDir);

		logger.info(String.format("Creating case log for workflow: %s", workflowCaseLog.getLogFile().getAbsolutePath()));
		workflowCaseLog.log("Started WorkflowCase Id:" + id + " Start date:" + startedDate);
		workflowCaseLog.log(this.toString());
	}
	
	public ICaseContext getContext() {
		return context;
	}

	public Status getStatus() {
		return status;
	}
	
	public IToken[] getTokens() {
		return tokens.toArray(new IToken[tokens.size()]);
	}

	/**
	 * Compares the given place with each token's placement using equals; a null place throws
	 * NullPointerException as soon as there is any token.
	 */
	public IToken[] getTokens(IPlace place) {
		List<IToken> placedTokens = new ArrayList<IToken>();
		for (IToken token : tokens) {
			if (place.equals(token.getPlacement())) {
				placedTokens.add(token);
			}
		}
		return placedTokens.toArray(new IToken[placedTokens.size()]);
	}

	public void addToken(IToken token) {
		tokens.add(token);
	}

	protected IStatus run(IProgressMonitor monitor) {
		logger.info(String.format("Report with id %s started", this.getId()));
		workflowCaseLog.log("Begin Processing Transitions");
		ITransition[] transitions = null;
		boolean proceed = true;
		Exception exceptionForValidator = null;
		
		// Checked before each batch. The loop stops when the case is paused, when nextTransition
		// returns null or an empty array, or when proceed is false. proceed holds only the result
		// of the last transition executed in the batch, so a true from a later transition
		// overwrites an earlier false.
		for (;!isPaused() && ((transitions = process.nextTransition(this)) != null) && (transitions.length > 0) && proceed;) {
			for (ITransition transition : transitions) {
				try {
					proceed = transition.execute(this);
					workflowCaseLog.log("Processed Transition: " + transition);
					if (!proceed) {
						logger.warning("Stopping Workflow due to result from transition: " + transition.getClass().getName());
						workflowCaseLog.log("Aborting Workflow due to result from transition:" + transition);
						// The process hears of the failure with the live context, but the rest of
						// this batch still runs.
						process.onTaskComplete(proceed, null, getContext());

					}
				} catch (Exception e) {
					// Only the latest exception is kept for the completion callback. proceed keeps
					// its previous value, so an exception alone does not end the loop, and the
					// process is given a null context here.
					exceptionForValidator = e;
					logger.log(Level.SEVERE, "Task threw an exception. Moving on", e);
					workflowCaseLog.logSevere("Unexpected Exception thrown by task", e);
					process.onTaskComplete(proceed, e, null);
				}
			}
			// The case is persisted after every batch, so a restore sees the tokens as they stood
			// after the last completed batch.
			store(this, store);
		}
		// Storing once more after the loop saves a paused case at the point where it stopped.
		store(this, store);

		// A paused case reports no completion; resume reschedules the job, and the loop picks up
		// from the current tokens.
		if (!isPaused()) {
			process.onWorkflowComplete(proceed, exceptionForValidator, getContext());
		}
		workflowCaseLog.log("Completed Processing Transitions");
		logger.info(String.format("Report with id %s finished", this.getId()));
		return org.eclipse.core.runtime.Status.OK_STATUS;
    }
	
	/**
	 * Clears the flag before scheduling, so the rerun's loop condition does not stop at once.
	 */
	public void resume() {
		paused = false;
		this.schedule();
	}

	/**
	 * Takes effect only between batches, because the loop checks the flag before asking for the
	 * next transitions.
	 */
	public void pause() {
		paused = true;
	}
	public boolean isPaused() {
		return paused;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * process is null in a deserialized case, which makes this return null.
	 */
	public String getWorkflowName() {
		if (process != null) {
			return process.getWorkflowName();
		}
		return null;
	}

	/**
	 * A null store, as in a deserialized case, is skipped with no error.
	 */
	public static void store(IWorkflowCase workflowCase, IWorkflowStore store) {
		if (store != null) {
			store.store(workflowCase);
		}
	}
	
	/**
	 * Unlike store, this needs a non-null store, or it throws NullPointerException.
	 */
	public static IWorkflowCase restore(String id, IWorkflowStore store) {
		return store.restore(id);
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append(getClass().getName());
		builder.append(", id=" + id);
		builder.append(", status=" + status);
		builder.append(", startedDate=" + startedDate);
		builder.append(", tokens={");
		for (IToken token : tokens) {
			builder.append(token.toString());
		}
		builder.append("}]");
		return builder.toString();
	}

	/**
	 * Puts every case into one job family, so Eclipse job-manager calls that take a family, such
	 * as find, cancel or join, act on all cases together.
	 */
	@Override
	public boolean belongsTo(Object family) {
		return WorkflowEngine.JOB_FAMILY_ESA_TRANSMIT.equals(family);
	}
}
