/*
 * Stand-in for the service-provider client library: when attached data is sent.
 * Not the real library.
 */
package com.ibm.ecc.problemreportingservice;

public enum TransmissionControl {
    beforeSubmit
}
