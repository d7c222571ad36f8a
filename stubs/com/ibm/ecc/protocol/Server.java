/*
 * Stand-in for the service-provider client library: an error of the service provider's server.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

public class Server extends Fault {

    private static final long serialVersionUID = 1L;

    public Server(String description, String subcode) {
        super(description, subcode);
    }
}
