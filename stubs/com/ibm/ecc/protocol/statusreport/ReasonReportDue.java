/*
 * Stand-in for the service-provider client library: the reason "a report is due".
 * Not the real library.
 */
package com.ibm.ecc.protocol.statusreport;

public class ReasonReportDue extends Reason {

    public ReasonReportDue() {
    }
}
