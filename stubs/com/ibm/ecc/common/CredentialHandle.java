/*
 * Stand-in for the service-provider client library: an opaque credential, named by an id.
 * Not the real library.
 */
package com.ibm.ecc.common;

public class CredentialHandle {

    private final String id;

    public CredentialHandle(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return "CredentialHandle[" + id + "]";
    }
}
