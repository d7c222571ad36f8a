/*
 * Stand-in for the service-provider client library: an error reported by the service provider.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

public class Fault extends Exception {

    private static final long serialVersionUID = 1L;

    private final String description;
    private final String subcode;

    public Fault(String description, String subcode) {
        super(description);
        this.description = description;
        this.subcode = subcode;
    }

    public String getDescription() {
        return description;
    }

    public String getSubcode() {
        return subcode;
    }
}
