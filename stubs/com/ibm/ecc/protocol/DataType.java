/*
 * Stand-in for the service-provider client library: the type name of attached data.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

public class DataType {

    private final String value;

    public DataType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
