/*
 * Stand-in for the service-provider client library: a name and value pair.
 * Not the real library.
 */
package com.ibm.ecc.common;

public class ExtendedAttribute {

    private final String name;
    private final String value;

    public ExtendedAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
