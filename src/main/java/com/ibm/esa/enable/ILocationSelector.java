package com.ibm.esa.enable;

/**
 * Service name of an enablement selector.
 */
public interface ILocationSelector {
}
