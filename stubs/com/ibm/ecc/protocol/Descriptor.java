/*
 * Stand-in for the service-provider client library: the descriptor of attached data.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

public class Descriptor {

    private final String value;

    public Descriptor(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
