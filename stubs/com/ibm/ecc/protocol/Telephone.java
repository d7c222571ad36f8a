/*
 * Stand-in for the service-provider client library: a telephone number.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

import java.io.Serializable;

public class Telephone implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String toString() {
        return number;
    }
}
