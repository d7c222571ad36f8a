/*
 * Stand-in for the service-provider client library: the state of a status report context.
 * Not the real library.
 */
package com.ibm.ecc.statusservice;

public enum StatusReportContextState {
    created, completed, error
}
