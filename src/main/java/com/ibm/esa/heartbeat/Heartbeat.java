/*
 * Serializable value that lists the ids of the systems reported alive in one heartbeat.
 */
package com.ibm.esa.heartbeat;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Tells the service provider that the listed systems are alive.
 */
public class Heartbeat implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String[] systemId;

    public Heartbeat(String[] systemId) {
        // The caller's array is stored as is, so later changes the caller makes to it show through
        // getSystemId.
        this.systemId = systemId;
    }

    public String[] getSystemId() {
        return systemId;
    }

    public String toString() {
        return "Heartbeat[systemId=" + Arrays.toString(systemId) + "]";
    }
}
