/*
 * Stand-in for the service-provider client library: the callbacks of the problem reporting
 * service. Not the real library.
 */
package com.ibm.ecc.problemreportingservice;

public interface ProblemServiceCallbackIfc {

    void findReportComplete(ProblemReportContext context);

    void findReportFail(ProblemReportContext context);

    void readReportComplete(ProblemReportContext context);

    void readReportFail(ProblemReportContext context);

    void refreshComplete(ProblemReportContext context);

    void refreshFail(ProblemReportContext context);

    void submitReportComplete(ProblemReportContext context);

    void submitReportFail(ProblemReportContext context);

    void updateReportComplete(ProblemReportContext context);

    void updateReportFail(ProblemReportContext context);
}
