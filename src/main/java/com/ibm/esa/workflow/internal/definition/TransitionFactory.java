/*
 * Builds transitions with a caller-given id and keeps them in a static map so getTransition can
 * find one by that id later; a repeated id replaces the earlier entry.
 */
package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.definition.ITransition;

import java.util.HashMap;
import java.util.Map;

public class TransitionFactory
{

  private static final Map<String, ITransition> allTransitions = new HashMap<String, ITransition>();

  public static ITransition createTransition(String id, ITask task, String taskName)
  {
    ITransition transition = new Transition(id, task, taskName);
    allTransitions.put(transition.getId(), transition);
    return transition;
  }

  public static ITransition getTransition(String id)
  {
    // Returns null for an id that was never created.
    return allTransitions.get(id);
  }
}
