/*
 * Runs a built workflow net for a case. It puts the first token on the start place, and on each
 * step it picks the transitions that can fire from the places holding free tokens. Completion
 * callbacks go to the optional catch-all and validator and do nothing when those are absent.
 */
package com.ibm.esa.workflow.internal.process;

import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ICatchAll;
import com.ibm.esa.workflow.IValidator;
import com.ibm.esa.workflow.IWorkflowCase;
import com.ibm.esa.workflow.definition.IPlace;
import com.ibm.esa.workflow.definition.IToken;
import com.ibm.esa.workflow.definition.ITransition;
import com.ibm.esa.workflow.internal.definition.Token;
import com.ibm.esa.workflow.process.IWorkflowProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkflowProcess implements IWorkflowProcess {

   public static final String copyright =
	      "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" +
	      "\n" +
	      "(C) Copyright Example Vendor 2012. All Rights Reserved.\n" +
	      "\n" +
	      "US Government Users Restricted Rights - Use, duplication or\n" +
	      "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
		private IPlace startPlace;
		private IPlace endPlace;
		private ICatchAll catchAll;
		private IValidator validator;
		private String workflowName;
	
		public WorkflowProcess(IPlace startPlace, IPlace endPlace, ICatchAll catchAll, IValidator validator, String workflowName) {
			this.startPlace = startPlace;
			this.endPlace = endPlace;
			this.catchAll = catchAll;
			this.validator = validator;
			this.workflowName = workflowName;
		}
	
		@Override
		public IToken createStartToken() {
			// Each call makes a new token; the process keeps no token state, which lives in the
			// case.
			return new Token(startPlace);
		}
	
		@Override
		public ITransition[] nextTransition(IWorkflowCase workflowCase) {
			IToken[] tokens = workflowCase.getTokens();
			List<IPlace> places = getPlaces(tokens);
			// Null means a free token has reached the end place and no other branch can go on, so
			// the case is finished. An empty array means no transition can fire yet.
			if (places.contains(endPlace)) {
				// Every end-place entry is removed, since several free tokens may sit there, and
				// the remaining places decide. For example, tokens on the end place and on P1,
				// where P1 has one transition that fires, return that transition; if none fires,
				// null ends the case.
				places.removeAll(Collections.singleton(endPlace));
				ITransition[] others = getTransitions(places, workflowCase);
				return others.length > 0 ? others : null;
			}
			return getTransitions(places, workflowCase);
		}
	
		/**
		 * Generates list of transitions for the tokens base on place association.
		 */
		protected ITransition[] getTransitions(List<IPlace> places, IWorkflowCase workflowCase) {
			List<ITransition> list = new ArrayList<ITransition>();
			// Order follows the token order, then each place's transition order. A place holding
			// two free tokens is listed twice, so its firing transitions appear twice.
			for (IPlace place : places) {// find triggerable transitions
				ITransition[] transitions = place.getOutgoingTransition();
				for (ITransition transition : transitions) {
					// The case is passed so each transition can test its own condition against it.
					if (transition.trigger(workflowCase)) {
						list.add(transition);
					}
				}
			}
			return list.toArray(new ITransition[list.size()]);
		}
	
		/**
		 * Generates list of place for current free token placement.
		 * 
		 * @param tokens
		 */
		protected List<IPlace> getPlaces(IToken[] tokens) {
			List<IPlace> places = new ArrayList<IPlace>();
			for (IToken token : tokens) {
				// Tokens with any other status are skipped, so their places add no transitions.
				if (token.getStatus() == IToken.Status.FREE) {
					places.add(token.getPlacement());
				}
			}
			return places;
		}
	
		@Override
		public void onTaskComplete(boolean taskResult, Throwable taskThrow, ICaseContext context) {
			// Without a catch-all, the task result and any throwable are dropped here.
			if (catchAll != null) {
				catchAll.onTaskComplete(taskResult, taskThrow, context);
			}
		}
		
		@Override
		public void onWorkflowComplete(boolean taskResult, Throwable taskThrow, ICaseContext context) {
			if (validator != null) {
				validator.onWorkflowComplete(taskResult, taskThrow, context);
			}
		}
	
		@Override
		public String getWorkflowName() {
			return workflowName;
		}
		
	}
