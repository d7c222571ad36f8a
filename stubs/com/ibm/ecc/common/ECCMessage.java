/*
 * Stand-in for the service-provider client library: the id and text of an error.
 * Not the real library.
 */
package com.ibm.ecc.common;

import java.io.Serializable;

public class ECCMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String text;

    public ECCMessage(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return id + ": " + text;
    }
}
