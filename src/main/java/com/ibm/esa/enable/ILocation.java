package com.ibm.esa.enable;

import java.util.Dictionary;

/**
 * Enablement data registered as a service; only its service properties are read.
 */
public interface ILocation {

    void close();

    void setProperties(Dictionary properties);
}
