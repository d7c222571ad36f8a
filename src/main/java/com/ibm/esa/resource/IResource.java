package com.ibm.esa.resource;

import java.util.Dictionary;

/**
 * A managed system. The name is its system id, e.g. PrimarySystem.
 */
public interface IResource {

    String getName();

    /**
     * Never null; callers may add entries to it.
     */
    Dictionary getProperties();
}
