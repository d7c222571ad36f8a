/*
 * Stand-in for the service-provider client library: the kind of an identity.
 * Not the real library.
 */
package com.ibm.ecc.protocol;

public enum IdentityType {
    hardware, software, group, cluster, microcode
}
