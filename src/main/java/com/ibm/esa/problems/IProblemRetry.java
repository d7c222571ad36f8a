package com.ibm.esa.problems;

import java.util.Dictionary;

import org.osgi.service.cm.ConfigurationException;

/**
 * The retry settings of problem reporting, published as service properties.
 */
public interface IProblemRetry {

    void close();

    void setProperties(Dictionary properties) throws ConfigurationException;
}
