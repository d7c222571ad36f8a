/*
 * Stand-in for the service-provider client library: a status report (heartbeat) sent to the
 * service provider. "Sending" keeps it in <root>/provider/status/<id>.properties, synchronously.
 * Not the real library.
 */
package com.ibm.ecc.statusservice;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.common.ProviderStore;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.statusreport.Reason;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * In this stub, submit writes the report to a local properties file and finishes before it
 * returns, with the state set to completed or error, rather than sending it to the service
 * provider as the client library does; no callback is ever invoked here.
 */
public class StatusReportContext {

    private StatusReportContextState state = StatusReportContextState.created;
    private ECCExceptionIfc[] exceptions = new ECCExceptionIfc[0];
    private Identity subject;
    private Identity[] subjectEnvironment;
    private Reason[] reasons;
    private final List<CredentialHandle> credentials = new ArrayList<>();

    /**
     * Throws when no root data directory is set. A failure of the store itself is not thrown:
     * the state is then error and getExceptions() holds it.
     */
    public void submit() throws ECCException {
        File dir;
        try {
            dir = ProviderStore.path("status");
        } catch (ECCException e) {
            failed(e);
            throw e;
        }
        try {
            String id = ProviderStore.nextId("status", "ST");
            Properties p = new Properties();
            p.setProperty("id", id);
            ProviderStore.putIdentity(p, "subject.", subject);
            ProviderStore.putIdentities(p, "environment.", subjectEnvironment);
            for (int n = 0; reasons != null && n < reasons.length; n++) {
                if (reasons[n] != null) {
                    p.setProperty("reason." + n + ".type", reasons[n].getClass().getSimpleName());
                    ProviderStore.put(p, "reason." + n + ".description", reasons[n].getDescription());
                }
            }
            ProviderStore.putCredentials(p, "credential.", credentials);
            ProviderStore.save(p, new File(dir, id + ".properties"));
            state = StatusReportContextState.completed;
        } catch (IOException e) {
            failed(new ECCException("The service provider store failed: " + e.getMessage(), e));
        }
    }

    public StatusReportContextState getState() {
        return state;
    }

    public ECCExceptionIfc[] getExceptions() {
        return exceptions;
    }

    public void setSubject(Identity i) {
        subject = i;
    }

    public void setSubjectEnvironment(Identity[] i) {
        subjectEnvironment = i;
    }

    public void setReasons(Reason[] r) {
        reasons = r;
    }

    public void addCredentials(CredentialHandle[] h) {
        credentials.addAll(Arrays.asList(h));
    }

    private void failed(ECCException e) {
        exceptions = new ECCExceptionIfc[] { e };
        state = StatusReportContextState.error;
    }
}
