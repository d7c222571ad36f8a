/*
 * Stand-in for the service-provider client library: the service provider's view of a problem
 * report (service request number, authority, state). Not the real library.
 */
package com.ibm.ecc.protocol.problemreport;

public class ServiceProviderReport {

    private final String id;
    private final String authority;
    private final String state;

    public ServiceProviderReport(String id, String authority, String state) {
        this.id = id;
        this.authority = authority;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getAuthority() {
        return authority;
    }

    public String getState() {
        return state;
    }

    public String toString() {
        return "ServiceProviderReport[id=" + id + ", authority=" + authority + ", state=" + state + "]";
    }
}
