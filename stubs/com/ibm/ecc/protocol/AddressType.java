/*
 * Stand-in for the service-provider client library: the kind of an address.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

public enum AddressType {
    primary
}
