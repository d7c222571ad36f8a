/*
 * Serializable licence key request that pairs a system id with a property table.
 */
package com.ibm.esa.license;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * A licence key request for a managed system.
 */
public class LicenseKeyContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String systemId;
    private final Dictionary properties;

    public LicenseKeyContent(String systemId, Dictionary properties) {
        this.systemId = systemId;
        // A null dictionary becomes an empty Hashtable, so getProperties never returns null.
        this.properties = properties != null ? properties : new Hashtable();
    }

    public String getSystemId() {
        return systemId;
    }

    public Dictionary getProperties() {
        return properties;
    }

    public String toString() {
        // Prints only the system id; the properties are left out.
        return "LicenseKeyContent[systemId=" + systemId + "]";
    }
}
