package com.ibm.esa.problems;

/**
 * Registered as a service to hear about problem changes.
 */
public interface IProblemListener {

    void problemChanged(ProblemEvent event);
}
