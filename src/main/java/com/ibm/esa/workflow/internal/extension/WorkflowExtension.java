/*
 * Wraps one workflow configuration element. It acts as a trigger by asking the trigger classes
 * declared under it, and it builds the workflow net lazily on first request. The constructor loads
 * the triggers, and getWorkflowProcess calls buildProcess once. buildProcess creates the shared
 * end place first, builds each top-level task through TaskExtension, hangs every task transition
 * off a single start place, and wraps the places with the optional catch-all, validator and name
 * in a WorkflowProcess. The start and end places stay null until that build has run.
 */
package com.ibm.esa.workflow.internal.extension;

import com.ibm.esa.transmit.internal.Logger;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ICatchAll;
import com.ibm.esa.workflow.ITrigger;
import com.ibm.esa.workflow.IValidator;
import com.ibm.esa.workflow.definition.IGuard;
import com.ibm.esa.workflow.definition.IPlace;
import com.ibm.esa.workflow.definition.ITransition;
import com.ibm.esa.workflow.internal.definition.PlaceFactory;
import com.ibm.esa.workflow.internal.process.WorkflowProcess;
import com.ibm.esa.workflow.process.IWorkflowProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class WorkflowExtension implements ITrigger {

   public static final String copyright =
      "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n" +
      "\n" +
      "(C) Copyright Example Vendor 2012. All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

   public final static String EXTENSION_ID = "com.ibm.esa.workflow";

   private IConfigurationElement element;
   private List<ITrigger> triggers;
   /**
    * Null until the first getWorkflowProcess call; after that the same process is returned on
    * every call.
    */
   private IWorkflowProcess workflow;
   private IPlace startPlace;
   private IPlace endPlace;

   public WorkflowExtension(IConfigurationElement element) {
      this.element = element;
      loadTriggers();
   }

   public IWorkflowProcess getWorkflowProcess() {

      if (workflow == null) {
         buildProcess();
      }

      return workflow;
   }

   protected void buildProcess() {
      // Must be created before any TaskExtension runs, since leaf tasks and end children link to
      // it through getEndPlace.
      endPlace = PlaceFactory.createPlace(IPlace.Type.End);

      ICatchAll catchAll = null;
      IValidator validator = null;
      String workflowName = null;

      List<ITransition> transitions = new ArrayList<ITransition>();

      IConfigurationElement[] configElements = element.getChildren();
      try {
         // The catch-all and validator are optional. Any exception while creating them, including
         // a missing attribute, leaves them null, and WorkflowProcess then skips those callbacks.
         catchAll = (ICatchAll) element.createExecutableExtension("catchall");
         Logger.info("found a catchall.");
      } catch (Exception e) {
      }
      try {
         validator = (IValidator) element.createExecutableExtension("validator");
         Logger.info("found a validator.");
      } catch (Exception e) {
      }
      try {
         workflowName = element.getAttribute("name");
         Logger.info("found a workflowName.");
      } catch (Exception e) {
      }

      for (int i = 0; i < configElements.length; i++) {
         IConfigurationElement configEle = configElements[i];
         String name = configEle.getName();
         // Trigger children were already handled by loadTriggers in the constructor.
         if (name.equals("trigger")) {
            // ignore these in this method
            continue;
         }
         // Reference elements stop the whole build with an exception, so a configuration that uses
         // them yields no process.
         if (name.equals("workflow_ref")) {
            Logger.warn("found a workflow_ref ... grrr now we have to jump to it!");
            throw new UnsupportedOperationException("workflow_ref nesting is currently unsupported");

         } else if (name.equals("task_ref")) {
            throw new UnsupportedOperationException("task_ref nesting is currently unsupported");

         } else if (name.equals("task")) {
            Logger.info("found a inline task!, need to see if it's overridden");
            TaskExtension taskExt = new TaskExtension(this, configEle);

            ITransition nextTransition = taskExt.getTransition();
            IGuard guard = taskExt.getGuard();
            // The first task decides the start place: guarded when that task has a guard, plain
            // otherwise. Later tasks reuse it and their guards are not applied. For example, tasks
            // A (no guard) then B (guarded) share a plain start place.
            if (guard == null) {
               if (startPlace == null) {
                  startPlace = PlaceFactory.createPlace(IPlace.Type.Start);
               }
            } else {
               /*
                * A start place holds a single guard, so a later guard
                * keeps the existing start place and the transitions that
                * leave from it.
                */
               if (startPlace == null) {
                  startPlace = PlaceFactory.createPlace(IPlace.Type.Start, guard);
               }
            }
            // Every top-level task's transition leaves the same start place, so all of them are
            // candidates for the first token.
            startPlace.addOutgoingTransition(nextTransition);
            transitions.add(nextTransition);
         } else {
            Logger.warn("found something strange: " + name);
         }
      }
      // A workflow with no task children still gets a start place so the start token has a
      // placement, though that place has no outgoing transitions.
      if (startPlace == null) {
         startPlace = PlaceFactory.createPlace(IPlace.Type.Start);
      }
      workflow = new WorkflowProcess(startPlace, endPlace, catchAll, validator, workflowName);
   }

   @Override
   public boolean trigger(ICaseContext context) {
      // Triggers are asked in load order, and the first that returns true ends the search. With no
      // loaded triggers the result is false.
      Iterator<ITrigger> iterator = triggers.iterator();
      while (iterator.hasNext()) {
         ITrigger trigger = iterator.next();
         if (trigger.trigger(context)) {
            return true;
         }
      }

      return false;
   }

   protected void loadTriggers() {
      triggers = new ArrayList<ITrigger>();

      IConfigurationElement[] childs = element.getChildren("trigger");
      for (IConfigurationElement ele : childs) {
         Logger.info(ele.getName() + " " + ele.getNamespaceIdentifier() + " ");
         try {
            // A trigger whose class cannot be created is logged and left out, so the others still
            // load.
            triggers.add((ITrigger) ele.createExecutableExtension("class"));
         } catch (CoreException e) {
            Logger.warn("Exception loading triggeres for workflow extension.", e);
         }
      }
   }

   public IPlace getStartPlace() {
      return startPlace;
   }

   public IPlace getEndPlace() {
      return endPlace;
   }
}
