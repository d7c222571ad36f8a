package com.ibm.esa.resource;

import org.osgi.framework.InvalidSyntaxException;

/**
 * Looks up the managed systems.
 */
public interface IResourceAdmin {

    /**
     * Null for a null or unknown id.
     */
    IResource getResource(String id);

    /**
     * The systems whose properties match the LDAP filter; null gives all of them.
     */
    IResource[] getResources(String filter) throws InvalidSyntaxException;
}
