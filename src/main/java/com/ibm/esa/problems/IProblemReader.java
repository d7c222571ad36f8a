/*
 * Reads the stored problems, selected by a filter string.
 */
package com.ibm.esa.problems;

import org.osgi.framework.InvalidSyntaxException;

/**
 * Lists the stored problems.
 */
public interface IProblemReader {

    void close();

    /**
     * Bad filter syntax raises InvalidSyntaxException.
     */
    IProblemEntry[] listProblems(String filter) throws InvalidSyntaxException;
}
