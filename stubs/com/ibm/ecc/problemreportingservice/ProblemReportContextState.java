/*
 * Stand-in for the service-provider client library: the state of a problem report context.
 * Not the real library.
 */
package com.ibm.ecc.problemreportingservice;

public enum ProblemReportContextState {
    created, pending, completed, error
}
