/*
 * Holds the data collected on one managed system, together with the provider that collected it and
 * its data type, as a serializable value. Extra attributes are added through the property table
 * that getProperties returns.
 */
package com.ibm.esa.inventory;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Data collected on a managed system (usually a file) and its data type.
 */
public class Inventory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String systemId;
    private final String providerId;
    private final Object data;
    private final String dataType;
    /**
     * Starts empty and is handed out as is by getProperties, so callers add attributes straight
     * into it; being a Hashtable, it rejects null keys and values.
     */
    private final Dictionary properties = new Hashtable();

    public Inventory(String systemId, String providerId, Object data, String dataType) {
        this.systemId = systemId;
        this.providerId = providerId;
        this.data = data;
        this.dataType = dataType;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getProviderId() {
        return providerId;
    }

    public Object getData() {
        return data;
    }

    public String getDataType() {
        return dataType;
    }

    public Dictionary getProperties() {
        return properties;
    }

    public String toString() {
        // Leaves the properties out.
        return "Inventory[systemId=" + systemId + ", providerId=" + providerId + ", dataType=" + dataType
            + ", data=" + data + "]";
    }
}
