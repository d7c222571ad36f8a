/*
 * Stand-in for the service-provider client library: an association of a profile with an id
 * (e.g. a registered user). Not the real library.
 */
package com.ibm.ecc.protocol.profile;

public class Association {

    private String id;
    private String scope;
    private String authority;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String toString() {
        return "Association[id=" + id + ", scope=" + scope + ", authority=" + authority + "]";
    }
}
