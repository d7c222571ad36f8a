/*
 * Stand-in for the service-provider client library: the callbacks of the status service.
 * Not the real library.
 */
package com.ibm.ecc.statusservice;

public interface StatusServiceCallbackIfc {

    void submitStatusReportComplete(StatusReportContext context);

    void submitStatusReportFailed(StatusReportContext context);
}
