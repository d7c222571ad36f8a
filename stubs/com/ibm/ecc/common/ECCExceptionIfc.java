/*
 * Stand-in for the service-provider client library: what every library error offers.
 * Not the real library.
 */
package com.ibm.ecc.common;

public interface ECCExceptionIfc {

    ECCMessage getECCMessage();
}
