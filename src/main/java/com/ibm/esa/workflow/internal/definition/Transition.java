/*
 * A workflow-net transition that runs one task. trigger tries to claim one free token from its
 * incoming places; execute then runs the task on the case context and calls moveTokens. moveTokens
 * puts a new token on each outgoing place whose guard passes and consumes the tokens this
 * transition locked. Incoming places are normally linked through Place.addOutgoingTransition,
 * while outgoing places are added directly.
 */
package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.IWorkflowCase;
import com.ibm.esa.workflow.definition.IGuard;
import com.ibm.esa.workflow.definition.IPlace;
import com.ibm.esa.workflow.definition.IToken;
import com.ibm.esa.workflow.definition.ITransition;
import com.ibm.esa.workflow.internal.TaskProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transition implements ITransition {

	protected ITask task;
	protected String id;
	protected String taskName;
	protected Map<IPlace, IPlace> incomingPlaces;
	protected Map<IPlace, IPlace> outgoingPlaces;

	
	public Transition(ITask task) {
		this.task = task;
		this.incomingPlaces = new HashMap<IPlace, IPlace>(2);
		this.outgoingPlaces = new HashMap<IPlace, IPlace>(2);
		// The three-argument constructor overwrites this default id with the one it is given.
		this.id = String.valueOf(System.nanoTime());
	}

	public Transition(String id, ITask task,String taskName) {
		this(task);
		this.id = id;
		this.taskName = taskName;
	}

	/**
	 * Collects at most one FREE token per incoming place, then locks the first candidate that
	 * still accepts, so a true result means exactly one token was locked. Example: P1 holding
	 * [LOCKED, FREE] and P2 holding none give one candidate, the FREE token from P1.
	 */
	public synchronized boolean trigger(IWorkflowCase workflowCase) {
		List<IToken> lockCandidates = new ArrayList<IToken>();
		for (IPlace place : incomingPlaces.values()) {
			IToken[] tokens = workflowCase.getTokens(place);
			if (tokens.length > 0) {
				for (IToken token : tokens) {
					if (token.getStatus().equals(IToken.Status.FREE)) {
						lockCandidates.add(token);
						break;
					}
				}
			}
		}
		for (IToken token : lockCandidates) {
			// Another transition may have locked the token since the status check, so lock's own
			// result decides; on failure the next candidate is tried.
			if (token.lock(this)) {
				return true;
			}
		}
		return false;
	}

	public boolean execute(IWorkflowCase workflowCase) {

		if (Logger.logger.isDebugEnabled()) {
			Logger.debug("ESA transmit workflow \"" + workflowCase.getWorkflowName() + "\" is starting the task \""
					+ getTaskName() + "\"");
		}

		// Token movement runs whatever the task returned; a false result still places output
		// tokens and consumes locked ones, and is only passed back to the caller.
		boolean result = task.apply(workflowCase.getContext());
		moveTokens(workflowCase);

		if (Logger.logger.isDebugEnabled()) {
			Logger.debug("ESA transmit workflow \"" + workflowCase.getWorkflowName() + "\" has finished the task \""
					+ getTaskName() + "\"");
		}
		return result;
	}

	public void addIncomingPlace(IPlace place) {
		incomingPlaces.put(place, place);
	}

	public void addOutgoingPlace(IPlace place) {
		outgoingPlaces.put(place, place);
	}

	public IPlace[] getIncomingPlaces() {
		Collection<IPlace> values = incomingPlaces.values();
		return values.toArray(new IPlace[values.size()]);
	}

	public IPlace[] getOutgoingPlaces() {
		Collection<IPlace> values = outgoingPlaces.values();
		return values.toArray(new IPlace[values.size()]);
	}

	public ITask getTask() {
		return task;
	}

	protected synchronized void moveTokens(IWorkflowCase workflowCase) {
		for (IPlace place : getOutgoingPlaces()) {
			IGuard guard = place.getGuard();
			// A place without a guard always gets a token; a failed guard only logs a warning, and
			// that place gets none.
			if (guard == null) {
				placeToken(workflowCase, place);
			} else if (guard.evaluate(workflowCase)) {
				placeToken(workflowCase, place);
			} else {
				Logger.warn("failed to pass guard: WorkflowCase: "
						+ workflowCase.getId() + " props: "
						+ (workflowCase.getContext() != null ? workflowCase.getContext().getProperties() : null)
						+ " Guard: " + guard.getClass().getName());
			}
		}
		// Consumption runs after the new tokens are added; those tokens have no owner, so isOwner
		// is false for them and they stay FREE.
		for (IToken token : workflowCase.getTokens()) {
			if (token.isOwner(this)) {
				if (token.getStatus().equals(IToken.Status.LOCKED)) {
					token.consume(this);
				}
			}
		}
	}

	protected void placeToken(IWorkflowCase workflowCase, IPlace outPlace) {
		IToken token = new Token(outPlace);
		workflowCase.addToken(token);
	}

	public boolean hasIncomingPlace(IPlace place) {
		return incomingPlaces.containsKey(place);
	}

	public String getId() {
		return id;
	}

	public String getTaskName() {
		return taskName;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[id=");
		builder.append(getId());
		builder.append(",");
		builder.append("taskName=");
		builder.append(getTaskName());
		builder.append(",");
		builder.append("task=" + getClassName(task));
		builder.append("]");
		return builder.toString();
	}

	private String getClassName(ITask taskInstance) {
		String result;
		// For a TaskProxy, the name of its implementation class is shown instead of the proxy's
		// own class.
		if (taskInstance instanceof TaskProxy) {
			result = ((TaskProxy) taskInstance).getImplementationClassName();
		} else {
			result = taskInstance.getClass().getName();
		}
		return result;
	}
}
