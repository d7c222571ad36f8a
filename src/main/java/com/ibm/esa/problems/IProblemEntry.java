package com.ibm.esa.problems;

import java.util.Dictionary;

/**
 * One stored problem as other components see it.
 */
public interface IProblemEntry {

    String getId();

    Dictionary getProperties(String locale);
}
