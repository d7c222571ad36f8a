/*
 * Stand-in for the service-provider client library: why a status report is sent.
 * Not the real library.
 */
package com.ibm.ecc.protocol.statusreport;

public class Reason {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
